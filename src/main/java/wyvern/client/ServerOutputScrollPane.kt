/*
 * The target component is wrapped in a transparent, borderless scroll pane that keeps the view
 * pinned to the bottom as content grows, unless the user has scrolled well up. A listener on the
 * vertical scroll bar remembers the last value, extent and maximum and compares them with the
 * model on each adjustment. The preferred size is 500 by 250, and the width is capped at half the
 * screen.
 */
package wyvern.client

import java.awt.Dimension
import java.awt.Toolkit
import java.awt.event.AdjustmentEvent
import java.awt.event.AdjustmentListener
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants

class ServerOutputScrollPane(target : JComponent) : JScrollPane(target, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) {

    init {
        isOpaque = false
        viewport.isOpaque = false
        border = null
        putClientProperty("name", "ServerOutput scrollPane")

        verticalScrollBar.addAdjustmentListener(object : AdjustmentListener {

            // The model is read once, when the listener is created; the three fields hold its
            // state from the previous event and are all zero before the first.
            val brm = verticalScrollBar.model
            var value = 0
            var extent = 0
            var max = 0

            override fun adjustmentValueChanged(e: AdjustmentEvent) {

                val newMax = brm.maximum
                // "Near" means the old visible bottom was within 50 of the old maximum. With value
                // 700, extent 260 and max 1000, 960 > 950, so growth to 1100 moves the value to
                // 840.
                if (newMax != this.max && value+extent > this.max-50) {
                    // was at (or near) the bottom before the content grew,
                    // now scroll to the *new* bottom
                    brm.value = brm.maximum - brm.extent
                }
                // current values
                this.value = brm.value
                this.extent = brm.extent
                this.max = brm.maximum
            }
        })
    }

    fun scrollToBottom() {

        val model = verticalScrollBar.model
        // The model clamps the value to maximum minus extent.
        model.value = model.maximum
    }

    override fun getMinimumSize(): Dimension = Dimension(MIN_WIDTH, super.getMinimumSize().height)

    /**
     * The height limit is the full screen height.
     */
    override fun getMaximumSize(): Dimension {

        val screen = Toolkit.getDefaultToolkit().screenSize
        return Dimension(screen.width/2, screen.height)
    }

    override fun getPreferredSize(): Dimension = Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT)

    companion object {
        private const val MIN_WIDTH = 100
        private const val PREFERRED_WIDTH = 500
        private const val PREFERRED_HEIGHT = 250
    }
}
