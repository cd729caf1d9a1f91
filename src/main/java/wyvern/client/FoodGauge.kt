/*
 * Draws a food level as a row of eight squares, shaded from light to dark, using BarGauge's range
 * and value. The number of filled squares grows with the value measured against nine tenths of the
 * range, so the gauge looks full before the value reaches its maximum.
 */
package wyvern.client

import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics

class FoodGauge : BarGauge {

    internal var COLORS = arrayOf(
        Color(231, 209, 194),
        Color(218, 186, 165),
        Color(206, 163, 135),
        Color(193, 140, 104),
        Color(181, 117, 74),
        Color(151, 98, 62),
        Color(120, 78, 50),
        Color(90, 58, 37)
    )

    constructor() : super(0, 100, 50)

    constructor(minimum: Int, maximum: Int, initial: Int) : super(minimum, maximum, initial) {
        recalc()
    }

    override fun getPreferredSize(): Dimension {
        return Dimension(FOOD_GAUGE_WIDTH, FOOD_GAUGE_HEIGHT)
    }

    override fun paint(g: Graphics?) {
        val range = range
        val value = gaugeValue

        // With a range of 100, a value of 45 gives 45 / 90 = 0.5, which fills four squares. Values
        // of 90 or more fill all eight, and the loop never goes past the eighth square or colour.
        val fraction = value / (range * 0.9)

        // For example, a "stuffed" gauge would be nearly filled
        val numSquares = (FoodGauge.NUM_SQUARES * fraction).toInt()

        var i = 0
        while (i <= FoodGauge.NUM_SQUARES - 1) {
            val x = i * (FoodGauge.SQUARE_WIDTH + FoodGauge.SQUARE_SPACING)
            if (i < numSquares) {
                g!!.color = COLORS[i]
                g.fillRect(x, 0, FoodGauge.SQUARE_WIDTH, FoodGauge.SQUARE_WIDTH)
            }
            g!!.color = Color.black
            g.drawRect(x, 0, FoodGauge.SQUARE_WIDTH - 1, FoodGauge.SQUARE_WIDTH - 1)
            i++
        }
    }

    companion object {

        internal val SQUARE_WIDTH = 10
        internal val NUM_SQUARES = 8

        internal val SQUARE_SPACING = 3
        internal val FOOD_GAUGE_HEIGHT = FoodGauge.SQUARE_WIDTH
        /**
         * Eight 10-pixel squares with seven 3-pixel gaps make the gauge 101 pixels wide and 10
         * high.
         */
        internal val FOOD_GAUGE_WIDTH = FoodGauge.NUM_SQUARES * FoodGauge.SQUARE_WIDTH + (FoodGauge.NUM_SQUARES - 1) * FoodGauge.SQUARE_SPACING
    }
}
