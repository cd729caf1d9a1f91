package wyvern.client.util

import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JCheckBox
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import wyvern.client.Client
import wyvern.client.GameWindow

/**
 * Receives a list of JCheckBox items and it renders to the list components.
 *
 * It handles the mouse events on the checkboxes.
 */
open class CheckboxList : JList<Any>() {
    init {
        cellRenderer = CellRenderer()
        addListMouseListener()
        selectionMode = ListSelectionModel.SINGLE_SELECTION
        background = Client.DARK_RED
    }

    protected inner class CellRenderer : ListCellRenderer<Any> {
        override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
            // Model elements must be JCheckBox instances, or this cast throws. The stored checkbox
            // itself is painted, so its state is the item's state.
            val checkbox = value as JCheckBox

            // the background and foreground is different when the checkbox is selected
            checkbox.background = if (isSelected) selectionBackground else Client.DARK_RED
            checkbox.foreground = if (isSelected) Color.WHITE else GameWindow.GOLD

            // Enabled state, font and selection colour come from the list, since this is an inner
            // class.
            checkbox.isEnabled = isEnabled
            // Rows are drawn 5 points larger than the list font, e.g. 12 becomes 17.
            checkbox.font = Font(font.name, font.style, font.size + 5)
            checkbox.isFocusPainted = false
            checkbox.isBorderPainted = true
            checkbox.border = if (isSelected) UIManager.getBorder("List.focusCellHighlightBorder") else noFocusBorder
            return checkbox
        }
    }

    /**
     * Toggles the checkbox under the mouse as soon as the mouse button is pressed.
     */
    private fun addListMouseListener() {
        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                // This is -1 only for an empty list; a press below the last row resolves to the
                // nearest row.
                val index = this@CheckboxList.locationToIndex(e.point)
                if (index != -1) {
                    val checkbox = model.getElementAt(index) as JCheckBox
                    checkbox.isSelected = !checkbox.isSelected
                    // The checkbox is painted only through the renderer, so the list must repaint
                    // to show the toggle.
                    repaint()
                }
            }
        })
    }

    companion object {
        protected var noFocusBorder: Border = EmptyBorder(1, 1, 1, 1)    // no focus border
    }
}
