package com.dalrodor.wyvern

import com.google.gson.Gson
import org.jose4j.jwk.HttpsJwks
import org.jose4j.jwt.JwtClaims
import org.jose4j.jwt.consumer.JwtConsumer
import org.jose4j.jwt.consumer.JwtConsumerBuilder
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver

/**
 * Verifies Apple identity tokens against the key set served at APPLE_PUBLIC_KEY_URL. The key set
 * and resolver are fields, so each decoder instance reuses one HttpsJwks across calls.
 */
class AppleIdentityTokenJwtDecoder {
    private val httpsJkws: HttpsJwks = HttpsJwks(APPLE_PUBLIC_KEY_URL)
    private val httpsJwksKeyResolver: HttpsJwksVerificationKeyResolver = HttpsJwksVerificationKeyResolver(httpsJkws)
    /**
     * A bad signature, issuer, audience, or expiry makes processToClaims throw. Callers get an
     * exception, not a null return.
     */
    fun decodeAndValidateClaims(token: String): AppleIdentityToken? {
        val jwtConsumer: JwtConsumer = JwtConsumerBuilder()
               .setRequireExpirationTime() // the JWT must have an expiration time
               .setAllowedClockSkewInSeconds(30) // allow some leeway in validating time based claims to account for clock skew
               .setRequireIssuedAt() // the JWT must have an issued at claim
               .setVerificationKeyResolver(httpsJwksKeyResolver) // verify the signature with the public key
               .setExpectedIssuer(ISSUER) // who wyvern trusts: Apple
               .setExpectedAudience(AUDIENCE) // to whom the JWT is intended for
               .build() // create the JwtConsumer instance
        val jwtClaims: JwtClaims = jwtConsumer.processToClaims(token)
        // Gson maps claims to properties by exact name. Renaming a property stops its claim from
        // being read.
        return Gson().fromJson(jwtClaims.rawJson, AppleIdentityToken::class.java)
    }
    companion object {
        const val ISSUER = "https://appleid.apple.com"
        const val AUDIENCE = "dalrodor.wyvern"
        const val APPLE_PUBLIC_KEY_URL = "https://appleid.apple.com/auth/keys"
    }
    /**
     * The snake_case property names mirror the JWT claim keys and must stay as they are.
     */
    data class AppleIdentityToken(
        val iss: String,
        val aud: String,
        val exp: Long,
        val iat: Long,
        val sub: String,
        val nonce: String,
        val c_hash: String,
        val email: String,
        val email_verified: String,
        val is_private_email: String = "false",
        val auth_time: Long
    )
}
