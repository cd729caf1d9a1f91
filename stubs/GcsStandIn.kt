// Stands in for Google Cloud Storage's JSON API: the uploads that GCSWriter makes, and reading an object's media back.
package com.dalrodor.wyvern.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream

/** Keeps objects by "bucket/name" in memory; serves them at http://127.0.0.1:[port], the GCS_HOST of the library. */
class GcsStandIn(val port: Int) : AutoCloseable {
    private class Upload(val info: JsonObject, val data: ByteArrayOutputStream = ByteArrayOutputStream())

    private val objects = ConcurrentHashMap<String, ByteArray>()
    private val uploads = ConcurrentHashMap<String, Upload>()
    private val generation = AtomicLong()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> exchange.use { handle(it) } }
        start()
    }

    /**
     * Requests need no Authorization header and no bucket has to exist first, whereas GCS answers
     * 401 without credentials and 404 for an unknown bucket; other query parameters, such as
     * generation preconditions, are ignored.
     */
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val bucket = path.substringAfter("/b/").substringBefore('/')
        val query = (ex.requestURI.rawQuery ?: "").split('&').associate { it.substringBefore('=') to decode(it.substringAfter('=')) }
        val body = ex.requestBody.let { if (ex.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it }.readBytes()
        val upload = query["upload_id"]?.let { uploads[it] }
        val stored = objects["$bucket/${decode(path.substringAfter("/o/"))}"]
        when {
            ex.requestMethod == "POST" && query["uploadType"] == "multipart" -> {
                // A part of JSON metadata, then one of media, each after its headers, between "--boundary" lines.
                val boundary = ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
                val parts = String(body, Charsets.ISO_8859_1).split("--$boundary").map { it.substringAfter("\r\n\r\n").removeSuffix("\r\n") }
                val info = Gson().fromJson(String(parts[1].toByteArray(Charsets.ISO_8859_1)), JsonObject::class.java)
                reply(ex, 200, store(bucket, info, parts[2].toByteArray(Charsets.ISO_8859_1)))
            }
            ex.requestMethod == "POST" && query["uploadType"] == "resumable" -> {
                val id = UUID.randomUUID().toString()
                uploads[id] = Upload(Gson().fromJson(String(body), JsonObject::class.java))
                ex.responseHeaders.add("Location", "http://127.0.0.1:$port$path?uploadType=resumable&upload_id=$id")
                ex.sendResponseHeaders(200, -1)
            }
            ex.requestMethod == "PUT" && upload != null -> {
                // Content-Range is "bytes FIRST-LAST/TOTAL" or "bytes */TOTAL"; TOTAL is "*" while more is to come.
                upload.data.write(body)
                val size = upload.data.size()
                if (ex.requestHeaders.getFirst("Content-Range").substringAfter('/') == size.toString()) {
                    uploads.remove(query["upload_id"])
                    reply(ex, 200, store(bucket, upload.info, upload.data.toByteArray()))
                } else {
                    if (size > 0) ex.responseHeaders.add("Range", "bytes=0-${size - 1}")
                    ex.sendResponseHeaders(308, -1)
                }
            }
            // Only media reads are served: a GET without alt=media gets 404 here, where GCS
            // returns the object's metadata.
            ex.requestMethod == "GET" && query["alt"] == "media" && stored != null -> {
                ex.sendResponseHeaders(200, stored.size.toLong())
                ex.responseBody.write(stored)
            }
            else -> ex.sendResponseHeaders(404, -1)
        }
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    private fun store(bucket: String, info: JsonObject, data: ByteArray): JsonObject {
        val name = info["name"].asString
        objects["$bucket/$name"] = data
        // The metadata lacks the md5Hash and crc32c that GCS returns, and generation is one
        // counter shared by all objects.
        return info.deepCopy().apply {
            val gen = generation.incrementAndGet().toString()
            addProperty("kind", "storage#object")
            addProperty("id", "$bucket/$name/$gen")
            addProperty("bucket", bucket)
            addProperty("generation", gen)
            addProperty("metageneration", "1")
            addProperty("size", data.size.toString())
        }
    }

    private fun reply(ex: HttpExchange, status: Int, json: JsonObject) {
        val out = json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        ex.sendResponseHeaders(status, out.size.toLong())
        ex.responseBody.write(out)
    }

    override fun close() = server.stop(0)
}
