package wyvern.client;

import javax.swing.JComponent;

/**
 * A gauge that shows a value between a minimum and a maximum.
 * This class keeps the numbers; subclasses paint them.
 */
public class BarGauge extends JComponent {

    protected int gaugeMin;
    protected int gaugeMax;
    protected int gaugeValue;

    private final int initialMin;
    private final int initialMax;
    private final int initialValue;

    public BarGauge(int minimum, int maximum, int initial) {
        gaugeMin = initialMin = minimum;
        gaugeMax = initialMax = maximum;
        gaugeValue = initialValue = initial;
        setOpaque(false);
    }

    public int getValue() {
        return gaugeValue;
    }

    public void setValue(int value) {
        gaugeValue = value;
        recalc();
    }

    public int getMinimum() {
        return gaugeMin;
    }

    public void setMinimum(int minimum) {
        gaugeMin = minimum;
        recalc();
    }

    public int getMaximum() {
        return gaugeMax;
    }

    public void setMaximum(int maximum) {
        gaugeMax = maximum;
        recalc();
    }

    public void setValueAndMax(int value, int maximum) {
        gaugeValue = value;
        gaugeMax = maximum;
        recalc();
    }

    /**
     * @return the span between the minimum and the maximum
     */
    public int getRange() {
        return gaugeMax - gaugeMin;
    }

    /**
     * Brings the text and the picture up to date after the numbers change.
     */
    public void recalc() {
        setText();
        repaint();
    }

    /**
     * Updates the text that describes the current value.
     */
    public void setText() {
    }

    /**
     * Returns the gauge to the numbers it was created with.
     */
    public void reset() {
        gaugeMin = initialMin;
        gaugeMax = initialMax;
        gaugeValue = initialValue;
        recalc();
    }
}
