/*
 * Builds the builder dialog's toolbar: two horizontal rows of icon buttons made from the static
 * group tables, one row above the other. Toggle buttons in a group share a ButtonGroup, so only
 * one drawing tool in that group is active at a time. Plain buttons run one-off actions through
 * toolSelected, which calls either the dialog's browser or a builder client command. Selection and
 * enabled state are found by tool name, scanning the buttons in the order they were created, and
 * the custom button classes draw a rounded border while a toggle is selected or a plain button is
 * held down.
 */
package wyvern.client.builder

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.AbstractButton
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JToggleButton
import javax.swing.SwingUtilities
import wyvern.client.Client
import wyvern.client.ImageCache
import wyvern.client.ImageLoader
import wyvern.client.util.WyvernUIButton

class BuilderTools(private val builder: BuilderDialog) : JPanel() {
    /**
     * Holds every button in creation order, top row then bottom row, so each lookup by name acts
     * on the first match.
     */
    private val buttonList: MutableList<AbstractButton> = ArrayList()

    val buttons: List<AbstractButton>
        get() = buttonList

    enum class BuilderButtonType {
        Toggle,
        Button
    }

    data class BuilderButton(val toolName: String, val icon: String, val type: BuilderButtonType)

    companion object {
        /**
         * Each inner list becomes one run of buttons followed by glue, and only the first entry
         * decides whether the run is a radio group.
         */
        val TOP_GROUPS: List<List<BuilderButton>> = listOf(
            listOf(
                BuilderButton("back", "builder/back.png", BuilderButtonType.Button),
                BuilderButton("forward", "builder/forward.png", BuilderButtonType.Button)
            ),
            listOf(
                BuilderButton("undo", "builder/undo.png", BuilderButtonType.Button),
                BuilderButton("redo", "builder/redo.png", BuilderButtonType.Button)
            ),
            listOf(
                BuilderButton("lights", "builder/light.png", BuilderButtonType.Button)
            ),
            listOf(
                BuilderButton("settings", "builder/gear.png", BuilderButtonType.Button)
            )
        )

        /**
         * The five drawing tools form a single ButtonGroup, so selecting one deselects the rest.
         */
        val BOTTOM_GROUPS: List<List<BuilderButton>> = listOf(
            listOf(
                BuilderButton("walk", "builder/walk.png", BuilderButtonType.Toggle),
                BuilderButton("look", "builder/look.png", BuilderButtonType.Toggle),
                BuilderButton("pencil", "builder/pencil.png", BuilderButtonType.Toggle),
                BuilderButton("eraser", "builder/eraser.png", BuilderButtonType.Toggle),
                BuilderButton("dropper", "builder/dropper.png", BuilderButtonType.Toggle)
            ),
            listOf(
                BuilderButton("search", "builder/search.png", BuilderButtonType.Button)
            )
        )
    }

    init {
        isOpaque = false
        layout = BoxLayout(this, BoxLayout.Y_AXIS)

        val top = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
        }

