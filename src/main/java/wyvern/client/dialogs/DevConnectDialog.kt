/*
 * Shows a modal, undecorated dialog that asks for a character name and a game server host, then
 * closes itself and hands both values to Connect. The constructor builds the name and server
 * fields, a history list and a button bar in that order, fills the fields from history and stored
 * settings, and finally packs and shows itself. The history list is built from the default host,
 * optional local addresses and a history file, and selecting an entry copies it into the server
 * field. Enter and the Connect button both lead to tryConnecting, while Escape and Cancel both
 * close and dispose the dialog.
 */
package wyvern.client.dialogs

import java.awt.BorderLayout
import java.awt.Container
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.io.File
import java.net.InetAddress
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JTextField
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.event.ListSelectionEvent
import javax.swing.event.ListSelectionListener
import wyvern.client.Client
import wyvern.client.Config
import wyvern.client.GameWindow
import wyvern.client.oauth.Connect
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.common.util.ResizeScrollPane

/**
 * Modal relative to gameWindow; a non-null altName takes precedence over the stored "user" name.
 */
class DevConnectDialog(
    private val gameWindow: GameWindow, private val altName: String? = null
) : JDialog(gameWindow, true) {
    /**
     * These four stay null until the init block builds them, and later methods dereference them
     * with !!, so the build order in init must be kept.
     */
    private var server: JTextField? = null
    private var charNameField: JTextField? = null
    private var connect: WyvernUIButton? = null
    private var history: JList<String>? = null

    init {
        isUndecorated = true

        val pane = SwingUtils.addDialogContentPane(this)

        val topSpacing = 5
        SwingUtils.addTitle(pane, "Connect to Server")
        pane.add(makeFields())
        pane.add(Box.createVerticalGlue())
        pane.add(Box.createRigidArea(Dimension(0, topSpacing)))
        pane.add(makeHistoryList())
        pane.add(Box.createVerticalGlue())
        pane.add(Box.createRigidArea(Dimension(0, topSpacing)))
        pane.add(makeButtonBar())
        pane.add(Box.createRigidArea(Dimension(0, topSpacing)))

        // Needs both history and server to exist already; the list always holds at least the
        // default host, so a selected value is present.
        setSelectionFromHistory()
        loadLastAltName()

        rootPane.defaultButton = connect
        SwingUtils.roundCorners(this)

        // Deferred because the modal showDialog call below blocks; the queued focus request runs
        // on the event thread once the dialog is on screen.
        SwingUtilities.invokeLater {
            charNameField?.let {
                it.requestFocusInWindow()
                it.selectAll()
            }
        }

        // Must come last: making a modal dialog visible blocks here until it is closed.
        showDialog()
    }

    private fun makeFields(): Container {
        val mainBox = JPanel(makeBorderLayout())
        mainBox.isOpaque = false

        addLabels(mainBox)

        val fields = JPanel(makeBorderLayout())
        fields.isOpaque = false
        fields.add(createNameField(), BorderLayout.NORTH)
        fields.add(createServerField(), BorderLayout.SOUTH)
        mainBox.add(fields, BorderLayout.CENTER)

        // Both calls rely on the two fields created just above.
        setKeyboardActions()
        addMouseListeners()

        return mainBox
    }

    private fun makeBorderLayout(): BorderLayout = BorderLayout(2, 1)

    private fun addLabels(root: JPanel) {
        val labels = JPanel(makeBorderLayout())
        labels.add(JLabel("Character Name:"), BorderLayout.NORTH)
        labels.add(JLabel("Game Server:"), BorderLayout.SOUTH)
        labels.isOpaque = false
        root.add(labels, BorderLayout.WEST)
    }

    private fun createNameField(): JTextField {
        val field = JTextField(TEXT_INPUT_LENGTH)
        field.toolTipText = "Enter the name of the character you want to play"
        this.charNameField = field
        field.isOpaque = false
        return field
    }

    private fun createServerField(): JTextField {
        val field = JTextField(TEXT_INPUT_LENGTH)
        field.toolTipText = "Enter a host name or IP address"
        this.server = field
        field.isOpaque = false
        return field
    }

    /**
     * Registered WHEN_IN_FOCUSED_WINDOW, so Escape and Enter work while any component in the
     * dialog has focus; the command string picks the branch in ConnectListener.
     */
    private fun setKeyboardActions() {
        val esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
        val connectListener = ConnectListener()
        charNameField!!.registerKeyboardAction(
            connectListener, "cancel", esc, JComponent.WHEN_IN_FOCUSED_WINDOW
        )
        server!!.registerKeyboardAction(
            connectListener, "cancel", esc, JComponent.WHEN_IN_FOCUSED_WINDOW
        )

        val enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)
        charNameField!!.registerKeyboardAction(
            connectListener, "connect", enter, JComponent.WHEN_IN_FOCUSED_WINDOW
        )
        server!!.registerKeyboardAction(
            connectListener, "connect", enter, JComponent.WHEN_IN_FOCUSED_WINDOW
        )
    }

    private fun addMouseListeners() {
        charNameField?.let { it.addMouseListener(InputMouseAdapter(it)) }
        server?.let { it.addMouseListener(InputMouseAdapter(it)) }
    }

    private fun makeHistoryList(): Container {
        val servers = loadHistory()

        // Example: with no default.host, no dev flag and a history file holding "a" and "b", the
        // list is wyvern, a, b; index 2 is selected, so the server field starts as "b".
        history = JList(servers.toTypedArray())
        history!!.isOpaque = true
        history!!.foreground = GameWindow.GOLD
        history!!.background = Client.DARK_RED
        history!!.setSelectedIndex(servers.size - 1)
        history!!.addListSelectionListener(ConnectListListener(server!!))
        val jsp = ResizeScrollPane(history, 20, 31)
        // A zero-sized preferred size keeps the horizontal scroll bar from taking visible space.
        jsp.horizontalScrollBar.preferredSize = Dimension(0, 0)

        val holder = JPanel(BorderLayout())
        holder.isOpaque = false
        holder.add(jsp, BorderLayout.CENTER)
        return holder
    }

    private fun loadHistory(): List<String> {
        val servers: MutableList<String> = ArrayList()

        addDefaultHost(servers)

        addLocalHostForDevelopers(servers)

        readHistoryFile(servers)
        return servers
    }

    private fun addDefaultHost(servers: MutableList<String>) {
        // Without the property the host is "wyvern"; with a different default, both appear, the
        // configured one first.
        val host = Config.getProperty("default.host") ?: "wyvern"
        servers.add(host)
        if (host != "wyvern") {
            servers.add("wyvern")
        }
    }

    private fun addLocalHostForDevelopers(servers: MutableList<String>) {
        if (Config.isPropertySet("show.dev.connect")) {
            addLocalHost(servers)
        }
    }

    private fun addLocalHost(servers: MutableList<String>) {
        try {
            val host: String = InetAddress.getLocalHost().hostAddress
            servers.add(host)
            if (host != "127.0.0.1") servers.add("127.0.0.1")
        } catch (x: Exception) {
            x.printStackTrace()
        }
    }

    /**
     * Lines are added in file order after the built-in hosts, so the last line becomes the initial
     * selection; blank and "#" lines are skipped, duplicates are kept, and a read error is only
     * printed.
     */
    private fun readHistoryFile(servers: MutableList<String>) {
        try {
            val path = Config.getClientDir() + "history"
            val file = File(path)
            if (!file.exists()) return

            for (line in file.readLines()) {
                val trim = line.trim()
                if (trim.isNotEmpty() && !trim.startsWith("#")) servers.add(trim)
            }
        } catch (x: Exception) {
            println("Couldn't read client history file: $x")
        }
    }

    /**
     * Connect is stored in a field so init can make it the default button and tryConnecting can
     * disable it.
     */
    private fun makeButtonBar(): Container {
        connect = WyvernUIButton("Connect")
        connect!!.actionCommand = "connect"
        connect!!.addActionListener(ConnectListener())
        val connectButton = connect!!

        val cancelButton = WyvernUIButton("Cancel")
        cancelButton.actionCommand = "cancel"
        val listener = ConnectListener()
        // Escape is also bound here, going through the same listener as the Cancel click.
        cancelButton.registerKeyboardAction(
            listener, "cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        )
        cancelButton.addActionListener(listener)

        val buttons = Box(BoxLayout.X_AXIS)
        buttons.add(Box.createHorizontalGlue())
        buttons.add(cancelButton)
        buttons.add(Box.createHorizontalGlue())
        buttons.add(connectButton)
        buttons.add(Box.createHorizontalGlue())

        // Re-enables Connect, which tryConnecting disables on empty input, on any key pressed in
        // the name field.
        charNameField?.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                connectButton.isEnabled = true
            }
        })

        return buttons
    }

    private fun setSelectionFromHistory() {
        // Copies the last history entry, selected in makeHistoryList, into the server field.
        val selected = history!!.selectedValue as String
        server!!.text = selected
    }

    private fun loadLastAltName() {
        val field = charNameField ?: return
        // If neither altName nor the "user" property is set, the name field stays empty.
        if (altName != null) field.text = altName
        else {
            val lastName = Config.getProperty("user")
            if (lastName != null) {
                field.text = lastName
            }
        }
    }

    private fun showDialog() {
        pack()
        setLocationRelativeTo(gameWindow)
        isVisible = true
    }

    /**
     * One listener serves keys and buttons alike; commands other than "cancel" and "connect" are
     * ignored.
     */
    inner class ConnectListener : ActionListener {
        override fun actionPerformed(e: ActionEvent) {
            when (e.actionCommand) {
                "cancel" -> closeDialog()
                "connect" -> tryConnecting()
            }
        }
    }

    private fun tryConnecting() {
        val server = server!!.text
        val name = charNameField!!.text
        // Only exactly empty strings are rejected, so text of spaces passes; the dialog is closed
        // before the connection attempt starts.
        if (server != "" && name != "") {
            closeDialog()

            val connect = Connect(gameWindow)
            connect.tryConnecting(server, name)
        } else connect?.isEnabled = false
    }

    private fun closeDialog() {
        isVisible = false
        dispose()
    }

    /**
     * A null selection returns early and leaves the target field's text unchanged.
     */
    class ConnectListListener(private val target: JTextField) : ListSelectionListener {
        override fun valueChanged(e: ListSelectionEvent) {
            val host = (e.source as JList<*>).selectedValue as String? ?: return
            target.text = host
        }
    }

    /**
     * The menu shows itself from its constructor at the mouse position, relative to the field.
     */
    private class ConnectPopupMenu(parent: JTextField, x: Int, y: Int) : JPopupMenu() {
        init {
            var item = JMenuItem("Cut")
            item.addActionListener {
                // Cut and Copy select the whole field first, so they always act on all of its text
                // rather than on the user's selection.
                parent.selectAll()
                parent.cut()
            }
            item.isEnabled = parent.text != null

            this.add(item)

            item = JMenuItem("Copy")
            item.addActionListener {
                parent.selectAll()
                parent.copy()
            }
            item.isEnabled = parent.text != null
            this.add(item)

            item = JMenuItem("Paste")
            // Paste inserts at the caret, replacing any current selection.
            item.addActionListener { parent.paste() }
            item.isEnabled = true
            this.add(item)

            show(parent, x, y)
        }
    }

    /**
     * Only a right button press builds a new popup menu; other presses are ignored.
     */
    private class InputMouseAdapter(val parent: JTextField) : MouseAdapter() {
        override fun mousePressed(e: MouseEvent) {
            if (SwingUtilities.isRightMouseButton(e)) {
                ConnectPopupMenu(parent, e.x, e.y)
            }
        }
    }

    companion object {
        /**
         * Column count given to both text fields, setting their preferred width.
         */
        private const val TEXT_INPUT_LENGTH = 20
    }
}
