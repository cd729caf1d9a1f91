/*
 * Exercises the Game, Commands, Edit and Help menus through MenuTestKit: each test clicks menu
 * items, fills in the dialogs they open and checks the exact line the test game server receives.
 * connect() must come before any menu that sends a command, and the AfterEach disconnect means the
 * next test's connect() opens a fresh session instead of returning early. Several clicks pass
 * later = true, which posts doClick with invokeLater so a modal dialog it opens does not hold the
 * test thread, leaving it free to find the dialog with awaitWindow or answer it with
 * answerMessage. Where a dialog checks its input, the empty case is tried first: a warning must
 * appear and the dialog must stay showing.
 */
package wyvern.client

import java.awt.Container
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import wyvern.client.MenuTestKit.answerMessage
import wyvern.client.MenuTestKit.awaitWindow
import wyvern.client.MenuTestKit.button
import wyvern.client.MenuTestKit.click
import wyvern.client.MenuTestKit.connect
import wyvern.client.MenuTestKit.expectSent
import wyvern.client.MenuTestKit.menuItem
import wyvern.client.TestClient.find
import wyvern.client.TestClient.onEdt
import wyvern.client.TestClient.waitUntil
import wyvern.client.dialogs.AboutDialog
import wyvern.client.dialogs.BugDialog
import wyvern.client.dialogs.CommandDialog
import wyvern.client.dialogs.OneArgDialog
import wyvern.client.dialogs.SignInDialog
import wyvern.client.dialogs.TwoArgDialog

/** The Game, Commands, Edit and Help menus, tried against the stand-in game server. */
class GameMenuTest {
    /**
     * Reading TestClient.window makes sure the shared client window exists before any test step;
     * the value itself is not used.
     */
    @BeforeEach
    fun start() {
        TestClient.window
    }

    /**
     * Ending the connection after each test matters because MenuTestKit.connect returns at once
     * when already connected.
     */
    @AfterEach
    fun leaveTheGame() = TestClient.disconnect()

    /**
     * Returns the first JTextField whose parent also holds a JLabel with exactly this text,
     * trailing space included, as in "Message: ".
     */
    private fun field(root: Container, label: String): JTextField =
        onEdt { find<JTextField>(root).first { field -> find<JLabel>(field.parent).any { it.text == label } } }

    @Test
    fun commandsMenuSendsEachCommandWithItsWordsInTheServersOrder() {
        connect()
        // Look opens no dialog, so the click runs directly and expectSent waits for exactly
        // "look".
        expectSent("look") { click(menuItem("Commands", "Info", "Look")) }

        click(menuItem("Commands", "Chat", "Maptell..."), later = true)
        val one = awaitWindow<OneArgDialog>()
        // Send with the field still empty must raise the "You didn't fill in the field." message;
        // once it is answered with OK, the dialog must still be showing.
        click(button(one.contentPane, "Send"), later = true)
        answerMessage("You didn't fill in the field.")
        assertTrue(onEdt { one.isShowing })
        // The command word comes first, then the words as typed: "hello all" becomes "maptell
        // hello all".
        expectSent("maptell hello all") {
            val message = field(one.contentPane, "Message: ")
            onEdt { message.text = "hello all" }
            click(button(one.contentPane, "Send"))
        }
        waitUntil("the dialog to close") { !one.isShowing }

        click(menuItem("Commands", "Chat", "Tell Someone..."), later = true)
        val two = awaitWindow<TwoArgDialog>()
        // The player name goes before the message: "Merlin" and "well met" give "tell Merlin well
        // met".
        expectSent("tell Merlin well met") {
            val player = field(two.contentPane, "Player: ")
            val message = field(two.contentPane, "Message: ")
            onEdt {
                player.text = "Merlin"
                message.text = "well met"
            }
            click(button(two.contentPane, "Send"))
        }
        waitUntil("the dialog to close") { !two.isShowing }
    }

