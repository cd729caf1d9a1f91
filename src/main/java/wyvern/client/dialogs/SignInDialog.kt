/*
 * Shows a borderless sign-in window over the game window that starts a Google sign-in, either to
 * reach the player's characters or, when forLinking is set, to link accounts. At most one dialog
 * is tracked at a time: the constructor closes any earlier one through the weak reference in
 * currentInstance, builds the content, records itself and shows itself. Both buttons share one
 * listener class that dispatches on the action command, and Escape and Enter are routed to Cancel
 * and Sign in. On an ordinary sign-in the shared companion listener is registered before the flow
 * starts, so a completed sign-in calls Client.instance.finishedAuth() once and then unregisters
 * itself.
 */
package wyvern.client.dialogs

import java.awt.Font
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.lang.ref.WeakReference

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.border.EmptyBorder

import wyvern.client.Client
import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.Steam
import wyvern.client.oauth.SignInWithGoogle
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

class SignInDialog(private val gameWin : GameWindow, private val forLinking: Boolean = false) : EscapeDialog(gameWin, true) {
    init {
        isUndecorated = true

        // Closing the earlier dialog here, before currentInstance is overwritten, means at most
        // one sign-in dialog stays open; close() does nothing if the earlier dialog has already
        // been garbage-collected.
        if (currentInstance != null)
            Companion.close()

        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        pane.putClientProperty("name", "Sign-in content pane")

        val box = SwingUtils.YBox().apply {
            border = EmptyBorder(10, 5, 5, 0)
            putClientProperty("name", "outerMostChildOfContentPane")
            pane.add(this)
        }

        SwingUtils.addTitle(box, "Sign In")
        box.add(makeExplanatoryText())

        // The Steam hint row appears only when Steam is configured, between the text and the
        // buttons.
        if (Steam.isSteamConfigured)
            box.add(makeSteamHelp())

        box.add(makeButtonBar())

        focusableWindowState = false
        isFocusable = false

        SwingUtils.roundCorners(this)

        // pack() must follow all the add calls so the size fits the final content; the dialog is
        // then centered on the game window.
        pack()
        setLocationRelativeTo(gameWin)
        isAlwaysOnTop = true

        // The weak reference lets Companion.close() reach this dialog without holding it in memory
        // after it is discarded.
        currentInstance = WeakReference(this)
        isVisible = true
    }

    private fun makeExplanatoryText() : JPanel {
        return JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(JLabel(ImageIcon(ImageLoader.loadImage("logos/wyvern-logo-round.png"))).apply {
                border = EmptyBorder(10, 20, 10, 10)
            })
            // forLinking picks which message is shown beside the logo.
            add(SwingUtils.makeLabel(if (forLinking) LINKING_TEXT else GMAIL_TEXT).apply {
                border = EmptyBorder(20, 10, 20, 20)
            })
        }
    }

    private fun makeSteamHelp(): JComponent {
        return JLabel("If you are using Steam, try restarting.").apply {
            font = Font(font.name, Font.ITALIC, font.size)
            alignmentX = 0.5f
        }
    }

    private fun makeButtonBar() : JComponent {
        val signInButton = WyvernUIButton("Sign in with Google").apply {
            icon = ImageIcon(ImageLoader.loadImage("logos/google-32x32.png"))
            actionCommand = "sign-in"
            // Each button gets its own listener instance; this works because the listener
            // dispatches on the action command, not on the button.
            addActionListener(ButtonClickListener())
        }

        val cancelButton = WyvernUIButton("Cancel").apply {
            actionCommand = "cancel"
            val cl = ButtonClickListener()
            addActionListener(cl)
            // Escape pressed anywhere in this window fires the same listener with the command
            // "cancel", so it closes the dialog just as clicking Cancel does.
            registerKeyboardAction(cl, "cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW)
        }

        // The glue on both sides and between the buttons spreads the spare width evenly, with
        // Cancel on the left and sign-in on the right.
        val buttons = Box(BoxLayout.X_AXIS).apply {
            add(Box.createHorizontalGlue())
            add(cancelButton)
            add(Box.createHorizontalGlue())
            add(signInButton)
            add(Box.createHorizontalGlue())
        }
        // Any key press re-enables the sign-in button
        signInButton.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                signInButton.isEnabled = true
            }
        })
        // As the root pane's default button, the sign-in button is fired by Enter.
        rootPane.defaultButton = signInButton
        buttons.border = EmptyBorder(10, 10, 10, 10)
        return buttons
    }

    private inner class ButtonClickListener : ActionListener {
        override fun actionPerformed(e: ActionEvent) {
            val actionCommand = e.actionCommand
            // Commands other than these two are ignored.
            when(actionCommand) {
                "sign-in" -> signInWithGoogle()
                "cancel" -> closeDialog()
            }
        }
    }

    private fun signInWithGoogle() {
        // The dialog is closed before the sign-in flow starts. In linking mode no listener is
        // registered, so a sign-in started from here does not call finishedAuth().
        closeDialog()
        if (!forLinking) SignInWithGoogle.addSignInListener(finishedListener)
        SignInWithGoogle(gameWin).startSignIn()
    }

    override fun closeDialog() {
        super.closeDialog()
        // Clearing the reference stops a later close() call from reaching a dialog that is already
        // closed.
        currentInstance = null
    }

    companion object {
        private const val LINKING_TEXT = "<html>Sign in with Google to enable linking your account.</html>"

        private const val GMAIL_TEXT = "Sign in with Google to access your characters."

        // One listener for every dialog, so a failed sign-in leaves no second one behind.
        // Signed in to access the characters: the connect dialog follows.
        private val finishedListener = object : SignInWithGoogle.GoogleSignInListener {
            override fun signedIn(google: SignInWithGoogle) {
                // The listener removes itself before it acts, so each registration produces at
                // most one finishedAuth() call.
                SignInWithGoogle.removeSignInListener(this)
                Client.instance.finishedAuth()
            }
        }

        var currentInstance : WeakReference<SignInDialog>? = null

        fun close() {
            currentInstance?.get()?.closeDialog()
        }

        /**
         * Builds a centered link whose font is 3 points larger than the default, with 10 pixels of
         * padding below it.
         */
        fun makeHelpLink() : JComponent {
            return SwingUtils.makeLink("Click here to learn more", "https://game-help.example/accounts#linking").apply {
                alignmentX = 0.5f
                border = BorderFactory.createEmptyBorder(0, 0, 10, 0)
                font = Font(font.name, font.style, font.size + 3)
            }
        }
    }
}
