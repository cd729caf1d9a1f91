/*
 * Drives the leaderboards menu through three windows in turn: a popup listing the boards, then a
 * second popup listing one board's players, then a dialog titled with the chosen player's name.
 * Each step polls with waitFor off the event thread, then checks and selects on it. Selecting a
 * list row is what opens the next window.
 */
package wyvern.client

import java.awt.Window
import javax.swing.JDialog
import javax.swing.JLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import wyvern.client.TestClient.waitFor
import wyvern.client.dialogs.AccountUi.menu
import wyvern.client.dialogs.AccountUi.showing

class ScoreListsTest {
    /**
     * Reads each row's text from the popup's list model; the cast assumes every row is an
     * ImageList.ImageListItem.
     */
    private fun items(popup: PopupList) = (0 until popup.list.model.size).map { (popup.list.model.getElementAt(it) as ImageList.ImageListItem).text }

    @Test
    fun leaderboardsListTheBoardsThenABoardsPlayersThenAPlayer() {
        menu("leaderboards")
        val boards = waitFor("the leaderboards") { showing<PopupList>() }
        TestClient.onEdt {
            assertEquals(listOf("Most Experienced", "Most Quests Done", "Wealthiest"), items(boards))
            boards.list.selectedIndex = 2
        }
        // The takeIf skips the boards popup, which may still be showing, so the wait ends only
        // when a different popup appears.
        val wealthiest = waitFor("the wealthiest players") { showing<PopupList>()?.takeIf { it != boards } }
        TestClient.onEdt {
            assertEquals(listOf("1. Pippin", "2. Kazrak", "3. Thorgrim"), items(wealthiest).take(3))
            wealthiest.list.selectedIndex = 0
        }
        val details = waitFor("the player's details") { Window.getWindows().firstOrNull { it.isShowing && (it as? JDialog)?.title == "Pippin" } }
        TestClient.onEdt {
            val texts = TestClient.find<JLabel>(details as JDialog).map { it.text }
            // containsAll lets the dialog hold other labels as well; all the label texts are
            // passed as the failure message.
            assertTrue(texts.containsAll(listOf("Wealthiest \u2014 Player #1", "Pippin the Rogue", "Level 28", "3,450,000")), texts.toString())
            details.dispose()
        }
    }
}
