/*
 * Builds an undecorated dialog where the player picks a character to connect with, creates a new
 * one, or, when the show.dev.connect setting is on, takes a developer connect path. Every button
 * sends its action command to a ConnectListener, which closes the window and then hands off to
 * GameWindow or Connect. A Google sign-in listener is registered during construction and removed
 * in closeWindow, and each sign-in asks GameWindow to refresh the dialog. The open dialog is
 * tracked through a weak reference in the companion, so other code can close it with close().
 */
package wyvern.client.dialogs

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Container
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.lang.ref.WeakReference

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder

import wyvern.client.Client
import wyvern.client.Config
import wyvern.client.GameWindow
import wyvern.client.oauth.Connect
import wyvern.client.oauth.SignInWithGoogle
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

/**
 * Dialog for connecting to the game with an existing character, or starting
 * creation of a new player character.
 */
class ConnectDialog(val gameWindow: GameWindow) : EscapeDialog(gameWindow, true) {
    /**
     * Assigned by makeCharChooser during init; the sort box listener, the deferred fetch and every
     * connect path read it afterwards.
     */
    private lateinit var charChooser : CharChooser
    /**
     * Kept so the deferred focus request in init can reach the Connect button.
     */
    private var connect: WyvernUIButton? = null
    /**
     * Set only when SHOW_DEV_CONNECT is true; otherwise it stays null and every ?. use of it does
     * nothing.
     */
    private var devConnect: WyvernUIButton? = null
    lateinit var sortType: JComboBox<String>

    /**
     * Held in a field so the same object can be handed to removeSignInListener in closeWindow.
     */
    private val signInListener = object: SignInWithGoogle.GoogleSignInListener {
        override fun signedIn(google: SignInWithGoogle) {
            this@ConnectDialog.signedIn()
        }
    }

    /**
     * Volatile so that a write made on one thread is seen by reads on another; the dev-connect
     * branch checks it to ignore the action that follows a Ctrl-click.
     */
    @Volatile
    private var closing = false

    init {
        isUndecorated = true
        background = Color.black
        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        pane.layout = BorderLayout()
        val panel = JPanel()
        panel.border = EmptyBorder(5, 15, 15, 15)
        panel.isOpaque = false
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        pane.add(panel, BorderLayout.CENTER)

        // Vertical gap in pixels between each section of the panel.
        val spacer = 7

        SwingUtils.addTitle(panel, "Connect to Game")
        panel.add(SignInWidget(gameWindow, this))
        panel.add(Box.createRigidArea(Dimension(0, spacer)))
        panel.add(makeCharChooser())
        panel.add(Box.createRigidArea(Dimension(0, spacer)))
        panel.add(makeControlsBar())
        panel.add(Box.createRigidArea(Dimension(0, spacer)))
        panel.add(makeButtonBar())

        SignInWithGoogle.addSignInListener(signInListener)

        // Queued on the event thread, so the focus request and the character fetch run after all
        // the sections above have been added.
        SwingUtilities.invokeLater {
            connect?.requestFocus()
            charChooser.fetchCharsFromApiService()
        }
        SwingUtils.roundCorners(this)
        // Runs last so that pack sizes the dialog from every section added above.
        showDialog()
    }

    private fun makeCharChooser(): JPanel {
        charChooser =  CharChooser(this)
        return charChooser
    }


    private fun makeControlsBar(): JComponent {
        val bar = SwingUtils.XBox()
        bar.glue()
        bar.add(SwingUtils.makeLabel("Sort:"))
        bar.strut(5)
        bar.add(makeSortingWidget())
        bar.glue()
        bar.add(makeCreateButton())
        bar.glue()
        return bar
    }

    private fun makeSortingWidget(): JComponent {
        val options = arrayOf("last login", "alphabetical", "race", "level")
        // A stored value such as "race" gives index 2; a value missing from options makes indexOf
        // return -1, which falls back to 0, "last login".
        val selected = Config.getProperty("character.sort") ?: "last login"
        val index = options.indexOf(selected).let { if (it == -1) 0 else it }

        val box = JComboBox(options)
        box.isOpaque = true
        box.foreground = GameWindow.GOLD
        box.background = Client.DARK_RED
        box.isFocusable = false
        box.selectedIndex = index
        // Re-sorts the list, then saves the choice to the user settings so that the next dialog
        // opens with it selected.
        box.addActionListener {
            charChooser.sortCharacters()
            val s = box.selectedItem?.toString() ?: "last login"
            Config.setUserProperty("character.sort", s)
            Config.saveUserSettings()
        }
        sortType = box
        return box
    }

