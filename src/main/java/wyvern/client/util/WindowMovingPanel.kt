/*
 * Lets a dialog be dragged by a transparent panel. A press records the point inside the panel, and
 * each drag moves the whole window by the offset from that point.
 */
package wyvern.client.util

import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

import javax.swing.JPanel
import javax.swing.SwingUtilities

// add onto dialog pane to allow moving dialog
class WindowMovingPanel : JPanel() {
    private var initialClick: Point? = null

    init {
        isOpaque = false

        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                initialClick = e.point
                getComponentAt(initialClick)
            }
        })

        addMouseMotionListener(object : MouseMotionAdapter() {
            override fun mouseDragged(e: MouseEvent) {
                val dialog = SwingUtilities.getWindowAncestor(this@WindowMovingPanel)

                val initialClick = this@WindowMovingPanel.initialClick ?: return

                // Example: a press at (10,5) and a drag event at (14,8) shift the window by (4,3).
                // Since the panel moves with the window, the cursor stays over the originally
                // pressed point.
                val newX = dialog.location.x + (e.x - initialClick.x)
                val newY = dialog.location.y + (e.y - initialClick.y)

                dialog.setLocation(newX, newY)
            }
        })
    }
}
