/*
 * Base for in-place effects on a BufferedImage, with helpers that read packed ARGB channels and
 * sort pixels by alpha. isBorder marks a pixel that is not translucent as an edge when it lies on
 * the image frame or touches a translucent pixel.
 */
package wyvern.clientlib.image.effects

import java.awt.image.BufferedImage

abstract class ImageEffect {

    abstract fun applyOn(image: BufferedImage): BufferedImage

    companion object {

        /**
         * Channels are read from a packed ARGB int; for 0x80FF2000, alpha is 0x80 (128), red 0xFF,
         * green 0x20 and blue 0.
         */
        private fun getAlpha(color: Int): Int = (color shr 24) and 0xFF
        fun getRed(color: Int): Int = (color shr 16) and 0xFF
        fun getGreen(color: Int): Int = (color shr 8) and 0xFF
        fun getBlue(color: Int): Int = (color) and 0xFF

        fun isTransparent(color: Int): Boolean = getAlpha(color) == 0

        protected const val translucencyThreshold = 128

        /**
         * Alpha 0 through 128 counts as translucent, so fully transparent pixels qualify too;
         * alpha 129 does not.
         */
        fun isTranslucent(color: Int): Boolean {
            val alpha = getAlpha(color)
            return (alpha != -1 && alpha <= translucencyThreshold)
        }

        private fun isBoundaryPixel(image: BufferedImage, x: Int, y: Int): Boolean {
            return (x == 0 || x == image.width - 1 || y == 0 || y == image.height - 1)
        }

        private fun isOutsideBounds(image: BufferedImage, x: Int, y: Int): Boolean {
            return (x < 0 || y < 0 || x >= image.width || y >= image.height)
        }

        // Offsets of the eight neighbouring pixels
        private val deltas = arrayListOf(
            0 to 1, 0 to -1,
            1 to 0, 1 to 1, 1 to -1,
            -1 to 0, -1 to 1, -1 to -1
        )

        fun isBorder(image: BufferedImage, x: Int, y: Int): Boolean {
            val color = image.getRGB(x, y);

            if (isTranslucent(color))
                return false

            if (isBoundaryPixel(image, x, y))
                return true

            // An inner pixel at (3,3) is a border if any of its eight neighbors, say (4,4), has
            // alpha at most 128.
            for (delta in deltas) {
                val neighborX = x + delta.first
                val neighborY = y + delta.second
                if (isOutsideBounds(image, neighborX, neighborY)) {
                    continue
                }
                if (isTranslucent(image.getRGB(neighborX, neighborY))) {
                    return true
                }
            }
            return false
        }
    }

}
