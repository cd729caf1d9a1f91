/*
 * Checks on the Swing thread that the shared test window opens with its five menus in order, a
 * Game item whose action command is "connect", one showing map, the welcome text in a showing
 * output pane, exactly one input line held as window.clientInput, and macro mode on.
 */
package wyvern.client

import javax.swing.JMenuItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClientWindowTest {
    @Test
    fun mainWindowOpensWithMenusMapOutputAndInput() {
        val window = TestClient.window
        TestClient.onEdt {
            val bar = window.jMenuBar
            // The titles must match in exactly this order, so adding, renaming or moving a menu
            // breaks the test.
            assertEquals(listOf("Game", "Edit", "View", "Commands", "Help"), (0 until bar.menuCount).map { bar.getMenu(it).text })
            val game = bar.getMenu(0)
            assertTrue((0 until game.itemCount).mapNotNull { game.getItem(it) as JMenuItem? }.any { it.actionCommand == "connect" })
            assertTrue(TestClient.find<MapDisplay>(window.contentPane).single().isShowing)
            assertTrue(TestClient.find<ServerOutput>(window.contentPane).any { it.isShowing && it.text.contains("Welcome to Wyvern!") })
            assertEquals(window.clientInput, TestClient.find<ClientInput>(window.contentPane).single())
            assertTrue(window.inputRouter!!.macroMode)
        }
    }
}
