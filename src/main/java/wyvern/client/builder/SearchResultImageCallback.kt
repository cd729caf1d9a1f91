/*
 * Takes a possibly null loaded image for one search result and, when one arrives, stores it and
 * repaints the results list on the Swing event thread.
 */
package wyvern.client.builder

import java.awt.Image
import javax.swing.SwingUtilities

internal class SearchResultImageCallback(
    private val item: BuilderSearch.ResultListItem,
    private val search: BuilderSearch
) : (Image?) -> Unit {

    override fun invoke(img: Image?) {
        if (img == null) {
            return
        }
        SwingUtilities.invokeLater {
            item.image = img
            search.resultsList.updateUI()
        }
    }
}
