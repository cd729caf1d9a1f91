/*
 * A dialog for choosing the map zoom from five preset percentages or a custom value, then applying
 * and saving it. The constructor builds the radio buttons, a digits-only text field and the
 * OK/Cancel buttons, then shows itself. ZoomListener handles radio clicks by enabling the custom
 * field or copying a preset into it. OK runs updateZoom, which reads the choice through getZoom
 * and keeps the dialog open if a custom value is outside 100–300. Otherwise it closes the dialog,
 * redraws the map and stores the "zoom" setting.
 */
package wyvern.client.dialogs

import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.text.PlainDocument

import wyvern.client.Config
import wyvern.client.GameWindow
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.common.util.CustomCharacterFilter

class ZoomDialog(private val gameWindow: GameWindow) : EscapeDialog(gameWindow, true) {
    private val customZoom = JTextField(5)
    private val buttonGroup = ButtonGroup()
    /**
     * A stored zoom of 0 falls back to 100. This value decides which radio button starts selected
     * and what the custom field first shows.
     */
    private var lastZoom: Int = Config.getIntProperty("zoom").let {
        if (it == 0) 100 else it
    }
    private val zoomListener = ZoomListener()
    private val radioButtons = ArrayList<MyRadioButton>()

    init {
        (customZoom.document as PlainDocument).documentFilter = MyIntFilter()
        isUndecorated = true
        val pane = SwingUtils.addDialogContentPane(this)
        SwingUtils.addTitle(pane, "Map Zoom")
        // This must run before addCustomZoom, which reads radioButtons.last() (the Custom button)
        // and would throw on an empty list.
        addZoomGroup(pane)
        addCustomZoom(pane)
        pane.add(Box.createVerticalGlue())
        addButtons(pane)
        SwingUtils.roundCorners(this)
        setSize(340, 400)
        setLocationRelativeTo(gameWindow)
        isVisible = true
    }

    private fun addCustomZoom(pane: JPanel) {
        val panel = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(Box.createHorizontalGlue())
            add(JLabel("Custom: "))
            add(Box.createHorizontalGlue())
            customZoom.apply {
                text = "$lastZoom"
                isEnabled = radioButtons.last().isSelected
            }
            add(customZoom)
            add(Box.createHorizontalGlue())
        }
        val wrapper = SwingUtils.Flow()
        wrapper.add(panel)
        pane.add(wrapper)
    }

    // a value of 0 stands for the "Custom" choice
    inner class MyRadioButton(val value: Int, isSelected: Boolean) : JRadioButton((if (value == 0) "Custom" else "$value%"), isSelected) {
        init {
            font = GameWindow.menuFont
            addActionListener(zoomListener)
            buttonGroup.add(this)
            // The action command carries the percentage as text, "0" for Custom, so that
            // ZoomListener and getZoom can parse it back.
            actionCommand = value.toString()
        }
    }

    private fun addButton(pane: JPanel, value: Int, selected: Boolean, mnemonic: Char): MyRadioButton {
        val button = MyRadioButton(value, selected)
        pane.add(button)
        pane.add(Box.createVerticalGlue())
        button.setMnemonic(mnemonic)
        radioButtons.add(button)
        button.foreground = GameWindow.GOLD
        button.isOpaque = false
        return button
    }

    private fun addZoomGroup(pane: JPanel) {
        val zoom = lastZoom
        // For example, a stored 140 matches no preset, so Custom starts selected and the field
        // shows 140.
        val custom = !listOf(100, 125, 150, 175, 200).contains(zoom)
        pane.add(Box.createVerticalGlue())
        addButton(pane, 100, zoom == 100, '1')
        addButton(pane, 125, zoom == 125, '2')
        addButton(pane, 150, zoom == 150, '5')
        addButton(pane, 175, zoom == 175, '7')
        addButton(pane, 200, zoom == 200, '0')
        addButton(pane, 0, custom, 'C')
    }

    inner class ZoomListener : ActionListener {
        /**
         * For "0" (Custom), the field is enabled and its text and lastZoom are left unchanged. For
         * "150", the field is disabled, shows 150, and lastZoom becomes 150.
         */
        private fun setCustomText(value: String) {
            if (value == "0") {
                customZoom.isEnabled = true
            } else {
                customZoom.isEnabled = false
                customZoom.text = value
                lastZoom = value.toInt()
            }
        }

        override fun actionPerformed(e: ActionEvent) {
            setCustomText(e.actionCommand)
        }
    }

    private fun addButtons(pane: JPanel) {
        val button = WyvernUIButton("OK")
        pane.add(button)
        button.addActionListener {
            updateZoom()
        }
        // Pressing Enter triggers OK.
        button.rootPane.defaultButton = button
        addOKCancelButtons(pane, button)
    }

    private fun updateZoom() {
        // getZoom may already have shown an error. For 350, the message appears, the field is
        // reset to 300 and the dialog stays open for another OK.
        val zoom = getZoom()
        // out-of-range custom values are clamped into the field and the dialog stays open
        if (zoom < MIN_ZOOM) {
            customZoom.text = "$MIN_ZOOM"
            return
        }
        if (zoom > MAX_ZOOM) {
            customZoom.text = "$MAX_ZOOM"
            return
        }
        // If there is no map display, the zoom is only saved to the config.
        closeWindow()
        val mapDisplay = gameWindow.mapDisplay
        mapDisplay?.setZoomAndRedisplay(zoom)
        Config.setIntUserProperty("zoom", zoom)
        Config.saveUserSettings()
    }

    private fun getZoom(): Int {
        // A disabled field means a preset is selected, and presets are always within range.
        if (!customZoom.isEnabled) {
            return selectedButton().actionCommand.toInt()
        }
        val text = customZoom.text
        // Empty text becomes 0, which is below MIN_ZOOM, so the field is then reset to 100.
        val value = text.toIntOrNull() ?: 0
        if (value < MIN_ZOOM || value > MAX_ZOOM) {
            WOptionPane.showMessageDialog(gameWindow, "Value must be between $MIN_ZOOM and $MAX_ZOOM", "Invalid Zoom", JOptionPane.ERROR_MESSAGE)
        }
        return value
    }

    private fun selectedButton(): MyRadioButton {
        // This throws if nothing is selected, but it is only called when the field is disabled,
        // which happens only after a preset was chosen.
        return radioButtons.first {
            it.isSelected
        }
    }

    private fun closeWindow() {
        isVisible = false
        dispose()
    }

    class MyIntFilter : CustomCharacterFilter() {
        override fun isValidChar(c: Char): Boolean {
            return Character.isDigit(c)
        }
    }

    companion object {

        const val MIN_ZOOM = 100
        const val MAX_ZOOM = 300

        fun addZoomMenu(parentMenu: JMenu, parent: GameWindow): JMenuItem {
            val item = JMenuItem("Map Zoom...")
            parentMenu.add(item)
            item.setMnemonic('Z')
            // Each click builds a new dialog, which shows itself from its constructor.
            item.addActionListener { ZoomDialog(parent) }
            // The item starts disabled. Enabling it is left to whoever holds the returned item.
            item.isEnabled = false
            item.font = GameWindow.menuFont
            return item
        }
    }
}
