/*
 * Splits a sheet image into a grid of TILE_SIZE squares and returns each square on demand,
 * cropping it with an image filter on first request and caching it in a row-major array. A sheet
 * one tile or smaller in both directions keeps no array, and every request returns the whole
 * image.
 */
package wyvern.client

import java.awt.Image
import java.awt.Toolkit
import java.awt.image.CropImageFilter
import java.awt.image.FilteredImageSource

class TiledImage internal constructor(img: Image) {
    val image: Image

    val width: Int
    val height: Int

    private val pieces: Array<Image?>?

    init {
        image = img
        // Integer division counts whole tiles only, so a partial edge strip is dropped.
        width = image.getWidth(null) / TILE_SIZE
        height = image.getHeight(null) / TILE_SIZE
        pieces = if (width <= 1 && height <= 1) null else arrayOfNulls(width * height)
    }

    fun hasTiles() = pieces != null

    fun getPiece(x: Int, y: Int): Image {
        if (pieces == null) {
            return image
        }

        // Row-major index: with width 4, tile (1, 2) sits at 1 + 4 * 2 = 9.
        val pos = x + width * y
        if (pos > pieces.size - 1) {
            return image
        }

        var piece = pieces[pos]
        if (piece == null) {
            piece = extractPieceAtXY(x, y)
            pieces[pos] = piece
        }

        return piece
    }

    private fun extractPieceAtXY(xOffset: Int, yOffset: Int): Image {
        val x = xOffset * TILE_SIZE
        val y = yOffset * TILE_SIZE

        val filter = CropImageFilter(x, y, TILE_SIZE, TILE_SIZE)
        val producer = FilteredImageSource(image.source, filter)
        return Toolkit.getDefaultToolkit().createImage(producer)
    }
}
