/*
 * A non-opaque panel that tiles an optional background image over its visible area before its
 * children are painted.
 */
package wyvern.client

import java.awt.FlowLayout
import java.awt.Graphics
import java.awt.Image
import java.awt.LayoutManager
import javax.swing.JPanel
import wyvern.client.util.ImageUtils

open class ImagePanel(
    private val backgroundImage: Image? = null,
    layout: LayoutManager = FlowLayout(),
) : JPanel(layout) {

    init {
        isOpaque = false
    }

    override fun paintComponent(g: Graphics) {

        // With no image, nothing is drawn behind the children.
        backgroundImage?.let { ImageUtils.tileImage(it, g, visibleRect) }

        super.paintComponent(g)
    }
}
