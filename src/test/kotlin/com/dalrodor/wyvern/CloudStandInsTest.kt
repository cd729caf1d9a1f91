/*
 * Runs the cloud-facing jobs (a GCS object write, a Compute Engine metadata reader and an Apple
 * identity-token decoder) against local servers from GcsStandIn, MetadataStandIn and
 * AppleIdStandIn. Each server is opened in a use block, so it is closed even when an assertion
 * inside it fails.
 */
package com.dalrodor.wyvern

import com.dalrodor.wyvern.stubs.AppleIdStandIn
import com.dalrodor.wyvern.stubs.GcsStandIn
import com.dalrodor.wyvern.stubs.MetadataStandIn
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import org.jose4j.jwt.JwtClaims
import org.jose4j.jwt.consumer.ErrorCodes
import org.jose4j.jwt.consumer.InvalidJwtException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The server library's cloud jobs against the stand-ins in stubs/. Run by its own surefire execution, whose JVM
 * has GCS_HOST, a hosts file naming this machine for metadata.google.internal and appleid.apple.com, and a trust store.
 */
class CloudStandInsTest {
    @Test
    fun gcsWriteIsReadBack() {
        val host = URI(System.getenv("GCS_HOST"))
        // The server listens on the GCS_HOST port, and the write is checked by fetching the
        // object's media with the slash in its name encoded as %2F.
        GcsStandIn(host.port).use {
            GCSWriter().writeToGCS("wyvern-builds", "versions/latest.txt", "2026.12.10")
            assertEquals("2026.12.10", host.resolve("/storage/v1/b/wyvern-builds/o/versions%2Flatest.txt?alt=media").toURL().readText())
        }
    }

    @Test
    fun onGoogleCloudTheRegionComesFromTheZone() {
        MetadataStandIn("s1.c.wyvern.internal", "203.0.113.7", 1234, "us-east1-b").use {
            val reader = GCPMetadataReader()
            assertTrue(reader.runningOnGoogleCloud())
            assertEquals(listOf("s1.c.wyvern.internal", "203.0.113.7"), listOf(reader.getHostname(), reader.getExternalIp()))
            // The region asserted is the zone without its last dash-separated part: us-east1-b
            // gives us-east1.
            assertEquals(listOf("us-east1-b", "us-east1"), listOf(reader.getZone(), reader.getRegion()))
            val bare = URI("http://metadata.google.internal/computeMetadata/v1/instance/zone").toURL().openConnection()
            // A connection opened with no request headers set is refused with 403, unlike the
            // reader's calls above, which got answers.
            assertEquals(403, (bare as HttpURLConnection).responseCode)
        }
    }

    @Test
    fun appleIdentityTokens() {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        // The trust store and its password come from this JVM's system properties; apple.sign
        // turns the claims into a signed token.
        AppleIdStandIn(File(System.getProperty("javax.net.ssl.trustStore")), password).use { apple ->
            fun token(audience: String, minutesLeft: Float) = apple.sign(JwtClaims().apply {
                issuer = AppleIdentityTokenJwtDecoder.ISSUER
                setAudience(audience)
                setExpirationTimeMinutesInTheFuture(minutesLeft)
                setIssuedAtToNow()
                subject = "001234.hero"
                setClaim("email", "hero@privaterelay.appleid.com")
            })
            val decoder = AppleIdentityTokenJwtDecoder()
            // A token for the expected audience with ten minutes left decodes to its subject and
            // email.
            val claims = decoder.decodeAndValidateClaims(token(AppleIdentityTokenJwtDecoder.AUDIENCE, 10f))!!
            assertEquals(listOf("001234.hero", "hero@privaterelay.appleid.com"), listOf(claims.sub, claims.email))
            // refused asserts that decoding throws and returns the exception, so a wrong audience
            // is checked for AUDIENCE_INVALID and a token that expired two minutes ago for
            // hasExpired.
            val refused = { t: String -> assertThrows(InvalidJwtException::class.java) { decoder.decodeAndValidateClaims(t) } }
            assertTrue(refused(token("someone.else", 10f)).hasErrorCode(ErrorCodes.AUDIENCE_INVALID))
            assertTrue(refused(token(AppleIdentityTokenJwtDecoder.AUDIENCE, -2f)).hasExpired())
        }
    }
}
