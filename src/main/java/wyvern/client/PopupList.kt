package wyvern.client

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import java.awt.MouseInfo
import java.awt.Robot
import java.awt.event.InputEvent
import javax.swing.BorderFactory
import javax.swing.JDialog
import javax.swing.JList
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

import org.apache.commons.lang3.SystemUtils

import wyvern.client.util.SwingUtils
import wyvern.common.util.ResizeScrollPane

/**
 * Popup for selecting options using a JList.
 */
open class PopupList
/**
 * Creates a popup as a child of another window.
 *
 * @param gameParent parent window
 * @param windowTitle title shown in the popup's title bar
 * @param list JList to place in popup
 */
(
    /** Parent window  */
    val gameParent: GameWindow, windowTitle: String,
    /** JList to display  */
    val list: JList<*>
) : JDialog(gameParent) {
    /**
     * Displays the popup. Adjusts the size of the
     * window according to the available space in
     * the parent.
     */
    fun display() {
        SwingUtils.roundCorners(this)
        defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
        // Start at 110% of the list's preferred width, then clamp each side.
        size = Dimension((list.preferredSize.width * 1.1).toInt(), list.preferredSize.height)
        // Minimums are applied first and the 80%-of-parent cap last, so the cap wins. For example,
        // a 500-high parent gives h = 400 even though the minimum is 420.
        val w = width.coerceAtLeast(320).coerceAtMost((gameParent.width * 0.8).toInt())
        val h = height.coerceAtLeast(420).coerceAtMost((gameParent.height * 0.8).toInt())
        if (w != width || h != height) {
            setSize(w, h)
        }
        setLocationRelativeTo(gameParent)
        // On Mac, hackyToFront also makes the window visible.
        if (SystemUtils.IS_OS_MAC) {
            hackyToFront()
        } else {
            isVisible = true
        }
    }

    /**
     * Uses a simulated mouse click to bring this window to the front
     * (Mac-only function).
     */
    private fun hackyToFront() {
        SwingUtilities.invokeLater {
            if (!isVisible) {
                isVisible = true
            }
            toFront()
            // Always-on-top is held only for the simulated click; finally clears it even if Robot
            // fails.
            isAlwaysOnTop = true
            try {
                val oldMouseLocation = MouseInfo.getPointerInfo().location
                val robot = Robot()
                // Click 100 px right and 10 px down from the window's corner, then move the
                // pointer back where it was.
                robot.mouseMove(x + 100, y + 10)
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK)
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK)
                robot.mouseMove(oldMouseLocation.getX().toInt(), oldMouseLocation.getY().toInt())
            } catch (e: Exception) {
                // don't really care
            } finally {
                isAlwaysOnTop = false
            }
        }
    }

    init {
        isUndecorated = true
        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        pane.border = BorderFactory.createEmptyBorder(10, 10, 10, 10)
        pane.layout = BorderLayout()
        pane.add(
            SwingUtils.makeCloseableTitleBar(windowTitle),
            BorderLayout.NORTH
        )
        pane.add(ResizeScrollPane(list), BorderLayout.CENTER)
        // The window never takes keyboard focus.
        focusableWindowState = false
        isFocusable = false
        isResizable = true
        this.list.font = Font("Verdana", Font.PLAIN, 20)
        // Deferring display lets any subclass constructor finish before the popup is sized and
        // shown.
        SwingUtilities.invokeLater { display() }
    }
}
