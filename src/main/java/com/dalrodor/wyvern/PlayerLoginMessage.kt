/*
 * Serializable player event published on the player logins topic.
 */
package com.dalrodor.wyvern

import java.io.Serializable

data class PlayerLoginMessage(
    val name: String,
    val email: String,
    val altEmail: String?,
    val server: String,
    val region: String,
    val action: String
) : Serializable
