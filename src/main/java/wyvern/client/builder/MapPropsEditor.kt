/*
 * Builds and displays an undecorated dialog for editing a map's properties, seeded from a
 * MapProperties value. The constructor creates the name field, outdoors checkbox and light combo.
 * It then lays out grouped rows top to bottom in a BoxLayout pane and shows the dialog, so
 * creating the object is what opens it. The start spinners are bounded by the map's width and
 * height. Set Props validates the edited values and sends them to the game window as one "#map
 * setProps" client command, while Cancel only closes the dialog.
 */
package wyvern.client.builder

import java.awt.Color
import java.awt.event.ItemEvent
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SpinnerNumberModel
import javax.swing.text.AbstractDocument

import wyvern.client.GameWindow
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.client.util.WyvernUISpinner
import wyvern.rpc.client.MapProperties

class MapPropsEditor(val gameWin: GameWindow, val props: MapProperties) :
    EscapeDialog(gameWin, "Map Properties", true) {
    private val mapName: JTextField

    private val startXChooser = WyvernUISpinner()

    private val startYChooser = WyvernUISpinner()

    private val outdoors: JCheckBox

    private val lightLevel: JComboBox<String>

    init {
        // The field is made non-opaque with a fully transparent background so the image content
        // pane shows through behind it.
        mapName = JTextField(30).apply {
            toolTipText = "Player-visible map name"
            isOpaque = false
            background = Color(0, 0, 0, 0)
            text = props.name
        }
        outdoors = JCheckBox().apply {
            isSelected = props.outdoors
        }
        // No light level is read from props, so the combo starts on its default selection.
        lightLevel = JComboBox(LIGHT_LEVELS)

        isUndecorated = true
        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        pane.layout = BoxLayout(pane, BoxLayout.Y_AXIS)
        pane.border = BorderFactory.createEmptyBorder(20, 20, 20, 20)
        // The fields created above must exist before initUI runs, since the group methods add them
        // to the layout and wire listeners and filters onto them.
        initUI(pane)
        SwingUtils.roundCorners(this)
        showDialog()
    }

    private fun initUI(pane: JPanel) {
        SwingUtils.addTitle(pane, "Map Properties")
        addMapPathGroup(pane)
        addMapNameGroup(pane)
        addLightingGroup(pane)
        addStartLocGroup(pane)
        addDimensionsGroup(pane)
        // This runs after init already filled the name field from props, so the filter governs
        // later edits but not that initial text.
        addFilters()
        addButtons(pane)
    }

    private fun addMapPathGroup(pane: JPanel) {
        val flow = SwingUtils.Flow()
        flow.add(SwingUtils.makeLabel("Map properties for ${props.path}"))
        pane.add(flow)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addMapNameGroup(pane: JPanel) {
        val box = SwingUtils.XBox()
        box.add(SwingUtils.makeLabel("Map name:"))
        val flow = SwingUtils.Flow()
        flow.add(mapName)
        box.add(flow)
        pane.add(box)
    }

    private fun addLightingGroup(pane: JPanel) {
        val outer = SwingUtils.YBox()
        outer.strut(SPACING)
        val outdoorsRow = SwingUtils.XBox()
        outdoorsRow.glue()
        outdoorsRow.add(SwingUtils.makeLabel("Map is outdoors:"))
        outdoorsRow.glue()
        outdoorsRow.add(outdoors)
        outdoorsRow.glue()
        outer.add(outdoorsRow)
        outer.strut(SPACING)
        val lightRow = SwingUtils.XBox()
        lightRow.glue()
        lightRow.add(SwingUtils.makeLabel("Light level:"))
        lightRow.strut(X_SPACING)
        lightRow.add(lightLevel)
        lightRow.glue()
        outer.add(lightRow)
        outer.strut(SPACING)
        pane.add(outer)

        // The light level can only be edited once the map is no longer marked outdoors
        outdoors.addItemListener { e -> lightLevel.isEnabled = e.stateChange == ItemEvent.DESELECTED }
    }

    private fun addStartLocGroup(pane: JPanel) {
        initSpinners()
        val box = SwingUtils.XBox()
        box.glue()
        box.add(SwingUtils.makeLabel("Start X:"))
        box.strut(X_SPACING)
        box.add(startXChooser)
        box.glue()
        box.add(SwingUtils.makeLabel("Start Y:"))
        box.strut(X_SPACING)
        box.add(startYChooser)
        box.glue()
        pane.add(box)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addDimensionsGroup(pane: JPanel) {
        val box = SwingUtils.XBox()
        box.glue()
        // Dimensions are only displayed here; no control lets them be changed, and they serve only
        // as the spinner bounds.
        box.add(SwingUtils.makeLabel("Map dimensions: ${props.mapWidth} x ${props.mapHeight}"))
        box.glue()
        pane.add(box)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun showDialog() {
        pack()
        setLocationRelativeTo(gameWin)
        isVisible = true
    }

    private fun initSpinners() {
        // Called from addStartLocGroup before the spinners are placed, so both are configured by
        // the time they are shown.
        handleEscape(startXChooser)
        handleEscape(startYChooser)
        (startXChooser.model as SpinnerNumberModel).apply {
            // Bounds are zero-based cell indices: a map 50 wide gives Start X a range of 0 to 49,
            // and Start Y is bounded by the height in the same way.
            minimum = 0
            maximum = props.mapWidth - 1
            value = props.startX.toInt()
        }
        (startYChooser.model as SpinnerNumberModel).apply {
            minimum = 0
            maximum = props.mapHeight - 1
            value = props.startY.toInt()
        }
    }

    private fun addButtons(pane: JPanel) {
        // Set Props becomes the root pane's default button below, so pressing Enter triggers it as
        // well as clicking.
        val button = WyvernUIButton("Set Props")
        button.addActionListener {
            updateMapProps()
            closeDialog()
        }
        val box = SwingUtils.XBox()
        box.glue()
        val cancelButton = WyvernUIButton("Cancel")
        cancelButton.addActionListener {
            closeDialog()
        }
        box.add(cancelButton)
        box.glue()
        box.add(button)
        box.glue()
        pane.add(box)
        rootPane.defaultButton = button
    }

    private fun addFilters() {
        val document = mapName.document as AbstractDocument
        document.documentFilter = CreateMap.MapNameDocumentFilter()
    }

    private fun updateMapProps() {
        val name = mapName.text
        // An invalid name makes this return without sending any command.
        if (!CreateMap.validateName(name)) {
            return
        }

        val startX = getInt(startXChooser)
        val startY = getInt(startYChooser)

        val mapPath = props.path
        val outdoorFlag = if (outdoors.isSelected) "outdoor" else "indoor"
        // The list runs brightest first, so the selected index is reversed
        val lightVal = LIGHT_LEVELS.size - lightLevel.selectedIndex - 1
        // Fields are space-separated in a fixed order: path, start X, start Y, the outdoor or
        // indoor word, the light value, and the name last.
        gameWin.clientCommand("#map setProps $mapPath $startX $startY $outdoorFlag $lightVal $name")
        closeDialog()
    }

    companion object {
        /**
         * Pixel gaps: SPACING is used for vertical struts and the outer border, and X_SPACING is
         * the gap between a label and its control.
         */
        private const val SPACING = 20
        private const val X_SPACING = 8
        private val LIGHT_LEVELS =
            arrayOf("Daylight", "Shaded", "Dim", "Dusk", "Gloom", "Twilight", "Darkness")
    }
}
