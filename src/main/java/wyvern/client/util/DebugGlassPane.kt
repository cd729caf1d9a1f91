/*
 * Forwards mouse input from a transparent overlay to the deepest content-pane component under the
 * pointer, and reports newly clicked components through the game window's message. The listener
 * converts each point from glass-pane to content-pane coordinates, then to the target's own
 * coordinates, and re-creates the event there. Events above the content pane are not forwarded. A
 * release with a click count stores lastClick and repaints, drawing an orange marker unless the
 * content pane's "name" property is "GameWindow".
 */
package wyvern.client.util

import java.awt.AWTEvent
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JMenuBar
import javax.swing.SwingUtilities
import javax.swing.event.MouseInputAdapter
import wyvern.client.Client
import wyvern.client.GameWindow

/**
 * Glass pane that redispatches mouse events to the content pane and reports
 * the name of the clicked component.
 */
class DebugGlassPane(val contentPane: JComponent, val menuBar: JMenuBar? = null) : JComponent() {
    /**
     * Glass-pane point of the last release with a click count; null until then, so nothing is
     * painted before the first click.
     */
    private var lastClick: Point? = null
    /**
     * A component is reported only when a click lands on one other than this, so repeated clicks
     * on it stay silent.
     */
    private var lastComponent: Component? = null

    init {
        // One listener serves both button and motion events, so moves and drags are forwarded too.
        val listener = DebugMouseListener()
        addMouseListener(listener)
        addMouseMotionListener(listener)
    }

    override fun paintComponent(g: Graphics) {
        if (contentPane.getClientProperty("name") == "GameWindow") {
            return
        }
        if (lastClick != null) {
            g.setColor(Color.orange)
            // Offsetting by 5 centres the 10-pixel circle: a click at (40,20) fills the oval from
            // (35,15).
            g.fillOval(lastClick!!.x - 5, lastClick!!.y - 5, 10, 10)
        }
    }

    inner class DebugMouseListener : MouseInputAdapter() {
        override fun mouseMoved(e: MouseEvent) {
            redispatchMouseEvent(e, false)
        }

        override fun mouseDragged(e: MouseEvent) {
            redispatchMouseEvent(e, false)
        }

        override fun mouseClicked(e: MouseEvent) {
            redispatchMouseEvent(e, false)
        }

        override fun mouseEntered(e: MouseEvent) {
            redispatchMouseEvent(e, false)
        }

        override fun mouseExited(e: MouseEvent) {
            redispatchMouseEvent(e, false)
        }

        override fun mousePressed(e: MouseEvent) {
            redispatchMouseEvent(e, false)
        }

        override fun mouseReleased(e: MouseEvent) {
            // Only release asks for a repaint, so the marker moves once per click.
            redispatchMouseEvent(e, true)
        }

        private fun redispatchMouseEvent(e: MouseEvent, repaint: Boolean) {
            val glassPoint = e.point
            val contentPoint = SwingUtilities.convertPoint(this@DebugGlassPane, glassPoint, this@DebugGlassPane.contentPane)
            if (contentPoint.y < 0) { // mouse event is above the content pane
                if (this@DebugGlassPane.menuBar != null && contentPoint.y + this@DebugGlassPane.menuBar.height >= 0) { // mouse event is over the menu bar
                    // nothing is redispatched here
                }
            } else {
                // redispatch the event on the proper component
                val c = SwingUtilities.getDeepestComponentAt(this@DebugGlassPane.contentPane, contentPoint.x, contentPoint.y)
                if (c != null) {
                    // Moves, enters and exits have a click count of 0, so they never trigger a
                    // report.
                    if (e.clickCount > 0 && this@DebugGlassPane.lastComponent != c) {
                        this@DebugGlassPane.lastComponent = c
                        this@DebugGlassPane.printComponent(c)
                    }
                    val componentPoint = SwingUtilities.convertPoint(this@DebugGlassPane, glassPoint, c)
                    // The copy uses c as source and c-relative coordinates, keeping modifiers and
                    // click count.
                    c.dispatchEvent(MouseEvent(
                        c, e.id, e.`when`, e.modifiers,
                        componentPoint.x, componentPoint.y, e.clickCount, e.isPopupTrigger
                    ))
                }
            }
            // paint
            if (repaint && e.clickCount > 0) {
                this@DebugGlassPane.lastClick = glassPoint
                this@DebugGlassPane.repaint()
            }
        }
    }

    private fun printComponent(c: Component) {
        if (c is JComponent) {
            val name = c.getClientProperty("name") as? String
            this.showComponent(name ?: c.javaClass.name)
        } else {
            this.showComponent(c.javaClass.name)
        }
    }

    private fun showComponent(spec: String) {
        // If Client.gameWindow is null, the report is dropped.
        Client.gameWindow?.message(spec)
    }
}
