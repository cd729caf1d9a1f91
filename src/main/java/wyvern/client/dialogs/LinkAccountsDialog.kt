/*
 * A modal, undecorated dialog lets the player sign in to Google and then link that Gmail account
 * to their Steam account through a POST to the linkAccounts service. Construction builds the UI,
 * registers a Google sign-in listener, shows the dialog and stores itself in a static weak
 * reference, so opening a new dialog closes any earlier one. When sign-in completes, the listener
 * moves the update onto the Swing event thread. The update fills in the status label, hides the
 * sign-in button and enables Link Accounts. Linking asks for confirmation, closes the dialog,
 * checks the cached account status and maps the service's status code to an info or error dialog.
 */
package wyvern.client.dialogs

import com.google.gson.Gson
import java.awt.Dimension
import java.lang.ref.WeakReference
import javax.swing.BorderFactory.createEmptyBorder
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JOptionPane.ERROR_MESSAGE
import javax.swing.JOptionPane.INFORMATION_MESSAGE
import javax.swing.JOptionPane.OK_OPTION
import javax.swing.JOptionPane.QUESTION_MESSAGE
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import kong.unirest.Unirest
import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.Steam
import wyvern.client.dialogs.SignInDialog.Companion.makeHelpLink
import wyvern.client.oauth.SignIn
import wyvern.client.oauth.SignInWithGoogle
import wyvern.client.oauth.SignInWithGoogle.GoogleSignInListener
import wyvern.client.util.SwingUtils.ImageContentPane
import wyvern.client.util.SwingUtils.YBox
import wyvern.client.util.SwingUtils.addTitle
import wyvern.client.util.SwingUtils.makeLabel
import wyvern.client.util.SwingUtils.roundCorners
import wyvern.client.util.WyvernUIButton

class LinkAccountsDialog(private val gameWin: GameWindow): EscapeDialog(gameWin, true) {
    private val statusLabel = makeLabel(NOT_SIGNED_IN).apply {
        alignmentX = CENTER_ALIGNMENT
        border = createEmptyBorder(5, 0, 10, 0)
    }

    /**
     * The callback's calling thread is not controlled here, so invokeLater queues the label and
     * button changes on the Swing event thread.
     */
    private val signInListener = object : GoogleSignInListener {
        override fun signedIn(google: SignInWithGoogle) {
            SwingUtilities.invokeLater { finishedGoogleSignIn(google) }
        }
    }

    private val signInButton: WyvernUIButton = WyvernUIButton("Sign in with Google").apply {
        icon = ImageIcon(ImageLoader.loadImage("logos/google-32x32.png"))
        addActionListener { signInWithGoogle() }
        alignmentX = CENTER_ALIGNMENT
        border = EmptyBorder(10, 0, 10, 0)
    }

    private val linkAccountsButton: WyvernUIButton = WyvernUIButton("Link Accounts").apply {
        // Enabled state is read once, at construction, from a fresh SignInWithGoogle;
        // finishedGoogleSignIn enables the button later if sign-in completes while the dialog is
        // open.
        isEnabled = SignInWithGoogle(gameWin).isSignedIn
        addActionListener {
            // maybeLinkAccounts returns false only when the Google email or Steam name is missing,
            // so a user who cancels the confirmation does not see this failure message.
            if (!maybeLinkAccounts()) {
                gameWin.message("Unable to link accounts. Try again later.")
            }
        }
    }

    companion object {

        private const val NOT_SIGNED_IN = "You are not signed in to Google."

        /**
         * A weak reference keeps this static holder from keeping a closed dialog alive; close()
         * does nothing when the field is null or the dialog has been collected.
         */
        var currentInstance: WeakReference<LinkAccountsDialog>? = null
        fun close() {
            currentInstance?.get()?.closeDialog()
        }
    }

