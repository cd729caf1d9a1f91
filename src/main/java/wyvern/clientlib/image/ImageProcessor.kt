/*
 * Wraps an image in a BufferedImage and runs ImageEffect instances on it in place; chained
 * applyEffect calls act in written order on one shared buffer, which both getters return.
 */
package wyvern.clientlib.image

import java.awt.Image
import java.awt.image.BufferedImage
import wyvern.clientlib.image.effects.ImageEffect

class ImageProcessor(image: Image) {

    companion object {
        private fun getImageBuffer(image: Image): BufferedImage {
            // A BufferedImage input is used as is, so effects also change the caller's image.
            if (image is BufferedImage) return image
            val bImage = BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB)
            val pencil = bImage.createGraphics()
            pencil.drawImage(image, 0, 0, null)
            pencil.dispose()
            return bImage
        }
    }

    private val bufferedImage: BufferedImage = getImageBuffer(image)

    infix fun applyEffect(effect: ImageEffect): ImageProcessor {
        effect.applyOn(bufferedImage)
        return this
    }

    fun getOutputImage(): Image = bufferedImage

    fun getOutputBuffer(): BufferedImage = bufferedImage

}
