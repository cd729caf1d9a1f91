/*
 * Turns a host string from the player into a game server connection. The special host "wyvern" is
 * first resolved by an HTTP request to the scheduler, whose JSON reply gives a current IP, a best
 * IP or an error. Any other host is connected to directly. The direct path is connectToHostByName,
 * which splits off an optional port token into Client.port before calling Client.instance.connect.
 * When the scheduler's two IPs differ, a modal dialog lets the player choose between them.
 */
package wyvern.client.oauth

import java.io.InputStream
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.util.StringTokenizer

import javax.swing.BoxLayout
import javax.swing.JPanel

import org.apache.commons.io.IOUtils
import org.json.JSONObject

import wyvern.client.Client
import wyvern.client.GameWindow
import wyvern.client.ServerConnector
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.client.util.capitalized
import wyvern.rpc.client.TextStyle

class Connect(val parent: GameWindow) {

	fun tryConnecting(host: String, name: String) {
		var server = host
		if(server.startsWith("local") && !server.contains(".")) {
			server = "127.0.0.1"
		}
		if(server == "wyvern") {
			requestGameServer(name)
		} else {
			connectToHostByName(server, name)
		}
	}

	private fun requestGameServer(name: String) {
		val url = ServerConnector.VALET_URL + "/connect?name="+URLEncoder.encode(name, "UTF-8")
		var connection: URLConnection? = null
		var stream: InputStream? = null
		try {
			connection = URL(url).openConnection()
			// A non-HTTP connection is reported as a scheduler failure; the finally block still
			// runs on this early return.
			val httpConnection = connection as? HttpURLConnection ?: run {
				parent.message("Unable to connect to Scheduler")
				return
			}
			val code = httpConnection.responseCode
			// A 503 is treated as maintenance; every other non-200 code is shown with its number
			// and nothing is read.
			if(code == HttpURLConnection.HTTP_UNAVAILABLE) {
				parent.message("The server is currently undergoing maintenance. Please try back later.")
				return
			} else if(code != HttpURLConnection.HTTP_OK) {
				parent.message("Invalid response: $code")
				return
			}

			stream = connection.getInputStream()
			val writer = StringWriter()
			IOUtils.copy(stream!!, writer, "UTF-8")
			// Trims characters at or below space, including control characters, before the text is
			// parsed as a JSON object.
			val json = writer.toString().trim { it <= ' ' }
			connectToHost(JSONObject(json), name)
		} catch (x: Exception) {
			x.printStackTrace()
			parent.message("Unable to connect to Scheduler")
		} finally {
			// Runs on every exit path, including the early returns for bad status codes.
			IOUtils.closeQuietly(stream)
			IOUtils.close(connection)
		}
	}

	private fun parsePortOption(host: String): String {
		var server = host
		// The port is reset on every call so that a port from an earlier host does not carry over.
		// For example, "example.org 4000" yields server "example.org" and port 4000; "example.org
		// abc" keeps the default port; tokens after the second are ignored.
		Client.port = Client.DEFAULT_PORT
		val st = StringTokenizer(server)
		if(st.countTokens() > 1) {
			server = st.nextToken()
			val num = st.nextToken()
			try {
				Client.port = num.toInt()
			} catch (xc: Exception) {
				xc.printStackTrace()
			}

		}
		return server
	}

	private fun connectToHost(json: JSONObject, name: String) {
		var currentIP: String? = null
		var bestIP: String? = null
		var error: String? = null
		if(json.has("current-ip")) {
			currentIP = json.getString("current-ip")
		}
		if(json.has("best-ip")) {
			bestIP = json.getString("best-ip")
		}
		if(json.has("error")) {
			error = json.getString("error")
		}

		// Order matters. If current equals best, it connects even when an error is present. The
		// error only shows when there is no usable current IP. With all three keys missing, no
		// branch runs and the player sees nothing.
		if(currentIP != null && (bestIP == null || currentIP == bestIP)) {
			connectToHostByName(currentIP, name)
		} else if(error != null) {
			parent.message(error, TextStyle.TEXT_DAMAGE)
		} else if(currentIP == null && bestIP != null) {
			connectToHostByName(bestIP, name)
		} else if(currentIP != null && bestIP != null && currentIP != bestIP) {
			ServerPrompter(currentIP, bestIP, name)
		}
	}

	private fun connectToHostByName(server: String, name: String) {
		parent.message("Connecting to: " + server + " with player " + name.capitalized())
		val host = parsePortOption(server)
		try {
			Client.instance.connect(host, name)
		} catch (xc: Exception) {
			xc.printStackTrace()
		}
	}

	/**
	 * Inner class so its buttons can call connectToHostByName; the dialog shows itself from its
	 * constructor, so creating it is enough.
	 */
	private inner class ServerPrompter(val currentIP: String, val bestIP: String, val playerName: String)
		: EscapeDialog(parent) {
		init {
			isUndecorated = true
			val root = SwingUtils.ImageContentPane()
			contentPane = root
			root.layout = BoxLayout(root, BoxLayout.Y_AXIS)
			SwingUtils.addTitle(root, "Connect to Game Server")

			var button = WyvernUIButton("Connect to my previous server")
			button.addActionListener {
				closeDialog()
				connectToHostByName(currentIP, playerName)
			}
			root.add(wrapButton(button))

			button = WyvernUIButton("Connect to a different server")
			button.addActionListener {
				closeDialog()
				connectToHostByName(bestIP, playerName)
			}
			root.add(wrapButton(button))

			button = WyvernUIButton("Cancel")
			button.addActionListener {
				closeDialog()
			}
			root.add(wrapButton(button))

			SwingUtils.roundCorners(this)
			pack()
			setLocationRelativeTo(parent)
			// Set before isVisible, so showing the modal dialog blocks in init until a button
			// closes it.
			isModal = true
			isAlwaysOnTop = true
			isVisible = true
		}

		private fun wrapButton(button: WyvernUIButton): JPanel {
			val panel = JPanel()
			panel.isOpaque = false
			panel.add(button)
			return panel
		}

	}

}
