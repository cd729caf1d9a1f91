/*
 * Shows an undecorated, always-on-top builder panel beside the game window, stacking tool buttons,
 * an arch preview, breadcrumbs and a scrollable arch browser. Clicks on map view coordinates
 * become "#builder" text commands chosen by the selected tool, and the pencil also needs the
 * preview's selection. Hiding the panel sends "#builder off". The map menu puts two local display
 * toggles ahead of the supplied actions and sends each choice to the map display, a local
 * map-creation dialog, or a client command.
 */
package wyvern.client.builder

import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JDialog
import javax.swing.JPanel
import wyvern.client.GameWindow
import wyvern.client.Prompter
import wyvern.client.util.SwingUtils
import wyvern.common.util.ResizeScrollPane
import wyvern.rpc.client.ActionList
import wyvern.rpc.client.BuilderArch
import wyvern.rpc.client.MapProperties
import wyvern.rpc.client.ResizeMapInfo

class BuilderDialog(val gameWindow: GameWindow) : JDialog(gameWindow) {

    val tools = BuilderTools(this)
    val preview = ArchPreview(this)
    internal val browser = ArchBrowser(this)
    val breadcrumbs = Breadcrumbs(this)
    lateinit var browserScrollPane : ResizeScrollPane

    init {
        isUndecorated = true
        // A non-focusable window never receives keyboard focus, so it does not take focus from the
        // game window.
        focusableWindowState = false
        isAlwaysOnTop = true
        with(SwingUtils.ImageContentPane()) {
            contentPane = this
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            add(SwingUtils.makeCloseableTitleBar("Builder Mode"))
            addUI(this)
        }
        SwingUtils.roundCorners(this)
        setInitialSizeAndLocation()
        isVisible = true
    }

    fun isToolSelected(tool: String): Boolean {
        return tools.isToolSelected(tool)
    }

    /**
     * Coordinates are passed through unchanged; "walk" or any unrecognized tool sends nothing.
     */
    fun sendCommand(viewX: Int, viewY: Int) {
        when (tools.selectedTool()) {
            "eraser" -> clientCommand("#builder eraser $viewX $viewY")
            "pencil" -> if (preview.haveSelection()) {
                clientCommand("#builder pencil $viewX $viewY ${preview.archPath()}")
            } else {
                gameWindow.message("Nothing selected in Builder panel.")
            }
            "look" -> clientCommand("#builder lookxy $viewX $viewY")
            "walk" -> return
            "dropper" -> clientCommand("#builder dropper $viewX $viewY")
        }
    }

    /**
     * When the game window has no client input, the command is dropped and the call yields null.
     */
    fun clientCommand(cmd: String) = gameWindow.clientInput?.sendCommand(cmd)

    private fun addUI(root: JPanel) {
        // JDialog.add forwards to the content pane, so the tools sit at the top of root's vertical
        // stack.
        add(tools)
        root.add(preview)
        root.add(breadcrumbs)
        browserScrollPane = ResizeScrollPane(browser).apply {
            putClientProperty("name", "arch browser scrollpane")
            preferredSize = Dimension(400, 500)
            verticalScrollBar.preferredSize = Dimension(16, 0)
            verticalScrollBar.unitIncrement = 16
        }
        root.add(browserScrollPane)
    }

    private fun setInitialSizeAndLocation() {
        setSize(INITIAL_WIDTH, gameWindow.height)
        // Centers the panel on the game window's left edge, clamped at zero: a window at x=500
        // gives 285, and one at x=100 gives 0.
        val x = (gameWindow.x - INITIAL_WIDTH / 2).coerceAtLeast(0)
        setLocation(x, gameWindow.y)
    }

    override fun setVisible(b: Boolean) {
        // Every hide first sends "#builder off"; showing sends nothing.
        if (!b) {
            gameWindow.clientCommand("#builder off")
        }
        super.setVisible(b)
    }

    fun selectArchetype(arch: BuilderArch) = preview.selectArchetype(arch)

    fun showMenu(menu: ActionList) {
        // With no map display there is nothing to toggle, so no menu is shown.
        val map = gameWindow.mapDisplay ?: return
        val actions = mutableListOf<String>()
        actions.add(if (map.isShowingGridlines) HIDE_GRIDLINES else SHOW_GRIDLINES)
        actions.add(if (map.drawBorders) HIDE_TERRAIN_BORDERS else SHOW_TERRAIN_BORDERS)
        actions.addAll(menu.actions)
        Prompter(gameWindow).showMenu(menu.title, actions) { sel ->
            // The first two entries are the local display toggles; the rest map to menu.commands.
            val index = sel - 2
            // A negative index means a toggle was picked; for example, sel 3 maps to
            // menu.commands[1], and "#map create" opens a local dialog instead of being sent.
            if (index >= 0 && menu.commands[index] == "#map create") {
                CreateMap(this)
            } else {
                when (actions[sel]) {
                    SHOW_GRIDLINES -> map.showGridLines()
                    HIDE_GRIDLINES -> map.hideGridLines()
                    HIDE_TERRAIN_BORDERS -> map.hideTerrainBorders()
                    SHOW_TERRAIN_BORDERS -> map.drawTerrainBorders()
                    else -> clientCommand(menu.commands[index])
                }
            }
        }
    }

    fun editMapProps(props: MapProperties) = MapPropsEditor(gameWindow, props)

    fun resizeMap(info: ResizeMapInfo) = ResizeMapDialog(gameWindow, info)

    companion object {
        const val INITIAL_WIDTH = 430
        const val SHOW_GRIDLINES   = "Show gridlines"
        const val HIDE_GRIDLINES   = "Hide gridlines"
        const val SHOW_TERRAIN_BORDERS   = "Show terrain borders"
        const val HIDE_TERRAIN_BORDERS   = "Hide terrain borders"
    }
}
