package wyvern.client

import java.awt.Component
import java.awt.Container
import java.io.File
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import wyvern.stubs.GameServerStandIn
import wyvern.stubs.HttpStandIn
import wyvern.stubs.SoundDeviceStandIn

/**
 * The one game client of the test JVM, started as its main starts it (Client -> GameWindow),
 * under the X display and the user home that the build's surefire settings give, its user settings
 * pointing it at the stand-ins for the game server and the HTTP services on loopback ports.
 */
object TestClient {
    val gameServer = GameServerStandIn(0).start()
    val http = HttpStandIn(0, gamePort = gameServer.port).start()

    val window: GameWindow by lazy {
        File(System.getProperty("user.home")).apply { mkdirs() }.resolve(".client.ini").writeText(
            listOf("api.service.url", "valet.url", "file.service.url").joinToString("") { "$it=${http.address}\n" } +
                "google.auth.url=${http.address}/o/oauth2/v2/auth\ngoogle.token.url=${http.address}/token\n")
        Client.main(arrayOf())
        val deadline = System.currentTimeMillis() + 30_000
        // Open, and done with its title music, so that no test's connection finds it playing
        while (Client.gameWindow?.isShowing != true || SoundDeviceStandIn.lines.firstOrNull()?.isOpen != false) {
            check(System.currentTimeMillis() < deadline) { "The game window did not open and play its title music" }
            Thread.sleep(100)
        }
        // Runs the events queued during startup before the window is handed out.
        SwingUtilities.invokeAndWait { }
        Client.gameWindow!!
    }

    /** Runs [block] on the Swing event thread, at once when already there, and returns its result. */
    fun <T> onEdt(block: () -> T): T {
        // invokeAndWait throws when called on the event thread, so the block runs directly there.
        if (SwingUtilities.isEventDispatchThread()) return block()
        // Made here first: made lazily inside the block, its wait would hold the event thread it waits for, and a block
        // such as `SignInWithGoogle(window)` would load the client's settings before the lines above wrote them.
        window
        var result: Result<T>? = null
        // runCatching brings the block's exception back to the calling thread as thrown, rather
        // than wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    /** Waits for [probe], run on the event thread, to answer non-null, and returns its answer. */
    fun <T : Any> waitFor(what: String, timeoutMs: Long = 10_000, probe: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            onEdt(probe)?.let { return it }
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    /** Waits for [condition], run on the event thread, to hold. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // Turns the Boolean into a non-null answer only when the condition holds.
        waitFor(what, timeoutMs) { true.takeIf { condition() } }
    }

    /** The next line the game server stand-in receives that [matches]; the lines before it are passed over. */
    fun awaitSent(timeoutMs: Long = 10_000, matches: (String) -> Boolean): String {
        val deadline = System.currentTimeMillis() + timeoutMs
        val passed = mutableListOf<String>()
        while (true) {
            // The wait shrinks as the deadline nears; a wait of zero or less returns at once.
            val line = gameServer.received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
            // A null line means the deadline passed.
            checkNotNull(line) { "The game server did not receive the line awaited; it received $passed" }
            if (matches(line)) return line
            passed.add(line)
        }
    }

    /** Connects to the game server stand-in as [name], the way Connect does once it knows the host. */
    fun connect(name: String) {
        window
        gameServer.received.clear()
        onEdt {
            // The port is set before connect, which takes only the host.
            Client.port = gameServer.port
            Client.instance.connect("127.0.0.1", name)
        }
        // connect has to return with the connection made; it is checked here with no waiting.
        check(Client.instance.connected()) { "Not connected" }
    }

    /** Leaves the game as the Disconnect menu item does, and waits until the client has seen the connection close. */
    fun disconnect() {
        // Returns at once when not connected, so cleanup may call it after a test has already
        // disconnected.
        if (!Client.instance.connected()) return
        onEdt { window.playerDisconnect() }
        waitUntil("the disconnect") { !Client.instance.connected() }
    }

    /** The components under [root] of the given type, depth first. */
    inline fun <reified T : Component> find(root: Container): List<T> = all(root).filterIsInstance<T>()

    /**
     * A container comes before its children, and siblings keep their order.
     */
    fun all(root: Container): List<Component> = root.components.flatMap { listOf(it) + (if (it is Container) all(it) else emptyList()) }
}
