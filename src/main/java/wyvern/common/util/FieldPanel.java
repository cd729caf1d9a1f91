package wyvern.common.util;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Simple helper class to make UI slightly easier when constructing Field/Value pairings.
 * These consist of a JLabel on the left bearing the Field name, and a multi-component
 * or single component JPanel on the right for value display.
 *
 */
public class FieldPanel extends JPanel
{
   /**
    * Left column, holding the labels.
    */
   JPanel labels;

   /**
    * Right column, holding the fields.
    */
   JPanel fields;
   /**
    * add() puts this much space below each pair. Zero or less adds no space.
    */
   int verticalGap = 0;
   JComponent lastLabel;
   JComponent lastField;

   /**
    * Creates a new {@link javax.swing.JPanel} and sets it to BoxLayout.
    */
   public FieldPanel()
   {
      super();
      // Two columns sit side by side, labels on the left and fields on the right, with 5 pixels
      // between them. Glue at the outer edges and between the columns shares out any extra width.
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      labels = new JPanel();
      labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
      fields = new JPanel();
      fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));

      // Vertical glue goes before and after every entry so extra height is spread evenly. The rows
      // of the two columns line up only if each label and its field end up the same height.
      labels.add(Box.createVerticalGlue());
      fields.add(Box.createVerticalGlue());

      add(Box.createHorizontalGlue());
      add(labels);
      add(Box.createHorizontalStrut(5));
      add(Box.createHorizontalGlue());
      add(fields);
      add(Box.createHorizontalGlue());
   }

   /**
    * Adds a label to the left column.
    *
    * @param label
    */
   protected void addLabel(final String label)
   {
      JLabel jlabel = new JLabel(label);
      labels.add(jlabel);
      labels.add(Box.createVerticalGlue());
      lastLabel = jlabel;
   }

   protected void addField(final JComponent field)
   {
      fields.add(field);
      fields.add(Box.createVerticalGlue());
      lastField = field;
   }

   /**
    * Adds a field/value pair, followed by the vertical gap.
    *
    * @param field
    * @param c
    */
   public void add(final String field, final JComponent c)
   {
      addLabel(field);
      addField(c);
      addVerticalGap();
   }

   /**
    * Sets the tooltip on the pair added last and on the field's direct children. Called before any
    * field has been added, it does nothing. Every child of the field must be a JComponent, or the
    * cast throws ClassCastException.
    */
   public void setToolTip(final String tooltip)
   {
      if (lastField == null)
         return;
      lastLabel.setToolTipText(tooltip);
      lastField.setToolTipText(tooltip);
      if (lastField.getComponentCount() == 0)
         return;
      Component[] kids = lastField.getComponents();
      for (Component kid1 : kids)
      {
         JComponent kid = (JComponent) kid1;
         kid.setToolTipText(tooltip);
      }
   }

   protected void addVerticalGap()
   {
      if (verticalGap <= 0)
         return;
      labels.add(Box.createVerticalStrut(verticalGap));
      fields.add(Box.createVerticalStrut(verticalGap));
   }
}
