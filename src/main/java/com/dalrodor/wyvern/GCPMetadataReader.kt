/*
 * Reads instance facts from the Google Cloud metadata server and caches each one in companion
 * fields that every instance shares. Whether the code runs on Google Cloud is judged by whether a
 * hostname comes back. Off the cloud, zone and region fall back to "dev". Hostname and external IP
 * cache null answers as null, so those lookups are repeated on every call that finds nothing.
 */
package com.dalrodor.wyvern

import java.net.UnknownHostException
import kong.unirest.Unirest
import kong.unirest.UnirestException

class GCPMetadataReader {

    fun runningOnGoogleCloud(): Boolean {
        return getHostname() != null
    }

    fun getHostname(): String? {
        return cachedHostname ?: run {
            val value = queryForKey("v1/instance/hostname")
            cachedHostname = value
            value
        }
    }

    fun getExternalIp(): String? {
        return cachedExternalIp ?: run {
            val value = queryForKey("v1/instance/network-interfaces/0/access-configs/0/external-ip")
            cachedExternalIp = value
            value
        }
    }

    fun getZone(): String {
        return cachedZone ?: run {
            val value = when {
                runningOnGoogleCloud() -> {
                    val zone = queryForKey("v1/instance/zone")
                    // The zone arrives as a path and only its last segment is kept, so
                    // a/b/us-east1-c becomes us-east1-c.
                    zone?.split('/')?.last() ?: "unknown"
                }
                else -> "dev"
            }
            cachedZone = value
            value
        }
    }

    fun getRegion(): String {
        return cachedRegion ?: run {
            val value = when {
                runningOnGoogleCloud() -> {
                    val zone = getZone()
                    // The region is the zone without its last dash-separated part, so us-east1-c
                    // gives us-east1; with no dash the region is "unknown".
                    val ix = zone.lastIndexOf('-')
                    if (ix == -1) "unknown" else zone.substring(0, ix)
                }
                else -> "dev"
            }
            cachedRegion = value
            value
        }
    }

    private fun queryForKey(key: String): String? {
        return try {
            val response = Unirest.get("http://metadata.google.internal/computeMetadata/$key")
                .header("Metadata-Flavor", "Google")
                .asString()
            // A non-200 status or an unreachable host yields null instead of throwing.
            // Unknown-host failures that Unirest wraps are not printed.
            if (response.status != 200) null else response.body
        } catch (uhx: UnknownHostException) {
            null
        } catch (urx: UnirestException) {
            if (urx.message?.contains("java.net.UnknownHostException") != true) {
                urx.printStackTrace()
            }
            null
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    companion object {
        private var cachedHostname: String? = null
        private var cachedExternalIp: String? = null
        private var cachedZone: String? = null
        private var cachedRegion: String? = null
    }
}
