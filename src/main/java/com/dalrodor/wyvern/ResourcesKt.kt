@file:JvmName("ResourcesKt")

package com.dalrodor.wyvern

inline fun <T> withResources(block: Resources.() -> T): T {
  val closeable = Resources()
  return closeable.use { it.block() }
}
