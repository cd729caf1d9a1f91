/*
 * Coordinates player and map ownership across servers through one shared Redis client. Player
 * locks are Redisson locks named per player, taken either asynchronously, with the result sent to
 * a listener, or synchronously as a boolean. Booting first reads the player's stored info. If the
 * player is still logged in, it subscribes to login messages, publishes a boot request, and takes
 * the lock on the player's quit or when the wait ends, whichever comes first. Map leases are plain
 * keyed values that hold the caller's name with a time to live.
 */
package com.dalrodor.wyvern

import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import org.redisson.api.RLock

class PlayerLocks {
  companion object {
    /**
     * One connection shared by every PlayerLocks instance.
     */
    private val redis = Redis()
    private val client = redis.client

    const val DEFAULT_ACQUIRE_TIMEOUT = 30L
    const val DEFAULT_UNLOCK_TIMEOUT = 60L
    fun playerLockName(player: String) = "player-locks:$player"
    fun playerInfoKey(name: String) = "players:$name"
    fun mapLockKey(path: String) = "map-locks:$path"
  }

  public interface PlayerLockListener {
    fun onSuccess(player: String, lock: RLock)
    fun onFailure(player: String, exception: Throwable)
  }

  public fun lockPlayerAsync(
      player: String,
      callback: PlayerLockListener,
      waitSeconds: Long = DEFAULT_ACQUIRE_TIMEOUT,
      timeoutSeconds: Long = DEFAULT_UNLOCK_TIMEOUT
  ) {
    val lock = client.getLock(playerLockName(player))
    // The future yields false when the wait ends without the lock; that case carries no exception,
    // so a TimeoutException is built for onFailure.
    lock.tryLockAsync(waitSeconds, timeoutSeconds, TimeUnit.SECONDS).whenComplete {
      res, exception ->
      if (exception == null && res) {
        callback.onSuccess(player, lock)
      } else {
        callback.onFailure(player, exception ?: TimeoutException("Timed out locking $player"))
      }
    }
  }

  public fun lockPlayerSync(player: String, waitSeconds: Int): Boolean {
    try {
      val lock = client.getLock(playerLockName(player))
      // Holds the lock for a 2-second lease; a failed wait and any error both return false.
      return lock.tryLock(waitSeconds.toLong(), 2, TimeUnit.SECONDS)
    } catch (x: Exception) {
      return false
    }
  }

  public fun bootAndLockPlayerAsync(
      params: BootPlayerRequest,
      callback: PlayerLockListener,
      waitSeconds: Long = DEFAULT_ACQUIRE_TIMEOUT
  ) {
    val info =
        try {
          client.getBucket<PlayerInfo>(playerInfoKey(params.player)).get()
        } catch (x: Throwable) {
          callback.onFailure(params.player, x)
          return
        }
    if (info === null || info.isLoggedOut()) {
      lockPlayerAsync(params.player, callback)
      return
    }
    val ids = ArrayList<Int>()
    val quit = AtomicBoolean()
    // Locks the player once: on the quit, or when the wait is over, whichever comes first
    fun lockOnce() {
      if (quit.compareAndSet(false, true)) {
        redis.removePlayerListener(ids[0])
        lockPlayerAsync(params.player, callback)
      }
    }

    ids.add(
        redis.addPlayerListener { _, msg ->
          if (msg.name == params.player && msg.action == "QUIT") {
            // A quit can arrive before addListener has returned its id; such a message is skipped,
            // and the timed fallback still takes the lock.
            if (ids.isEmpty()) {
              println("PlayerLocks.bootAndLockPlayer: Callback called before id is ready.")
              return@addPlayerListener
            }
            lockOnce()
          }
        })

    redis.publishBootPlayer(params)
    // A server that crashed never sends the player's quit: lock the player once the wait is over.
    CompletableFuture.delayedExecutor(waitSeconds, TimeUnit.SECONDS).execute { lockOnce() }
  }

  fun getPlayerInfo(player: String): PlayerInfo? {
    try {
      val key = playerInfoKey(player)
      return client.getBucket<PlayerInfo>(key).get()
    } catch (x: Throwable) {
      x.printStackTrace()
    }
    return null
  }

  public fun leaseMap(mapPath: String, caller: String, ttl: Long): Boolean {
    // For example, "/world/town.map" becomes "world/town", so both spellings name one lease.
    val path = mapPath.removePrefix("/").removeSuffix(".map")
    val bucket = client.getBucket<String>(mapLockKey(path))
    val value = bucket.get()
    if (value !== null) {
      if (value != caller) {
        return false
      }
    } else {
      // setIfAbsent returns false if another caller stored a value between the read and this
      // write.
      return bucket.setIfAbsent(caller, Duration.ofSeconds(ttl))
    }
    // The caller already holds the lease, so this renews the value and its time to live.
    bucket.set(caller, ttl, TimeUnit.SECONDS)
    return true
  }

  public fun terminateLease(mapPath: String) {
    try {
      val path = mapPath.removePrefix("/").removeSuffix(".map")
      val bucket = client.getBucket<String>(mapLockKey(path))
      // Deletes the lease whoever holds it; errors are ignored.
      bucket.delete()
    } catch (e: Exception) {}
  }
}
