package wyvern.client.dialogs

internal class CharChooserCharListCharListItemClosure(private val item: CharChooser.CharList.CharListItem) : () -> Unit {
    override fun invoke() {
        item.fetchImage()
    }
}
