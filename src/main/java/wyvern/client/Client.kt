/*
 * Starts the desktop client and holds its connection state in companion fields that other code
 * reads. main() handles a version flag, then start() sets HTTP defaults and the look and feel and
 * builds the GameWindow and ServerConnector on the Swing event thread. connect() dereferences both
 * with !!, so it needs start()'s window creation to have finished first. A failed connect goes
 * through disconnect(), and the client publishes "client.created", "client.connected" and
 * "client.disconnected" on SimplePubSub.
 */
package wyvern.client

import com.bulenkov.darcula.DarculaLaf

import java.awt.Color

import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.UIManager
import javax.swing.plaf.metal.MetalLookAndFeel

import kong.unirest.Body
import kong.unirest.HttpMethod
import kong.unirest.HttpRequest
import kong.unirest.Interceptor
import kong.unirest.Unirest

import kotlin.system.exitProcess

import wyvern.client.util.SimplePubSub

class Client {
    fun start() {
        System.setProperty("java.awt.headless", "false")
        Unirest.config().setDefaultHeader("Accept", "application/json").interceptor(LogInterceptor())
        configureLookAndFeel()
        // The window is built later on the event thread, so start() returns before gameWindow or
        // connector exist.
        SwingUtilities.invokeLater {
            val gameWin = createGameWindow()
            Steam.configureSteam(gameWin)
            val autoConnect = Config.getBooleanProperty("auto.connect")
            if (autoConnect) {
                gameWin.startSignIn()
            }
        }
    }

    private fun createGameWindow(): GameWindow {
        return try {
            GameWindow().apply {
                connector = ServerConnector(this)
                // The globals are set before "client.created" is published, so subscribers can
                // read them.
                gameWindow = this
                SimplePubSub.publish("client.created")
            }
        } catch (t: Throwable) {
            // Any failure while building the window ends the process with status 1, and the
            // streams are flushed first so the trace is printed.
            t.printStackTrace()
            System.out.flush()
            System.err.flush()
            exitProcess(1)
        }
    }

    fun connect(host: String, name: String) {
        connector?.apply {
            setLocalHost(host)
            setUseSSL(Config.isPropertySet("use.ssl"))
        }
        // connected is set before the attempt, and a failed attempt clears it again through
        // disconnect().
        connected = true
        val version = getVersionString()
        val gWin = gameWindow!!
        // The current view size is sent to the server with the login.
        val width = gWin.viewSize.width
        val height = gWin.viewSize.height
        if (!connector!!.connect(host, name, version, width, height)) {
            disconnect()
            return
        }
        // Host, config and player name are recorded only after connector.connect returns true.
        hostname = host
        Config.setHost(host)
        gWin.setMacroMode()
        gWin.connectUI()
        playerName = name
        saveLastLoggedInAlt(name)
        SimplePubSub.publish("client.connected", name)
    }

    fun finishedAuth() {
        gameWindow?.finishedSignIn()
    }

    private fun saveLastLoggedInAlt(name: String) {
        // The name is remembered only when save.password is set.
        if (Config.isPropertySet("save.password")) {
            Config.setUserProperty("user", name)
            Config.saveUserSettings()
        }
    }

    fun disconnect() {
        gameWindow?.also {
            // The same text is shown when a connect attempt fails.
            it.message("Connection closed by server.")
            connected = false
            it.disconnectUI()
        }
        SimplePubSub.publish("client.disconnected")
    }

    fun connected(): Boolean = connected

    private fun configureLookAndFeel() {
        ToolTipManager.sharedInstance().initialDelay = 1000
        installDarculaLaf()
    }

    private fun installDarculaLaf() {
        try {
            UIManager.setLookAndFeel(MetalLookAndFeel())
            UIManager.setLookAndFeel(DarculaLaf())
        } catch (x: Exception) {
            // A failed install only prints its trace, and Theme.load() still runs.
            x.printStackTrace()
        }
        Theme.load()
    }

    companion object {
        private const val DEBUG_HTTP_REQUESTS = false
        val VERSION = Config.getProperty("client.version")

        private const val DEFAULT_HOST = "127.0.0.1"
        const val DEFAULT_PORT = 2222

        var instance = Client()
            internal set
        var playerName: String? = null
        var hostname: String? = null
        @Volatile var connected = false
        var gameWindow: GameWindow? = null
        var connector: ServerConnector? = null
        var port = DEFAULT_PORT
        val DARK_RED = Color(15, 0, 0)

        @JvmStatic
        fun main(argv: Array<String>) {
            // Only a single "-v" or "-version" argument prints the version string and exits with
            // 0, and any other arguments start the client.
            if (argv.size == 1 && (argv[0] == "-version" || argv[0] == "-v")) {
                println(getVersionString())
                exitProcess(0)
            }
            // The last argument is taken as the host, and with no arguments it is 127.0.0.1.
            val host = argv.lastOrNull() ?: DEFAULT_HOST
            try {
                instance.start()
            } catch (x: Exception) {
                x.printStackTrace()
                exitProcess(1)
            }
            // A blank host argument leaves hostname unchanged.
            if (!host.isBlank()) {
                hostname = host
            }
        }

        fun print(msg: String) {
            gameWindow?.message(msg)
        }

        fun getVersionString(): String {
            val jvm = System.getProperty("java.version")
            val osName = System.getProperty("os.name")
            // With a Java version of 17 on Linux this gives "<VERSION>/large/Desktop Java
            // 17/Linux".
            return "$VERSION/large/Desktop Java $jvm/$osName"
        }
    }

    class LogInterceptor : Interceptor {
        override fun onRequest(request: HttpRequest<*>, config: kong.unirest.Config?) {
            if (request.httpMethod == HttpMethod.POST) {
                val body = (request.body.orElse(null) ?: return) as Body
                body.uniPart().value
            }
        }
    }
}
