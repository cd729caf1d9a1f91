package wyvern.client

import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Image
import java.awt.event.ActionListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DropMode
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.TransferHandler
import wyvern.client.dialogs.FontPane
import wyvern.client.util.ImageUtils
import wyvern.rpc.client.Charm
import wyvern.rpc.client.InvAddModify
import wyvern.rpc.client.InvDisplay
import wyvern.rpc.client.InvInfo
import wyvern.rpc.client.InvResend
import wyvern.rpc.client.Rarity

/**
 * Shows the items of the inventory, the ground or a bag; type picks which command prefix clicks
 * and menu actions send.
 */
class InventoryDisplay(val gameWin: GameWindow, var type: Int) : ImageList(5), ClientInventory {
    var menu: JPopupMenu? = null

    /** The image tiled behind the items when this component is opaque */
    var backgroundImage = gameWin.backgroundImage
    private var lastX = 0
    private var lastY = 0
    /**
     * Stays -1 until set; only bag-type displays put it in their commands.
     */
    var bagId = -1

    init {
        addKeyListener(gameWin.inputRouter)
        val mouse: MouseAdapter = MyMouseAdapter()
        addMouseListener(mouse)
        initDragAndDrop()
        setSize(DEFAULT_WIDTH, 170)
        font = paneFont
        isFocusable = false
        // Not opaque by default, so paintComponent skips the background tile until opacity is
        // turned on.
        isOpaque = false
        putClientProperty("name", "InventoryDisplay")
    }

    private fun initDragAndDrop() {
        dragEnabled = true
        autoscrolls = true
        dropMode = DropMode.ON_OR_INSERT
        transferHandler = InvTransferHandler(this)
    }

    override fun getPreferredSize(): Dimension {
        val supersize = super.getPreferredSize()
        // An empty list can report a preferred height of 0, so 170 is used instead.
        val height = if (supersize.height == 0) 170 else supersize.height
        val width = supersize.width.coerceAtLeast(DEFAULT_WIDTH)
        return Dimension(width, height)
    }

    override fun getMinimumSize(): Dimension {
        // At least one row plus a pixel tall, with no minimum width.
        return Dimension(0, ROW_HEIGHT + 1)
    }

    override fun add(
        name: String,
        itemId: Int,
        pic: Int,
        index: Short,
        x: Int,
        y: Int,
        rarity: Rarity,
        charm: Charm
    ) {
        super.add(name, itemId, pic, index.toInt(), x, y, rarity, charm)
    }

    override fun remove(index: Short) {
        super.remove(index.toInt())
    }

    override fun modify(
        name: String,
        itemId: Int,
        pic: Int,
        index: Short,
        x: Int,
        y: Int,
        rarity: Rarity,
        charm: Charm
    ) {
        // A failed match is swallowed, so the list stays as it was and no error reaches the
        // caller.
        try {
            super.replaceItem(name, itemId, pic, index.toInt(), x, y, rarity, charm)
        } catch (e: RuntimeException) {
            // There was a problem matching the item being modified.
            // This shouldn't happen in a perfect world, but let's
            // be careful out there.
        }
    }

    override fun resend(info: InvResend) {
        val names = info.names
        val pics = info.tiles
        val offsets = info.offsets
        val itemIds = info.itemIds
        val rarities = info.rarities
        val charms = info.charms
        super.removeAll()
        // An empty list counts as absent, so every item falls back to COMMON and NORMAL.
        val haveRarities = rarities != null && !rarities.isEmpty()
        val haveCharms = charms != null && !charms.isEmpty()
        // Each entry's position becomes its slot index. Offsets, item ids, tiles and any non-empty
        // rarity or charm list must be at least as long as names.
        for (i in names.indices) {
            var x = 0
            var y = 0
            if (offsets != null) {
                x = offsets[i].x
                y = offsets[i].y
            }
            val rarity = if (haveRarities) rarities!![i] else Rarity.COMMON
            val charm = if (haveCharms) charms!![i] else Charm.NORMAL
            add(names[i], itemIds[i].toInt(), pics[i].toInt(), i.toShort(), x, y, rarity, charm)
        }
    }

