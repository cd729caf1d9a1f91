/*
 * Builds and shows a dialog that sums up the player's Steam and Google sign-in state, and whether
 * the accounts are linked, from the SignIn's accountStatus. The init block sets up an undecorated
 * image content pane with a logo column, fills a vertical box with the Steam, Google and link
 * sections, adds a bottom button row, then rounds the corners and shows the window. Each section
 * method checks the status itself and adds nothing when it does not apply. Buttons that lead
 * elsewhere close this dialog first, then open LinkAccountsDialog or sign out of Google.
 */
package wyvern.client.dialogs

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder
import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.oauth.SignIn
import wyvern.client.oauth.SignInWithGoogle
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

class AccountStatusDialog(private val gameWin: GameWindow, private val signIn: SignIn) : EscapeDialog(gameWin, true) {
    /**
     * Built first in init because addButtons, run from addUI, places it in the bottom row, and
     * init later makes it the default button for Enter.
     */
    private val okButton: WyvernUIButton
    init {
        okButton = WyvernUIButton("OK")
        okButton.addActionListener { closeDialog() }
        // Set before showDialog calls pack, while the window is not yet displayable.
        isUndecorated = true
        val root = SwingUtils.ImageContentPane().also { contentPane = it }
        root.putClientProperty("name", "account-status dialog content pane")
        root.layout = BorderLayout()
        // BorderLayout regions: the logo column goes on the west, the section box in the center,
        // and addButtons adds the button row to the south.
        root.add(cornerLogo(), BorderLayout.WEST)
        root.border = BorderFactory.createEmptyBorder(10, 10, 5, 20)

        val reallyRoot = SwingUtils.YBox().also { root.add(it, BorderLayout.CENTER) }
        reallyRoot.border = EmptyBorder(10, 5, 10, 5)
        reallyRoot.putClientProperty("name", "outerMostChildOfContentPane")
        // Sections go into reallyRoot, but the button row goes into root so it spans below both
        // the logo and the sections.
        addUI(reallyRoot, root)

        rootPane.defaultButton = okButton
        SwingUtils.roundCorners(this)
        showDialog()
    }

    private fun cornerLogo(): JComponent {
        val topLeft = SwingUtils.YBox()
        val icon = JLabel(makeIcon("logos/wyvern-logo-round.png")).also { topLeft.add(it) }
        // Alignment 0 pins the icon to the top of its box, and the glue below takes up the
        // remaining height.
        icon.alignmentY = 0f
        topLeft.add(yGlue())
        return topLeft
    }
    /**
     * Call order sets the vertical order of the sections: Steam, Google, then link state.
     */
    private fun addUI(reallyRoot: JPanel, root: JPanel) {
        SwingUtils.addTitle(reallyRoot, "Account Status")
        showSteamStuff(reallyRoot)
        showGoogleStuff(reallyRoot)
        showLinkStuff(reallyRoot)
        addButtons(root)
    }

    private fun showSteamStuff(reallyRoot: JPanel) {
        if (! signIn.isSignedInToSteam()) return
        val username = signIn.accountStatus.steamName
        reallyRoot.add(yStrut())
        reallyRoot.add(SwingUtils.Flow().also {
            it.add(SwingUtils.makeLabel("You are signed into Steam as $username").also { label ->
                label.icon = makeIcon("logos/steam-42x42.png")
            })
        })
        reallyRoot.add(yGlue())
    }
    private fun showGoogleStuff(reallyRoot: JPanel) {
        // Without Google sign-in, this section becomes either the linked Gmail note or a prompt to
        // sign in and link.
        if (! signIn.isSignedInToGoogle()) {
            showGoogleOptions(reallyRoot)
            return
        }

        reallyRoot.add(yStrut())
        val email = signIn.accountStatus.signedInGmail
        reallyRoot.add(SwingUtils.XBox().also {
            it.add(SwingUtils.makeLabel("You are signed into Google as $email").also { label ->
                label.icon = makeIcon("logos/google-42x42.png")
            })
        })

    }
    private fun showLinkStuff(reallyRoot: JPanel) {
        val status = signIn.accountStatus
        // Nothing is shown unless both sign-ins are active; then the first true flag picks one
        // message, and if none is set nothing is added.
        if (! status.isSignedIntoSteam || ! status.isSignedIntoGoogle) return
        // we know we're signed into both steam and Google.

        when {
            status.signedIntoLinkedGmail -> showLinkedAccounts(reallyRoot)
            status.signedIntoWrongGmail -> showWrongGmailStuff(reallyRoot)
            status.noLinkedAccount -> showLinkOptions(reallyRoot)
        }
    }

