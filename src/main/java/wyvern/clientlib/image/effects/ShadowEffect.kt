/*
 * Recolors shadow pixels of an image in place through a color function: each pixel is first tested
 * with isShadow over the untouched image, then the matched ones are rewritten.
 */
package wyvern.clientlib.image.effects

import java.awt.Color
import java.awt.image.BufferedImage

class ShadowEffect(val colorTransform: (Color) -> Color) : ImageEffect() {

    override fun applyOn(image: BufferedImage): BufferedImage {
        val shadowPixels = getShadowPixels(image)

        shadowPixels.forEach {
            val color = colorTransform(Color(image.getRGB(it.first, it.second), true))
            image.setRGB(it.first, it.second, color.rgb)
        }

        return image
    }

    private fun getShadowPixels(image: BufferedImage): List<Pair<Int, Int>> {
        val shadowPixels: MutableList<Pair<Int, Int>> = ArrayList()

        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                if (isShadow(image.getRGB(x, y))) {
                    shadowPixels.add(x to y)
                }
            }
        }

        return shadowPixels
    }

    // A shadow pixel is a translucent, not fully transparent, near-black pixel
    private fun isShadow(color: Int): Boolean {
        // For example, 0x40000000 (alpha 64, black) and 0x40010001 count, while 0x00000000 (alpha
        // 0), 0xFF000000 (alpha 255) and 0x40000100 (green 1) do not.
        return !isTransparent(color)
            && isTranslucent(color)
            && getRed(color) <= 1
            && getGreen(color) == 0
            && getBlue(color) <= 1
    }

    class Builder(var colorTransform: ((Color) -> Color)? = null) {

        infix fun colorTransform(transformer: (Color) -> Color): Builder {
            colorTransform = transformer
            return this
        }

        fun build(): ShadowEffect {
            // Without a transform the identity is used, so shadow pixels keep their colors.
            return ShadowEffect(colorTransform ?: { it })
        }
    }
}
