package wyvern.client

import java.awt.Graphics
import java.awt.Image
import java.awt.Rectangle
import javax.swing.JPopupMenu

/**
 * JPopupMenu with an optional image to use in the background.
 * When using an image background, text backgrounds are forced transparent.
 */
class MyPopupMenu @JvmOverloads
constructor(path: String? = Config.getProperty("popup.background")) : JPopupMenu() {

    private var background: Image? = null
    private var drawImage = false

    /**
     * Creates the menu with the specified background image
     *
     */
    init {
        // A null path leaves drawImage false, so paint falls back to the default menu painting.
        if (path != null) { // use background image
            background = ImageLoader.loadImage(path)
            drawImage = true
        }
        // always transparent
        isOpaque = false
    }

    override fun paint(g: Graphics?) {
        if (!drawImage) { // no image - revert to default behavior
            super.paint(g)
            return
        }
        val imgWidth = background!!.getWidth(null)
        val imgHeight = background!!.getHeight(null)
        val r = visibleRect
        val left = r.x
        val top = r.y
        val right = r.x + r.width
        val bottom = r.y + r.height
        // Tile the image over the visible area starting at its top-left corner. The menu is
        // non-opaque, so the tiles show through.
        var j = top
        while (j < bottom) {
            var i = left
            while (i < right) {
                g!!.drawImage(background, i, j, null)
                i += imgWidth
            }
            j += imgHeight
        }
        // Paint the items last so they draw over the tiles.
        super.paint(g)
    }
}
