/*
 * Wraps a chooser list item so that invoking it fetches that item's image.
 */
package wyvern.client.dialogs

internal class CharImageFetch(private val item: CharChooser.CharList.CharListItem) : () -> Unit {
    override fun invoke() {
        item.fetchImage()
    }
}
