// Stands in for the GCP metadata server (http://metadata.google.internal) of a Compute Engine instance.
package com.dalrodor.wyvern.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** Serves an instance's hostname, external IP and zone on port 80, only to requests with "Metadata-Flavor: Google". */
class MetadataStandIn(hostname: String, externalIp: String, projectNumber: Long, zone: String) : AutoCloseable {
    private val values = mapOf(
        "v1/instance/hostname" to hostname,
        "v1/instance/network-interfaces/0/access-configs/0/external-ip" to externalIp,
        "v1/instance/zone" to "projects/$projectNumber/zones/$zone")
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0).apply {
        createContext("/computeMetadata/") { ex ->
            ex.use {
                val value = values[ex.requestURI.path.removePrefix("/computeMetadata/")]?.toByteArray()
                ex.responseHeaders.add("Metadata-Flavor", "Google")
                when {
                    ex.requestHeaders.getFirst("Metadata-Flavor") != "Google" -> ex.sendResponseHeaders(403, -1)
                    value == null -> ex.sendResponseHeaders(404, -1)
                    else -> {
                        ex.responseHeaders.add("Content-Type", "application/text")
                        ex.sendResponseHeaders(200, value.size.toLong())
                        ex.responseBody.write(value)
                    }
                }
            }
        }
        start()
    }

    override fun close() = server.stop(0)
}
