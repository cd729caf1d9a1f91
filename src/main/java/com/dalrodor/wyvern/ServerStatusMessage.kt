/*
 * A serializable status message carrying a server and its region.
 */
package com.dalrodor.wyvern

import java.io.Serializable

data class ServerStatusMessage(
    val server: String,
    val region: String
) : Serializable
