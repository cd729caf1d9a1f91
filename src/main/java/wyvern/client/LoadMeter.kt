/*
 * Shows a load gauge whose value and maximum are weights in grams, with black marker lines at the
 * encumbered, burdened and strained thresholds. Callers push new figures through setValues, which
 * stores them, rebuilds the tooltip in pounds and repaints. reset restores the companion defaults.
 */
package wyvern.client

import java.awt.Color
import java.awt.Graphics

class LoadMeter(color: List<Color>, name: String, width: Int, height: Int) :
    CapsuleGauge(0, IMMOBILIZED, INITIAL, color, name, width, height) {
    private var encumbered = ENCUMBERED
    private var burdened = BURDENED
    private var strained = STRAINED
    private var levelName: String? = null
    /**
     * Immobilized becomes the gauge maximum, so the other thresholds are drawn as fractions of it;
     * setText runs after the field writes because it reads them.
     */
    fun setValues(
        current: Int,
        encumbered: Int,
        burdened: Int,
        strained: Int,
        immobilized: Int,
        name: String
    ) {
        gaugeValue = current
        gaugeMax = immobilized
        this.encumbered = encumbered
        this.burdened = burdened
        this.strained = strained
        levelName = name
        setText()
        repaint()
    }

    /**
     * The tooltip is set directly rather than through setText, so after a reset it shows only the
     * level name, not weights.
     */
    override fun reset() {
        gaugeMin = UNENCUMBERED
        encumbered = ENCUMBERED
        burdened = BURDENED
        strained = STRAINED
        gaugeMax = IMMOBILIZED
        gaugeValue = INITIAL
        levelName = "Unencumbered"
        toolTipText = "Load: $levelName"
        repaint()
    }

    override fun setText() {
        // For example, gaugeValue 50 gives 0.1105 lb and gaugeMax 400 gives 0.884 lb.
        val curLb = LB_PER_GM * gaugeValue
        val maxLb = LB_PER_GM * gaugeMax
        val current = Strings.formatDouble(curLb)
        val max = Strings.formatDouble(maxLb)
        toolTipText = current + " lb / " + max + " lb (" + levelName + ')'
    }

    public override fun paint(g: Graphics) {
        // The lines are drawn after the gauge so they sit on top of it.
        super.paint(g)
        drawLoadLines(g)
    }

    private fun drawLoadLines(g: Graphics) {
        g.setColor(Color.black)
        // Integer division scales each threshold to pixels: width 200, encumbered 100 and gaugeMax
        // 400 give x = 50.
        var x = width * encumbered / gaugeMax
        g.drawLine(x, 0, x, height - 1)
        x = width * burdened / gaugeMax
        g.drawLine(x, 0, x, height - 1)
        x = width * strained / gaugeMax
        g.drawLine(x, 0, x, height - 1)
    }

    companion object {
        const val UNENCUMBERED = 0
        const val ENCUMBERED = 100
        const val BURDENED = 200
        const val STRAINED = 300
        const val IMMOBILIZED = 400

        private const val INITIAL = 50

        // 1 gram = 0.00221 lb
        private const val LB_PER_KG = 2.21
        private const val KG_PER_LB = 0.45248868778280543
        private const val GM_PER_LB = 452.4886877828054
        private const val LB_PER_GM = 0.00221
    }
}
