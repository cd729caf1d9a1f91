/*
 * Keeps a user's refresh token and the time it was last recorded in Redis through one shared
 * Redisson client, and reads them back. Recording writes both keys in a single batch. The token
 * expires after thirty days and the timestamp after one, so the day check can return false while a
 * token is still cached.
 */
package com.dalrodor.wyvern

import java.util.concurrent.TimeUnit
import org.redisson.api.BatchOptions
import org.redisson.api.RedissonClient

object CredentialsCache {

    private const val REFRESH_TOKEN = "apple:refresh-token"
    private const val LAST_VALIDATED = "apple:last-validated"

    private fun lastValidatedKey(userId: String): String {
        return "$LAST_VALIDATED:$userId"
    }

    private fun refreshTokenKey(userId: String): String {
        return "$REFRESH_TOKEN:$userId"
    }

    fun recordValidatedRefreshToken(userId: String, refreshToken: String) {
        // The batch skips results and runs asynchronously, so this returns without waiting for the
        // writes or reporting whether they failed.
        client.createBatch(BatchOptions.defaults().skipResult()).let { batch ->
            batch.getBucket<String>(refreshTokenKey(userId)).let { bucket ->
                bucket.setAsync(refreshToken)
                bucket.expireAsync(30, TimeUnit.DAYS)
            }
            batch.getBucket<String>(lastValidatedKey(userId)).let { bucket ->
                bucket.setAsync(System.currentTimeMillis().toString())
                bucket.expireAsync(24, TimeUnit.HOURS)
            }
            batch.executeAsync()
        }
    }

    fun getCachedRefreshToken(userId: String): String? {
        return try {
            client.getBucket<String>(refreshTokenKey(userId)).get()
        } catch (x: Throwable) {
            x.printStackTrace()
            null
        }
    }

    fun wasValidatedWithinPastDay(userId: String): Boolean {
        val lastValidatedStr = client.getBucket<String>(lastValidatedKey(userId)).get() ?: return false
        return try {
            val msSinceEpoch = System.currentTimeMillis()
            val lastValidatedMsSinceEpoch = lastValidatedStr.toLong()
            // Example: a timestamp written 25 hours ago is below now minus 86,400,000 ms, so the
            // result is false. A non-numeric value reaches the catch and also gives false.
            lastValidatedMsSinceEpoch > msSinceEpoch - TimeUnit.DAYS.toMillis(1)
        } catch (e: Throwable) {
            false
        }
    }

    private val client: RedissonClient = Redis().client
}
