/*
 * Draws a grid at the new map size, one cell per tile, and overlays the old map's image, or its
 * outline, as a rectangle the user drags tile by tile to place the old map inside the enlarged
 * one. recompute stores the sizes from the dialog and fixes the component's pixel size. Painting
 * and dragging both derive the cell size from the component's actual width divided by the new tile
 * count. A press inside the preview starts a drag, motion shifts tileOffsetX and tileOffsetY, and
 * release ends the drag. The dialog reads the offsets when it sends the resize.
 */
package wyvern.client.builder

import java.awt.Dimension
import java.awt.Graphics
import java.awt.Image
import java.awt.Rectangle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities
import wyvern.client.GameWindow
import wyvern.client.util.SwingUtils

class ResizeWidget(val dialog: ResizeMapDialog) : SwingUtils.ImageContentPane() {
    /**
     * These starting sizes are used only until the dialog's first recompute call replaces them.
     */
    private var oldWidth = 15
    private var oldHeight = 12
    private var newWidth = oldWidth + 1
    private var newHeight = oldHeight + 1
    /**
     * These are the position of the old map's top-left corner, in tiles, within the new grid. They
     * are kept at zero or above by dragged.
     */
    var tileOffsetX = 0
    var tileOffsetY = 0
    var image: Image? = null

    init {
        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                dragStart(e)
                e.consume()
            }

            override fun mouseReleased(e: MouseEvent) {
                dragStop()
                e.consume()
            }
        })

        addMouseMotionListener(object : MouseAdapter() {
            override fun mouseDragged(e: MouseEvent) {
                dragged(e)
                e.consume()
            }
        })
    }

    fun display(map: Image) {
        image = map
    }

    fun recompute(oldW: Int, oldH: Int, newW: Int, newH: Int) {
        oldWidth = oldW
        oldHeight = oldH
        newWidth = newW
        newHeight = newH
        recomputeWidgetSize()
    }

    private fun recomputeWidgetSize() {
        // For example, 20x15 tiles gives 320x240 pixels. Pinning the minimum and maximum too keeps
        // the layout from stretching the widget away from TILE_SIZE per cell.
        preferredSize = Dimension(newWidth * TILE_SIZE, newHeight * TILE_SIZE)
        minimumSize = preferredSize
        maximumSize = preferredSize
        // pack is queued to run after the current change handling returns, so the dialog resizes
        // to the widget's new preferred size.
        SwingUtilities.invokeLater {
            dialog.pack()
        }
    }

    override fun paintComponent(g: Graphics) {
        g.setColor(GameWindow.GOLD)
        // The cell size comes from the actual component size, so the lines match whatever space
        // the layout gave the widget.
        val cellWidth = (width / newWidth).toFloat()
        val cellHeight = (height / newHeight).toFloat()
        val right = newWidth * cellWidth
        val bottom = newHeight * cellHeight
        run {
            var i = 0
            // Using <= draws newWidth + 1 lines, which closes the grid's right edge.
            while (i <= newWidth) {
                val x = cellWidth * i
                g.drawLine(x.toInt(), 0, x.toInt(), bottom.toInt())
                ++i
            }
        }
        run {
            var i = 0
            while (i <= newHeight) {
                val y = cellHeight * i
                g.drawLine(0, y.toInt(), right.toInt(), y.toInt())
                ++i
            }
        }
        val rect = previewBounds()
        val bmp = image
        bmp?.let {
            g.drawImage(bmp, rect.x, rect.y, rect.width, rect.height, null)
        } ?: run {
            g.color = GameWindow.GOLD
            g.drawRect(rect.x, rect.y, rect.width, rect.height)
        }
    }

    private fun previewBounds(): Rectangle {
        // The old size and the offsets are multiplied by the per-tile pixel size, so the preview
        // rectangle lines up with the grid cells.
        val cellWidth = width / newWidth
        val previewWidth = oldWidth * cellWidth
        val previewHeight = oldHeight * cellWidth
        val previewLeft = tileOffsetX * cellWidth
        val previewTop = tileOffsetY * cellWidth
        return Rectangle(previewLeft, previewTop, previewWidth, previewHeight)
    }

    private var lastDragX = 0
    private var lastDragY = 0
    private var dragging = false

    private fun dragStart(e: MouseEvent): Boolean {
        val bounds = previewBounds()
        val x = e.x
        val y = e.y
        // Presses outside the preview are ignored, so no drag begins and later motion events do
        // nothing.
        if (!bounds.contains(x, y)) {
            return false
        }
        lastDragX = x
        lastDragY = y
        dragging = true
        return true
    }

    // Moves the preview one tile at a time once the mouse has travelled past the threshold,
    // keeping it inside the new map bounds.
    private fun dragged(e: MouseEvent): Boolean {
        if (!dragging) {
            return false
        }
        val x = e.x
        val y = e.y
        val deltaX = x - lastDragX
        val deltaY = y - lastDragY
        // With this threshold, a 12-pixel move right steps tileOffsetX by one. A 7-pixel move
        // changes nothing and leaves the anchor in place, so small moves add up until one passes
        // 10.
        val epsilon = 10
        var changed = false
        if (deltaX > epsilon) {
            ++tileOffsetX
            changed = true
        }
        else if (deltaX < -epsilon) {
            --tileOffsetX
            changed = true
        }
        if (deltaY > epsilon) {
            ++tileOffsetY
            changed = true
        }
        else if (deltaY < -epsilon) {
            --tileOffsetY
            changed = true
        }
        if (!changed) {
            return true
        }
        // The anchor is reset only after a step, so the next step needs another move past the
        // threshold.
        lastDragX = x
        lastDragY = y
        val tileWidth = width / newWidth
        val tileHeight = height / newHeight
        val photoWidth = oldWidth * tileWidth
        val photoHeight = oldHeight * tileHeight
        val photoRight = tileOffsetX * tileWidth + photoWidth
        val photoBottom = tileOffsetY * tileHeight + photoHeight
        // This steps back if the move pushed the preview past the edge. For example, with 20 new
        // and 15 old tiles at 16 px, offset 6 gives 96 + 240 = 336 > 320, so it returns to 5.
        if (photoRight > width) {
            --tileOffsetX
        }
        if (photoBottom > height) {
            --tileOffsetY
        }
        // This clamp stops a leftward or upward drag from taking the preview past the grid's
        // top-left corner.
        if (tileOffsetX < 0) {
            tileOffsetX = 0
        }
        if (tileOffsetY < 0) {
            tileOffsetY = 0
        }
        repaint()
        return true
    }

    private fun dragStop(): Boolean {
        if (!dragging) {
            return false
        }
        // Ending the drag means motion is ignored until the next press lands inside the preview.
        dragging = false
        return true
    }

    companion object {
        const val TILE_SIZE = 16
    }
}