    init {
        isUndecorated = true
        // Only one link dialog may be open at a time.
        if (currentInstance != null) close()
        contentPane = ImageContentPane().apply { putClientProperty("name", "Link-account content pane") }
        contentPane.run {
            val outerMostChild = add(YBox().apply {
                border = EmptyBorder(10, 5, 10, 5)
                putClientProperty("name", "outerMostChildOfContentPane")
            }) as JPanel

            // Paired with removeSignInListener in closeDialog.
            SignInWithGoogle.addSignInListener(signInListener)

            addTitle(outerMostChild, "Link Google Account")

            outerMostChild.add(
                JLabel(ImageIcon(ImageLoader.loadImage("logos/steam-google-linked-large.png"))).apply {
                    border = EmptyBorder(10, 0, 10, 0)
                    alignmentX = CENTER_ALIGNMENT
                })

            outerMostChild.add(makeExplanatoryText())
            outerMostChild.add(makeHelpLink())
            outerMostChild.add(makeStatusLabel())

            val  sign = SignInWithGoogle(gameWin)
            if (!sign.isSignedIn) outerMostChild.add(signInButton)
            outerMostChild.add(makeButtonBar(sign))
        }

        // Enter triggers the default button; finishedGoogleSignIn switches it to
        // linkAccountsButton.
        rootPane.defaultButton = signInButton

        minimumSize = Dimension(400, 300)
        roundCorners(this@LinkAccountsDialog)
        pack()
        setLocationRelativeTo(gameWin)
        isVisible = true
        isAlwaysOnTop = true
        // Set last, after the dialog is visible, so a later dialog's init finds and closes this
        // one.
        currentInstance = WeakReference(this@LinkAccountsDialog)
    }

