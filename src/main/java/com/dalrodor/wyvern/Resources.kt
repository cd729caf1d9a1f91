/*
 * Collects AutoCloseables registered inside a withResources block and closes them in reverse order
 * when the block ends, even if it throws.
 */
package com.dalrodor.wyvern

// Implements the Kotlin withResources idiom for use with disposable resources.
class Resources : AutoCloseable {
  val resources = mutableListOf<AutoCloseable>()

  fun <T : AutoCloseable> T.use(): T {
    resources.add(this)
    return this
  }

  override fun close() {
    var exception: Exception? = null

    for (resource in resources.reversed()) {
      try {
        resource.close()
      } catch (closeException: Exception) {
        if (exception === null) {
          exception = closeException
        } else {
          exception.addSuppressed(closeException)
        }
      }
    }

    // The first close failure is thrown, with later ones attached as suppressed.
    exception?.run { throw this }
  }
}

inline fun <T> withResources(block: Resources.() -> T): T {
  val closeable = Resources()
  return closeable.use { it.block() }
}