    private fun showLinkedAccounts(reallyRoot: JPanel) {
        reallyRoot.add(yStrut())
        val box = SwingUtils.Flow().also { reallyRoot.add(it) }
        box.add(SwingUtils.makeLabel("<html><center><p>Your accounts are linked.</p>\n" +
                "<p>You can use all your characters on mobile.</p></center></html>"))
        reallyRoot.add(yGlue())
    }

    private fun showWrongGmailStuff(reallyRoot: JPanel) {
        reallyRoot.add(yStrut())

        val otherGmail = signIn.accountStatus.linkedGmail
        reallyRoot.add(SwingUtils.Flow().also {
            it.add(SwingUtils.makeLabel("Your Steam account is linked to a different Gmail ($otherGmail)."))
        })
        reallyRoot.add(yStrut())
        reallyRoot.add(SwingUtils.Flow().also {
            it.add(SwingUtils.makeLabel("Showing only your characters from the linked accounts."))
        })
        reallyRoot.add(yStrut())
    }

    private fun showLinkOptions(reallyRoot: JPanel) {
        reallyRoot.add(yStrut())
        reallyRoot.add(yStrut())
        // Two struts give 20 pixels above this row; the label and button share one horizontal box
        // with a 12-pixel gap between them.
        SwingUtils.XBox().also { reallyRoot.add(it) }. run {
            add(SwingUtils.makeLabel("Your accounts are not yet linked."))
            add(Box.createHorizontalStrut(BUTTON_SPACER))
            WyvernUIButton("Link your accounts...").also { add(it) }. run {
                addActionListener {
                    // Closes this dialog before opening the linking dialog on the game window.
                    closeDialog()
                    LinkAccountsDialog(gameWin)
                }
            }
        }
        reallyRoot.add(yStrut())
    }
    private fun showGoogleOptions(reallyRoot: JPanel) {
        // With an existing link, show the linked Gmail instead of a sign-in prompt.
        if (signIn.accountStatus.haveLinkedAccount) {
            showPairedGoogleAccount(reallyRoot)
            return
        }

        reallyRoot.add(yStrut())
        reallyRoot.add(yStrut())

        SwingUtils.XBox().also { reallyRoot.add(it) }.run {
            add(SwingUtils.makeLabel("You are not signed into Google."))
            add(Box.createHorizontalStrut(BUTTON_SPACER))
            WyvernUIButton("Sign in to link an account...").also { add(it) }.run {
                addActionListener {
                    closeDialog()
                    LinkAccountsDialog(gameWin)
                }
            }
        }
        reallyRoot.add(yStrut())
    }

    private fun showPairedGoogleAccount(reallyRoot: JPanel) {
        if (! signIn.isSignedInToSteam()) return
        // we know you're signed into Steam but not into Google
        val acct = signIn.accountStatus.linkedGmail ?: return
        reallyRoot.add(yStrut())
        reallyRoot.add(SwingUtils.Flow().also {
            it.add(makeCenteredLabel("Your linked Gmail account is $acct").also { label ->
                label.icon = makeIcon("logos/google-42x42.png")
            })
        })
        reallyRoot.add(yGlue())
    }

    private fun addButtons(root: JPanel) {
        // Glue before, between and after the buttons spreads them evenly; the sign-out button is
        // added only while signed into Google.
        SwingUtils.XBox().also { buttonBox ->
            buttonBox.add(xGlue())

            if (signIn.isSignedInToGoogle()) {
                WyvernUIButton("Sign out of Google").also { buttonBox.add(it) }.run {
                    addActionListener {
                        closeDialog()
                        // Closes this dialog before starting sign-out through a new
                        // SignInWithGoogle for the game window.
                        SignInWithGoogle(gameWin).signOutOfGoogle()
                    }
                }
                buttonBox.add(xGlue())
            }

            buttonBox.add(okButton)
            buttonBox.add(xGlue())
            buttonBox.border = BorderFactory.createEmptyBorder(10, 15, 10, 20)
            root.add(buttonBox, BorderLayout.SOUTH)
        }
    }

    private fun showDialog() {
        // Pack first, since setLocationRelativeTo centers using the packed size.
        pack()
        setLocationRelativeTo(gameWin)
        isVisible = true
    }

    private fun xGlue(): Component = Box.createHorizontalGlue()
    private fun yGlue(): Component = Box.createVerticalGlue()
    private fun yStrut(): Component = Box.createVerticalStrut(SPACER)

    private fun makeCenteredLabel(text: String): JLabel {
        return SwingUtils.makeLabel(text).also { it.horizontalAlignment = SwingConstants.CENTER }
    }

    private fun makeIcon(path: String): ImageIcon {
        return ImageIcon(ImageLoader.loadImage(path))
    }

    companion object {
        /**
         * Pixel sizes: SPACER is each vertical strut, and BUTTON_SPACER (12) is the gap before a
         * link or sign-in button.
         */
        const val SPACER = 10
        const val BUTTON_SPACER = SPACER + 2
    }

}
