/*
 * Puts a non-null loaded image on the label as a big score-list icon via the Swing event thread.
 */
package wyvern.client

import java.awt.Image

import javax.swing.JLabel
import javax.swing.SwingUtilities

internal class PlayerImageCallback(
  private val label: JLabel,
  private val lists: ScoreLists
) : (Image?) -> Unit {

  override fun invoke(image: Image?) {
    if (image == null) return
    SwingUtilities.invokeLater { label.icon = lists.createBigIcon(image) }
  }
}
