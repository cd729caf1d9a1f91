/*
 * A Swing list of text entries, each with an optional image, filled from an ItemListView, from
 * prompter tile entries or by direct calls to add. Each entry's image comes from ImageCache. When
 * the cache has none, a placeholder is shown and an asynchronous tile request later swaps the real
 * image into the same index on the Swing event thread. The inner renderer draws each entry with
 * its icon, a color chosen first by charm and then by rarity, and italics for worn or wielded
 * items. All model edits go through the model installed at construction.
 */
package wyvern.client

import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Graphics
import java.awt.Image
import javax.swing.BorderFactory
import javax.swing.DefaultListModel
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.SwingUtilities
import wyvern.client.util.ImageUtils
import wyvern.common.util.SwingListCellRenderer
import wyvern.rpc.client.Charm
import wyvern.rpc.client.ItemListView
import wyvern.rpc.client.Rarity

open class ImageList(visibleRows: Int) : JList<ImageList.ImageListItem>() {

    /**
     * Assigned in init. It is nullable because setFont can be called by the JList superclass
     * constructor before init runs, which is why the methods below check for null.
     */
    private var listModel: DefaultListModel<ImageListItem>? = null

    /**
     * When true, getImage takes the whole cached tile instead of extracting a region at x, y.
     */
    var noClip: Boolean = false

    init {

        listModel = MyListModel()
        model = listModel
        cellRenderer = ImgCellRenderer()
        // Zero or a negative value keeps the JList default row count.
        if (visibleRows > 0) visibleRowCount = visibleRows
        // The list starts non-opaque, so paintComponent skips the tiled background unless a caller
        // sets opaque to true.
        isOpaque = false

    }

    fun getListModel(): DefaultListModel<ImageListItem> {
        return listModel as DefaultListModel<ImageListItem>
    }

    override fun paintComponent(g: Graphics) {

        if (isOpaque) {
            // The game window's background, if there is one, is tiled over the visible area before
            // the cells are painted on top of it.
            val bgimg = Client.gameWindow?.backgroundImage
            bgimg?.let { ImageUtils.tileImage(it, g, visibleRect) }
        }

        super.paintComponent(g)
    }

    fun initFrom(view: ItemListView) {
        val items = view.items
        for (item in items) {
            val itemId = item.itemId
            // A missing or non-numeric item id becomes 0. An unset tile becomes -1, which add
            // treats as having no icon.
            val id = itemId?.toIntOrNull() ?: 0
            val tile = if (item.isSetTile) item.tile else -1
            add(item.desc, id, tile)
        }
    }

    fun initFrom(tiles: List<Prompter.TileEntry>) {
        for (entry in tiles) {
            // Tile entries carry no item id, so each one gets 0.
            add(entry.text, 0, entry.tile)
        }
    }

    fun add(
        name: String,
        itemId: Int = 0,
        tile: Int = -1,
        index: Int = -1,
        x: Int = 0,
        y: Int = 0,
        rarity: Rarity = Rarity.COMMON,
        charm: Charm = Charm.NORMAL,
    ): ImageListItem {
        // This is the position used for the image request. An index of -1 means append, so the
        // position is the current size, for example 3 for a list that holds three items.
        val ix = if (index == -1) listModel!!.size() else index
        val img = getImage(tile, x, y, ix)
        val item = ImageListItem(name, img)

        // With tile -1 the fetched image stays on the item but no icon is drawn. For example,
        // add("Sword") with all defaults appends an entry with no icon at the end.
        if (tile == -1) item.icon = null

        item.rarity = rarity
        item.charm = charm
        item.itemId = itemId

        // Appends at the end, or inserts at index and shifts later entries down.
        if (index == -1) listModel?.addElement(item) else listModel?.add(index, item)
        return item
    }

    override fun remove(index: Int) {
        // Out-of-range indices and an empty or absent model are ignored instead of throwing.
        if (listModel == null || listModel!!.isEmpty || index < 0 || index >= listModel!!.size()) return

        listModel!!.removeElementAt(index)
    }

    fun replaceItem(
        name: String, itemId: Int, tile: Int, index: Int, x: Int, y: Int,
        rarity: Rarity, charm: Charm,
    ) {
        // The index must already exist. Unlike add, a tile of -1 still gets an icon from getImage
        // here.
        val item = listModel!!.elementAt(index)
        item.itemId = itemId
        item.icon = ImageIcon(getImage(tile, x, y, index))
        item.text = name
        item.rarity = rarity
        item.charm = charm
        // Setting the same element back makes the model notify its listeners, so the row is
        // repainted.
        listModel!!.setElementAt(item, index)
    }

    fun replaceIcon(index: Int, image: Image) {
        if (listModel == null) return

        val item: ImageListItem = listModel!!.elementAt(index) ?: return

        item.icon = ImageIcon(image)
        listModel!!.setElementAt(item, index)
    }

