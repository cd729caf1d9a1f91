/*
 * Holds one Serializable snapshot of a server's status, such as load, memory, players and state;
 * the defaults describe a stopped server with nothing running.
 */
package com.dalrodor.wyvern

import java.io.Serializable

/**
 * Only computedLoad, state and shuttingDown are var, so only these three can change on an existing
 * instance; equals, hashCode and copy cover all seventeen fields.
 */
data class ServerInfo(
    val serverName: String,
    val zone: String = "us-central1-b",
    val activeMaps: Int = 0,
    val eventsPerSecond: Double = 0.0,
    val externalIp: String? = null,
    val killedThreads: Int = 0,
    val lastUpdate: Long = 0,
    val loadAverage: Double = 0.0,
    var computedLoad: Double? = null,
    val memoryMax: Long = 0,
    val memoryUsed: Long = 0,
    val processors: Int = 1,
    var state: String = "STOPPED",
    val uptimeSeconds: Long = 0,
    val playerCount: Int = 0,
    val minutesToReboot: Int? = null,
    var shuttingDown: Long = 0L
) : Serializable
