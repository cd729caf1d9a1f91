package wyvern.client

import java.awt.Container
import java.awt.Window
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.SwingUtilities
import wyvern.client.TestClient.awaitSent
import wyvern.client.TestClient.waitUntil
import wyvern.common.util.UserProps

/**
 * Drives the test client's menus and dialogs as a player does: menu items clicked, fields filled, buttons pressed;
 * a connection to the stand-in game server made as Connect makes it.
 */
object MenuTestKit {
    val window: GameWindow get() = TestClient.window

    /** Connects to the stand-in game server as [name], unless already connected, and waits for the session to start. */
    fun connect(name: String = "Menutester") {
        // Touching window starts the client before the connection is checked.
        window
        if (Client.instance.connected()) return
        TestClient.connect(name)
        // "#refresh" marks the session as started.
        awaitSent { it == "#refresh" }
    }

    /** Runs [action] and waits for the stand-in to receive exactly [line]. */
    fun expectSent(line: String, action: () -> Unit) {
        // Earlier lines are cleared, so only what action sends can match.
        TestClient.gameServer.received.clear()
        action()
        awaitSent { it == line }
    }

    /** The menu item reached through the menu bar by its titles, e.g. "Commands", "Chat", "Tell Someone...". */
    fun menuItem(vararg path: String): JMenuItem = TestClient.onEdt {
        val bar = Client.gameWindow!!.jMenuBar
        var items: List<JMenuItem> = (0 until bar.menuCount).map { bar.getMenu(it) }
        var found: JMenuItem? = null
        for (title in path) {
            // A missing title throws. A title that is not a menu leaves no items for a further
            // step.
            found = items.first { it.text == title }
            items = (found as? JMenu)?.menuComponents?.filterIsInstance<JMenuItem>() ?: emptyList()
        }
        found!!
    }

    /** Clicks a menu item or button; [later] for one that opens a modal dialog, which would block until closed. */
    fun click(button: AbstractButton, later: Boolean = false) {
        if (later) SwingUtilities.invokeLater { button.doClick() } else TestClient.onEdt { button.doClick() }
    }

    fun button(root: Container, text: String): AbstractButton =
        TestClient.onEdt { TestClient.find<AbstractButton>(root).first { it.text == text } }

    /** The showing window of type [T] that satisfies [match]. */
    inline fun <reified T : Window> awaitWindow(crossinline match: (T) -> Boolean = { true }): T {
        var found: T? = null
        waitUntil(T::class.simpleName ?: "window") {
            // Only showing windows count, so a closed dialog of the same type from an earlier step
            // is skipped.
            found = Window.getWindows().filterIsInstance<T>().firstOrNull { it.isShowing && match(it) }
            found != null
        }
        // waitUntil returns only once found is set.
        return found!!
    }

    /** The showing message dialog whose text holds [text]. */
    fun awaitMessage(text: String): JDialog = awaitWindow { dialog ->
        TestClient.find<JLabel>(dialog.contentPane).any { it.text?.contains(text) == true }
    }

    /** Answers the showing message dialog holding [text] with its button [answer]. */
    fun answerMessage(text: String, answer: String = "OK") {
        val dialog = awaitMessage(text)
        click(button(dialog.contentPane, answer))
        // Waits for the close, so the next step does not find this dialog still showing.
        waitUntil("the message to close") { !dialog.isShowing }
    }

    /** The settings a restart reads: the shipped defaults, the user's file and the file the client saved. */
    fun savedSetting(name: String): String? = UserProps("client.ini").getProperty(name)
}
