package wyvern.client

import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.GradientPaint
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.RoundRectangle2D

/**
 * A rounded bar that fills from the left in proportion to its value,
 * shaded from the first of its colors at the top to the second at the bottom.
 */
open class CapsuleGauge(
    minimum: Int,
    maximum: Int,
    initial: Int,
    private var colors: List<Color>,
    name: String,
    private val gaugeWidth: Int,
    private val gaugeHeight: Int
) : BarGauge(minimum, maximum, initial) {

    /** Whether the value is written on the gauge. */
    var drawNumber = false
        set(value) {
            field = value
            repaint()
        }

    /** The value is what remains, so the bar shows value out of the range. */
    var countdown = false

    /** The number written is the amount left to the next level. */
    var tnl = false

    private var numberText = ""

    init {
        putClientProperty("name", name)
    }

    override fun getPreferredSize(): Dimension = Dimension(gaugeWidth, gaugeHeight)

    override fun getMinimumSize(): Dimension = preferredSize

    override fun getMaximumSize(): Dimension = preferredSize

    fun setColors(colors: List<Color>) {
        this.colors = colors
        repaint()
    }

    fun toggleNumbers() {
        drawNumber = !drawNumber
    }

    override fun setText() {
        numberText = if (tnl) "$gaugeValue tnl" else "$gaugeValue / $gaugeMax"
    }

    private fun fraction(): Double {
        val range = range
        if (range <= 0) return 0.0
        val filled = if (countdown) gaugeValue else gaugeValue - gaugeMin
        return (filled.toDouble() / range).coerceIn(0.0, 1.0)
    }

    override fun paintComponent(g: Graphics) {
        val g2 = g.create() as Graphics2D
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val w = width - 1
        val h = height - 1
        val capsule = RoundRectangle2D.Float(0f, 0f, w.toFloat(), h.toFloat(), h.toFloat(), h.toFloat())

        g2.color = EMPTY_COLOR
        g2.fill(capsule)

        val filled = (w * fraction()).toInt()
        if (filled > 0) {
            val clip = g2.clip
            g2.clip(capsule)
            g2.paint = GradientPaint(0f, 0f, colors[0], 0f, h.toFloat(), colors[colors.size - 1])
            g2.fillRect(0, 0, filled, h + 1)
            g2.clip = clip
        }

        g2.color = OUTLINE_COLOR
        g2.draw(capsule)

        if (drawNumber) drawNumberText(g2, w, h)
        g2.dispose()
    }

    private fun drawNumberText(g2: Graphics2D, w: Int, h: Int) {
        g2.font = NUMBER_FONT.deriveFont((h - 2).coerceIn(8, 12).toFloat())
        val metrics = g2.fontMetrics
        val x = (w - metrics.stringWidth(numberText)) / 2
        val y = (h - metrics.height) / 2 + metrics.ascent + 1
        g2.color = Color.black
        g2.drawString(numberText, x + 1, y + 1)
        g2.color = Color.white
        g2.drawString(numberText, x, y)
    }

    companion object {
        private val EMPTY_COLOR = Color(20, 20, 20, 160)
        private val OUTLINE_COLOR = Color(0, 0, 0)
        private val NUMBER_FONT = Font("Verdana", Font.BOLD, 10)
    }
}
