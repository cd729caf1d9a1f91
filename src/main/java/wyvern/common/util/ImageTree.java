/*
 * A tree of labelled images that is used for map and archetype entries. Each ImageTree wraps its
 * root in a DefaultTreeModel and draws its rows with one renderer it creates itself. For leaf
 * nodes whose user object is a MyJTreeUserObject, that renderer shows the object's icon and adds a
 * note mark when a sound is linked. The user object holds the label, the icon, the tooltip, the
 * entry type, the source file, a builder flag and the sound path.
 */
package wyvern.common.util;

import java.awt.Component;
import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class ImageTree extends JTree
{
   ImageTreeCellRenderer myCellRenderer;



   public ImageTree()
   {
      // With no argument, the tree starts with a single node whose user object is the string
      // "root".
      this(new DefaultMutableTreeNode("root"));
   }

   public ImageTree( final DefaultMutableTreeNode root)
   {
      super();
      setModel(new DefaultTreeModel(root));
      // This client property asks the Metal look and feel to draw angled connecting lines between
      // nodes.
      putClientProperty("JTree.lineStyle", "Angled");
      setEditable(false);
      // A row height of zero or less makes JTree ask the renderer for each row's height, so rows
      // can fit icons of different sizes.
      setRowHeight(0);
   }

   /**
    * Always returns this one renderer, created on the first call and reused after that, so a
    * renderer set through setCellRenderer is never the one returned here.
    */
   @Override
   public TreeCellRenderer getCellRenderer()
   {
      if (myCellRenderer == null)
         myCellRenderer = new ImageTreeCellRenderer();
      return myCellRenderer;
   }

   protected static class ImageTreeCellRenderer extends DefaultTreeCellRenderer
   {
      public ImageTreeCellRenderer()
      {
         setOpaque(true);
      }

      @Override
      public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus)
      {
         Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

         // Only leaves are changed here, so non-leaf rows keep the default folder icons drawn by
         // DefaultTreeCellRenderer.
         if (leaf && c instanceof JLabel)
         {
            JLabel l = (JLabel) c;
            l.setOpaque(false);
            // The cast requires every node in the tree to be a DefaultMutableTreeNode; any other
            // node type throws ClassCastException.
            Object o = ((DefaultMutableTreeNode)value).getUserObject();
            if (o instanceof MyJTreeUserObject)
            {
               MyJTreeUserObject my = (MyJTreeUserObject) o;
               l.setIcon(my.getIcon());
               // The label text has already been set by the superclass from the user object's
               // toString, so, for example, "Forest" with a sound shows as "Forest ♫".
               if (my.sound!=null)
                  l.setText(l.getText() + " \u266B");
            }
         }

         return c;
      }
   }

   public static class MyJTreeUserObject
   {
      public enum EntryType { MAP, ARCH }

      /**
       * New entries count as ARCH until setType is called.
       */
      private EntryType type = EntryType.ARCH;
      protected String text;
      protected Icon icon;
      /** permanent tooltip */
      protected String tooltip;

      private boolean isBuilderMode;
      /** The file this entry was taken from. */
      private File file;
      /** A linked sound, marked with a note symbol in the tree. */
      private String sound;

      /**
       * A null image throws, so icon is never null, while the text and tooltip may be null.
       */
      public MyJTreeUserObject(final String txt, final Image img, final String tooltip)
      {
         super();
         if (img == null)
            throw new IllegalArgumentException("'icon' cannot be null");

         text = txt;
         icon = new ImageIcon(img);
         this.tooltip = tooltip;
      }

      public void setType(final EntryType eType)
      {
         type = eType;
      }
      public EntryType getType()
      {
         return type;
      }

      public void setFile(final File file)
      {
         this.file = file;
      }
      public File getFile()
      {
         return file;
      }

      /**
       * The row label comes from this text, because DefaultMutableTreeNode.toString uses the user
       * object's toString.
       */
      @Override
      public String toString()
      {
         return text;
      }

      public String getText()
      {
         return text;
      }

      public void setText(final String newText)
      {
         text = newText;
      }

      public Icon getIcon()
      {
         return icon;
      }

      public String getToolTipText()
      {
         return tooltip;
      }
      public void setTooltipText(final String text)
      {
         tooltip = text;
      }

      /**
       * The no-argument form can only switch builder mode on; use setBuilderMode(false) to clear
       * it.
       */
      public void setBuilderMode()
      {
         isBuilderMode = true;
      }
      public void setBuilderMode(final boolean builder)
      {
         isBuilderMode = builder;
      }
      public boolean isBuilderMode()
      {
         return isBuilderMode;
      }

      /**
       * Any non-null path, even an empty string, makes the renderer add the note mark.
       */
      public void setSound(final String path)
      {
         sound = path;
      }
      public String getSound()
      {
         return sound;
      }
   }
}
