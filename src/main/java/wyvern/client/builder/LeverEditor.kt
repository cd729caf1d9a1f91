/*
 * Shows a non-modal dialog that lists each gate a lever can drive as a row with a tile image and a
 * checkbox, then sends a builder command naming the checked gates. editLever stores the GateList,
 * builds one row per gate through addCheckbox and shows the dialog. The OK button runs
 * updateLever, which reads the checkboxes and the items list by shared index. GateImage loads up
 * to two tiles asynchronously and repaints as each arrives. editLever must run before OK is
 * pressed, since gates is lateinit.
 */
package wyvern.client.builder

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Image
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JPanel
import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.ImageCallback
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.common.util.ResizeScrollPane
import wyvern.rpc.client.GateList

class LeverEditor(val gameWindow: GameWindow) : EscapeDialog(gameWindow, "Activate Gates", false) {
    private lateinit var gates: GateList
    private val okButton = WyvernUIButton("OK").apply {
        addActionListener { updateLever() }
    }

    companion object {
        private const val ROW_WIDTH = 400
        private const val IMAGE_HEIGHT = 48
        private const val ROW_HEIGHT = 56
    }

    data class CheckboxItem(
        val name: String,
        val mapX: Int,
        val mapY: Int,
        val imageTile: Int?,
        val backgroundTile: Int?,
        val itemId: String,
        val checked: Boolean
    )

    /**
     * Parallel to checkboxes: addCheckbox appends to both together, so index i means the same gate
     * in each, which updateLever relies on.
     */
    private val items = arrayListOf<CheckboxItem>()
    private val checkboxes = arrayListOf<JCheckBox>()

    init {
        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        with(pane) {
            layout = BoxLayout(pane, BoxLayout.Y_AXIS)
            border = BorderFactory.createEmptyBorder(5, 10, 5, 10)
        }
        rootPane.defaultButton = okButton
    }

    fun editLever(gates: GateList) {
        this.gates = gates
        val root = contentPane as JPanel

        val holder = SwingUtils.YBox()
        val jsp = ResizeScrollPane(holder)

        gates.allGates.forEachIndexed { i, obj ->
            val fgTile = if (obj.isSetItem && obj.item.isSetTile) obj.item.tile else null
            // terrain is read with the gate's index, so its entries must line up with allGates;
            // when terrain is unset every row has no background tile.
            val bgTile = if (gates.isSetTerrain) gates.terrain[i].tile else null
            val desc = "${obj.shortDesc} at (${obj.mapX}, ${obj.mapY})"
            // wiredUp[i] sets the starting tick, so gates already wired to the lever appear
            // checked.
            val item = CheckboxItem(desc, obj.mapX, obj.mapY, fgTile, bgTile, obj.item.itemId, gates.wiredUp[i])
            addCheckbox(holder, item)
        }

        // Height grows with the row count, for example 3 gates give 3 * 56 = 168 px, so the scroll
        // pane scrolls once the rows exceed the dialog.
        holder.preferredSize = Dimension(ROW_WIDTH, checkboxes.size * ROW_HEIGHT)
        root.add(jsp)

        addOKCancelButtons(root, okButton)
        showDialog()
    }

    private fun addCheckbox(pane: JPanel, item: CheckboxItem) {
        val panel = JPanel(BorderLayout(5, 5)).apply {
            isOpaque = false
            preferredSize = Dimension(ROW_WIDTH, ROW_HEIGHT)
            add(GateImage(item.backgroundTile, item.imageTile), BorderLayout.WEST)
        }
        val box = JCheckBox(item.name, item.checked).apply {
            // Copies the font of an empty label so checkbox text matches the client's labels.
            font = SwingUtils.makeLabel("").font
            alignmentX = Component.LEFT_ALIGNMENT
            alignmentY = Component.CENTER_ALIGNMENT
        }
        checkboxes += box
        items += item
        panel.add(box, BorderLayout.CENTER)
        pane.add(panel)
    }

    // takes up to two image numbers and draws them on a Java panel
    private class GateImage(bgTile: Int?, fgTile: Int?) : JPanel() {

        private var backgroundImage: Image? = null
        private var foregroundImage: Image? = null

        init {
            isOpaque = false
            // Each callback keeps only a non-null image and repaints, so a tile that fails to load
            // leaves that layer empty.
            bgTile?.let {
                ImageCache.requestTileMapping(it, ImageCallback({ image: Image? ->
                    if (image != null) {
                        backgroundImage = image
                        repaint()
                    }
                }))
            }

            fgTile?.let {
                ImageCache.requestTileMapping(it, ImageCallback({ image: Image? ->
                    if (image != null) {
                        foregroundImage = image
                        repaint()
                    }
                }))
            }

            preferredSize = Dimension(IMAGE_HEIGHT, IMAGE_HEIGHT)
            minimumSize = preferredSize
        }

        /**
         * Background is drawn first and foreground second, both scaled to 48 x 48 at the origin,
         * so the item overlays the terrain whichever image loaded first.
         */
        override fun paintComponent(g: Graphics) {
            maybeDrawImage(g, backgroundImage)
            maybeDrawImage(g, foregroundImage)
        }

        private fun maybeDrawImage(g: Graphics, img: Image?) {
            img?.run {
                g.drawImage(img, 0, 0, IMAGE_HEIGHT, IMAGE_HEIGHT, null)
            }
        }
    }

    private fun showDialog() {
        setSize(500, 500)
        setLocationRelativeTo(gameWindow)
        isVisible = true
    }

    private fun updateLever() {
        // construct a command recognized by the game server to set a lever's targets
        // "#builder setLeverTargets lever_x lever_y lever_id [target_x target_y target_id]…"
        val sb = StringBuilder(500)
        // Lever at (10, 4) with id L and one checked gate at (12, 4) with id G gives "#builder
        // setLeverTargets 10 4 L 12 4 G " with a trailing space.
        sb.append("#builder setLeverTargets ")
        sb.append(gates.lever.mapX).append(" ")
        sb.append(gates.lever.mapY).append(" ")
        sb.append(gates.lever.item.itemId).append(" ")
        checkboxes.forEachIndexed { i, gate ->
            if (gate.isSelected) {
                val item = items[i]
                sb.append(item.mapX).append(" ")
                sb.append(item.mapY).append(" ")
                sb.append(item.itemId).append(" ")
            }
        }
        gameWindow.clientCommand(sb.toString())
        // The dialog closes right after the command is handed to the game window.
        closeDialog()
    }

}
