package wyvern.common.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import wyvern.clientlib.ClientImageCache;
import wyvern.clientlib.Wyvern;
import wyvern.rpc.client.Charm;
import wyvern.rpc.client.Rarity;

/**
 * A custom-drawn list of images and text. The DefaultListModel is kept
 * in a private instance variable so that it is not accessed outside of the
 * ImageList class, keeping List Component indexes in sync.
 *
 * @see ImageListItem
 *
 */
public class ImageList extends JList
{
   /**
    * These are ImageListItems
    */
   private DefaultListModel<ImageListItem> model = new DefaultListModel<>();

   private final ClientImageCache imageCache;
   private final ImageIcon dirIcon;


   /**
    *
    * @param visibleRowCount
    * @param cache
    */
   public ImageList(final int visibleRowCount, final ClientImageCache cache)
   {
      super();
      // Shown for items that have no icon, for example items created with a null image.
      dirIcon = new ImageIcon(Wyvern.pathFromRoot("content/art/editor/Directory.png"));
      imageCache = cache;
      setModel(model);
      setCellRenderer(new ImgCellRenderer());

      // Zero or less leaves the JList default row count in place.
      if (visibleRowCount > 0)
      {
         setVisibleRowCount(visibleRowCount);
      }

      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }

   /**
    * Inserts an ImageListItem at the given position, or appends it if the
    * position is -1.
    *
    */
   public void add(String name, int itemId, int tile, int position, int index, int row, Rarity rarity, Charm charm)
   {
      // -1 appends the item. Any other position goes to DefaultListModel.add, which throws
      // ArrayIndexOutOfBoundsException outside the range 0 to size.
      if (position == -1)
      {
         add(name, itemId, tile, index, row, rarity, charm);
      }
      else
      {
         // index and row are passed to getImage as its row and col, the same as in the appending
         // overload below.
         Image image = getImage(tile, index, row);
         ImageListItem item = new ImageListItem(name, image);
         item.setRarity(rarity);
         item.setCharm(charm);
         item.itemId = itemId;
         model.add(position, item);
      }
   }

   public void add(String name, int itemId, int tile, int index, int row, Rarity rarity,Charm charm)
   {
      add(name,itemId,getImage(tile, index,row),rarity,charm);
   }
   /**
    * Appends an ImageListItem.
    *
    */
   public void add(final String text, int itemId, final Image image, Rarity rarity, Charm charm)
   {
      ImageListItem item = new ImageListItem(text, image);
      item.setRarity(rarity);
      item.setCharm(charm);
      item.itemId = itemId;
      model.addElement(item);
   }

   @Override
   public void remove( final int index)
   {
      // Out-of-range indexes are ignored instead of throwing. This overrides
      // Container.remove(int), so it removes a list entry, not a child component.
      if (model.isEmpty() || index < 0 || index >= model.size())
         return;
      model.removeElementAt(index);
   }

   /**
    * Here index is the position in the list, and row and col select the image. Unlike remove, an
    * out-of-range index throws. Only icon is replaced, so the item's getImage() still returns the
    * image it was created with.
    */
   public void replaceItem(final String name, int itemId , int tile, int index, int row, int col, Rarity rarity, Charm charm)
   {
      ImageListItem item = model.elementAt(index);
      item.itemId = itemId;
      item.icon = new ImageIcon(getImage(tile, row, col));
      item.text = name;
      item.rarity = rarity;
      item.charm = charm;
      // Setting the same object again makes the model fire a contents-changed event, so the row
      // repaints.
      model.setElementAt(item, index);
   }

   /**
    * Extracts an image from the cache, falling back to the tileset's first
    * image if extraction fails.
    *
    * @param tileset
    * @param row
    * @param col
    * @return the extracted image
    */
   protected Image getImage(final int tileset, int row, int col)
   {
      // If extraction throws for any reason, the image at 0,0 of the same tileset is used instead.
      // If that also throws, the exception propagates to the caller.
      try
      {
         return imageCache.extractImage(tileset, row, col);
      }
      catch (Exception xc)
      {
         return imageCache.extractImage(tileset, 0, 0);
      }
   }

   /**
    * Remove all items from the list
    */
   @Override
   public void removeAll()
   {
      // A fresh model is installed instead of clearing the old one. Listeners attached to the old
      // model stop receiving changes.
      model = new DefaultListModel<>();
      setModel(model);
   }

