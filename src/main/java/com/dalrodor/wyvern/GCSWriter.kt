/*
 * Creates text/plain objects in Cloud Storage and writes a string into each one, using a single
 * Storage client built once for the class. When the GCS_HOST environment variable is set, the
 * client targets that host with a fixed project id and no credentials.
 */
package com.dalrodor.wyvern

import com.google.cloud.NoCredentials
import com.google.cloud.storage.Blob
import com.google.cloud.storage.BlobId
import com.google.cloud.storage.BlobInfo
import com.google.cloud.storage.Storage
import com.google.cloud.storage.StorageOptions
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date

class GCSWriter {

    fun writeToGCS(bucket: String, filename: String, data: String) {
        val blob: Blob = service.create(
            BlobInfo.newBuilder(
                BlobId.of(
                    /* bucket = */ bucket,
                    /* name = */ filename
                )
            )
                .setContentType("text/plain")
                .build(),
        ) ?: throw IOException("Unable to create GCS file gs://$bucket/$filename")
        // The string is encoded as UTF-8, which is Kotlin's default, and use closes the channel
        // after the write.
        blob.writer().use { writer ->
            writer.write(ByteBuffer.wrap(data.toByteArray()))
        }
    }

    fun createVersionStamp(): String {
        // Formats the JVM's local time to the second.
        val sdf = SimpleDateFormat("yyyy.MM.dd-HH:mm:ss")
        return sdf.format(Date())
    }

    companion object {
        private val service: Storage = StorageOptions.newBuilder().apply {
            // An emulator at GCS_HOST takes no credentials.
            System.getenv("GCS_HOST")?.let { setHost(it).setProjectId("wyvern").setCredentials(NoCredentials.getInstance()) }
        }.build().service
    }
}
