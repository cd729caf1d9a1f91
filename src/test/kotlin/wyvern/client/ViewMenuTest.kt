package wyvern.client

import javax.swing.JComboBox
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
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
import wyvern.client.MenuTestKit.savedSetting
import wyvern.client.MenuTestKit.window
import wyvern.client.TestClient.find
import wyvern.client.TestClient.onEdt
import wyvern.client.TestClient.waitUntil
import wyvern.client.dialogs.ViewportDialog
import wyvern.client.dialogs.ZoomDialog

/** The View menu: zoom, viewport size, toolbar, hover text and the chat layouts, tried against the stand-in game server. */
class ViewMenuTest {
    @BeforeEach
    fun start() {
        // Makes the shared client window before each test.
        TestClient.window
    }

    @AfterEach
    fun leaveTheGame() = TestClient.disconnect()

    private fun openZoom(): ZoomDialog {
        // Clicked with later = true, then awaited by type, so the dialog returned is the one this
        // menu item opened.
        click(menuItem("View", "Map Zoom..."), later = true)
        return awaitWindow()
    }

    /**
     * Exactly one radio button must carry the label; single fails otherwise.
     */
    private fun choose(zoom: ZoomDialog, choice: String) =
        click(onEdt { find<JRadioButton>(zoom.contentPane).single { it.text == choice } })

    @Test
    fun zoomRefusesABlankCustomValueAndSetsAChosenOne() {
        connect()
        val map = window.mapDisplay!!
        val zoom = openZoom()
        choose(zoom, "Custom")
        val custom = onEdt { find<JTextField>(zoom.contentPane).single() }
        // An empty custom value must be refused: the message box is answered with the range text
        // and the dialog stays open.
        onEdt { custom.text = "" }
        // Clicked with later = true here because OK raises a message box that answerMessage must
        // then close.
        click(button(zoom.contentPane, "OK"), later = true)
        answerMessage("Value must be between 100 and 300")
        assertTrue(onEdt { zoom.isShowing })

        choose(zoom, "125%")
        click(button(zoom.contentPane, "OK"))
        waitUntil("the dialog to close") { !zoom.isShowing }
        // Expected width is tiles across times base tile size times 125 / 100; e.g. with 15 tiles
        // of 32 pixels, 15 * 32 * 125 / 100 = 600.
        assertEquals(map.tileWidth * MapDisplay.BASE_TILE_SIZE * 125 / 100, onEdt { map.preferredSize.width })
        assertEquals("125", savedSetting("zoom"))

        // Leaves the zoom on the 150% preset rather than the 125% this test set.
        val again = openZoom()
        choose(again, "150%")
        click(button(again.contentPane, "OK"))
    }

    @Test
    fun aSavedCustomZoomIsShownAndKeptByOk() {
        connect()
        // The custom value is saved before the dialog opens, so the dialog must show it in an
        // enabled custom field.
        Config.setIntUserProperty("zoom", 130)
        val zoom = openZoom()
        val custom = onEdt { find<JTextField>(zoom.contentPane).single() }
        assertEquals("130" to true, onEdt { custom.text to custom.isEnabled })
        click(button(zoom.contentPane, "OK"))
        waitUntil("the dialog to close") { !zoom.isShowing }
        // Here the percent scales the tile size before the tile count multiplies it, so integer
        // division rounds per tile; e.g. 32 * 130 / 100 = 41, times 15 tiles = 615, whereas 15 *
        // 32 * 130 / 100 = 624.
        assertEquals(window.mapDisplay!!.tileWidth * (MapDisplay.BASE_TILE_SIZE * 130 / 100), onEdt { window.mapDisplay!!.preferredSize.width })
        assertEquals("130", savedSetting("zoom"))
    }