   /**
    * Get the String value of the item at this index. This assumes that text
    * items are the single string 'text' assigned to the ImageListItem.
    *
    * @param index
    * @return A String if found, null otherwise.
    */
   public String getTextValueAt(final int index)
   {
      // The check uses getModel(), which matches model as long as setModel is only called from
      // within this class.
      if (index < 0 || index >= getModel().getSize())
         return null;
      ImageListItem itemAt = model.getElementAt(index);
      if (itemAt == null)
         return null;
      return itemAt.text;
   }


   /**
    * Overridden to fix a problem about List items being invisible when a Font
    * is changed.
    *
    * @param f
    */
   @Override
   public void setFont(final Font f)
   {
      super.setFont(f);
      // model is still null while the JList constructor runs, because that constructor installs a
      // font before this class's field initialisers have run.
      if (model == null || model.isEmpty())
         return;
      // Each item copies the list's foreground colour when it is created. On a font change, every
      // item is given the current colour and re-added, so the list works out its cell sizes again.
      Object[] items = model.toArray();
      model.removeAllElements();
      for (Object o : items)
      {
         ImageListItem item = (ImageListItem) o;
         item.setForegroundColor(getForeground());
         model.addElement(item);
      }
      repaint();
   }

   /**
    * Represents a list item with both an image and some text. I allow either
    * the image or the text to be <code>null</code>, but you should never set
    * them both to <code>null</code>.
    */
   //===================================================================
   // NESTED CLASS - ImageListItem
   //===================================================================
   protected class ImageListItem
   {
      String text;

      Image image;
      ImageIcon icon;
      /**
       * Copied from the list when the item is created. setFont refreshes it for every item.
       */
      Color foreground = getForeground();
      int itemId;
      Rarity rarity;
      Charm charm;


      /**
       * Constructs a new image list item. You should never attempt to create
       * one with the image and text set to null.
       */
      public ImageListItem(final String s, final Image i)
      {
         super();
         text = s;
         image = i;
         if (image != null)
            icon = new ImageIcon(image);
      }


      public void setRarity(Rarity r){
         rarity = r;
      }
      public Rarity getRarity()
      {
         // A null rarity reads as COMMON, and a null charm reads as NORMAL below. The fields
         // themselves keep the null.
         return (rarity != null ? rarity : Rarity.COMMON);
      }

      public void setCharm(Charm c) { charm  = c; }
      public Charm getCharm()
      {
         return (charm != null ? charm : Charm.NORMAL);
      }

      /**
       * Set the foreground text color.
       *
       * @param c
       */
      public void setForegroundColor(final Color c)
      {
         foreground = c;
      }

      public Color getForegroundColor()
      {
         return foreground;
      }

      /**
       * Returns the strings text.
       */
      public String getText()
      {
         return text;
      }

      /**
       * Returns the image.
       */
      public Image getImage()
      {
         return image;
      }

      public int getItemId()
      {
         return itemId;
      }

      @Override
      public String toString()
      {
         StringBuilder sb = new StringBuilder();
         sb.append("ImageListItem{");
         sb.append("name='").append(text);
         sb.append(",rarity:" ).append(rarity);
         sb.append(",charm: " ).append(charm);
         return sb.toString();
      }
   } // End of ImageListItem inner class


   class ImgCellRenderer extends SwingListCellRenderer
   {
      @Override
      public Component getListCellRendererComponent(final JList list, final Object value,
            final int index, final boolean isSelected, final boolean cellHasFocus)
      {
         // Items without an icon show the directory icon. The list's font is applied to every
         // cell, and setting opaque to false lets the list background show through.
         ImageListItem item = (ImageListItem) value;
         if (item.icon != null)
            setIcon(item.icon);
         else
            setIcon(dirIcon);
         // The JComponent.toolTipText field is set (with the item's text) for mouse-hover
         // hints or in case the text is too long for the list widget.
         Component result = super.getListCellRendererComponent(list, item.text, index, isSelected, cellHasFocus);
         result.setForeground(item.getForegroundColor());
         JComponent jc = (JComponent) result;
         jc.setFont(ImageList.this.getFont());
         jc.setOpaque(false);
         jc.setToolTipText(item.text);
         return result;
      }
   }
}
