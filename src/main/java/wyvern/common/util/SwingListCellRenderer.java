package wyvern.common.util;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders a list cell as a label showing the value's text in the list's colours and font.
 * The label's icon is left as it is, so subclasses set it before calling this renderer.
 */
public class SwingListCellRenderer extends JLabel implements ListCellRenderer<Object>
{
   public SwingListCellRenderer()
   {
      super();
      setOpaque(true);
   }

   @Override
   public Component getListCellRendererComponent(final JList<?> list, final Object value,
         final int index, final boolean isSelected, final boolean cellHasFocus)
   {
      setText(value == null ? "" : value.toString());
      setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      return this;
   }
}