    @Test
    fun viewportSizeKeepsItsVipLimitsAndSendsTheChosenSize() {
        connect()
        // Waiting for VIP level 2 means a width that needs level 3 must be refused and one that
        // needs level 1 allowed.
        waitUntil("the VIP level") { window.getEffectiveVipLevel() == 2 }
        val map = window.mapDisplay!!
        val (w, h) = onEdt { map.tileWidth to map.tileHeight }
        click(menuItem("View", "Map Viewport Size..."), later = true)
        val dialog = awaitWindow<ViewportDialog>()
        val width = onEdt { find<JComboBox<*>>(dialog.contentPane).first() }

        // Set through invokeLater, not onEdt, because onEdt waits for the block and the refusal's
        // message box would keep it from returning until answered.
        SwingUtilities.invokeLater { width.selectedItem = "19 (requires 3x VIP)" }
        answerMessage("You must be at least VIP level 3 to unlock this width.")
        onEdt { width.selectedItem = "17 (requires 1x VIP)" }
        // The command carries the new width with the unchanged height h.
        expectSent("#view 17 $h") { click(button(dialog.contentPane, "OK")) }
        waitUntil("the map to widen") { map.tileWidth == 17 }
        waitUntil("the size to be saved") { savedSetting("viewport.width") == "17" }

        // Sends the former size straight from the input line, so the map goes back to its width
        // without reopening the dialog.
        expectSent("#view $w $h") { onEdt { window.clientInput!!.sendCommand("#view $w $h") } }
        waitUntil("the map to narrow") { map.tileWidth == w }
    }

    @Test
    fun toolbarAndHoverTextTogglesTakeEffectAndAreSaved() {
        val toolbar = menuItem("View", "Show Toolbar")
        val hoverText = menuItem("View", "Disable hover text")
        // The parent of the single toolbar is the component the Show Toolbar toggle hides.
        val holder = onEdt { find<ToolBar>(window.contentPane).single().parent }
        try {
            click(toolbar)
            click(hoverText)
            assertFalse(onEdt { holder.isVisible })
            assertFalse(ToolTipManager.sharedInstance().isEnabled)
            assertEquals("false", savedSetting("show.toolbar"))
            assertEquals("true", savedSetting("hide.tooltips"))
            // Connecting after the toggle checks that a new connection does not show the toolbar
            // again.
            connect()
            assertFalse(onEdt { holder.isVisible })
        } finally {
            // Clicking both toggles again restores the toolbar and hover text even when an
            // assertion fails; the asserts after the block check the restore.
            click(toolbar)
            click(hoverText)
        }
        assertTrue(onEdt { holder.isVisible })
        assertTrue(ToolTipManager.sharedInstance().isEnabled)
    }

    @Test
    fun chatSplitsIntoAPaneOrAWindowAndMergesBack() {
        connect()
        // say sends through the input line inside expectSent with the matching text; outputs lists
        // every ServerOutput in the main window, depth first.
        fun say(words: String) = expectSent("say $words") { onEdt { window.clientInput!!.sendCommand("say $words") } }
        fun outputs() = find<ServerOutput>(window.contentPane)
        try {
            click(menuItem("View", "Split Chat"))
            assertEquals("0", savedSetting("chat.option"))
            say("in the pane")
            // In the split layout the line must appear in a ServerOutput other than the main one,
            // compared by identity.
            waitUntil("the pane's line") { outputs().any { it !== window.serverOutput && it.text.contains("You say: in the pane") } }

            click(menuItem("View", "Chat Window"))
            val chat = awaitWindow<ChatWindow>()
            // With the chat in its own window, the main window holds only its main output again.
            assertEquals(listOf(window.serverOutput), onEdt { outputs() })
            say("in the window")
            waitUntil("the window's line") { find<ServerOutput>(chat.contentPane).single().text.contains("You say: in the window") }
        } finally {
            click(menuItem("View", "Merge Chat"))
        }
        // Merging saves option 1 and leaves ChatWindow.instance set but not showing.
        assertEquals("1", savedSetting("chat.option"))
        assertFalse(ChatWindow.instance!!.isShowing)
        say("merged")
        waitUntil("the main output's line") { window.serverOutput!!.text.contains("You say: merged") }
    }
}
