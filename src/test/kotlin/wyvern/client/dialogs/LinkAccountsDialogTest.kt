/*
 * Checks that the link-accounts dialog shows the signed-in account and that pressing Link Accounts
 * adds a refusal to the game output.
 */
package wyvern.client.dialogs

import javax.swing.JLabel
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import wyvern.client.TestClient
import wyvern.client.TestClient.waitFor
import wyvern.client.dialogs.AccountUi.button
import wyvern.client.dialogs.AccountUi.click
import wyvern.client.dialogs.AccountUi.output
import wyvern.client.dialogs.AccountUi.showing
import wyvern.client.dialogs.AccountUi.window

class LinkAccountsDialogTest {
    @Test
    fun linkingWithoutSteamIsRefused() {
        // Opening and closing the connect dialog leaves the client signed in before the link
        // dialog is built.
        AccountUi.openConnectDialog().let { TestClient.onEdt { it.closeWindow() } }
        // Created on the event thread without waiting, so the test thread goes on to look for it.
        SwingUtilities.invokeLater { LinkAccountsDialog(window) }
        val link = waitFor("the link dialog") { showing<LinkAccountsDialog>() }
        TestClient.onEdt { assertTrue(TestClient.find<JLabel>(link.contentPane).any { it.text == "You are signed in as: player@example.com" }) }
        // The number of pieces is counted before the click, so a new refusal shows as a larger
        // count even if earlier tests printed the same message.
        val refusals = output().split("Unable to link accounts. Try again later.").size
        click(TestClient.onEdt { button(link.contentPane, "Link Accounts") })
        waitFor("the refusal") { true.takeIf { output().split("Unable to link accounts. Try again later.").size > refusals } }
        TestClient.onEdt { link.closeDialog() }
    }
}
