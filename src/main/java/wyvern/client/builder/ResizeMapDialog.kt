/*
 * Shows an undecorated dialog that lets the player enlarge a map and passes the chosen size to the
 * game window as a client command. The constructor builds the layout, seeds the width and height
 * spinners with the current size, and then shows the dialog. Each spinner change does three
 * things: it decides whether Resize is enabled, updates the gold cost label and redraws the
 * preview grid in the ResizeWidget. Pressing Resize combines the new size with the tile offset
 * dragged in the widget and issues a "#map resize" command.
 */
package wyvern.client.builder

import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.SpinnerNumberModel
import wyvern.client.Client
import wyvern.client.GameWindow
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.client.util.WyvernUISpinner
import wyvern.rpc.client.ResizeMapInfo

class ResizeMapDialog(val gameWin: GameWindow, val info: ResizeMapInfo)
    : EscapeDialog(gameWin, true) {
    private val widthSpinner = WyvernUISpinner().apply {
        foreground = GameWindow.GOLD
        background = Client.DARK_RED
        isOpaque = false
    }
    private val heightSpinner = WyvernUISpinner()
    private val costLabel = SwingUtils.makeLabel("0 gp")
    private val resizeButton = WyvernUIButton("Resize").apply {
        isEnabled = false
    }

    /**
     * These are captured once at construction, and every cost and change check compares the
     * spinner values against these original dimensions.
     */
    private val currentWidth = info.width
    private val currentHeight = info.height

    /**
     * The widget gets this dialog so that it can repack it whenever its own preferred size
     * changes.
     */
    private val resizer = ResizeWidget(this)

    init {
        isUndecorated = true
        val root = SwingUtils.ImageContentPane().apply {
            contentPane = this
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING)
        }
        initUI(root)
        // Showing the dialog comes last, so pack sees the fully built content.
        showDialog()
    }

    private fun initUI(pane: JPanel) {
        SwingUtils.addTitle(pane, "Increase Map Size")
        pane.add(Box.createVerticalStrut(8))
        // The spinners must hold the current size before addWidget computes the grid from their
        // values.
        initSpinners()
        addCurrentSizeGroup(pane)
        addSizeControls(pane)
        addCostGroup(pane)
        addWidget(pane)
        addButtons(pane)
    }

    private fun addCurrentSizeGroup(pane: JPanel) {
        pane.add(SwingUtils.XBox().apply {
            glue()
            add(SwingUtils.makeLabel("Current width:"))
            strut(X_SPACING)
            add(SwingUtils.makeLabel(info.width.toString()))
            strut(SPACING)
            add(SwingUtils.makeLabel("Current height:"))
            strut(X_SPACING)
            add(SwingUtils.makeLabel(info.height.toString()))
            glue()
        })
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addSizeControls(pane: JPanel) {
        addSizeControl(pane, "New width:", widthSpinner)
        pane.add(Box.createVerticalStrut(SPACING))
        addSizeControl(pane, "New height:", heightSpinner)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addSizeControl(pane: JPanel, label: String, spinner: WyvernUISpinner) {
        pane.add(SwingUtils.XBox().apply {
            glue()
            add(SwingUtils.makeLabel(label))
            strut(X_SPACING)
            add(spinner)
            glue()
        })
    }

    private fun addCostGroup(pane: JPanel) {
        pane.add(SwingUtils.XBox().apply {
            glue()
            add(SwingUtils.makeLabel("Cost:"))
            strut(X_SPACING)
            add(costLabel)
            glue()
        })
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addWidget(pane: JPanel) {
        initWidget()
        pane.add(resizer)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addButtons(pane: JPanel) {
        resizeButton.addActionListener {
            updateSize()
            closeDialog()
        }
        addOKCancelButtons(pane, resizeButton)
        // Enter triggers Resize, but only once a size differs, because the button starts disabled.
        rootPane.defaultButton = resizeButton
    }

    private fun initSpinners() {
        handleEscape(widthSpinner)
        handleEscape(heightSpinner)
        val widthModel = widthSpinner.model as SpinnerNumberModel
        // The minimum equals the current size, so the dialog can only keep or grow each dimension,
        // never shrink it.
        widthModel.minimum = info.width
        widthModel.maximum = CreateMap.MAX_WIDTH
        widthModel.value = info.width

        val heightModel = heightSpinner.model as SpinnerNumberModel
        heightModel.minimum = info.height
        heightModel.maximum = CreateMap.MAX_HEIGHT
        heightModel.value = info.height

        // Listeners are attached only after the initial values are set, so seeding the models does
        // not fire handleSizeChange.
        widthSpinner.addChangeListener {
            handleSizeChange()
        }
        heightSpinner.addChangeListener {
            handleSizeChange()
        }
    }

    private fun handleSizeChange() {
        // Resize is enabled as soon as either dimension differs from the original.
        val anyChange = (newWidth() != currentWidth || newHeight() != currentHeight)
        resizeButton.isEnabled = anyChange
        updateCost()
        updateGrid()
    }

    private fun updateCost() {
        // The cost is the added tile area times terrainCost. For example, going from 15x12 to
        // 16x13 with terrainCost 10 gives 2080 - 1800 = 280 gp.
        val oldCost = (currentWidth * currentHeight) * info.terrainCost

        val newCost = (newWidth() * newHeight()) * info.terrainCost
        val cost = newCost - oldCost
        costLabel.text = "$cost gp"
    }

    /**
     * The cast to Int holds because the models were seeded with Int values.
     */
    private fun newWidth() = (widthSpinner.model as SpinnerNumberModel).value as Int

    private fun newHeight() = (heightSpinner.model as SpinnerNumberModel).value as Int

    private fun updateSize() {
        // The offsets are the old map's top-left position in tiles inside the new map, set by
        // dragging in the widget.
        val xOffset = resizer.tileOffsetX
        val yOffset = resizer.tileOffsetY

        val newW = newWidth()
        val newH = newHeight()
        val name = info.name
        // The arguments are ordered as name, new width, new height, x offset, y offset.
        gameWin.clientCommand("#map resize $name $newW $newH $xOffset $yOffset")
        closeDialog()
    }

    private fun initWidget() {
        setInitialImage()
        updateGrid()
    }

    private fun setInitialImage() {
        try {
            info.mapJpg?.let {
                // All remaining bytes are copied out. The bulk get advances the buffer's position,
                // so a second read of the same buffer would find nothing left.
                val data = ByteArray(it.remaining())
                it.get(data, 0, data.size)
                val imageStream = ByteArrayInputStream(data)
                val img = ImageIO.read(imageStream)
                // ImageIO.read returns null when no reader recognises the data. In that case the
                // widget keeps no image and paints an outline instead.
                img?.let {
                    resizer.display(img)
                }
            }
        }
        catch (t: Throwable) {
            // Any decoding failure is only printed, and the dialog still opens with the outlined
            // preview.
            println(t)
        }
    }

    private fun updateGrid() {
        // Both the original and the new sizes are passed, so the widget can size the grid and the
        // preview rectangle inside it.
        resizer.recompute(currentWidth, currentHeight, newWidth(), newHeight())
    }

    private fun showDialog() {
        SwingUtils.roundCorners(this)
        pack()
        setLocationRelativeTo(gameWin)
        isVisible = true
    }

    companion object {
        private const val SPACING = 20
        private const val X_SPACING = 10
    }
}
