/*
 * Wraps one Redisson client, whose host and port come from the arguments, environment variables or
 * defaults. It exposes publish, subscribe and unsubscribe calls for three named topics. Each call
 * looks up its topic by name, so every process that uses the same names shares the messages.
 * addListener returns an id, which must be kept to remove that listener later. close shuts the
 * client down.
 */
package com.dalrodor.wyvern

import org.redisson.Redisson
import org.redisson.api.RedissonClient
import org.redisson.api.listener.MessageListener
import org.redisson.config.Config

class Redis(
    val host: String = System.getenv("REDIS_HOST") ?: DEFAULT_HOST,
    val port: String = System.getenv("REDIS_PORT") ?: "6379"
) : AutoCloseable {

  companion object {
    const val DEFAULT_HOST = "wyvern-redis"
    const val PLAYERS_TOPIC = "player-logins"
    const val SERVERS_TOPIC = "server-status"
    const val BOOT_PLAYER_TOPIC = "boot-player"
  }

  private val connectionUrl: String

  @JvmField
  val client: RedissonClient
  private val config = Config()
  /**
   * Redisson.create builds the client from the single-server config, so the address must be set
   * before it.
   */
  init {
    this.connectionUrl = "redis://$host:$port"
    this.config.useSingleServer().address = connectionUrl
    this.client = Redisson.create(config)
    // Logged to help troubleshoot connection problems.
    println("Using redis connection: $connectionUrl")
  }

  /**
   * Shutdown errors are printed rather than thrown, so close never throws.
   */
  override fun close() {
    try {
      this.client.shutdown()
    } catch (t: Throwable) {
      t.printStackTrace()
    }
  }

  public fun addPlayerListener(callback: MessageListener<PlayerLoginMessage>): Int {
    val topic = client.getTopic(PLAYERS_TOPIC)
    // The class argument tells Redisson which type to decode incoming messages as.
    return topic.addListener(PlayerLoginMessage::class.java, callback)
  }

  public fun removePlayerListener(id: Int) {
    val topic = client.getTopic(PLAYERS_TOPIC)
    topic.removeListener(id)
  }

  public fun publishPlayerLogin(message: PlayerLoginMessage) {
    val topic = client.getTopic(PLAYERS_TOPIC)
    topic.publish(message)
  }

  public fun addServerListener(callback: MessageListener<ServerStatusMessage>): Int {
    val topic = client.getTopic(SERVERS_TOPIC)
    return topic.addListener(ServerStatusMessage::class.java, callback)
  }

  public fun removeServerListener(id: Int) {
    val topic = client.getTopic(SERVERS_TOPIC)
    topic.removeListener(id)
  }

  public fun publishServerStatus(status: ServerStatusMessage) {
    val topic = client.getTopic(SERVERS_TOPIC)
    topic.publish(status)
  }

  public fun addBootPlayerListener(callback: MessageListener<BootPlayerRequest>): Int {
    val topic = client.getTopic(BOOT_PLAYER_TOPIC)
    return topic.addListener(BootPlayerRequest::class.java, callback)
  }

  public fun removeBootPlayerListener(id: Int) {
    val topic = client.getTopic(BOOT_PLAYER_TOPIC)
    topic.removeListener(id)
  }

  public fun publishBootPlayer(message: BootPlayerRequest) {
    val topic = client.getTopic(BOOT_PLAYER_TOPIC)
    topic.publish(message)
  }
}
