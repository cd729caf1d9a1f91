/*
 * Signs the user in to Google from a desktop client. startSignIn runs authorize on a daemon
 * thread, which opens a temporary HTTP listener on a loopback port and sends the browser to the
 * authorization page. It waits up to five minutes for the redirect, trades the code for an id
 * token, and reads the email from the token's payload. The credentials and listener lists live in
 * the companion object, so every instance shares one signed-in state. Sign-in listeners are told
 * on the Swing event thread after success, while sign-out listeners are told on the caller's
 * thread.
 */
package wyvern.client.oauth

import com.sun.net.httpserver.HttpServer
import java.awt.Desktop
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlin.concurrent.thread

import kong.unirest.Unirest
import org.json.JSONObject

import wyvern.client.Config
import wyvern.client.GameWindow

/**
 * Google sign-in with OAuth 2.0 for installed apps: the browser signs the user in and sends the
 * authorization code to a listener on the loopback address; the code is exchanged for an id token
 * (with PKCE) and the user's email is read from it. The credentials last until sign-out.
 */
class SignInWithGoogle(val gameWin: GameWindow) {
    interface GoogleSignInListener {
        fun signedIn(google: SignInWithGoogle)
    }

    interface GoogleSignOutListener {
        fun signedOut()
    }

    data class GoogleCredentials(val email: String, val idToken: String)

    companion object {
        private val AUTH_URL = Config.getProperty("google.auth.url") ?: "https://accounts.google.com/o/oauth2/v2/auth"
        private val TOKEN_URL = Config.getProperty("google.token.url") ?: "https://oauth2.googleapis.com/token"
        private val CLIENT_ID = Config.getProperty("google.client.id") ?: "wyvern-desktop.apps.googleusercontent.example"
        private val CLIENT_SECRET = Config.getProperty("google.client.secret")
        private const val TIMEOUT_MINUTES = 5L

        /**
         * Written by the sign-in thread and read from others, so it is volatile. Null means signed
         * out.
         */
        @Volatile private var credentials: GoogleCredentials? = null
        /**
         * Copy-on-write lists let listeners be added or removed while a notification is iterating
         * over them.
         */
        private val signInListeners = CopyOnWriteArrayList<GoogleSignInListener>()
        private val signOutListeners = CopyOnWriteArrayList<GoogleSignOutListener>()
        private val random = SecureRandom()

        fun addSignInListener(listener: GoogleSignInListener) { signInListeners.addIfAbsent(listener) }

        fun removeSignInListener(listener: GoogleSignInListener) { signInListeners.remove(listener) }

        fun addSignOutListener(listener: GoogleSignOutListener) { signOutListeners.addIfAbsent(listener) }

        private fun base64url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

        /**
         * 32 random bytes encode to a 43-character URL-safe string with no padding.
         */
        private fun randomString() = base64url(ByteArray(32).also { random.nextBytes(it) })

        /**
         * Entries with a null value are dropped, so an unset client secret is left out of the
         * token request.
         */
        private fun form(params: Map<String, String?>) = params.entries
            .mapNotNull { (key, value) -> value?.let { URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(it, "UTF-8") } }
            .joinToString("&")

        /**
         * Pieces without '=' are skipped, and on a repeated key the last one wins. For example,
         * "code=a%2Fb&x" gives {code=a/b}.
         */
        private fun parseQuery(query: String?): Map<String, String> = (query ?: "").split("&")
            .filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    }

    val isSignedIn: Boolean get() = credentials != null

    fun getSignInCredentials(): GoogleCredentials? = credentials

    fun startSignIn() {
        thread(isDaemon = true) {
            try {
                val creds = authorize()
                credentials = creds
                gameWin.message("Signed in to Google as ${creds.email}")
                // Credentials are set before the listeners run, so they can read them through
                // getSignInCredentials.
                SwingUtilities.invokeLater { signInListeners.forEach { it.signedIn(this) } }
            } catch (x: Exception) {
                x.printStackTrace()
                gameWin.messageWarning("Google sign-in failed: ${x.message ?: x}")
            }
        }
    }

    fun signOutOfGoogle() {
        credentials = null
        // Unlike the sign-in listeners, these run on the calling thread.
        signOutListeners.forEach { it.signedOut() }
    }

    private fun authorize(): GoogleCredentials {
        val state = randomString()
        val verifier = randomString()
        // The PKCE S256 challenge is the SHA-256 of the verifier's bytes in base64url without
        // padding. The verifier itself goes only in the token request.
        val challenge = base64url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val reply = CompletableFuture<Map<String, String>>()
        // Port 0 lets the system pick a free port, which is read back for the redirect address. A
        // backlog of 0 means the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val params = parseQuery(exchange.requestURI.rawQuery)
            // Only a request carrying code or error gets a page and completes the future. Any
            // other request, such as one for a favicon, gets 404 while the wait goes on.
            // Completing an already completed future does nothing, so later replies are ignored.
            val page = when {
                params.containsKey("code") -> "Signed in. You can close this window and return to Wyvern."
                params.containsKey("error") -> "Sign-in failed: ${params["error"]}"
                else -> null
            }
            val bytes = (page ?: "Not found").toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
            exchange.sendResponseHeaders(if (page == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            if (page != null) reply.complete(params)
        }
        server.start()
        try {
            val redirectUri = "http://127.0.0.1:${server.address.port}"
            val uri = URI(AUTH_URL + "?" + form(mapOf(
                "client_id" to CLIENT_ID,
                "redirect_uri" to redirectUri,
                "response_type" to "code",
                "scope" to "openid email",
                "state" to state,
                "code_challenge" to challenge,
                "code_challenge_method" to "S256")))
            try {
                Desktop.getDesktop().browse(uri)
            } catch (x: Exception) {
                println("Open this address in your browser to sign in: $uri")
                gameWin.message("Open this address in your browser to sign in: $uri")
            }
            // With no reply in five minutes this throws a TimeoutException, which startSignIn
            // reports. The finally block still stops the listener.
            val params = reply.get(TIMEOUT_MINUTES, TimeUnit.MINUTES)
            // The state must match the one sent, so a reply to some other sign-in attempt is
            // rejected.
            if (params["state"] != state) throw IllegalStateException("state mismatch")
            // With no code, the error value becomes the exception's message.
            val code = params["code"] ?: throw IllegalStateException(params["error"])
            val response = Unirest.post(TOKEN_URL)
                .header("content-type", "application/x-www-form-urlencoded")
                .body(form(mapOf(
                    "code" to code,
                    "client_id" to CLIENT_ID,
                    "client_secret" to CLIENT_SECRET,
                    "redirect_uri" to redirectUri,
                    "grant_type" to "authorization_code",
                    "code_verifier" to verifier)))
                .asString()
            if (!response.isSuccess) throw IllegalStateException("token endpoint answered ${response.status}")
            val idToken = JSONObject(response.body).getString("id_token")
            // The id token's second dot-separated part is its payload, JSON in base64url. Its
            // email claim names the user.
            val claims = JSONObject(String(Base64.getUrlDecoder().decode(idToken.split(".")[1])))
            return GoogleCredentials(claims.getString("email"), idToken)
        } finally {
            // A delay of 0 closes the listener at once, without waiting for open exchanges to
            // finish.
            server.stop(0)
        }
    }
}
