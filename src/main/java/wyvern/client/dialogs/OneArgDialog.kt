/*
 * Shows a borderless dialog that asks for one value and sends the given command followed by that
 * value. The constructor stores its arguments, builds the content through addUI, and then packs,
 * centres and shows itself. Send or Enter runs sendCommand, which keeps the dialog open on a blank
 * value and otherwise sends and closes.
 */
package wyvern.client.dialogs

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JTextField

import wyvern.client.GameWindow
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

class OneArgDialog(val gameWindow: GameWindow, dialogTitle: String, dialogText: String, command: String) : EscapeDialog(gameWindow, true) {

    private var args: JTextField? = null

    private var okButton: JButton? = null

    private val dialogTitle: String

    private var dialogText: String

    var command: String

    /**
     * These are set before addUI runs, since addUI reads the title and text.
     */
    init {
        this.dialogTitle = dialogTitle
        this.dialogText = dialogText
        this.command = command

        isUndecorated = true

        val root = SwingUtils.ImageContentPane().apply {
            contentPane = this
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = BorderFactory.createEmptyBorder(10, 10, 10, 10)
        }

        addUI(root)

        // pack comes after addUI so the size fits the added parts, and centring needs that size.
        pack()
        setLocationRelativeTo(this.gameWindow)

        isVisible = true
    }

    fun addUI(root: JPanel) {
        SwingUtils.addTitle(root, dialogTitle)
        root.add(Box.createVerticalStrut(8))

        val box = SwingUtils.XBox().apply {
            add(SwingUtils.makeLabel(dialogText))
            args = JTextField(30).also { add(it) }
        }

        root.add(box)
        root.add(Box.createVerticalStrut(8))

        val button = WyvernUIButton("Send").also {
            it.addActionListener {
                sendCommand()
            }
            okButton = it
        }
        addOKCancelButtons(root, button)
        // Making Send the default button lets Enter in the text field send.
        rootPane.defaultButton = okButton
    }

    fun sendCommand() {
        // The field is only checked for blankness; the text is sent as typed.
        val one = args?.text
        if (one == null || one.trim { it <= ' ' }.isEmpty()) {
            WOptionPane.showMessageDialog(gameWindow, "You didn't fill in the field.",
                    "Can't Send Command", JOptionPane.ERROR_MESSAGE)
        } else {
            // With command "tell" and text "bob" this sends "tell bob"; !! throws if the window
            // has no client input.
            gameWindow.clientInput!!.sendCommand("$command $one")
            closeDialog()
        }
    }
}
