/*
 * Carries a player name, an optional message and two flags that default to false, and is
 * serializable.
 */
package com.dalrodor.wyvern

import java.io.Serializable

data class BootPlayerRequest(
    val player: String,
    val msg: String?,
    val alts: Boolean = false,
    val maps: Boolean = false
) : Serializable
