package wyvern.client

import java.awt.Component
import java.awt.Container
import java.io.File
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
