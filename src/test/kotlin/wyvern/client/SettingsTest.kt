/*
 * Each test opens Settings through the Edit menu, picks a tab and changes a control by clicking it
 * as a user would. It then checks both the live effect in the game window and the value read back
 * through savedSetting. Tests put back what they change, in finally blocks or by clicking again,
 * because every test shares the one client window and its saved settings. Teardown closes a
 * showing Settings window and disconnects.
 */
package wyvern.client

import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.JCheckBox
import javax.swing.JList
import javax.swing.JSlider
import javax.swing.JTabbedPane
import javax.swing.JToggleButton
import javax.swing.text.StyleConstants
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import wyvern.client.MenuTestKit.awaitWindow
import wyvern.client.MenuTestKit.button
import wyvern.client.MenuTestKit.click
import wyvern.client.MenuTestKit.connect
import wyvern.client.MenuTestKit.menuItem
import wyvern.client.MenuTestKit.savedSetting
import wyvern.client.MenuTestKit.window
import wyvern.client.TestClient.find
import wyvern.client.TestClient.onEdt
import wyvern.client.TestClient.waitUntil
import wyvern.client.dialogs.FontPane
import wyvern.client.dialogs.KeyPane
import wyvern.client.dialogs.Settings
import wyvern.client.music.AudioManager
import wyvern.rpc.client.TextStyle

/** Edit > Settings (options, keys, fonts) and the volume controls: each takes effect and is saved for the next start. */
class SettingsTest {
    @BeforeEach
    fun start() {
        // Touching the lazy window starts the shared client, once per JVM, before the test's first
        // call.
        TestClient.window
    }

    @AfterEach
    fun closeSettings() {
        // Settings.instance is null when no test has opened the window; isShowing is read on the
        // event thread, and Close is clicked only when the window is up.
        Settings.instance?.let { settings -> if (onEdt { settings.isShowing }) click(button(settings.contentPane, "Close")) }
        TestClient.disconnect()
    }

    private fun openSettings(tab: String): Settings {
        click(menuItem("Edit", "Settings..."))
        val settings = awaitWindow<Settings>()
        // The tab is chosen by title, not by position; single fails if the settings ever hold more
        // than one tabbed pane.
        onEdt { find<JTabbedPane>(settings.contentPane).single().let { it.selectedIndex = it.indexOfTab(tab) } }
        return settings
    }

    /**
     * Compares each model element with the string by equals, so it holds only for lists whose
     * elements are those strings.
     */
    private fun JList<*>.holds(value: String) = (0 until model.size).any { model.getElementAt(it) == value }

    @Test
    fun generalOptionsTakeEffectAndAreSaved() {
        connect()
        val settings = openSettings("General")
        val boxes = onEdt { find<JCheckBox>(settings.contentPane) }
        val audio = boxes.single { it.text == "Play sound and music" }
        val echo = boxes.single { it.text == "Echo your commands to output window" }
        val mute = onEdt { find<JToggleButton>(window.volumeControls!!).single() }
        // The starting state is read first so the test works whether audio starts on or off; e.g.
        // with on = true, the first click turns audio off, the mute button becomes selected and
        // "false" is saved.
        val on = onEdt { audio.isSelected }

        click(audio)
        // The mute button follows the checkbox through the client rather than at once, so the test
        // polls until its selection equals the audio setting's former value.
        waitUntil("the mute button's state") { mute.isSelected == on }
        assertEquals((!on).toString(), savedSetting("audio"))
        click(audio)
        assertEquals(on.toString(), savedSetting("audio"))

        click(echo)
        assertEquals("true", savedSetting("command.echo"))
        onEdt {
            // Enables commands on the input router so sendCommand sends the typed line, which with
            // echo on must appear as a whole line of the output.
            window.inputRouter!!.enableCommands()
            window.clientInput!!.text = "say echoed words"
            window.inputRouter!!.sendCommand()
        }
        waitUntil("the command's echo") { window.serverOutput!!.text.lines().contains("say echoed words") }
        click(echo)
        assertEquals("false", savedSetting("command.echo"))
    }

    @Test
    fun aKeySetInKeyPaneIsTheInputLinesKeyAndResetRestoresTheShippedOne() {
        connect()
        val input = window.clientInput!!
        onEdt { window.inputRouter!!.enableCommands() }
        // Each press first stores a known command in the history and empties the line, so the
        // returned text shows whether the key recalled the previous command ("say remembered") or
        // did nothing ("").
        fun press(code: Int, modifiers: Int = 0): String = onEdt {
            input.saveToHistory("say remembered")
            input.text = ""
            input.dispatchEvent(KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED))
            input.text
        }
        assertEquals("say remembered", press(KeyEvent.VK_UP))

