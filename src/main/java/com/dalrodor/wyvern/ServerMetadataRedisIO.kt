/*
 * Keeps this server instance's status record and its per-player records in Redis, keyed by region
 * and instance name. Each sync write queues its value and optional expiry in one Redis batch,
 * returns true once the batch executes, and returns false after logging on any Throwable. The
 * AndPublish methods publish a status or login message only when that write returned true. The
 * async variants run the sync path on GlobalScope coroutines or a daemon thread, so callers get no
 * result. Instances come only from Builder, which sets every lateinit field.
 */
package com.dalrodor.wyvern

import com.google.common.annotations.VisibleForTesting
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Get/set server metadata */
class ServerMetadataRedisIO
/**
 * Only Builder.build calls this, and it assigns region, instanceName, redis and expireKeys before
 * the instance is returned.
 */
private constructor() {

  private lateinit var instanceName: String
  private lateinit var region: String

  @VisibleForTesting
  lateinit var redis: Redis

  // Builder.build always overwrites this with its own default of false, so built instances expire
  // keys only after setExpireKeys(true).
  @VisibleForTesting var expireKeys = true

  // Recomputed on each read, e.g. region "r1" and instance "a" give "servers:r1:a".
  @VisibleForTesting
  val serverKey: String
    get() = serverInfoKey(region, instanceName)

  @VisibleForTesting
  val serverPlayersKey: String
    get() = serverPlayersKey(region, instanceName)

  // ******************************
  //          Server Info
  // ******************************

  /** [writeServerMetadataSync] but as a background job via [GlobalScope.launch] */
  fun writeServerMetadataAsync(metadata: ServerInfo) {
    // Fire-and-forget: the caller gets no result, and a failed write is only logged.
    GlobalScope.launch { writeServerMetadataAndPublishSync(metadata) }
  }

  /** Write metadata and publish an event */
  @VisibleForTesting
  fun writeServerMetadataAndPublishSync(metadata: ServerInfo) {
    if (writeServerMetadataSync(metadata)) {
      redis.publishServerStatus(ServerStatusMessage(instanceName, region))
    }
  }

  /** Write metadata */
  @VisibleForTesting
  fun writeServerMetadataSync(metadata: ServerInfo): Boolean =
      try {
        // Operations on the batch only run at execute, so the value and its 24-hour expiry are
        // sent together, and any failure surfaces as a throw caught below.
        val batch = redis.client.createBatch()
        val bucket = batch.getBucket<ServerInfo>(serverKey)
        bucket.setAsync(metadata)
        // Expire after a while
        if (expireKeys) bucket.expireAsync(24L, TimeUnit.HOURS)

        batch.execute()

        true
      } catch (x: Throwable) {
        handleError("Unable to write server metadata for $instanceName: $x", x)
        false
      }

  // ******************************
  //         Player Events
  // ******************************

  /** [writePlayerJoinedSync] but as a background job via [GlobalScope.launch] */
  fun writePlayerJoined(name: String, email: String, altEmail: String? = null, wiz: Boolean = false) {
    GlobalScope.launch { writePlayerJoinedAndPublishSync(name, email, altEmail, wiz) }
  }

  /** Write player join info and publish an event */
  @VisibleForTesting
  fun writePlayerJoinedAndPublishSync(name: String, email: String, altEmail: String? = null, wiz: Boolean = false) {
    if (writePlayerJoinedSync(name, email, altEmail, wiz)) {
      redis.publishPlayerLogin(PlayerLoginMessage(name, email, altEmail, instanceName, region, "JOIN"))
    }
  }

  /** Write player join info */
  @VisibleForTesting
  fun writePlayerJoinedSync(
      name: String,
      email: String,
      altEmail: String? = null,
      wiz: Boolean = false
  ): Boolean =
      try {
        val batch = redis.client.createBatch()

        // This key comes from PlayerLocks and takes no server or region, so a join on any server
        // replaces the same player entry.
        val info = batch.getBucket<PlayerInfo>(PlayerLocks.playerInfoKey(name))
        info.setAsync(createPlayerInfoEntry(name, email, altEmail, wiz))

        if (expireKeys) info.expireAsync(24L, TimeUnit.HOURS)

        val players = batch.getSet<String>(serverPlayersKey)
        players.addAsync(name)

        // The set of players on this server expires after 12 hours, half the 24 hours given to
        // player entries, and each join or quit sets that time again.
        if (expireKeys) players.expireAsync(12L, TimeUnit.HOURS)

        batch.execute()

        true
      } catch (x: Throwable) {
        handleError("Unable to write player-joined: $x", x)
        false
      }

  /** Create or update [PlayerInfo] to correct location */
  fun touchPlayerInfoAsync(name: String, email: String, altEmail: String?, wiz: Boolean) {
    // Runs on a new daemon thread, outside the try/catch used by the batch writers, so an error
    // here does not reach handleError.
    thread(isDaemon = true) {
      val key = PlayerLocks.playerInfoKey(name)

      val bucket = redis.client.getBucket<PlayerInfo>(key)
      // A stored entry is reused with its fields unchanged, including serverName and lastLogin,
      // and only lastUpdated changes. A fresh entry is built only when nothing is stored.
      val info = bucket.get() ?: createPlayerInfoEntry(name, email, altEmail, wiz)

      info.lastUpdated = System.currentTimeMillis()

      // The three-argument setAsync writes the value and its expiry in one call. Its result is not
      // awaited.
      if (expireKeys) {
        // Expire after a while
        bucket.setAsync(info, 24L, TimeUnit.HOURS)
      } else {
        bucket.setAsync(info)
      }
    }
  }

  /** [writePlayerQuitSync] but as a background job via [GlobalScope.launch] */
  fun writePlayerQuit(name: String, email: String, altEmail: String? = null, wiz: Boolean = false) {
    GlobalScope.launch { writePlayerQuitAndPublishSync(name, email, altEmail, wiz) }
  }

  /** Write player quit info and publish an event */
  fun writePlayerQuitAndPublishSync(name: String, email: String, altEmail: String? = null, wiz: Boolean = false) {
    if (writePlayerQuitSync(name, email, altEmail, wiz)) {
      redis.publishPlayerLogin(PlayerLoginMessage(name, email, altEmail, instanceName, region, "QUIT"))
    }
  }

  /** Write player quit */
  @VisibleForTesting
  fun writePlayerQuitSync(
      name: String,
      email: String,
      altEmail: String? = null,
      wiz: Boolean = false
  ): Boolean =
      try {
        val batch = redis.client.createBatch()
        val bucket = batch.getBucket<PlayerInfo>(PlayerLocks.playerInfoKey(name))

        // This read goes straight to the client rather than the batch, so it finishes before the
        // batch runs. The stored lastLogin is kept so a quit does not reset it, and with nothing
        // stored the new entry's time of now is used.
        val stored = redis.client.getBucket<PlayerInfo>(PlayerLocks.playerInfoKey(name)).get()
        val info =
            createPlayerInfoEntry(name, email, altEmail, wiz).let {
              it.copy(lastLogin = stored?.lastLogin ?: it.lastLogin)
            }
        info.lastLogout = System.currentTimeMillis()

        bucket.setAsync(info)

        if (expireKeys) bucket.expireAsync(24L, TimeUnit.HOURS)

        val players = batch.getSet<String>(serverPlayersKey)
        players.removeAsync(name)

        if (expireKeys) players.expireAsync(12L, TimeUnit.HOURS)

        batch.execute()

        true
      } catch (x: Throwable) {
        handleError("Unable to write player-quit: $x", x)
        false
      }

  // Stamps the entry with this instance's name and region, with lastLogin set to the current time.
  internal fun createPlayerInfoEntry(name: String, email: String, altEmail: String?, wiz: Boolean = false): PlayerInfo {
    return PlayerInfo(
        name = name,
        email = email,
        altEmail = altEmail,
        serverName = instanceName,
        region = region,
        isWizard = wiz,
        lastLogin = System.currentTimeMillis())
  }

  private fun handleError(msg: String, x: Throwable) {
    System.err.println(msg)
    x.printStackTrace()
  }

  // Closes whichever Redis the builder supplied, including one passed in through setRedis.
  fun shutdown() {
    redis.close()
  }

  companion object {

    @VisibleForTesting
    fun serverInfoKey(region: String, instanceName: String) = "servers:$region:$instanceName"

    fun serverPlayersKey(region: String, instanceName: String) = "server-players:$region:$instanceName"

    class Builder {
      /**
       * Read once when the Builder is created, even if setRegion replaces it later.
       */
      var region = GCPMetadataReader().getRegion()
      var expireKeys = false
      var instanceName: String? = null
      var redis: Redis? = null

      fun setRegion(region: String) = apply { this.region = region }

      fun setExpireKeys(expire: Boolean) = apply { this.expireKeys = expire }

      fun setInstanceName(instanceName: String) = apply { this.instanceName = instanceName }

      fun setRedis(redis: Redis) = apply { this.redis = redis }

      /**
       * instanceName is required. redis falls back to a new Redis() when none was set.
       */
      fun build(): ServerMetadataRedisIO {
        if (this.instanceName == null) {
          throw BuilderException("Must provide instance name")
        }

        val io = ServerMetadataRedisIO()

        io.region = region
        io.expireKeys = expireKeys
        io.instanceName = instanceName!!
        io.redis = redis ?: Redis()

        return io
      }
    }

    class BuilderException(val msg: String) : Exception(msg)
  }
}
