/*
 * Runs as its own thread and sends newline-terminated JSON commands to the server over a socket.
 * Callers on any thread hand strings to enqueue, and run writes them to a UTF-8 stream in the
 * order they arrived. registerClient builds the first JSON object from client details and any
 * sign-in credentials, then enqueues it like any other command. run, enterWriteLoop and shutdown
 * share the closing flag, which stops the loop, and shutdown releases the stream and the socket.
 */
package wyvern.client

import java.io.BufferedOutputStream
import java.io.OutputStreamWriter
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import wyvern.client.oauth.SignIn
import wyvern.clientlib.RPCConstants

/**
 *The client writer writes commands to the wyvern server. These commands should be in JSON format
 */
class ClientWriter
constructor(private val server: Socket, private val connector: ServerConnector) : Thread("Client Writer Thread"), RPCConstants {

    // Unbounded, so enqueue never blocks its caller.
    private val queue = LinkedBlockingQueue<String>() //stores the commands to send to server. Thread-safe queue.
    private var out: OutputStreamWriter? = OutputStreamWriter(BufferedOutputStream(server.getOutputStream()), "UTF-8")
    private var closing: Boolean = false

    //Send command to server
    private fun clientCommand(command: String) {
        // Does nothing once shutdown has nulled the stream; otherwise each command is flushed at
        // once as a single line.
        out?.apply {
            write(command, 0, command.length)
            write("\n", 0, 1)
            flush()
        }
    }

    /**
     * The registerClient command sends the client details together with the OAuth credentials, if available.
     * The params parm must contain key:values for name, version, width, height; build and uuid are optional
     */
    fun registerClient(params: Map<String, String>): Boolean {
        try {
            val sb = StringBuilder(1000)
            sb.append("{")

            // A missing required key throws into the catch below, so nothing is enqueued, the user
            // is told the connection failed and false is returned.
            val name = params["name"] ?: throw IllegalStateException("'name' required")
            appendJsonComma(sb, "name", name)

            val version = params["version"] ?: throw IllegalStateException("'version' required")
            appendJsonComma(sb, "version", version)

            val width = params["width"] ?: throw IllegalStateException("'width' required")
            appendJsonComma(sb, "width", width)

            val height = params["height"] ?: throw IllegalStateException("'height' required")
            appendJsonComma(sb, "height", height)

            // For name=Foo, version=1, width=800, height=600 and no other keys or credentials, the
            // result is
            // {"name":"Foo","version":"1","width":"800","height":"600","build":"10.0.0"}; numbers
            // are quoted too, because appendJsonComma passes only strings.
            val build = if (params.containsKey("build")) params["build"]!! else ClientWriter.BUILD_VERSION
            appendJsonComma(sb, "build", build)

            if (params.containsKey("uuid")) {
                val uuid = params["uuid"] ?: throw IllegalStateException("")
                appendJsonComma(sb, "uuid", uuid)
            }

            appendOAuthParams(sb)

            // Every append leaves a trailing comma, so the last one is dropped here.
            if (sb[sb.length - 1] == ',') {
                sb.deleteCharAt(sb.length - 1)
            }
            sb.append("}")

            val json = sb.toString()
            enqueue(json)
            return true
        } catch (x: Exception) {
            x.printStackTrace()
        }

        connector.dispatch.message("Unable to connect to server.")
        return false
    }


    private fun appendOAuthParams(sb: StringBuilder) {
        // With no game window, no credentials are added and no warning is shown; if fetching
        // credentials fails, a warning appears but registration still proceeds.
        val parent = Client.gameWindow ?: return
        SignIn(parent).getCredentials()?.apply {
            appendJsonComma(sb, "email", email)
            appendJsonComma(sb, "oauthProvider", provider)
            appendJsonComma(sb, "oauthToken", authToken)
        } ?: run {
            parent.messageWarning("Unable to fetch credentials!")
        }
    }


    private fun appendJsonComma(sb: StringBuilder, key: String, value: String) {
        appendJson(sb, key, value)
        sb.append(",")
    }

    private fun appendJson(sb: StringBuilder, key: String, value: Any) {
        sb.append("\"").append(key).append("\":")
        if (value is Int) {
            sb.append(value)
        } else {
            sb.append("\"").append(value).append("\"")
        }
    }


    fun enqueue(msg: String) {
        queue.put(msg)
    }


    override fun run() {
        try {
            if (closing)
                return
            enterWriteLoop()
            shutdown()
        } catch (e: Exception) {
            // A close that is under way also throws here, so its stack trace is suppressed; the
            // connector is told to disconnect in either case.
            if (!closing)
                e.printStackTrace()
            connector.disconnect()
        }
    }

    /*
     * Takes queued commands and writes them to the server until the writer is closing.
     */
    @Synchronized
    fun enterWriteLoop() {
        while (!closing) {
            val line = queue.take()
            // Checked again after the blocking take, so a command taken after shutdown is dropped
            // instead of being written to a closed stream.
            if (closing)
                return
            try {
                clientCommand(line)
            } catch (x: Exception) {
                connector.disconnect()
                return
            }

        }
    }


    fun shutdown() {
        closing = true
        try {
            out?.close()
            server.close()
            out = null
        } catch (e: Exception) {
            // ignore
        }

    }

    companion object {

        const val BUILD_VERSION = "10.0.0"
    }

}
