/*
 * Shows the player's spells as an image list and turns a click on a row into a server command.
 * sendSpells clears the model, hides the view when the list is empty, and otherwise shows it and
 * adds one row per spell. A spell whose tile image is not cached gets a placeholder icon, and an
 * asynchronous tile request later replaces the icon at that row's index.
 */
package wyvern.client

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.KeyListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListModel

import wyvern.rpc.client.ItemListView

class SpellView(private val gameWin: GameWindow) : ImageList(5) {

    init {
        isOpaque = false
        putClientProperty("name", "SpellView")
        isFocusable = false
        layout = BorderLayout()
        border = null
        setSize(DEFAULT_WIDTH, 170)
        isFocusable = false
        // Key presses on this list are passed to the game window's input router.
        addKeyListener(gameWin.inputRouter as KeyListener)
        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                val index = locationToIndex(e.point)
                itemSelected(index, e)
            }
        })
    }

    fun sendSpells(spells: ItemListView) {
        // If the model is not a DefaultListModel, nothing is cleared and the view's visibility
        // stays unchanged.
        val listModel = model as? DefaultListModel<ImageListItem> ?: return
        listModel.clear()
        // The model is cleared before this check, so an empty update leaves no old spells behind.
        if (spells.itemsSize == 0) {
            gameWin.hideSpellView()
            return
        }
        gameWin.showSpellView()
        spells.items.forEachIndexed { i, item ->
            var img = ImageCache.getImage(item.tile)
            if (img == null) img = ImageCache.qmark
            listModel.addElement(ImageListItem(item.desc, img))
            // Placeholder icon: swap in the real tile once its mapping arrives
            if (img == ImageCache.qmark) {
                // The callback replaces the icon at position i, which is this row's index in the
                // model.
                ImageCache.requestTileMapping(item.tile, ImageCallback({ image -> image?.let { replaceIcon(i, it) } }, true))
            }
        }
    }

    override fun getPreferredSize(): Dimension {
        val supersize = super.getPreferredSize()
        var height = supersize.height
        // An empty list reports height 0, so this falls back to 170, the same height set in init.
        if (height == 0) height = 170
        var width = DEFAULT_WIDTH
        // The width never drops below DEFAULT_WIDTH: 150 becomes 184, while 200 stays 200.
        if (supersize.width > width) width = supersize.width
        return Dimension(width, height)
    }

    fun clear() {
        @Suppress("UNCHECKED_CAST")
        val listModel = model as DefaultListModel<ImageListItem>
        listModel.clear()
    }

    fun itemSelected(index: Int, e: MouseEvent) {
        // locationToIndex can return -1 or an index past the end for a point outside the rows, so
        // this ignores those clicks.
        if (index < 0 || index >= model.size) return
        val item = model.getElementAt(index)
        val name = item.text
        // The row's displayed text is sent as the spell name.
        gameWin.clientInput!!.sendCommand("#spell-actions $name")
    }

    companion object {
        const val DEFAULT_WIDTH = 184
    }
}