        val settings = openSettings("Keyboard")
        val keys = onEdt { find<KeyPane>(settings.contentPane).single() }
        val newKey = onEdt { find<KeyPane.NewTextField>(keys).single() }
        onEdt {
            find<JList<*>>(keys).single().setSelectedValue("previous command", true)
            // Ctrl-X is dispatched to the pane's new-key field as a raw key press; after Assign it
            // is saved as "Ctrl-x" under kbd.prev.
            newKey.dispatchEvent(KeyEvent(newKey, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED))
        }
        // Found before the try so the finally block can restore the shipped keys even when an
        // assertion inside fails.
        val reset = button(keys, "Reset All")
        try {
            click(button(keys, "Assign"))
            assertEquals("Ctrl-x", savedSetting("kbd.prev"))
            assertEquals("say remembered", press(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK))
            assertEquals("", press(KeyEvent.VK_UP))

            // Reset All must touch only the kbd. keys; comparing every other setting before and
            // after checks that it leaves the rest alone.
            fun others() = Config.getSettings().filterKeys { !(it as String).startsWith("kbd.") }
            val before = others()
            click(reset)
            assertEquals(before, others())
            assertEquals("Up", savedSetting("kbd.prev"))
            assertEquals("say remembered", press(KeyEvent.VK_UP))
            assertEquals("", press(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK))
        } finally {
            click(reset)
            onEdt { window.inputRouter!!.sendCommand() }
        }
    }

    @Test
    fun aFontStyleSetInFontPaneChangesTheOutputAndIsSaved() {
        val settings = openSettings("Fonts")
        val fonts = onEdt { find<FontPane>(settings.contentPane).single() }
        val lists = onEdt { find<JList<*>>(fonts) }
        val types = lists.single { it.holds("Tells") }
        val styles = lists.single { it.holds("Bold") }
        fun apply(style: String) {
            onEdt { styles.setSelectedValue(style, true) }
            click(button(fonts, "Apply"))
        }
        onEdt { types.setSelectedValue("Tells", true) }
        // The style shipped for Tells is kept so the last step can put it back.
        val shipped = onEdt { styles.selectedValue as String }
        val names = lists.single { it.holds("Dialog") }
        // Both counts are taken on the event thread, before and after another FontPane is built;
        // if building a pane added its fonts again to this list's model, the second count would be
        // larger.
        assertEquals(onEdt { names.model.size }, onEdt { FontPane(); names.model.size }) // a pane opened again lists each font once

        apply("Bold")
        assertEquals("bold", savedSetting("style.tell.style"))
        // Reads the live output's TEXT_TELL style, so the chosen style must have reached the text
        // pane and not only the saved settings.
        assertTrue(onEdt { StyleConstants.isBold(window.serverOutput!!.getStyle(TextStyle.TEXT_TELL)) })
        apply(shipped)
    }

    @Test
    fun volumeAndMuteControlsChangeAndSaveTheGains() {
        // Destructuring takes the first two sliders in depth-first order, music then sound; any
        // further slider is ignored.
        val (music, sound) = onEdt { find<JSlider>(window.volumeControls!!) }
        val mute = onEdt { find<JToggleButton>(window.volumeControls!!).single() }
        val before = onEdt { listOf(music.value, sound.value) }
        try {
            onEdt {
                music.value = 20
                sound.value = 70
            }
            // Slider values are percents: 20 becomes a gain of 0.2 and 70 becomes 0.7, while the
            // saved settings keep the integers.
            assertEquals(0.2, AudioManager.instance.globalMusicGain, 0.001)
            assertEquals(0.7, AudioManager.instance.globalSoundGain, 0.001)
            assertEquals("20", savedSetting("music.gain"))
            assertEquals("70", savedSetting("sound.gain"))

            // After one click the saved audio value equals the button's former state: a selected,
            // muted button clicked turns audio on and saves "true"; the second click reverses it.
            val muted = onEdt { mute.isSelected }
            click(mute)
            assertEquals(muted.toString(), savedSetting("audio"))
            click(mute)
            assertEquals((!muted).toString(), savedSetting("audio"))
        } finally {
            // Sliders go back to their former values in the finally block, so later tests and the
            // saved gains start where they were.
            onEdt {
                music.value = before[0]
                sound.value = before[1]
            }
        }
    }
}
