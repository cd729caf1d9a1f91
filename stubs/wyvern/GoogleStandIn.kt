// Stands in for Google sign-in (OAuth 2.0 for installed apps): the consent page, which consents at once for its user,
// the token endpoint (authorization code with PKCE, refresh), user info, the signing keys and revocation.
package wyvern.stubs

import com.sun.net.httpserver.HttpExchange
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.jose4j.jwk.JsonWebKey.OutputControlLevel
import org.jose4j.jwk.JsonWebKeySet
import org.jose4j.jwk.RsaJwkGenerator
import org.jose4j.jws.AlgorithmIdentifiers
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwt.JwtClaims
import org.jose4j.jwt.consumer.JwtConsumerBuilder

/** Serves Google's OAuth paths inside [HttpStandIn]; whoever asks is signed in as [email] (or the request's login_hint). */
class GoogleStandIn(private val email: String) {
    private class Grant(val clientId: String, val redirectUri: String, val challenge: String?, val method: String,
                        val email: String, val scope: String, val nonce: String?, val expires: Long = now() + 600)

    private val jwk = RsaJwkGenerator.generateJwk(2048).apply { keyId = UUID.randomUUID().toString(); algorithm = AlgorithmIdentifiers.RSA_USING_SHA256 }
    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val accessTokens = ConcurrentHashMap<String, Pair<String, Long>>()

    /** Answers [path] if it is one of Google's; false if not. */
    fun handle(ex: HttpExchange, path: String): Boolean {
        when (path) {
            AUTH_PATH -> authorize(ex, ex.query())
            TOKEN_PATH -> if (ex.requestMethod == "POST") token(ex, parseForm(String(ex.requestBody.readBytes()))) else ex.send(405)
            "/v1/userinfo", "/oauth2/v3/userinfo" -> userInfo(ex)
            "/oauth2/v3/certs" -> ex.send(200, "application/json", JsonWebKeySet(jwk).toJson(OutputControlLevel.PUBLIC_ONLY).toByteArray())
            "/revoke" -> {
                val token = parseForm(String(ex.requestBody.readBytes()))["token"] ?: ex.query()["token"]
                if (accessTokens.remove(token) != null || refreshTokens.remove(token) != null) ex.sendJson(200, emptyMap<String, String>())
                else ex.sendJson(400, mapOf("error" to "invalid_token"))
            }
            "/.well-known/openid-configuration" -> {
                val base = "http://" + ex.requestHeaders.getFirst("Host")
                ex.sendJson(200, mapOf("issuer" to ISSUER, "authorization_endpoint" to base + AUTH_PATH,
                    "token_endpoint" to base + TOKEN_PATH, "userinfo_endpoint" to "$base/v1/userinfo",
                    "revocation_endpoint" to "$base/revoke", "jwks_uri" to "$base/oauth2/v3/certs"))
            }
            else -> return false
        }
        return true
    }

    /** The email of a live id token signed here, or of a live access token issued here; null for any other token. */
    fun emailForToken(token: String): String? {
        accessTokens[token]?.let { (email, expires) -> return email.takeIf { expires > now() } }
        return try {
            JwtConsumerBuilder().setVerificationKey(jwk.key).setRequireExpirationTime().setSkipDefaultAudienceValidation()
                .setExpectedIssuer(ISSUER).build().processToClaims(token).getStringClaimValue("email")
        } catch (x: Exception) {
            null
        }
    }

    private fun authorize(ex: HttpExchange, q: Map<String, String>) {
        val clientId = q["client_id"]
        val redirect = q["redirect_uri"]
        if (clientId.isNullOrBlank()) return ex.send(400, "text/plain", "Error 400: invalid_request\nMissing required parameter: client_id".toByteArray())
        if (redirect == null || !isLoopback(redirect)) return ex.send(400, "text/plain", "Error 400: redirect_uri_mismatch".toByteArray())
        fun back(params: Map<String, String>) {
            val all = if (q["state"] != null) params + ("state" to q["state"]!!) else params
            ex.responseHeaders.add("Location", redirect + (if ('?' in redirect) '&' else '?') + formOf(all))
            ex.send(302)
        }
        val challenge = q["code_challenge"]
        val method = q["code_challenge_method"] ?: "plain"
        val scope = q["scope"]
        when {
            q["response_type"] != "code" -> back(mapOf("error" to "unsupported_response_type"))
            scope.isNullOrBlank() -> back(mapOf("error" to "invalid_request", "error_description" to "Missing required parameter: scope"))
            challenge != null && method != "S256" && method != "plain" -> back(mapOf("error" to "invalid_request", "error_description" to "Invalid code_challenge_method"))
            else -> {
                val code = "4/" + UUID.randomUUID()
                val user = q["login_hint"]?.takeIf { '@' in it } ?: email
                codes[code] = Grant(clientId, redirect, challenge, method, user, scope, q["nonce"])
                back(mapOf("code" to code, "scope" to scope))
            }
        }
    }

