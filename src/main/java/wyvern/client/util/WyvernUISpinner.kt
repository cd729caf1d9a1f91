/*
 * A JSpinner whose own area is marked non-opaque.
 */
package wyvern.client.util

import javax.swing.JSpinner

open class WyvernUISpinner : JSpinner() {
    init {
        isOpaque = false
    }
}
