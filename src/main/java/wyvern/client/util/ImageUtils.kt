package wyvern.client.util

import java.awt.Graphics
import java.awt.Image
import java.awt.Rectangle

/**
 * Helpers for painting images.
 */
class ImageUtils {
    companion object {
        /**
         * Fills the rectangle by repeating the background image.
         */
        fun tileImage(background: Image, g: Graphics, r: Rectangle) {
            val imageWidth = background.getWidth(null)
            val imageHeight = background.getHeight(null)
            // size is unknown while the image is still loading
            if (imageWidth <= 0 || imageHeight <= 0) {
                return
            }
            val left = r.x
            val top = r.y
            val right = r.x + r.width
            val bottom = r.y + r.height
            // Tiles start at the rectangle's corner and edge tiles are drawn whole; width 100 with
            // 30-pixel tiles draws at 0, 30, 60, 90.
            var j = top
            while (j < bottom) {
                var i = left
                while (i < right) {
                    // With a null observer, nothing repaints if the image finishes loading later.
                    g.drawImage(background, i, j, null)
                    i += imageWidth
                }
                j += imageHeight
            }
        }

    }
}