    /**
     * Open so that subclasses can supply images another way. The index is used only to know which
     * row to update when an asynchronous request finishes.
     */
    protected open fun getImage(tile: Int, x: Int, y: Int, index: Int): Image {
        try {
            val img: Image? = if (noClip) {
                ImageCache.getImage(tile)
            } else {
                ImageCache.extractImage(tile, x, y)
            }
            if (img == null) {
                // retrieve from server async and replace mapping in list when done:
                requestImageWithCallback(tile, index)
                // The row shows this placeholder until the callback replaces it.
                return ImageCache.qmark!!
            }
            return img
        } catch (xc: Exception) {
            // On any error it falls back to the region at 0, 0 of the tile, and then to the
            // placeholder if that is also missing.
            return ImageCache.extractImage(tile, 0, 0) ?: ImageCache.qmark!!
        }
    }


    private fun requestImageWithCallback(tile: Int, index: Int) {
        ImageCache.requestTileMapping(
            tile,
            ImageCallback({ image: Image? ->
                SwingUtilities.invokeLater {
                    try {
                        val model = listModel
                        if (model != null) {
                            // Writes to whichever entry sits at index when the callback runs.
                            // Exceptions, such as one for an index past the current size, are
                            // dropped.
                            val elt = model[index]
                            elt.icon = ImageIcon(image)
                            model[index] = elt
                        }
                    } catch (_: Exception) {
                        // Silently ignore
                    }
                }
            }))
    }

    override fun removeAll() {
        listModel?.removeAllElements()
    }

    fun getTextValueAt(index: Int): String? {
        // Returns null for any index outside the model.
        if (index >= 0 && index < model.size) {
            val value = model.getElementAt(index)
            if (value != null)
                return value.text
        }

        return null
    }

    override fun setFont(font: Font) {

        super.setFont(font)

        // re-adding all items makes the list recalculate its cell sizes for the new font

        listModel?.let {

            // An empty model needs no rebuild. This return only leaves the let block, after the
            // superclass has already applied the font.
            if (it.isEmpty) return

            // Takes a snapshot of the entries before clearing, then re-adds them in the same
            // order.
            val items: Array<out Any> = it.toArray()
            it.removeAllElements()

            for (o in items) {
                val item = o as ImageListItem
                it.addElement(item)
            }

            repaint()

        }

    }

    class MyListModel : DefaultListModel<ImageListItem>() {
        /**
         * Each override only delegates to DefaultListModel, so its behavior is unchanged.
         */
        override fun remove(index: Int): ImageListItem = super.remove(index)
        override fun removeElement(obj: Any?) = super.removeElement(obj)
        override fun removeElementAt(index: Int) = super.removeElementAt(index)
    }

    class ImageListItem(var text: String, val image: Image? = null) {

        /**
         * Built from image when one is given. add, replaceItem and replaceIcon may later replace
         * or clear it independently of image.
         */
        internal var icon: ImageIcon? = if (image != null) ImageIcon(image) else null
        internal var rarity = Rarity.COMMON
        internal var charm = Charm.NORMAL
        var itemId = 0

        val foregroundColor: Color
            get() {
                val gold = GameWindow.GOLD
                // Charm takes priority over rarity. A BLESSED item of rarity LEGENDARY is drawn in
                // (72, 118, 255), while a NORMAL item of the same rarity gets (230, 115, 0).
                return when (charm) {
                    Charm.BLESSED -> Color(72, 118, 255)
                    Charm.CURSED -> Color.RED
                    Charm.DAMNED -> Color(178, 34, 34)
                    Charm.SACRED -> Color(0, 150, 255)
                    else -> when (rarity) {
                        Rarity.COMMON -> gold
                        Rarity.UNCOMMON -> Color(34, 139, 34)
                        Rarity.POWERFUL -> Color(67, 110, 238)
                        Rarity.VERY_POWERFUL -> Color(148, 0, 212)
                        Rarity.ARTIFACT -> Color(255, 128, 0)
                        Rarity.LEGENDARY -> Color(230, 115, 0)
                        Rarity.EPIC -> Color(217, 108, 0)
                        Rarity.GODLIKE -> Color(204, 102, 0)
                        Rarity.UNIQUE -> Color(0, 197, 205)
                        else -> gold
                    }
                }
            }

        override fun toString(): String {
            return "ImageListItem{" +
                    "name='" + text +
                    ",rarity:" + rarity +
                    ",charm: " + charm +
                    '}'
        }

    }

    inner class ImgCellRenderer : SwingListCellRenderer() {

        override fun getListCellRendererComponent(
            list: JList<*>, value: Any,
            index: Int, isSelected: Boolean, cellHasFocus: Boolean,
        ): Component {

            val item = value as ImageListItem

            item.icon?.let { icon = it }

            val text = item.text
            val result = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus)
            val jc = result as JComponent
            // Font, opacity, tooltip, color and border are applied again on every call, because
            // one renderer component serves all rows.
            jc.setFont(this@ImageList.font)
            jc.setOpaque(false)
            jc.toolTipText = text
            jc.foreground = item.foregroundColor
            jc.border = BorderFactory.createEmptyBorder(5, 5, 5, 5)

            // Entries whose text contains "(worn)" or "(wielded)" are italicized, for example
            // "Iron helm (worn)".
            if (text.indexOf("(worn)") != -1 || text.indexOf("(wielded)") != -1)
                jc.font = jc.font.deriveFont(Font.ITALIC)

            return result
        }

    }


}
