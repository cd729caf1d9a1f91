package wyvern.client.dialogs

import java.awt.Container
import java.awt.Window
import java.awt.event.MouseEvent
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.SwingUtilities
import wyvern.client.ServerOutput
import wyvern.client.TestClient
import wyvern.client.TestClient.waitFor
import wyvern.client.oauth.SignInWithGoogle
import wyvern.stubs.browse

/** What the user does in the game window's account and character dialogs, and what the user sees there. */
internal object AccountUi {
    val window get() = TestClient.window

    /**
     * Returns null when no window of that type is showing.
     */
    inline fun <reified T : Window> showing(): T? = Window.getWindows().filterIsInstance<T>().firstOrNull { it.isShowing }

    /** A showing window with a button of this text (a message or question box). */
    fun windowWithButton(text: String): Container? = Window.getWindows().firstOrNull { w ->
        w.isShowing && w != window && TestClient.find<AbstractButton>(w).any { it.text == text && it.isShowing }
    }

    /**
     * Only a showing button counts; hidden ones with the same text are skipped.
     */
    fun button(root: Container, text: String) = TestClient.find<AbstractButton>(root).first { it.text == text && it.isShowing }

    /** Clicks later: the click may open a modal dialog, which holds the event thread's current event until it closes. */
    fun click(button: AbstractButton) = SwingUtilities.invokeLater { button.doClick() }

    /**
     * Dispatched later, like click, in case the press opens a modal dialog.
     */
    fun press(label: JLabel) = SwingUtilities.invokeLater {
        val event = MouseEvent(label, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false)
        label.mouseListeners.forEach { it.mousePressed(event) }
    }

    /** Chooses a game menu item by its action command. */
    fun menu(command: String) {
        // Items are looked up in the popup menu of the first menu, so the menu never has to be
        // opened.
        val item = TestClient.onEdt { TestClient.find<JMenuItem>(window.jMenuBar.getMenu(0).popupMenu).first { it.actionCommand == command } }
        click(item)
    }

    fun output(): String = TestClient.onEdt { TestClient.find<ServerOutput>(window.contentPane).joinToString("\n") { it.text } }

    /** How many times the game window has said it connected. */
    fun connections() = output().split("Connected to server.").size - 1

    fun signOut() = TestClient.onEdt { SignInWithGoogle(window).signOutOfGoogle() }

    /** Game > Connect...: signs in with Google first when not signed in, acting as the browser; the connect dialog, listed. */
    fun openConnectDialog(): ConnectDialog {
        // When already signed in, the menu leads straight to the connect dialog; otherwise browse
        // plays the browser on the sign-in address.
        if (TestClient.onEdt { SignInWithGoogle(window).isSignedIn }) menu("connect")
        else check(browse(startGoogleSignIn()).startsWith("Signed in.")) { "The browser's sign-in failed" }
        // The list fills after the dialog shows, so the wait lasts until it has rows.
        return waitFor("the character list") { showing<ConnectDialog>()?.takeIf { rows(it).isNotEmpty() } }
    }

    /** Game > Connect... while signed out, then "Sign in with Google": the authorization address the client prints. */
    fun startGoogleSignIn(): String {
        menu("connect")
        val dialog = waitFor("the sign-in dialog") { showing<SignInDialog>() }
        // Counted before the click so an address printed by an earlier sign-in is never returned.
        val asked = authorizationUrls().size
        click(button(dialog, "Sign in with Google"))
        return waitFor("the authorization address") { authorizationUrls().drop(asked).lastOrNull() }
    }

    private fun authorizationUrls() = Regex("browser to sign in: (\\S+)").findAll(output()).map { it.groupValues[1] }.toList()

    /** The connect dialog's character list as shown: "Name — level N Race". */
    fun rows(dialog: ConnectDialog): List<String> {
        val list = TestClient.find<JList<Any>>(dialog.contentPane as Container).first()
        return (0 until list.model.size).map { i ->
            val cell = list.cellRenderer.getListCellRendererComponent(list, list.model.getElementAt(i), i, false, false) as JLabel
            cell.text.replace(Regex("<[^>]*>"), "").replace("&nbsp;", "").trim()
        }
    }

    fun select(dialog: ConnectDialog, name: String) = TestClient.onEdt {
        val list = TestClient.find<JList<Any>>(dialog.contentPane as Container).first()
        // The trailing space keeps a name from matching a longer name it prefixes; with no match
        // the index is -1.
        list.selectedIndex = rows(dialog).indexOfFirst { it.startsWith("$name ") }
    }
}
