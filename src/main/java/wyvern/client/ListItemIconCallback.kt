/*
 * Sets a list item's icon from a loaded image on the Swing event thread, ignoring null images.
 */
package wyvern.client

import java.awt.Image

import javax.swing.ImageIcon
import javax.swing.SwingUtilities

internal class ListItemIconCallback(private val item: ImageList.ImageListItem) : (Image?) -> Unit {

  override fun invoke(img: Image?) {
    if (img != null) {
      SwingUtilities.invokeLater { item.icon = ImageIcon(img) }
    }
  }
}