        val bottom = JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
        }

        add(top)
        add(bottom)

        addToolButtons(top, TOP_GROUPS)
        addToolButtons(bottom, BOTTOM_GROUPS)

        // Back and forward start out disabled, and enableTool can turn them on later.
        disableTool("back")
        disableTool("forward")
        // addToolButtons has already selected walk, the first toggle; this switches the selection
        // to look, and no plain button is named look, so nothing is clicked.
        selectTool("look")
    }

    private fun addToolButtons(pane: JPanel, groups: List<List<BuilderButton>>) {
        for (group in groups) {
            // A toggle placed in a group whose first entry is a plain Button would get a null
            // group here, and the !! in addButton would then throw.
            val isRadio = group[0].type == BuilderButtonType.Toggle
            val buttonGroup = if (isRadio) ButtonGroup() else null

            group.forEachIndexed { i, (name, pic, type) ->
                if (isRadio && i == 0) {
                    val b = addButton(pane, name, pic, type, buttonGroup)
                    // The first button of a toggle group starts out selected
                    b.isSelected = true
                } else {
                    addButton(pane, name, pic, type, buttonGroup)
                }
            }

            // Together with the glue that addButton adds before each button, this spreads the
            // buttons and groups evenly across the row.
            pane.add(Box.createHorizontalGlue())
        }
    }

    private fun addButton(pane: JPanel, name: String, pic: String, type: BuilderButtonType, buttonGroup: ButtonGroup? = null): AbstractButton {
        pane.add(Box.createHorizontalGlue())
        val button: AbstractButton
        if (type == BuilderButtonType.Button) {
            button = BuilderToolButton(name, pic)
            buttonList.add(button)
        } else {
            button = BuilderToolToggleButton(name, pic)
            buttonList.add(button)
            buttonGroup!!.add(button)
        }
        pane.add(button)
        return button
    }

    /**
     * Each toggle is set selected only if its name matches; a plain button with that name is
     * clicked instead, which runs its action.
     */
    fun selectTool(name: String) {
        for (button in buttons) {
            if (button is BuilderToolToggleButton) {
                button.isSelected = name == toolFor(button)
            } else {
                if (name == toolFor(button)) {
                    button.doClick()
                }
            }
        }
    }

    /**
     * Returns the first button that reports itself selected. If none does, pencil is selected and
     * returned, so the caller always gets a tool name.
     */
    fun selectedTool(): String {
        for (button in buttons) {
            if (button.isSelected) {
                return toolFor(button)
            }
        }
        selectTool("pencil")
        return "pencil"
    }

    /**
     * Only the first selected button is checked, and the result is false when no button is
     * selected.
     */
    fun isToolSelected(name: String): Boolean {
        for (button in buttons) {
            if (button.isSelected) {
                return toolFor(button) == name
            }
        }
        return false
    }

    fun enableTool(name: String) {
        setToolEnabled(name, true)
    }

    fun disableTool(name: String) {
        setToolEnabled(name, false)
    }

    /**
     * Only the first button with that name is changed; an unknown name changes nothing.
     */
    fun setToolEnabled(name: String, enabled: Boolean) {
        for (button in buttons) {
            if (toolFor(button) == name) {
                button.isEnabled = enabled
                return
            }
        }
    }

    private fun initButton(button: AbstractButton, tool: String, pic: String) {
        button.toolTipText = toolTipFor(tool)
        // A missing image makes the !! throw while the button is being built; loaded images are
        // scaled to 40 by 40 pixels.
        val image = ImageLoader.loadImage(pic)!!
        button.icon = ImageIcon(ImageCache.getScaledImage(image, 40, 40))
        button.margin = Insets(2, 2, 2, 2)
        button.isOpaque = false
        button.isFocusable = false
        // Toggle tools reach the else branch of toolSelected and do nothing there, so their choice
        // is only read later through selectedTool.
        button.addActionListener { this.toolSelected(tool) }
    }

    private fun toolTipFor(tool: String): String {
        // If the game window, its input router or the shortcut is null, the tooltip is just the
        // tool name; otherwise the key appears in parentheses after it.
        val key = Client.gameWindow?.inputRouter?.getShortcutForTool(tool)
        return if (key != null) {
            "$tool ($key)"
        } else {
            tool
        }
    }

    private fun toolSelected(tool: String) {
        when (tool) {
            "back" -> builder.browser.back()
            "forward" -> builder.browser.forward()
            "undo" -> builder.clientCommand("#builder undo")
            "redo" -> builder.clientCommand("#builder redo")
            "lights" -> builder.clientCommand("#builder lights")
            "settings" -> builder.clientCommand("#builder menu")
            "search" -> BuilderSearch(builder)
            else -> {}
        }
    }

    /**
     * Any button that is neither tool class maps to an empty name.
     */
    private fun toolFor(button: AbstractButton): String {
        if (button is BuilderToolButton) {
            return button.tool
        }
        return if (button is BuilderToolToggleButton) {
            button.tool
        } else {
            ""
        }
    }

    /**
     * Being an inner class lets initButton's listener call this panel's toolSelected.
     */
    private inner class BuilderToolButton(val tool: String, pic: String) : MyJButton() {
        init {
            initButton(this, tool, pic)
        }
    }

    private inner class BuilderToolToggleButton(val tool: String, pic: String) : MyToggleButton() {
        init {
            initButton(this, tool, pic)
        }
    }

    private open inner class MyToggleButton() : JToggleButton() {
        override fun paintComponent(g: Graphics) {
            super.paintComponent(g)
            if (isSelected) {
                drawSelectedBorder(g, this)
            }
        }
    }

    open inner class MyJButton : WyvernUIButton() {
        var mouseDown = false

        init {
            // The mouse listener is added on a later event-dispatch pass rather than during
            // construction.
            SwingUtilities.invokeLater {
                addMouseListener(object : MouseAdapter() {
                    override fun mousePressed(e: MouseEvent) {
                        mouseDown = true
                        repaint()
                        super.mousePressed(e)
                    }

                    override fun mouseReleased(e: MouseEvent) {
                        mouseDown = false
                        repaint()
                        super.mouseReleased(e)
                    }
                })
            }
        }

        override fun paintComponent(g: Graphics) {
            super.paintComponent(g)
            // The border is shown only while the button is held and enabled, so the disabled back
            // and forward buttons never show it.
            if (mouseDown && isEnabled) {
                drawSelectedBorder(g, this)
            }
        }
    }

    /**
     * The border is drawn with a copy of the graphics context, so disposing it leaves the caller's
     * context untouched; for a 50 by 50 component the rectangle starts at (5, 5), measures 40 by
     * 40, and has corners rounded by an arc of 10.
     */
    fun drawSelectedBorder(g: Graphics, c: JComponent) {
        val g2 = g.create() as Graphics2D
        val fat = 5
        g2.drawRoundRect(fat, fat, c.width - 2 * fat, c.height - 2 * fat, 10, 10)
        g2.dispose()
    }
}
