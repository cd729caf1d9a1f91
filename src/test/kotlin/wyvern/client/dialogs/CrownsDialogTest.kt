/*
 * Opens the crowns dialog through the game's action router, buys the first offer, answers yes to
 * the question box, and checks that the client replies with a refusal message and leaves no
 * pending Steam transaction. The answer box is closed at the end so that no later test finds it.
 */
package wyvern.client.dialogs

import java.awt.event.ActionEvent
import javax.swing.JLabel
import javax.swing.JList
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import wyvern.client.ActionRouter
import wyvern.client.Steam
import wyvern.client.TestClient
import wyvern.client.TestClient.waitFor
import wyvern.client.dialogs.AccountUi.button
import wyvern.client.dialogs.AccountUi.click
import wyvern.client.dialogs.AccountUi.showing
import wyvern.client.dialogs.AccountUi.window

class CrownsDialogTest {
    @Test
    fun buyingCrownsWithoutSteamGrantsNothingAndSaysSo() {
        // Sends the "crowns" command to an ActionRouter for the game window, as a menu choice
        // would.
        TestClient.onEdt { ActionRouter(window).actionPerformed(ActionEvent(window, ActionEvent.ACTION_PERFORMED, "crowns")) }
        val crowns = waitFor("the crowns dialog") { showing<CrownsDialog>() }
        TestClient.onEdt { TestClient.find<JList<*>>(crowns.contentPane).single().selectedIndex = 0 }
        click(TestClient.onEdt { button(crowns.contentPane, "Purchase") })
        val question = waitFor("the purchase question") { AccountUi.windowWithButton("Yes") }
        TestClient.onEdt { assertTrue(TestClient.find<JLabel>(question).any { it.text?.contains("Buy 10 Crowns for $0.99?") == true }) }
        click(TestClient.onEdt { button(question, "Yes") })
        // An OK box is taken as the answer only once the crowns dialog has closed, so an earlier
        // box is not mistaken for it.
        val answer = waitFor("the answer") { AccountUi.windowWithButton("OK")?.takeIf { showing<CrownsDialog>() == null } }
        TestClient.onEdt {
            assertTrue(TestClient.find<JLabel>(answer).any { it.text?.contains("Crown purchases are not yet supported on Mac or Linux/SteamOS") == true })
            assertFalse(Steam.hasPendingTransaction())
        }
        click(TestClient.onEdt { button(answer, "OK") })
        // Waiting for the box to close keeps it from being found by a later windowWithButton
        // search.
        waitFor("the answer closed") { true.takeIf { AccountUi.windowWithButton("OK") == null } }
    }
}
