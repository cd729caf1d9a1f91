/*
 * Shows a short message in an undecorated, non-focusable, rounded window centered on a parent
 * component, fading it in and out with Swing timers. The constructor sets the window flags and
 * queues the label setup onto the event dispatch thread. makeToast works from a background thread:
 * it waits for fadeIn on the event thread, sleeps, then queues fadeOut, which disposes the window
 * at zero opacity. Each fade steps opacity by 0.05 every 20 ms, so fading between 0 and 0.8 takes
 * about 16 ticks, roughly 320 ms.
 */
package wyvern.common.util

import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.GridBagLayout
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.geom.RoundRectangle2D
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.SwingUtilities
import javax.swing.Timer
import javax.swing.border.EmptyBorder
import kotlin.math.max
import kotlin.math.min

/**
 * Brief message displayed to user that automatically fades out.
 */
class Toast(parent: Component, toastText: String) : JFrame() {
    val parent: Component
    private val toastText: String

    init {
        setLayout(GridBagLayout())
        setUndecorated(true)
        setFocusableWindowState(false)
        // Per-window opacity needs an undecorated frame, so setUndecorated has to come before this
        // call.
        setOpacity(0.4f)
        setForeground(Color.red)
        this.parent = parent
        this.toastText = toastText

        // Finish setup on the event dispatch thread.
        SwingUtilities.invokeLater(Runnable { this.finishUISetup() })
    }

    private fun finishUISetup() {
        val label = JLabel(toastText)
        label.setOpaque(false)
        label.setFont(Font(label.getFont().name, label.getFont().style, label.getFont().size + 3))
        label.setBorder(EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH))
        add(label)
        pack()
        // The rounded shape and the centering both use the packed size, so pack must run first.
        setLocationRelativeTo(parent)
        setShape(
            RoundRectangle2D.Double(
                0.0, 0.0, width.toDouble(), height.toDouble(), WINDOW_RADIUS.toDouble(), WINDOW_RADIUS.toDouble()
            )
        )
        getContentPane().setBackground(Color(0, 50, 0, 150))
    }

    fun fadeIn() {
        setOpacity(0f)
        setVisible(true)
        val timer = Timer(FADE_REFRESH_RATE, null)
        timer.setRepeats(true)
        timer.addActionListener(object : ActionListener {
            private var currentOpacity: Float = 0.0f

            override fun actionPerformed(e: ActionEvent) {
                currentOpacity += OPACITY_INCREMENT
                // Clamped so float rounding never pushes opacity past 0.8; the timer stops on the
                // tick that reaches it.
                setOpacity(min(currentOpacity, MAX_OPACITY))
                if (currentOpacity >= MAX_OPACITY) {
                    timer.stop()
                }
            }
        })
        timer.start()
    }

    fun fadeOut() {
        val timer = Timer(FADE_REFRESH_RATE, null)
        timer.setRepeats(true)
        timer.addActionListener(object : ActionListener {
            private var opacity: Float = MAX_OPACITY

            override fun actionPerformed(e: ActionEvent) {
                opacity -= OPACITY_INCREMENT
                setOpacity(max(opacity, 0.0f))
                // At zero the window is hidden and disposed, so a toast cannot be shown again
                // after fadeOut.
                if (opacity <= 0) {
                    timer.stop()
                    setVisible(false)
                    dispose()
                }
            }
        })
        // Starts from full toast opacity whatever level fadeIn reached.
        setOpacity(MAX_OPACITY)
        timer.start()
    }

    companion object {
        /**
         * The max opacity of the toast
         */
        private const val MAX_OPACITY: Float = 0.8f

        /**
         * How much to increment/decrement opacity on every timer firing.
         */
        private const val OPACITY_INCREMENT: Float = 0.05f

        /**
         * how often to change opacity (in milliseconds)
         */
        private const val FADE_REFRESH_RATE = 20

        /**
         * The radius of the round corners
         */
        private const val WINDOW_RADIUS = 15

        /**
         * The width of padding around the text
         */
        private const val BORDER_WIDTH = 8

        fun makeToast(where: Component, toastText: String, durationSec: Int) {
            Thread(Runnable {
                try {
                    val toast = Toast(where, toastText)
                    // Shown on the event thread, after the setup that the constructor queued there
                    SwingUtilities.invokeAndWait { toast.fadeIn() }
                    // The duration counts from the start of fadeIn, since fadeIn only starts its
                    // timer and returns; 3 seconds sleeps 3000 ms, about 320 ms of which is the
                    // fade-in.
                    Thread.sleep((durationSec * 1000).toLong())
                    SwingUtilities.invokeLater { toast.fadeOut() }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }).start()
        }
    }
}