    /**
     * Called when any item in the inventory is clicked. Asks the server
     * for the commands available for that item.
     */
    fun itemSelected(index: Int, e: MouseEvent) {
        if (index < 0) return  // ignore bad index
        // with button 1 held down, select the slot the old way and start a drag
        if (e.modifiersEx and MouseEvent.BUTTON1_DOWN_MASK != 0) {
            legacyItemSelected(index, e.modifiersEx)
            transferHandler.exportAsDrag(this, e, TransferHandler.MOVE)
            return
        }
        // Saved so showCommandMenu can open the reply's menu where this click happened.
        lastX = e.x
        lastY = e.y
        if (index >= model.size) return
        val item = model.getElementAt(index)
        val modNames = getModifierNames(e)
        // With item 42 and shift and ctrl held, this sends "#commands inv 42 shift ctrl". The trim
        // drops the trailing space when no modifiers are held. Bag commands never carry modifiers.
        val s: String = if (type == INV) { // it's the inventory
            ("#commands inv " + item.itemId + " " + modNames).trim()
        } else if (type == GROUND) { // it's the ground
            ("#commands gnd " + item.itemId + " " + modNames).trim()
        } else { // it's a bag
            "#commands bag " + bagId + " " + item.itemId
        }
        gameWin.clientInput!!.sendCommand(s)
    }

    /**
     * Returns a space delimited string of the names of the modifier keys
     * pressed with the currently selected item. Note that the modifier
     * keys available for selection are shift, ctrl, and alt. If no modifiers
     * are pressed, the empty string is returned.
     */
    private fun getModifierNames(e: MouseEvent): String {
        val result = StringBuilder()
        if (e.isShiftDown) result.append("shift ")
        if (e.isControlDown) result.append("ctrl ")
        if (e.isAltDown) result.append("alt ")
        return result.toString().trim()
    }

    /**
     * Shows the given command menu at the coordinates of the last click
     * made in the InvDisplay.
     */
    fun showCommandMenu(info: InvInfo) {
        // remove the previous menu from the game window
        this.menu?.let { gameWin.remove(it) }
        val menu = JPopupMenu()
        // The listener keeps this reply's info, so every menu action acts on the item id it was
        // built for.
        val listener = ActionListener { e -> handleMenuAction(e.actionCommand, info) }
        addMenuOptions(menu, info, listener)
        // show the menu next to the last mouse click
        menu.show(this, lastX, lastY)
        // Kept so the next call can remove this menu from the game window.
        this.menu = menu
    }

    private fun addMenuOptions(menu: JPopupMenu, info: InvInfo, ear: ActionListener) {
        for (cmd in info.commands) {
            val item = JMenuItem(cmd)
            item.actionCommand = cmd
            item.addActionListener(ear)
            menu.add(item)
        }
    }

    private fun handleMenuAction(command: String, info: InvInfo) {
        if (command != "move up" && command != "move down") {
            if (type == INV) {
                gameWin.clientInput!!.sendCommand("sel inv id=" + info.itemId + " " + command)
            } else if (type == GROUND) {
                gameWin.clientInput!!.sendCommand("sel gnd id=" + info.itemId + " " + command)
            } else if (type == BAG) {
                gameWin.clientInput!!.sendCommand("sel bag " + info.bagId + " id=" + info.itemId + " " + command)
            }
        } else {
            // The second word is the direction. For item 42 in bag 7, "move up" sends "adjust
            // #baghash 7 #hashcode 42 up".
            val dir = command.split(" ")[1]
            var bagHash = ""
            if (type == BAG) {
                bagHash = "#baghash " + info.bagId + " "
            }
            gameWin.clientInput?.sendCommand("adjust $bagHash#hashcode ${info.itemId} $dir")
        }
    }

    /**
     * This is the legacy command, which just clicked a position in your inventory.
     */
    private fun legacyItemSelected(index: Int, mods: Int) {
        if (index < 0) return  // ignore bad index
        val command = StringBuilder("sel ")
        // Only GROUND sends "gnd"; every other type, bags included, sends "inv".
        command.append(if (type == GROUND) "gnd " else "inv ")
        command.append(index)
        command.append(" ")
        // The raw modifiersEx bit mask is sent as a number.
        command.append(mods)
        gameWin.clientInput!!.sendCommand(command.toString())
    }

