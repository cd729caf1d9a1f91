/*
 * Holds a serializable player record, plus login-state helpers derived from its login and logout
 * timestamps.
 */
package com.dalrodor.wyvern

import java.io.Serializable

data class PlayerInfo(
    val name: String,
    val email: String,
    val altEmail: String?,
    val serverName: String,
    val region: String = "us-central1-b",
    val lastLogin: Long? = null,
    var lastLogout: Long? = null,
    val isWizard: Boolean = false,
    var lastUpdated: Long = 0
) : Serializable

/**
 * A null login means logged out. A null logout counts as 0, so any positive login time means
 * logged in.
 */
fun PlayerInfo.isLoggedIn(): Boolean =
    (this.lastLogin ?: Long.MIN_VALUE) > (this.lastLogout ?: 0L)

fun PlayerInfo.isLoggedOut(): Boolean = !isLoggedIn()
