/*
 * Reduces an image to the outlines of its opaque shapes: edge pixels found by isBorder pass
 * through a color function, and every other pixel is set to 0, fully transparent black.
 */
package wyvern.clientlib.image.effects

import java.awt.Color
import java.awt.image.BufferedImage

class OutlinerEffect(val colorTransform: (Color) -> Color) : ImageEffect() {

    override fun applyOn(image: BufferedImage): BufferedImage {
        // Sorting before writing matters: clearing pixels mid-scan would make neighbors
        // translucent, so pixels deeper inside shapes would start to count as edges.
        val pixels = extractOutlinePixels(image)
        val outlinePixels = pixels.first
        val otherPixels = pixels.second

        outlinePixels.forEach {
            val color = colorTransform(Color(image.getRGB(it.first, it.second), true))
            image.setRGB(it.first, it.second, color.rgb)
        }

        otherPixels.forEach {
            image.setRGB(it.first, it.second, 0)
        }

        return image
    }

    private fun extractOutlinePixels(image: BufferedImage): Pair<List<Pair<Int, Int>>, List<Pair<Int, Int>>> {
        val outlinePixels: MutableList<Pair<Int, Int>> = ArrayList()
        val otherPixels: MutableList<Pair<Int, Int>> = ArrayList()
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                if (isBorder(image, x, y)) {
                    outlinePixels.add(x to y)
                } else {
                    otherPixels.add(x to y)
                }
            }
        }
        return Pair(outlinePixels, otherPixels)
    }

    class Builder(var colorTransform: ((Color) -> Color)? = null) {

        infix fun colorTransform(transformer: (Color) -> Color): Builder {
            colorTransform = transformer
            return this
        }

        fun build(): OutlinerEffect {
            // With no transform set, outline pixels keep their colors but the rest is still
            // cleared.
            return OutlinerEffect(colorTransform ?: { it })
        }
    }
}
