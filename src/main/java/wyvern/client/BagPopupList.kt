package wyvern.client

/**
 * Popup showing the contents of an open bag.
 *
 * @param gameParent parent window
 * @param title title shown in the popup's title bar
 * @param invDisplay the display holding the bag's items
 * @param bagId the server's id for the bag
 */
class BagPopupList(
    gameParent: GameWindow,
    title: String,
    val invDisplay: InventoryDisplay,
    bagId: Int
) : PopupList(gameParent, title, invDisplay) {

    init {
        invDisplay.bagId = bagId
    }
}
