/*
 * Builds a 420-pixel-wide strip that shows the player's account state as logos, a status label and
 * one action control. It creates a SignIn once and picks one of two layouts from
 * haveCredentials(). When signed in, it shows status icons and an info icon. When not signed in,
 * it shows an empty logo area and a Google sign-in button. Clicking the info icon or a linking
 * icon closes the owning ConnectDialog and then opens another dialog, AccountStatusDialog or
 * LinkAccountsDialog.
 */
package wyvern.client.dialogs

import java.awt.Cursor
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel

import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.Steam
import wyvern.client.oauth.SignIn
import wyvern.client.oauth.SignInWithGoogle
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

class SignInWidget(private val gameWin: GameWindow, val dialog: ConnectDialog) : JPanel() {
    /**
     * A single logo panel is reused: addLogos re-adds it and clears it on each build.
     */
    private val logoPanel = SwingUtils.XBox()

    /**
     * Only the width is fixed. For example, a layout that would be 300x50 is reported as 420x50,
     * and the minimum size is the same value.
     */
    override fun getPreferredSize() = super.getPreferredSize().let { Dimension(420, it.height) }
    override fun getMinimumSize() = preferredSize

    init {
        val signIn = SignIn(gameWin)

        isOpaque = false
        layout = BoxLayout(this, BoxLayout.X_AXIS)

        border = BorderFactory.createEtchedBorder()

        // The layout is chosen only at construction; nothing in this class switches between the
        // two layouts later.
        if (signIn.haveCredentials())
            showSignedInUI(signIn)
        else
            showNotSignedInUI()
    }

    private fun showSignedInUI(signIn: SignIn) {
        // removeAll() lets these builders run on a panel that already has content without stacking
        // a second row.
        removeAll()
        add(Box.createHorizontalGlue())
        addLogos(signIn)
        add(Box.createHorizontalGlue())
        addSignedInLabel(signIn)
        add(Box.createHorizontalGlue())
        addInfoButton(signIn)
        add(Box.createHorizontalGlue())
    }

    private fun addSignedInLabel(signIn: SignIn) {
        // Steam is checked first, so a player signed in to both Steam and Google sees the Steam ID
        // line rather than the Gmail address.
        if (signIn.isSignedInToSteam()) {
            val steamName = Steam.getSteamName()
            val label = JLabel("Steam ID: $steamName").apply {
                foreground = GameWindow.GOLD
            }
            add(label)
        }
        else if (signIn.isSignedInToGoogle()) {
            // This relies on isSignedInToGoogle() implying that Google credentials exist; if they
            // are null, the non-null assertion throws.
            val creds = signIn.getGoogleCredentials()!!
            val label = JLabel("Signed in as ${creds.email}").apply {
                foreground = GameWindow.GOLD
            }
            add(label)
        }
        else {
            add(JLabel("Not signed in"))
        }
    }

    private fun addInfoButton(signIn: SignIn) {
        val label = JLabel().apply {
            icon = ImageIcon(ImageLoader.loadImage("question.png"))
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            toolTipText = "Account info"
        }
        label.addMouseListener(object : MouseAdapter() {
            // The connect dialog is closed before the status dialog opens, and the same SignIn is
            // passed on so its state is reused.
            override fun mousePressed(e: MouseEvent) {
                dialog.closeWindow()
                AccountStatusDialog(gameWin, signIn)
            }
        })
        add(label)
    }

    private fun showNotSignedInUI() {
        removeAll()
        add(Box.createHorizontalGlue())
        addLogos()
        add(Box.createHorizontalGlue())
        add(JLabel("Not signed in"))
        add(Box.createHorizontalGlue())
        addSignInButton()
        add(Box.createHorizontalGlue())
    }

    private fun addSignInButton() {
        val button = WyvernUIButton()
        // If loading the icon throws, the text is never set either; the exception is printed and
        // the button is still added with its action.
        try {
            button.icon = ImageIcon(ImageLoader.loadImage("logos/google-32x32.png"))
            button.text = "Sign in with Google"
        } catch (ex: Exception) {
            println(ex)
        }
        // The handler only starts the Google flow; it registers no sign-in listener and does not
        // rebuild this widget.
        button.addActionListener {
            SignInWithGoogle(gameWin).startSignIn()
        }
        add(button)
    }

    private fun addLogos(signIn: SignIn? = null) {
        add(logoPanel)
        logoPanel.removeAll()

        // With no SignIn (the not-signed-in layout), the logo panel stays empty.
        if (signIn == null)
            return

        val status = signIn.accountStatus

        // The branches cover Steam only (linked or unlinked icon), Google only, and both. In the
        // both case, a status that matches none of the three flags adds no icon, and a status
        // signed in to neither adds nothing.
        if (status.isSignedIntoSteam && !status.isSignedIntoGoogle) {
            if (status.haveLinkedAccount)
                logoPanel.add(makeIcon("logos/steam-google-linked-96x42.png", "You are signed into Steam with a linked Google account: ${status.linkedGmail}"))
            else
                logoPanel.add(makeIcon("logos/steam-42x42.png", "You are signed into Steam: ${status.steamName}"))
        }
        else if (status.isSignedIntoGoogle && !status.isSignedIntoSteam) {
            logoPanel.add(makeIcon("logos/google-42x42.png", "You are signed in with Google: ${status.signedInGmail}"))
        }
        else if (status.isSignedIntoSteam && status.isSignedIntoGoogle) {
            if (status.signedIntoLinkedGmail)
                logoPanel.add(makeIcon("logos/steam-google-linked-96x42.png", "You are signed into linked Steam and Gmail accounts: ${status.linkedGmail}"))
            else if (status.signedIntoWrongGmail)
                logoPanel.add(makeIcon("logos/steam-google-not-linked-96x42.png", "You are signed into a different Gmail than the one linked to this Steam account"))
            else if (status.noLinkedAccount) {
                // With both accounts signed in but unlinked, each logo is clickable and offers
                // account linking; each label gets its own prompter.
                JLabel(ImageIcon(ImageLoader.loadImage("logos/steam-42x42.png"))).apply {
                    toolTipText = "You are signed into Steam as ${status.steamName}"
                    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                    addMouseListener(LinkAccountsPrompter())
                }.let { logoPanel.add(it) }

                JLabel(ImageIcon(ImageLoader.loadImage("logos/google-42x42.png"))).apply {
                    toolTipText = "You are signed in with Google: ${status.signedInGmail}"
                    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                    addMouseListener(LinkAccountsPrompter())
                }.let { logoPanel.add(it) }
            }
        }
    }

    private fun makeIcon(path : String, tooltip : String) : JLabel {
        return JLabel(ImageIcon(ImageLoader.loadImage(path))).apply {
            toolTipText = tooltip
        }
    }

    inner class LinkAccountsPrompter : MouseAdapter() {
        /**
         * This fires on mouseClicked (press and release), unlike the info icon, which reacts as
         * soon as the mouse is pressed.
         */
        override fun mouseClicked(e: MouseEvent) {
            dialog.closeWindow()
            LinkAccountsDialog(gameWin)
        }
    }
}
