// Stands in for Google sign-in (OAuth 2.0 for installed apps): the consent page, which consents at once for its user,
// and the token endpoint (authorization code with PKCE), whose id token carries the user's email.
package wyvern.stubs

import com.sun.net.httpserver.HttpExchange
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.jose4j.jwk.RsaJwkGenerator
import org.jose4j.jws.AlgorithmIdentifiers
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwt.JwtClaims
import org.jose4j.jwt.consumer.JwtConsumerBuilder

/** Serves Google's OAuth paths inside [HttpStandIn]; whoever asks is signed in as [email]. */
class GoogleStandIn(private val email: String) {
    private class Grant(val clientId: String, val redirectUri: String, val challenge: String?, val scope: String,
                        val expires: Long = now() + 600)

    private val jwk = RsaJwkGenerator.generateJwk(2048).apply { keyId = UUID.randomUUID().toString(); algorithm = AlgorithmIdentifiers.RSA_USING_SHA256 }
    private val codes = ConcurrentHashMap<String, Grant>()

    /** Answers [path] if it is one of Google's; false if not. */
    fun handle(ex: HttpExchange, path: String): Boolean {
        when (path) {
            AUTH_PATH -> authorize(ex, ex.query())
            TOKEN_PATH -> if (ex.requestMethod == "POST") token(ex, parseForm(String(ex.requestBody.readBytes()))) else ex.send(405)
            else -> return false
        }
        return true
    }

    /** The email of a live id token signed here; null for any other token. */
    fun emailForToken(token: String): String? = try {
        // Checks only against this instance's own key, which no path here publishes, unlike
        // Google, whose signing keys a client fetches from its published key set.
        JwtConsumerBuilder().setVerificationKey(jwk.key).setRequireExpirationTime().setSkipDefaultAudienceValidation()
            .setExpectedIssuer(ISSUER).build().processToClaims(token).getStringClaimValue("email")
    } catch (x: Exception) {
        null
    }

    private fun authorize(ex: HttpExchange, q: Map<String, String>) {
        val clientId = q["client_id"]
        val redirect = q["redirect_uri"]
        // Any non-blank client_id is accepted here, whereas Google rejects a client that it has
        // not registered.
        if (clientId.isNullOrBlank()) return ex.send(400, "text/plain", "Error 400: invalid_request\nMissing required parameter: client_id".toByteArray())
        if (redirect == null || !isLoopback(redirect)) return ex.send(400, "text/plain", "Error 400: redirect_uri_mismatch".toByteArray())
        fun back(params: Map<String, String>) {
            val all = if (q["state"] != null) params + ("state" to q["state"]!!) else params
            ex.responseHeaders.add("Location", redirect + (if ('?' in redirect) '&' else '?') + formOf(all))
            ex.send(302)
        }
        val challenge = q["code_challenge"]
        val scope = q["scope"]
        when {
            q["response_type"] != "code" -> back(mapOf("error" to "unsupported_response_type"))
            scope.isNullOrBlank() -> back(mapOf("error" to "invalid_request", "error_description" to "Missing required parameter: scope"))
            challenge != null && q["code_challenge_method"] != "S256" -> back(mapOf("error" to "invalid_request", "error_description" to "Invalid code_challenge_method"))
            else -> {
                val code = "4/" + UUID.randomUUID()
                codes[code] = Grant(clientId, redirect, challenge, scope)
                back(mapOf("code" to code, "scope" to scope))
            }
        }
    }

    /**
     * A successful reply holds an id token but no access_token, which Google's token endpoint also
     * returns.
     */
    private fun token(ex: HttpExchange, f: Map<String, String>) {
        fun fail(status: Int, error: String, description: String) = ex.sendJson(status, mapOf("error" to error, "error_description" to description))
        if (f["grant_type"] != "authorization_code") return fail(400, "unsupported_grant_type", "Invalid grant_type: ${f["grant_type"]}")
        val grant = f["code"]?.let { codes.remove(it) }
        when {
            grant == null || grant.expires < now() -> fail(400, "invalid_grant", "Malformed auth code.")
            f["client_id"] != grant.clientId -> fail(401, "invalid_client", "The OAuth client was not found.")
            f["redirect_uri"] != grant.redirectUri -> fail(400, "redirect_uri_mismatch", "Bad Request")
            grant.challenge != null && f["code_verifier"] == null -> fail(400, "invalid_grant", "Missing code verifier.")
            grant.challenge != null && s256(f["code_verifier"]!!) != grant.challenge -> fail(400, "invalid_grant", "Invalid code verifier.")
            else -> ex.sendJson(200, mapOf("id_token" to idToken(grant), "expires_in" to LIFETIME - 1, "scope" to grant.scope, "token_type" to "Bearer"))
        }
    }

    private fun idToken(grant: Grant): String {
        val claims = JwtClaims().apply {
            issuer = ISSUER
            setAudience(grant.clientId)
            // Google's sub is an account number that is not derived from the email; here it is a
            // hash of the lowercased email, so the same email always gives the same subject.
            subject = "1" + (email.lowercase().hashCode().toLong() and 0xffffffffL).toString().padStart(20, '0')
            setClaim("email", email)
            setClaim("email_verified", true)
            setIssuedAtToNow()
            setExpirationTimeMinutesInTheFuture(LIFETIME / 60f)
        }
        return JsonWebSignature().apply {
            payload = claims.toJson()
            key = jwk.privateKey
            keyIdHeaderValue = jwk.keyId
            algorithmHeaderValue = jwk.algorithm
            setHeader("typ", "JWT")
        }.compactSerialization
    }

    companion object {
        const val AUTH_PATH = "/o/oauth2/v2/auth"
        const val TOKEN_PATH = "/token"
        const val ISSUER = "https://accounts.google.com"
        private const val LIFETIME = 3600L

        private fun now() = System.currentTimeMillis() / 1000

        private fun s256(verifier: String) =
            Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

        private fun isLoopback(uri: String) = try {
            URI(uri).let { it.scheme == "http" && it.host in setOf("127.0.0.1", "localhost", "[::1]") }
        } catch (x: Exception) {
            false
        }
    }
}

/**
 * Does with an authorization URL what the user's browser does: loads it, follows its redirect to the app's loopback
 * listener, and answers that listener's page (or the error page, when there is no redirect).
 */
fun browse(url: String): String {
    val consent = URL(url).openConnection() as HttpURLConnection
    consent.instanceFollowRedirects = false
    val location = consent.getHeaderField("Location")
        ?: return "${consent.responseCode}: " + (consent.errorStream ?: consent.inputStream).readBytes().decodeToString()
    val listener = URL(location).openConnection() as HttpURLConnection
    return (if (listener.responseCode < 400) listener.inputStream else listener.errorStream)?.readBytes()?.decodeToString() ?: ""
}
