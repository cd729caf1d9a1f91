/*
 * Recolors the edge pixels of an image's opaque shapes through a supplied color function, in
 * place, and returns the same image.
 */
package wyvern.clientlib.image.effects

import java.awt.Color
import java.awt.image.BufferedImage

class BorderEffect(val colorTransform: (Color) -> Color) : ImageEffect() {

    override fun applyOn(image: BufferedImage): BufferedImage {
        // Collecting every edge pixel first keeps the test on the original pixels; rewriting
        // during the scan could change a neighbor's alpha and so alter later border results.
        val borderPixels = getBorderPixels(image)

        borderPixels.forEach {
            val color = colorTransform(Color(image.getRGB(it.first, it.second), true))
            image.setRGB(it.first, it.second, color.rgb)
        }

        return image
    }

    private fun getBorderPixels(image: BufferedImage): List<Pair<Int, Int>> {
        val borders: MutableList<Pair<Int, Int>> = ArrayList()
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                if (isBorder(image, x, y)) {
                    borders.add(x to y)
                }
            }
        }
        return borders
    }

    class Builder(var colorTransform: ((Color) -> Color)? = null) {

        infix fun colorTransform(transformer: (Color) -> Color): Builder {
            colorTransform = transformer
            return this
        }

        fun build(): BorderEffect {
            // With no transform set, build uses the identity, leaving pixels unchanged.
            return BorderEffect(colorTransform ?: { it })
        }
    }
}