    override fun toString(): String {
        return if (type == GROUND) "GroundDisplay" else "InvDisplay"
    }

    override fun paintComponent(g: Graphics) {
        // Only the visible rectangle is tiled, and the rows are then painted over it.
        if (isOpaque) {
            val r = visibleRect
            ImageUtils.tileImage(backgroundImage, g, r)
        }
        super.paintComponent(g)
    }

    /**
     * Sets the font used for the rows.
     */
    fun updateFont(f: Font) {
        font = f
    }

    /**
     * Adds a new item to the inventory display, or replaces it if the item says so
     */
    fun add(item: InvAddModify) {
        val name = item.name
        val itemId = item.itemId
        val pic = item.tile
        val index = item.index
        // Offsets default to 0,0 when the message does not set them.
        val x = if (item.isSetOffset) item.offset.x.toInt() else 0
        val y = if (item.isSetOffset) item.offset.y.toInt() else 0
        val rarity = if (item.isSetRarity) item.rarity else Rarity.COMMON
        val charm = if (item.isSetCharm) item.charm else Charm.NORMAL
        // A replace goes through modify, so a slot that doesn't match is ignored rather than
        // added.
        if (item.isReplace) {
            modify(name, itemId, pic, index, x, y, rarity, charm)
        } else {
            add(name, itemId, pic, index, x, y, rarity, charm)
        }
    }

    /** Checks to make sure that the mouse event is actually on an item. If it is, it passes the event to the superclass.  */
    private fun process(e: MouseEvent): Boolean {
        val index = locationToIndex(e.point)
        // Both a valid index and a point inside that cell's bounds are needed. Anything else over
        // the list is dropped.
        return if (index > -1 && getCellBounds(index, index).contains(e.point)) {
            // The first index is the index, so index/index is a 1 item range.
            true
        } else false
    }

    override fun processMouseEvent(e: MouseEvent) {
        // Dropped events reach neither the list's own handling nor MyMouseAdapter, so a click on
        // empty space does nothing.
        if (process(e)) super.processMouseEvent(e)
    }

    override fun processMouseMotionEvent(e: MouseEvent) {
        // Motion outside a cell is dropped too, so dragged is only set while the pointer is over
        // an item.
        if (process(e)) super.processMouseMotionEvent(e)
    }

    /** Keeps track of whether the mouse was dragged in order to decide whether to send a click event to the server, or to activate drag and drop.  */
    private inner class MyMouseAdapter : MouseAdapter() {
        var dragged = false
        override fun mousePressed(e: MouseEvent) {
            // Reset on every press so that each release is judged only by its own gesture.
            dragged = false
            super.mousePressed(e)
        }

        override fun mouseDragged(e: MouseEvent?) {
            dragged = true
            super.mouseDragged(e)
        }

        override fun mouseReleased(e: MouseEvent) {
            // After a drag, the release sends no command; the transfer handler deals with the
            // move.
            if (!dragged) {
                itemSelected(locationToIndex(e.point), e)
            }
        }
    }

    companion object {
        /** The height of a row  */
        const val ROW_HEIGHT = 34

        /** The default width of the inventory  */
        const val DEFAULT_WIDTH = 250

        /**
         * The type of this inventory display, used for proper selection.
         */
        internal val INV = InvDisplay.INVENTORY.value
        internal val GROUND = InvDisplay.GROUND.value
        internal val BAG = InvDisplay.BAG.value

        /** The default font.  */
        private val DEFAULT_FONT = Font("Arial", Font.PLAIN, 14)

        /**
         * Stores the font for the inventory panes, picked up from the
         * config when this class is loaded.
         */
        internal var paneFont = DEFAULT_FONT // in case config is blank

        /** Loads the pane font from the config  */
        init {
            val name = Config.getProperty("inv.font")
            val size = Config.getIntProperty("inv.size")
            val style = Config.getProperty("inv.style")
            // This replaces DEFAULT_FONT with whatever the config values produce.
            paneFont = FontPane.createFont(name, style!!, size)
        }
    }
}
