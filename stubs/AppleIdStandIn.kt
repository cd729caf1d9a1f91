// Stands in for Sign in with Apple (https://appleid.apple.com): its JSON Web Key Set, and identity tokens signed with its key.
package com.dalrodor.wyvern.stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.jose4j.jwk.JsonWebKey.OutputControlLevel
import org.jose4j.jwk.JsonWebKeySet
import org.jose4j.jwk.RsaJwkGenerator
import org.jose4j.jws.AlgorithmIdentifiers
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwt.JwtClaims

/** Serves /auth/keys over HTTPS on port 443 with the certificate in [keyStore]; [sign] makes tokens as Apple does. */
class AppleIdStandIn(keyStore: File, password: CharArray) : AutoCloseable {
    private val jwk = RsaJwkGenerator.generateJwk(2048).apply { keyId = "stand-in"; algorithm = AlgorithmIdentifiers.RSA_USING_SHA256 }
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
        val keys = KeyManagerFactory.getInstance("PKIX").apply { init(KeyStore.getInstance(keyStore, password), password) }
        httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        createContext("/auth/keys") { ex ->
            ex.use {
                val body = JsonWebKeySet(jwk).toJson(OutputControlLevel.PUBLIC_ONLY).toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.write(body)
            }
        }
        start()
    }

    fun sign(claims: JwtClaims): String = JsonWebSignature().apply {
        payload = claims.toJson()
        key = jwk.privateKey
        keyIdHeaderValue = jwk.keyId
        algorithmHeaderValue = jwk.algorithm
    }.compactSerialization

    override fun close() = server.stop(0)
}
