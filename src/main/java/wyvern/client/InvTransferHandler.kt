/*
 * Implements Swing drag and drop between inventory-style item lists, turning each drop into a text
 * command sent through the game window's client input. createTransferable packages the selected
 * row's index, text and display type. canImport(TransferSupport) stores the target row and insert
 * mode in fields, which importData later reads, so it must run first. A drop onto a display of the
 * same type sends an "inv-drag" reorder command; a drop from a different type sends "get" or
 * "drop" with a 1-based item number.
 */
package wyvern.client

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.Serializable
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.TransferHandler

class InvTransferHandler(private val display: InventoryDisplay) : TransferHandler() {
    companion object {
        /**
         * Shared by the handler and InvTransferable; getTransferData answers this flavor with the
         * InvTransferable object itself.
         */
        var INV_DATA_FLAVOR = DataFlavor(Int::class.java,"Inv/Ground D&D data")
    }

    private val gameWindow: GameWindow? = Config.getGameWindow()
    /**
     * Target row recorded by canImport, reset to -1 when the transfer is not a drop.
     */
    private var dropIndex = -1
    private var isInsert = false

    private fun sameWindowDragDrop(t: InvTransferable): Boolean {
        val index = t.index
        if(index < 0) return false
        // Only reached when source and target types match, so this names both lists.
        val bag = if(display.type == InventoryDisplay.INV) "inv" else "gnd"
        gameWindow?.clientInput?.sendCommand("inv-drag $bag $index $dropIndex $isInsert")
        return true
    }

    private fun otherWindowDragDrop(t: InvTransferable): Boolean {
        return try {
            // Row 0 in the source list becomes "#1" in the command.
            val itemIndex = t.index + 1 // 1-based
            // A drop onto the INV display means the item came from another display type, so it is
            // fetched with "get"; otherwise it is dropped.
            val cmd = if(display.type == InventoryDisplay.INV) "get #$itemIndex" else "drop #$itemIndex"

            gameWindow?.clientInput?.sendCommand(cmd)

            true
        } catch(xc: Exception) {
            xc.printStackTrace()
            false
        }
    }

    override fun canImport(c: JComponent, flavors: Array<DataFlavor>): Boolean {
        return flavors.toList().contains(INV_DATA_FLAVOR)
    }

    override fun canImport(info: TransferHandler.TransferSupport): Boolean {
        if(!info.isDrop) {
            dropIndex = -1
            return false
        }

        // The cast assumes the target component is a JList.
        val loc = info.dropLocation as JList.DropLocation
        dropIndex = loc.index
        isInsert = loc.isInsert
        // Rejects drops that do not resolve to a row, for example index -1.
        return (dropIndex >= 0)
    }

    override fun getSourceActions(c: JComponent): Int { return MOVE }

    override fun importData(c: JComponent, t: Transferable): Boolean {
        return try {
            if(!t.isDataFlavorSupported(INV_DATA_FLAVOR)) false
            else {
                val xfer = t.getTransferData(INV_DATA_FLAVOR) as InvTransferable

                if(sameWindow(xfer)) sameWindowDragDrop(xfer)
                else otherWindowDragDrop(xfer)
            }
        } catch(xc: Exception) {
            xc.printStackTrace()
            false
        }
    }

    override fun createTransferable(c: JComponent): Transferable? {
        val index = display.getSelectedIndex()
        // A null row text becomes "", so the string flavor always yields a String.
        val text = display.getTextValueAt(index) ?: ""
        return InvTransferable(index, text, display.type)
    }

    private fun sameWindow(t: InvTransferable): Boolean {
        return display.type == t.window
    }

    class InvTransferable(val index: Int, val text: String, val window: Int) : Transferable, Serializable {
        companion object {
            val FLAVORS = arrayOf(DataFlavor.stringFlavor, INV_DATA_FLAVOR)
            private val FLAVOR_LIST = FLAVORS.toList()
        }

        override fun getTransferDataFlavors(): Array<DataFlavor> { return FLAVORS }
        override fun isDataFlavorSupported(flavor: DataFlavor): Boolean { return FLAVOR_LIST.contains(flavor) }

        @Synchronized
        override fun getTransferData(flavor: DataFlavor): Any {
            return if(DataFlavor.stringFlavor == flavor) text
            else if(INV_DATA_FLAVOR == flavor) this
            else throw UnsupportedFlavorException(flavor)
        }

        override fun toString(): String {
            return "InvTransferable: $text"
        }
    }
}
