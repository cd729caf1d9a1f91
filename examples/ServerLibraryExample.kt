/*
 * Runs one player through the server library's calls against live Redis and database servers. It
 * publishes the server's metadata, records a join, and reads the player's info and linked account
 * emails. It then takes a player lock and a map lease, ends the lease, records the quit and reads
 * the info again, before closing Redis and exiting with status 0.
 */
package com.dalrodor.wyvern.example

import com.dalrodor.wyvern.Accounts
import com.dalrodor.wyvern.PlayerLocks
import com.dalrodor.wyvern.Redis
import com.dalrodor.wyvern.ServerInfo
import com.dalrodor.wyvern.ServerMetadataRedisIO
import kotlin.system.exitProcess

/** Shows the server library's calls against the Redis and MariaDB named by REDIS_HOST and DB_HOST. */
fun main() {
    val redis = Redis()
    val io = ServerMetadataRedisIO.Companion.Builder().setInstanceName("example-server").setRedis(redis).build()
    io.writeServerMetadataAndPublishSync(ServerInfo("example-server", playerCount = 1, state = "RUNNING"))
    println("Wrote server metadata under ${io.serverKey}")
    io.writePlayerJoinedAndPublishSync("Hero", "hero@example.com")
    println("Player Hero joined: ${PlayerLocks().getPlayerInfo("Hero")}")
    println("Linked account emails for hero@example.com: ${Accounts().getAccountEmails("hero@example.com")}")
    println("Locked Hero: ${PlayerLocks().lockPlayerSync("Hero", 5)}")
    println("Leased map town/square: ${PlayerLocks().leaseMap("/town/square.map", "example-server", 60)}")
    PlayerLocks().terminateLease("/town/square.map")
    io.writePlayerQuitAndPublishSync("Hero", "hero@example.com")
    println("Player Hero quit: ${PlayerLocks().getPlayerInfo("Hero")}")
    redis.close()
    exitProcess(0)
}
