/*
 * Covers sign-in from the connect menu and sign-out from the account status dialog. The first test
 * signs out, starts a sign-in and refuses it at the client's redirect address, then signs in
 * through openConnectDialog and checks the account label, the listing and each sort order. The
 * second opens account status from the connect dialog, signs out, and checks that the cached
 * characters are dropped and that Connect then shows the sign-in dialog instead of the character
 * list.
 */
package wyvern.client.dialogs

import java.awt.Window
import java.net.URI
import java.net.URL
import javax.swing.JLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import wyvern.client.TestClient
import wyvern.client.TestClient.waitFor
import wyvern.client.TestClient.waitUntil
import wyvern.client.dialogs.AccountUi.button
import wyvern.client.dialogs.AccountUi.click
import wyvern.client.dialogs.AccountUi.openConnectDialog
import wyvern.client.dialogs.AccountUi.rows
import wyvern.client.dialogs.AccountUi.showing
import wyvern.client.dialogs.AccountUi.window
import wyvern.client.oauth.SignInWithGoogle

class SignInTest {
    @Test
    fun connectSignsInWithGoogleThenListsTheAccountsCharactersSortedAsChosen() {
        AccountUi.signOut()
        // A sign-in refused at the loopback address first: the one that follows opens a single connect dialog.
        val query = URI(AccountUi.startGoogleSignIn()).query.split("&").associate { it.substringBefore('=') to it.substringAfter('=') }
        // Calls the client's redirect as a browser would after the user declines, with the state
        // it expects.
        URL("${query["redirect_uri"]}?error=access_denied&state=${query["state"]}").readText()
        waitUntil("the failure") { "Google sign-in failed" in AccountUi.output() }
        val dialog = openConnectDialog()
        assertTrue(AccountUi.output().contains("Signed in to Google as player@example.com"))
        TestClient.onEdt {
            assertTrue(TestClient.find<JLabel>(dialog.contentPane).any { it.text == "Signed in as player@example.com" })
            assertTrue(rows(dialog).containsAll(listOf("Aldric — level 12 Human", "Brenna — level 5 Dwarf")), rows(dialog).toString())
            dialog.sortType.selectedItem = "level"
            // Takes the number after "level ", such as 12 from a row ending "level 12 Human".
            val levels = rows(dialog).map { it.substringAfter("level ").substringBefore(' ').toInt() }
            assertEquals(levels.sortedDescending(), levels)
            dialog.sortType.selectedItem = "alphabetical"
            assertEquals(rows(dialog).sorted(), rows(dialog))
            dialog.sortType.selectedItem = "last login"
            // A single showing connect dialog shows the refused sign-in did not leave a second one
            // behind.
            assertEquals(1, Window.getWindows().count { it is ConnectDialog && it.isShowing })
            dialog.closeWindow()
        }
    }

    @Test
    fun accountStatusShowsTheGoogleAccountAndSignsOut() {
        val dialog = openConnectDialog()
        // press sends a mouse press to the label's own listeners, since this label reacts to
        // presses rather than being a button.
        AccountUi.press(TestClient.onEdt { TestClient.find<JLabel>(dialog.contentPane).first { it.toolTipText == "Account info" } })
        val status = waitFor("the account status") { showing<AccountStatusDialog>() }
        TestClient.onEdt {
            assertTrue(TestClient.find<JLabel>(status.contentPane).any { it.text == "You are signed into Google as player@example.com" })
        }
        click(TestClient.onEdt { button(status.contentPane, "Sign out of Google") })
        waitFor("the sign-out") { true.takeIf { !SignInWithGoogle(window).isSignedIn && showing<AccountStatusDialog>() == null } }
        // Signing out also drops the cached character list.
        assertEquals(null, CharChooser.cachedChars)

        AccountUi.menu("connect")
        val signIn = waitFor("the sign-in dialog") { showing<SignInDialog>() }
        TestClient.onEdt { assertEquals(null, showing<ConnectDialog>()); signIn.closeDialog() }
    }
}
