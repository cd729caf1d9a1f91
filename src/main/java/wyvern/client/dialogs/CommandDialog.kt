/*
 * An undecorated dialog that collects free text and passes it to the game window's client input as
 * one command. The constructor installs a vertical box content pane and defers building to the
 * Swing event queue. buildUI then adds the title, instructions, text area and OK/Cancel buttons
 * before showDialog sizes, centers and shows the dialog. OK, which is also the Enter default, runs
 * sendCommand, which rejects blank text or sends a single-line version and closes. Subclasses
 * reuse this flow by overriding the size, title, instructions, empty-field messages and send step.
 */
package wyvern.client.dialogs

import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import wyvern.client.Client
import wyvern.client.GameWindow
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

/**
 * Opens a dialog where you can enter a command and send it
 * to the server.
 */
open class CommandDialog(val gameWindow: GameWindow) : EscapeDialog(gameWindow) {
    private var textArea: JTextArea? = null
    private var okButton: JButton? = null

    init {
        isUndecorated = true
        val contentPane = SwingUtils.ImageContentPane()
        setContentPane(contentPane)
        contentPane.layout = BoxLayout(contentPane, BoxLayout.Y_AXIS)
        contentPane.border = BorderFactory.createEmptyBorder(10,10,10,10)

        // Deferring buildUI lets it run after the constructor finishes, so subclass overrides of
        // the open properties can read subclass state that is fully initialized.
        SwingUtilities.invokeLater {
            buildUI()
        }
    }

    open fun buildUI() {
        // This cast assumes the pane installed in init is a JPanel.
        val rootPane =contentPane as JPanel
        SwingUtils.addTitle(rootPane, dialogTitle)

        addUI(rootPane)
        showDialog()
    }

    open fun showDialog() {
        SwingUtils.roundCorners(this)
        size = dialogSize
        setLocationRelativeTo(gameWindow)
        isVisible = true
    }

    open val dialogSize: Dimension get() =
        Dimension(300, 300)

    open val dialogTitle: String get() =
        "Enter a Command"

    private fun addUI(rootPane: JPanel) {
        rootPane.add(Box.createVerticalStrut(8))
        rootPane.add(makeInstructions())

        rootPane.add(Box.createVerticalStrut(8))
        rootPane.add(createReportField())
        rootPane.add(Box.createVerticalStrut(8))

        okButton = WyvernUIButton("OK").also { button ->
            button.addActionListener {
                sendCommand()
            }
        }

        addOKCancelButtons(rootPane, okButton as WyvernUIButton)
        // Here this.rootPane is the dialog's JRootPane, not the rootPane parameter, so pressing
        // Enter fires OK.
        this.rootPane.defaultButton = okButton
    }

    private fun makeInstructions(): JComponent {
        val label  = SwingUtils.makeLabel(instructions)
        label.isOpaque = false
        return JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(label)
            add(Box.createHorizontalGlue())
        }
    }

    open val instructions: String get() =
        "Enter a command:"

    private fun createReportField() : Component {
        textArea = JTextArea(7, 7).also { field ->
            field.lineWrap = true
            field.wrapStyleWord = true
            field.isOpaque = true
            field.background = Client.DARK_RED
            field.foreground = GameWindow.GOLD
        }
        return JScrollPane(textArea).also { scroll ->
            scroll.isOpaque = false
            scroll.viewport.isOpaque = false
        }
    }

    open val emptyFieldMessages: Pair<String,String> get() =
        Pair("You didn't type a command", "Command Not Sent")

    open fun sendCommandToServer(text: String) {
        // The !! throws if clientInput is null.
        gameWindow.clientInput!!.sendCommand(text)
    }

    open fun sendCommand() {
        val command = textArea?.text

        // The destructured dialogTitle shadows the property only within this method.
        val (emptyFieldMsg, dialogTitle) = emptyFieldMessages
        // The trim removes every character at or below a space, so input like "  \n" counts as
        // empty and shows an error while the dialog stays open.
        if (command == null || command.trim { it <= ' ' } == "") {
            WOptionPane.showMessageDialog(gameWindow, emptyFieldMsg, dialogTitle, JOptionPane.ERROR_MESSAGE)
        } else {
            // Line breaks become spaces, so "go\r\nnorth" becomes "go  north" with two spaces.
            val wrapped = command.replace('\r', ' ').replace('\n', ' ')
            sendCommandToServer(wrapped)
            closeDialog()
        }
    }
    }