    @Test
    fun enterACommandAndSubmitABugReport() {
        connect()
        click(menuItem("Game", "Enter a command..."))
        // The match skips any BugDialog, which the CommandDialog type check on its own would also
        // accept.
        val dialog = awaitWindow<CommandDialog> { it !is BugDialog }
        click(button(dialog.contentPane, "OK"), later = true)
        // OK on an empty text area brings up a warning instead of sending, and the dialog stays
        // open.
        answerMessage("You didn't type a command")
        assertTrue(onEdt { dialog.isShowing })
        expectSent("who") {
            onEdt { find<JTextArea>(dialog.contentPane).single().text = "who" }
            click(button(dialog.contentPane, "OK"))
        }
        waitUntil("the dialog to close") { !dialog.isShowing }

        click(menuItem("Help", "Submit a Bug Report..."))
        val bug = awaitWindow<BugDialog>()
        expectSent("bug the map is dark") {
            // The line break typed in the report reaches the server as a space: "the map is\ndark"
            // arrives as "bug the map is dark".
            onEdt { find<JTextArea>(bug.contentPane).single().text = "the map is\ndark" }
            click(button(bug.contentPane, "OK"))
        }
    }

    @Test
    fun quitAsksFirstAndDisconnectLeavesTheGame() {
        connect()
        click(menuItem("Game", "Quit"), later = true)
        // Answering No to the quit question must leave the connection open.
        answerMessage("Are you sure you want to leave?", "No")
        assertTrue(Client.instance.connected())
        // A sign-in finished while connected refuses, and disables Connect and Sign In until the disconnect
        SwingUtilities.invokeLater { MenuTestKit.window.finishedSignIn() }
        // finishedSignIn was posted with invokeLater because its message is modal; the test
        // answers it here.
        answerMessage("Already connected!")

        // Disconnect sends "quit", and the connection closes afterwards, so the test waits for
        // connected() to turn false.
        expectSent("quit") { click(menuItem("Game", "Disconnect")) }
        waitUntil("the connection to close") { !Client.instance.connected() }
        val connect = menuItem("Game", "Connect...")
        val signIn = menuItem("Game", "Sign In...")
        val disconnect = menuItem("Game", "Disconnect")
        // Once disconnected, Connect is visible again and both Connect and Sign In are enabled,
        // while Disconnect is hidden.
        assertTrue(onEdt { connect.isVisible && connect.isEnabled && signIn.isEnabled && !disconnect.isVisible })
    }

    @Test
    fun signInAndConnectOpenTheSignInDialogWhenSignedOut() {
        // While signed out, Sign In and Connect each open the sign-in dialog; SignInDialog.close()
        // dismisses it between the two.
        click(menuItem("Game", "Sign In..."))
        awaitWindow<SignInDialog>()
        onEdt { SignInDialog.close() }
        // A null instance or a cleared reference counts as closed too, since only a showing
        // instance fails the check.
        waitUntil("the sign-in dialog to close") { SignInDialog.currentInstance?.get()?.isShowing != true }

        click(menuItem("Game", "Connect..."), later = true)
        awaitWindow<SignInDialog>()
        onEdt { SignInDialog.close() }
    }

    @Test
    fun aboutShowsTheVersion() {
        click(menuItem("Help", "About..."), later = true)
        val about = awaitWindow<AboutDialog>()
        // The label must read exactly "Version " followed by Client.getVersionString().
        assertTrue(onEdt { find<JLabel>(about.contentPane).any { it.text == "Version ${Client.getVersionString()}" } })
        click(button(about.contentPane, "Close"))
        waitUntil("the dialog to close") { !about.isShowing }
    }

    @Test
    fun selectedOutputIsCopiedAndCopyCopiesItAgain() {
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        // getData throws if the clipboard holds no string.
        fun clipped() = clipboard.getData(DataFlavor.stringFlavor) as String
        val output = MenuTestKit.window.serverOutput!!
        val copy = menuItem("Edit", "Copy")
        // Copy is disabled and the clipboard set to "nothing" first, so the checks below pass only
        // if the selection itself enables Copy and fills the clipboard.
        onEdt { copy.isEnabled = false }
        clipboard.setContents(StringSelection("nothing"), null)

        val selected = onEdt {
            output.select(0, 7)
            // The left-button release after selecting characters 0 to 7 is the event under test:
            // after it, the selected text must be on the clipboard and Copy enabled.
            output.dispatchEvent(MouseEvent(output, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1))
            output.selectedText
        }
        assertFalse(selected.isNullOrBlank())
        assertEquals(selected, clipped())
        assertTrue(onEdt { copy.isEnabled })

        // The clipboard is reset again so that only the Copy item can put the selection back.
        clipboard.setContents(StringSelection("nothing"), null)
        click(copy)
        assertEquals(selected, clipped())
    }
}