    private fun token(ex: HttpExchange, f: Map<String, String>) {
        fun fail(status: Int, error: String, description: String) = ex.sendJson(status, mapOf("error" to error, "error_description" to description))
        when (f["grant_type"]) {
            "authorization_code" -> {
                val grant = f["code"]?.let { codes.remove(it) }
                when {
                    grant == null || grant.expires < now() -> fail(400, "invalid_grant", "Malformed auth code.")
                    f["client_id"] != grant.clientId -> fail(401, "invalid_client", "The OAuth client was not found.")
                    f["redirect_uri"] != grant.redirectUri -> fail(400, "redirect_uri_mismatch", "Bad Request")
                    grant.challenge != null && f["code_verifier"] == null -> fail(400, "invalid_grant", "Missing code verifier.")
                    !verifies(grant, f["code_verifier"]) -> fail(400, "invalid_grant", "Invalid code verifier.")
                    else -> ex.sendJson(200, tokens(grant, true))
                }
            }
            "refresh_token" -> {
                val grant = f["refresh_token"]?.let { refreshTokens[it] }
                when {
                    grant == null -> fail(400, "invalid_grant", "Token has been expired or revoked.")
                    f["client_id"] != grant.clientId -> fail(401, "invalid_client", "The OAuth client was not found.")
                    else -> ex.sendJson(200, tokens(grant, false))
                }
            }
            else -> fail(400, "unsupported_grant_type", "Invalid grant_type: ${f["grant_type"]}")
        }
    }

    private fun verifies(grant: Grant, verifier: String?): Boolean = when {
        grant.challenge == null -> true
        grant.method == "S256" -> BASE64URL.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier!!.toByteArray())) == grant.challenge
        else -> verifier == grant.challenge
    }

    private fun tokens(grant: Grant, withRefresh: Boolean): Map<String, Any> {
        val access = "ya29." + UUID.randomUUID()
        accessTokens[access] = grant.email to now() + LIFETIME
        val claims = JwtClaims().apply {
            issuer = ISSUER
            setAudience(grant.clientId)
            setClaim("azp", grant.clientId)
            subject = subjectOf(grant.email)
            setClaim("email", grant.email)
            setClaim("email_verified", true)
            grant.nonce?.let { setClaim("nonce", it) }
            setIssuedAtToNow()
            setExpirationTimeMinutesInTheFuture(LIFETIME / 60f)
        }
        val idToken = JsonWebSignature().apply {
            payload = claims.toJson()
            key = jwk.privateKey
            keyIdHeaderValue = jwk.keyId
            algorithmHeaderValue = jwk.algorithm
            setHeader("typ", "JWT")
        }.compactSerialization
        val reply = mutableMapOf<String, Any>("access_token" to access, "expires_in" to LIFETIME - 1, "scope" to grant.scope,
            "token_type" to "Bearer", "id_token" to idToken)
        if (withRefresh) reply["refresh_token"] = ("1//" + UUID.randomUUID()).also { refreshTokens[it] = grant }
        return reply
    }

    private fun userInfo(ex: HttpExchange) {
        val email = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { emailForToken(it) }
        if (email == null) ex.sendJson(401, mapOf("error" to "invalid_request", "error_description" to "Invalid Credentials"))
        else ex.sendJson(200, mapOf("sub" to subjectOf(email), "email" to email, "email_verified" to true))
    }

    companion object {
        const val AUTH_PATH = "/o/oauth2/v2/auth"
        const val TOKEN_PATH = "/token"
        const val ISSUER = "https://accounts.google.com"
        private const val LIFETIME = 3600L
        private val BASE64URL = Base64.getUrlEncoder().withoutPadding()

        private fun now() = System.currentTimeMillis() / 1000

        private fun subjectOf(email: String) = "1" + (email.lowercase().hashCode().toLong() and 0xffffffffL).toString().padStart(20, '0')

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
