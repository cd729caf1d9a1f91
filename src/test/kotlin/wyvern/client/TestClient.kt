package wyvern.client

import java.awt.Component
import java.awt.Container
import javax.swing.SwingUtilities

/**
 * The one game client of the test JVM, started as its main starts it (Client -> GameWindow),
 * under the X display and the user home that the build's surefire settings give.
 */
object TestClient {
    val window: GameWindow by lazy {
        Client.main(arrayOf())
        val deadline = System.currentTimeMillis() + 30_000
        while (Client.gameWindow?.isShowing != true) {
            check(System.currentTimeMillis() < deadline) { "The game window did not open" }
            Thread.sleep(100)
        }
        onEdt { }
        Client.gameWindow!!
    }

    /** Runs [block] on the Swing event thread and returns its result. */
    fun <T> onEdt(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    /** The components under [root] of the given type, depth first. */
    inline fun <reified T : Component> find(root: Container): List<T> = all(root).filterIsInstance<T>()

    fun all(root: Container): List<Component> = root.components.flatMap { listOf(it) + (if (it is Container) all(it) else emptyList()) }
}