    private fun makeCreateButton(): JComponent {
        val button = WyvernUIButton("Create New Character")
        button.actionCommand = "create"
        button.addActionListener(ConnectListener())
        return button
    }

    private fun makeButtonBar(): Container {
        val connect = WyvernUIButton("Connect")
        this.connect = connect
        // The Dev Connect button is built and laid out only when the setting is on.
        val devConnect = if (SHOW_DEV_CONNECT)
            WyvernUIButton("Dev Connect").also {
                this.devConnect = it
                it.toolTipText = "Ctrl-click for immediate connect to 127.0.0.1"
             }
            else null
        val cancel  = WyvernUIButton("Cancel")
        val buttons = Box(BoxLayout.X_AXIS).apply {
            add(Box.createHorizontalGlue())
            add(cancel)
            add(Box.createHorizontalGlue())
            if (SHOW_DEV_CONNECT) {
                add(devConnect)
                add(Box.createHorizontalGlue())
            }
            add(connect)
            add(Box.createHorizontalGlue())
            isOpaque = false
        }

        // Makes Enter activate Connect.
        rootPane.defaultButton = connect
        connect.actionCommand = "connect"
        devConnect?.actionCommand = "dev-connect"
        cancel.actionCommand = "cancel"
        val cl = ConnectListener()
        connect.addActionListener(cl)
        devConnect?.addActionListener(cl)
        cancel.addActionListener(cl)
        // Escape sends "cancel" to the same listener whenever the dialog's window has focus, even
        // if the Cancel button does not.
        cancel.registerKeyboardAction(cl, "cancel",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW)
        devConnect?.addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                if (e.isControlDown) {
                    immediateDevConnect()
                } else {
                    super.mousePressed(e)
                }
            }
        })
        return buttons
    }

    private fun showDialog() {
        // Recorded before the dialog is shown so that close() can reach it while it is visible.
        currentInstance = WeakReference(this)
        pack()
        setLocationRelativeTo(gameWindow)
        isVisible = true
    }

    /**
     * One instance serves several buttons, which are told apart by their action command; an
     * unknown command does nothing.
     */
    inner class ConnectListener : ActionListener {
        override fun actionPerformed(e: ActionEvent) {
            val cmd = e.actionCommand
            handleAction(cmd)
        }

        private fun handleAction(cmd: String) {
            when (cmd) {
                "cancel" -> closeWindow()
                "create" -> {
                    closeWindow()
                    gameWindow.createNewCharacter()
                }
                "dev-connect" -> {
                    if (closing) return
                    closeWindow()
                    gameWindow.showDevConnectDialog(charChooser.getSelectedCharacter())
                }
                "connect" -> tryConnecting()
            }
        }
    }

    /**
     * Removes the listener at once but queues hiding, disposal and the clearing of currentInstance
     * on the event thread, so callers can still read the dialog's state right after this returns.
     */
    fun closeWindow() {
        SignInWithGoogle.removeSignInListener(signInListener)
        SwingUtilities.invokeLater {
            isVisible = false
            dispose()
            currentInstance = null
        }
    }

    private fun tryConnecting() {
        closeWindow()
        // Read after closeWindow, which works because disposal is only queued; a blank or
        // whitespace-only name goes to character creation.
        val name = charChooser.getSelectedCharacter()
        if (name.isBlank()) {
            gameWindow.createNewCharacter()
        } else {
            // "wyvern" goes in the same argument position where immediateDevConnect passes
            // 127.0.0.1.
            Connect(gameWindow).tryConnecting("wyvern", name)
        }
    }

    private fun immediateDevConnect() {
        closing = true
        closeWindow()
        val charName = charChooser.getSelectedCharacter()
        Connect(gameWindow).tryConnecting("127.0.0.1", charName)
    }

    /**
     * Runs on each sign-in through signInListener.
     */
    private fun signedIn() {
        gameWindow.refreshConnectDialog()
    }

    companion object {
        var currentInstance: WeakReference<ConnectDialog>? = null

        /**
         * Clears the reference at once, while closeWindow clears it again later on the event
         * thread; does nothing if no dialog is open or the dialog has been collected.
         */
        fun close() {
            currentInstance?.get()?.closeWindow()
            currentInstance = null
        }

        /**
         * Read once, when the companion is initialized, so later changes to the setting do not add
         * or remove the Dev Connect button.
         */
        private val SHOW_DEV_CONNECT = Config.getBooleanProperty("show.dev.connect")
    }
}
