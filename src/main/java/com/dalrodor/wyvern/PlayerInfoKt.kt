@file:JvmName("PlayerInfoKt")

package com.dalrodor.wyvern

fun PlayerInfo.isLoggedIn(): Boolean =
    (this.lastLogin ?: Long.MIN_VALUE) > (this.lastLogout ?: 0L)

fun PlayerInfo.isLoggedOut(): Boolean = !isLoggedIn()
