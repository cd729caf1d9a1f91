/*
 * A transparent scroll pane that scrolls its target vertically only as needed and never
 * horizontally; a null target is rejected with IllegalArgumentException.
 */
package wyvern.common.util;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ResizeScrollPane extends JScrollPane
{
    public ResizeScrollPane(final JComponent target)
    {
        // The target passes through the three-argument constructor first, and this constructor
        // then also makes the viewport transparent.
        this(target, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setOpaque(false);
        getViewport().setOpaque(false);
        setViewportView(target);
     }

     public ResizeScrollPane(final JComponent target, final int vertSBP, final int horzSBP)
     {
        super(target, vertSBP, horzSBP);
        if (target == null)
           throw new IllegalArgumentException();
        setOpaque(false);
     }

}