    private fun makeExplanatoryText(): JPanel {
        return JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(makeLabel(
                "<html>" +
                        "Link a Gmail account to enable cross-play on mobile." +
                        "\n</html>"
            ).apply {
                border = EmptyBorder(20, 10, 20, 20)
            })
        }
    }

    private fun makeStatusLabel(): JComponent {
        return YBox().apply {
            // The label keeps the NOT_SIGNED_IN text unless the user is signed in and credentials
            // are non-null.
            val sign = SignInWithGoogle(gameWin)
            if (sign.isSignedIn) {
                val creds = sign.getSignInCredentials()
                if (creds != null) {
                    statusLabel.text = "You are signed in as: ${creds.email}"
                }
            }
            add(statusLabel)
        }
    }

    /**
     * Glue placed around and between the buttons spreads them evenly; the Sign out button is added
     * only if the user was signed in when the dialog was built.
     */
    private fun makeButtonBar(signIn: SignInWithGoogle): JComponent = Box(BoxLayout.X_AXIS).apply {
        add(Box.createHorizontalGlue())
        add(WyvernUIButton("Cancel").apply {
            actionCommand = "cancel"
            addActionListener { closeDialog() }
        })
        add(Box.createHorizontalGlue())
        if (signIn.isSignedIn) {
            add(WyvernUIButton("Sign out").apply {
                addActionListener { signOut(signIn) }
            })
            add(Box.createHorizontalGlue())
        }
        add(linkAccountsButton)
        add(Box.createHorizontalGlue())
        border = EmptyBorder(15, 10, 5, 10)
    }

    private fun signInWithGoogle() {
        SignInWithGoogle(gameWin).startSignIn()
    }

    private fun signOut(signIn: SignInWithGoogle) {
        // The dialog is closed before signing out and is not rebuilt, so it never shows a
        // signed-out state.
        closeDialog()
        signIn.signOutOfGoogle()
    }

    /**
     * Beyond the base close, this clears the static instance and unregisters the listener, so a
     * closed dialog no longer receives sign-in callbacks.
     */
    override fun closeDialog() {
        super.closeDialog()
        currentInstance = null
        SignInWithGoogle.removeSignInListener(signInListener)
    }

    private fun finishedGoogleSignIn(signIn: SignInWithGoogle) {
        // Null credentials leave the dialog unchanged and the Link Accounts button disabled.
        val creds = signIn.getSignInCredentials() ?: return
        statusLabel.text = "You are signed in as: ${creds.email}"
        signInButton.isVisible = false
        linkAccountsButton.isEnabled = true
        rootPane.defaultButton = linkAccountsButton
        // Revalidating and re-packing lets the window shrink after the sign-in button is hidden.
        linkAccountsButton.revalidate()
        pack()
    }

    private fun maybeLinkAccounts(): Boolean {
        val sign = SignIn(gameWin)
        // Credentials come from SignIn here, not from the SignInWithGoogle used for the status
        // label.
        val email = sign.getGoogleCredentials()?.email ?: return false
        val steamId = Steam.getSteamName() ?: return false
        val ans = WOptionPane.showConfirmDialog(
            gameWin,
            """Do you want to link your '$email' Gmail account to
            |your '$steamId' Steam account? Linking is permanent and cannot be undone.
            |""".trimMargin(),
            "Link Accounts", QUESTION_MESSAGE)
        // Both branches return true; only missing credentials make the caller show the generic
        // failure message.
        if (ans == OK_OPTION) {
            reallyLinkAccounts()
            return true
        } else {
            gameWin.message("Account linking cancelled.")
            return true
        }
    }

    private fun reallyLinkAccounts() {
        // The dialog closes before the status check and network call, so all results appear as
        // separate option panes over gameWin.
        closeDialog()
        val status = SignIn(gameWin).accountStatus
        // A wrong-Gmail status is checked first, so it wins when both flags are set, and neither
        // case reaches the service.
        if (status.signedIntoWrongGmail) {
            showWrongGmail()
            return
        }
        if (status.signedIntoLinkedGmail) {
            showAlreadyLinked()
            return
        }
        try {
            callApiService()
        } catch (x: Exception) {
            x.printStackTrace()
            warn("Unable to link accounts -- please try again later.")
        }
    }

    private fun callApiService() {
        val sign = SignIn(gameWin)
        // warn returns Unit, matching this function's return type, so `return warn(...)` shows the
        // message and exits in one step.
        val steamCreds = sign.getSteamCredentials() ?: return warn("Unable to fetch Steam credentials")
        val googleCreds = sign.getGoogleCredentials() ?: return warn("Unable to fetch Google credentials")

        val request = LinkSteamToGmailRequest(
            Steam.getSteamID().toString(),
            Credentials(
                steamCreds.provider, steamCreds.authToken
            ),
            googleCreds.email,
            Credentials(
                googleCreds.provider, googleCreds.authToken)
        )
        val response = Unirest.post("$API_SERVICE_URL/linkAccounts")
            .header("content-type", "application/json")
            .body(request)
            .asJson()
        // The JSON body is converted back to text so Gson can map it onto
        // LinkSteamToGmailResponse.
        val json = response.body.`object`
        val reply = Gson().fromJson(json.toString(), LinkSteamToGmailResponse::class.java)
        // fromInt can yield null for a code it does not recognize; null shares the
        // MALFORMED_REQUEST branch, which keeps the when exhaustive.
        when (LinkSteamToGmailResponseCode.fromInt(reply.statusCode)) {
            LinkSteamToGmailResponseCode.SUCCESS -> accountsLinked()
            LinkSteamToGmailResponseCode.GOOGLE_AUTH_ERROR -> errorDialog("Auth Error", "An error occurred verifying your Gmail account.")
            LinkSteamToGmailResponseCode.STEAM_AUTH_ERROR -> errorDialog("Auth Error", "An error occurred verifying your Steam account.")
            LinkSteamToGmailResponseCode.STEAM_ALREADY_LINKED_SAME -> infoDialog("Already Linked", "These accounts are already linked!")
            LinkSteamToGmailResponseCode.STEAM_ALREADY_LINKED_OTHER -> errorDialog("Error", "Your Steam account is already linked to another Gmail.")
            LinkSteamToGmailResponseCode.GMAIL_ALREADY_LINKED_OTHER -> errorDialog("Error", "Your Gmail account is already linked to another Steam account.")
            LinkSteamToGmailResponseCode.SERVICE_ERROR -> errorDialog("Error", "An error occurred; please try again later.")
            LinkSteamToGmailResponseCode.MALFORMED_REQUEST, null -> errorDialog("Error", "An error occurred; please contact support.")
        }
    }

    private fun accountsLinked() {
        // Refreshes the linked-Gmail state that SignIn keeps, so later accountStatus checks see
        // the new link.
        SignIn(gameWin).reCheckForLinkedGmail()
        infoDialog("Accounts Linked", "Congrats! Your accounts are now linked.")
    }

    private fun warn(msg: String) {
        gameWin.messageWarning(msg)
    }

    private fun showWrongGmail() {
        errorDialog(
            "Gmail account mismatch",
            "Your Steam account is already linked to a different Gmail account",
        )
    }

    private fun showAlreadyLinked() {
        infoDialog(
            "Accounts Linked",
            "Your Steam and Gmail accounts are already linked. Congrats!",
        )
    }

    private fun infoDialog(title: String, msg: String) {
        WOptionPane.showMessageDialog(gameWin, msg, title, INFORMATION_MESSAGE)
    }

    private fun errorDialog(title: String, msg: String) {
        WOptionPane.showMessageDialog(gameWin, msg, title, ERROR_MESSAGE)
    }
}
