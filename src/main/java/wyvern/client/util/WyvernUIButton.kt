/*
 * A JButton marked non-opaque, so its parent's painted background shows around it.
 */
package wyvern.client.util

import javax.swing.ImageIcon
import javax.swing.JButton

open class WyvernUIButton(text: String? = null, icon: ImageIcon? = null) : JButton(text, icon) {
    constructor(icon: ImageIcon) : this(null, icon)

    init {
        isOpaque = false
    }
}
