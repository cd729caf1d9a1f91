package com.dalrodor.wyvern

import io.jsonwebtoken.Jwts
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.Date

/**
 * Builds the client_secret JWT that is sent to Apple. Every read of clientSecret signs a new
 * token.
 */
object AppleJWTClientSecretGenerator {
    private const val TEAM_ID = "YOUR_TEAM_ID" // used as `iss`
    private const val SUBJECT = "dalrodor.wyvern" // App ID / Services ID // used as `sub`
    private const val KEY_ID = "YOUR_KEY_ID" // Returned when you created your Key in Apple Dev. Console
    /**
     * 300_000 ms is 300 s, which is 5 minutes. It is added to a millisecond timestamp, not to
     * seconds.
     */
    private const val EXPIRATION_TIME = 300_000 // in milli-seconds ; 5 minutes
    // NOT the constant file contents, but file path as a String
    private const val KEY_PATH = "/apple/WyvernSignInWithAppleAuthKey_YOUR_KEY_ID.p8"
    private const val AUDIENCE = "https://appleid.apple.com"
    private var certFileContents = ""
        get() : String {
            return "YOUR_BASE64_PKCS8_PRIVATE_KEY"
        }
    /**
     * Each read stamps iat with the current time and exp 5 minutes later. For example, nowMillis
     * 1_000_000 gives exp 1_300_000.
     */
    val clientSecret: String get() {
        // base64-encoded PKCS#8 EC private key, without the PEM header
        val secretKey = certFileContents
        // Base64 decoding throws IllegalArgumentException on non-base64 text. generatePrivate then
        // throws InvalidKeySpecException unless the bytes are a PKCS#8 EC key.
        val decoded = Base64.getDecoder().decode(secretKey)
        val spec = PKCS8EncodedKeySpec(decoded)
        val kf = KeyFactory.getInstance("EC")
        val pk = kf.generatePrivate(spec)
        val nowMillis = System.currentTimeMillis()
        val now = Date(nowMillis); // generated at
        val exp = Date(nowMillis + EXPIRATION_TIME); // expires at 5 mins from now
        val jwt = Jwts.builder()
            // This should match the 10-character Key ID obtained when creating a key for the specified bundle Id
            .setHeaderParam("kid", KEY_ID)
            // Your 10-character Team ID obtained from your developer account
            .setIssuer(TEAM_ID)
            // Current timestamp in UNIX epoch time (seconds)
            .setIssuedAt(now) // issued
            // Your client_id, or bundle ID (typically in the format com.domain.app)
            .setSubject(SUBJECT)
            // `aud` must be set to https://appleid.apple.com
            .setAudience(AUDIENCE)
            // Expiration timestamp, UNIX epoch time
            .setExpiration(exp)
            .signWith(pk) // must be set to ES256, and use your 256-bit EC private key
            .compact()
        return jwt
    }
}
