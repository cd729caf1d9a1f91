/*
 * Opens a plain or TLS socket to the game server, wraps it in a ServerReader and ClientWriter,
 * then registers the client and reports each stage to the GameWindow. The parameter-map connect
 * sets the order: open the socket, build the reader and writer, mark connected and start them,
 * then register. Any failing step goes through disconnect(), which clears the reader, writer and
 * isConnected flag and tells the window. setUseSSL only matters if called before connect, because
 * openHost reads it there.
 */
package wyvern.client

import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID

import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class ServerConnector(val dispatch: GameWindow) {
    private var socket: Socket? = null
    private var reader: ServerReader? = null
    private var writer: ClientWriter? = null
    private var localHost: String? = null

    private var useSSL: Boolean = false

    var isConnected: Boolean = false

    companion object {
        private const val LOCAL_VALET = false
        private const val PROD_VALET_URL = "https://service.example"
        private const val LOCAL_VALET_URL = "http://localhost:8080"
        /**
         * A valet.url config property takes priority; otherwise LOCAL_VALET, false here, picks the
         * production URL.
         */
        val VALET_URL = Config.getProperty("valet.url") ?: if (LOCAL_VALET) LOCAL_VALET_URL else PROD_VALET_URL
        const val CONNECT_TIMEOUT = 10_000 // 10 second timeout
    }

    fun setLocalHost(localHost: String) {
        this.localHost = localHost
    }

    fun setUseSSL(ssl: Boolean) {
        useSSL = ssl
    }

    fun connect(params: MutableMap<String, String>): Boolean {
        dispatch.message("Connecting to server...")
        val host = params["host"]
        if (host == null) {
            System.err.println("No host passed to connect()")
            return false
        }
        // openHost has already shown the error and disconnected through showError, so this only
        // returns.
        if (!openHost(host, Client.port)) return false
        try {
            // start socket reader/writer
            reader = ServerReader(socket!!, this)
            writer = ClientWriter(socket!!, this)
        } catch (x: Exception) {
            dispatch.message("Failed to start socket readers")
            disconnect()
            return false
        }
        // Set before the reader and writer start and before registration; a later failure resets
        // it through disconnect and shutDown.
        isConnected = true
        reader!!.start()
        writer!!.start()

        if (!register(params)) {
            dispatch.message("registration failed")
            disconnect()
            return false
        }
        dispatch.connected()
        return true
    }

    fun connect(host: String, name: String, version: String, width: Int, height: Int): Boolean {
        val params = mutableMapOf(
            "name" to name,
            "version" to version,
            "width" to "$width",
            "height" to "$height",
            "host" to host,
        )
        // Adds the uuid key before delegating, so this overload always sends an id.
        setUUID(params)
        return connect(params)
    }

    /**
     * Reuses the stored uuid when present. On first run it stores a random uppercase UUID in the
     * user settings, so later connections send the same id.
     */
    private fun setUUID(params: MutableMap<String, String>) {
        val uuidFromConfig = Config.getProperty("uuid")
        val uuidToUse: String
        if (uuidFromConfig == null) {
            uuidToUse = UUID.randomUUID().toString().uppercase()
            Config.setUserProperty("uuid", uuidToUse)
            Config.saveUserSettings()
        } else {
            uuidToUse = uuidFromConfig
        }
        params["uuid"] = uuidToUse
    }

    private fun openHost(host: String, port: Int): Boolean {
        try {
            socket = if (useSSL) {
                createSSLSocket()
            } else {
                Socket()
            }
            socket!!.tcpNoDelay = true
            // The timeout is in milliseconds, so 10,000 gives ten seconds; tcpNoDelay is set just
            // before connecting.
            socket!!.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT) // Connect with timeout
            return true
        } catch (x: Throwable) {
            val msg = "Unable to connect to game server.\n" +
                    "Please visit: http://www.support.example/troubleshooting for instructions on how to connect."
            showError(msg, x)
            return false
        }
    }

    private fun createSSLSocket(): SSLSocket {
        val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
        val socket = factory.createSocket() as SSLSocket

        // Configure SSL parameters to verify the server host name
        val sslParams: SSLParameters = socket.sslParameters
        // With HTTPS endpoint identification, the handshake also checks that the server
        // certificate matches the host name given to connect.
        sslParams.endpointIdentificationAlgorithm = "HTTPS"
        socket.sslParameters = sslParams

        return socket
    }

    private fun register(params: MutableMap<String, String>): Boolean {
        dispatch.message("Registering with server - please wait...")
        return try {
            if (writer!!.registerClient(params)) {
                dispatch.message("Connected to server.")
                true
            } else {
                // connect calls disconnect again after this false result; the repeat finds writer
                // and reader null but still calls dispatch.disconnected a second time.
                disconnect()
                false
            }
        } catch (x: Exception) {
            dispatch.message("Unable to connect to server.")
            x.printStackTrace()
            disconnect()
            false
        }
    }

    /**
     * Returns null when there is no writer, either before connect or after disconnect, and the
     * command is then dropped.
     */
    fun clientCommand(command: String): Unit? = writer?.enqueue(command)

    /**
     * Swallows any exception from shutdown or the window callback, so callers never see a failure
     * here.
     */
    internal fun disconnect() {
        try {
            shutDown()
            dispatch.disconnected()
        } catch (e: Exception) {
            // did the best we could
        }
    }

    private fun shutDown() {
        isConnected = false
        // The writer is shut down and cleared before the reader.
        writer?.shutdown()
        writer = null
        reader?.shutDown()
        reader = null
    }

    private fun showError(
        msg: String, x: Throwable,
    ) {
        disconnect()
        dispatch.errorConnecting(msg, x)
    }
}
