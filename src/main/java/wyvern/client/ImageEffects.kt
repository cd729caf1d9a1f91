/*
 * Produces effect-decorated copies of object images and caches them per effect and tile number.
 * renderImage is the entry point: it checks that effect's cache, renders on a miss with one
 * private helper, wraps the result in a TiledImage and stores it. Most helpers first copy the
 * image through toBufferedImage and draw or filter that ARGB copy. The caches are shared object
 * state and stay filled until clearCaches empties them.
 */
package wyvern.client

import java.awt.Color
import java.awt.Image
import java.awt.Toolkit
import java.awt.image.BufferedImage
import java.awt.image.FilteredImageSource
import java.awt.image.ImageProducer
import java.awt.image.RescaleOp
import javax.swing.GrayFilter
import wyvern.clientlib.image.effects.BorderEffect
import wyvern.clientlib.image.effects.OutlinerEffect
import wyvern.rpc.client.ObjectEffect

object ImageEffects {
    /**
     * Loaded once at object initialization; if the loader returns null, the !! throws there and
     * ImageEffects cannot be used.
     */
    private val glowImage: Image = ImageLoader.loadImage("glow.png")!!
    /**
     * Only effects listed here are rendered and cached. Each inner map is keyed by tile alone, so
     * a later call with the same tile but a different image gets the first rendering.
     */
    private val cacheByEffect: Map<ObjectEffect, MutableMap<Int, TiledImage>> = mapOf(
        ObjectEffect.PETRIFICATION to mutableMapOf(),
        ObjectEffect.DETECT_OBJECT to mutableMapOf(),
        ObjectEffect.BOSS_MONSTER to mutableMapOf(),
        ObjectEffect.DESTINATION to mutableMapOf(),
        ObjectEffect.OUTLINE to mutableMapOf(),
        ObjectEffect.OUTLINED_BOSS to mutableMapOf()
    )

    fun clearCaches() {
        cacheByEffect[ObjectEffect.PETRIFICATION]?.clear()
        cacheByEffect[ObjectEffect.DETECT_OBJECT]?.clear()
        cacheByEffect[ObjectEffect.BOSS_MONSTER]?.clear()
        cacheByEffect[ObjectEffect.DESTINATION]?.clear()
        cacheByEffect[ObjectEffect.OUTLINE]?.clear()
        cacheByEffect[ObjectEffect.OUTLINED_BOSS]?.clear()
    }

    fun renderImage(image: Image, tile: Int, effect: ObjectEffect): TiledImage {
        try { // any failure falls back to the unknown image
            if (tile == -1) {
                return ImageCache.unknownImage()
            }
            // Effects without a cache get an uncached wrapper of the unchanged image.
            val cache = cacheByEffect[effect] ?: return TiledImage(image)
            val cached: TiledImage? = cache[tile]
            if (cached != null) {
                return cached
            }
            val rendered: Image = when (effect) {
                ObjectEffect.BOSS_MONSTER -> renderBoss(image)
                ObjectEffect.DETECT_OBJECT -> renderDetect(image)
                ObjectEffect.PETRIFICATION -> renderPetrification(image)
                ObjectEffect.DESTINATION -> renderDestination(image)
                ObjectEffect.OUTLINE -> renderSelect(image)
                ObjectEffect.OUTLINED_BOSS -> renderOutlinedBoss(image)
                else -> image
            }
            val tiled = TiledImage(rendered)
            cache[tile] = tiled
            return tiled
        } catch (th: Throwable) {
            return ImageCache.unknownImage()
        }
    }

    private fun renderBoss(image: Image): Image {
        val darker = toBufferedImage(image)
        // One scale factor applies to the colour bands but not alpha, so a channel of 200 becomes
        // 200 * 0.5 + 1 = 101. The filter works in place on the copy.
        RescaleOp(0.5f, 1f, null).filter(darker, darker)
        return darker
    }

    private fun renderOutlinedBoss(image: Image): Image {
        // Outline drawn on top of the darkened boss image
        return renderSelect(renderBoss(image))
    }

    private fun renderDetect(image: Image): Image {
        val outlineColor = Color(255, 216, 0)
        return OutlinerEffect { outlineColor }
            .applyOn(toBufferedImage(image))
    }

    private fun renderSelect(image: Image): Image {
        val outlineColor = Color(255, 216, 0)
        return BorderEffect { outlineColor }
            .applyOn(toBufferedImage(image))
    }

    private fun renderPetrification(image: Image): Image {
        // Brightened grayscale at gray level 25.
        val filter = GrayFilter(true, 25)
        val prod: ImageProducer = FilteredImageSource(image.source, filter)
        // Yields a Toolkit image built from the filtered producer rather than a BufferedImage.
        return Toolkit.getDefaultToolkit().createImage(prod)
    }

    private fun renderDestination(src: Image): Image {
        // If outlining fails, the glow is drawn over the plain source instead.
        val select = try { renderSelect(src) } catch (t: Throwable) { src }
        return try {
            val w = src.getWidth(null)
            val h = src.getHeight(null)
            val out: BufferedImage = toBufferedImage(select)
            // The glow is a square whose side is the shorter edge. A 40x64 image gets a 40x40 glow
            // drawn at (0, 12).
            val (glowW, glowH) = computeGlow(w, h)
            val graphics = out.graphics
            graphics.drawImage(glowImage, (w - glowW) / 2, (h - glowH) / 2, glowW, glowH, null)
            graphics.dispose()
            out
        } catch (exc: Throwable) {
            select
        }
    }

    private fun computeGlow(w: Int, h: Int) = when {
        w == h -> w to h
        w < h -> w to w
        else -> h to h
    }

    fun toBufferedImage(img: Image): BufferedImage {
        //Create a buffered image with transparency
        val bImage = BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB)

        //Draw the image on to the buffered image
        val bGr = bImage.createGraphics()
        bGr.drawImage(img, 0, 0, null)
        bGr.dispose()

        //Return the buffered image
        return bImage
    }
}
