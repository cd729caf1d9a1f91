package wyvern.client

import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.KeyListener

/**
 * Routes the game window's keyboard.
 *
 * In macro mode, the default, keys control the game: the movement keys walk,
 * and any other key goes to the server as a key event, to run the macro bound
 * to it there. Enter switches to command mode, where the player types a command
 * in the input line; Enter sends it and returns to macro mode, Escape cancels it.
 */
class InputRouter(private val gameWin: GameWindow) : KeyListener {

    /** True while keys are macros, false while a command is being typed. */
    var macroMode = true
        set(value) {
            field = value
            if (value) gameWin.clientInput?.hideField() else gameWin.clientInput?.showField()
        }

    override fun keyPressed(e: KeyEvent) {
        handleKeyDown(e)
    }

    override fun keyReleased(e: KeyEvent) {
    }

    override fun keyTyped(e: KeyEvent) {
    }

    fun handleKeyDown(e: KeyEvent) {
        if (e.isConsumed) return
        debug("key ${KeyEvent.getKeyText(e.keyCode)}, macro mode $macroMode")
        if (e.keyCode == KeyEvent.VK_ENTER) {
            e.consume()
            if (macroMode) enableCommands() else sendCommand()
            return
        }
        if (macroMode) handleMacroKey(e)
    }

    /**
     * Switches to command mode: the input line takes the keyboard.
     */
    fun enableCommands() {
        macroMode = false
        gameWin.setCommandMode()
    }

    /**
     * Sends the command typed in the input line and returns to macro mode.
     */
    fun sendCommand() {
        val input = gameWin.clientInput ?: return
        val cmd = input.text.trim()
        input.text = ""
        macroMode = true
        gameWin.setMacroMode()
        if (cmd.isNotEmpty()) input.sendCommand(cmd, true)
    }

    /**
     * @return the key that selects the given builder tool, or null if it has none
     */
    fun getShortcutForTool(tool: String): String? {
        return TOOL_SHORTCUTS[tool]?.toString()
    }

    private fun handleMacroKey(e: KeyEvent) {
        val code = e.keyCode
        if (code == KeyEvent.VK_UNDEFINED || code in MODIFIER_KEYS) return
        val mods = e.modifiersEx and MODIFIER_MASK

        if (BUILDER_MODE.matches(code, mods)) {
            e.consume()
            gameWin.showBuilderDialog()
            return
        }

        if (gameWin.isBuilderMode()) {
            val tool = TOOL_SHORTCUTS.entries.firstOrNull { it.value.matches(code, mods) }?.key
            if (tool != null) {
                e.consume()
                gameWin.builder?.tools?.selectTool(tool)
                return
            }
        }

        if (!gameWin.isConnected()) return
        val direction = if (mods == 0) DIRECTIONS[code] else null
        if (direction != null) {
            e.consume()
            gameWin.clientInput?.sendCommand(direction)
        } else {
            gameWin.clientInput?.sendCommand(keyEventCommand(code, mods))
        }
    }

    // Same form as the map's mouse events: the key's name, then the modifiers held
    private fun keyEventCommand(code: Int, mods: Int): String {
        val sb = StringBuilder("#key ")
        sb.append(KeyEvent.getKeyText(code).lowercase().replace(' ', '-'))
        if (mods and InputEvent.CTRL_DOWN_MASK != 0) sb.append(" ctrl")
        if (mods and InputEvent.SHIFT_DOWN_MASK != 0) sb.append(" shift")
        if (mods and InputEvent.ALT_DOWN_MASK != 0) sb.append(" alt")
        if (mods and InputEvent.META_DOWN_MASK != 0) sb.append(" meta")
        return sb.toString()
    }

    private fun debug(message: String) {
        if (DEBUG) {
            val msg = "InputRouter: $message"
            println(msg)
            DebugManager.message(msg)
        }
    }

    private class Shortcut(val keyCode: Int, val modifiers: Int = 0) {
        fun matches(code: Int, mods: Int) = code == keyCode && mods == modifiers

        override fun toString(): String {
            val prefix = if (modifiers and InputEvent.CTRL_DOWN_MASK != 0) "Ctrl-" else ""
            return prefix + KeyEvent.getKeyText(keyCode).lowercase()
        }
    }

    companion object {
        var DEBUG = false

        private const val MODIFIER_MASK = InputEvent.CTRL_DOWN_MASK or InputEvent.SHIFT_DOWN_MASK or
                InputEvent.ALT_DOWN_MASK or InputEvent.META_DOWN_MASK

        private val MODIFIER_KEYS = setOf(KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT,
                KeyEvent.VK_META, KeyEvent.VK_ALT_GRAPH, KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_NUM_LOCK)

        private val BUILDER_MODE = Shortcut(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK)

        private val TOOL_SHORTCUTS = linkedMapOf(
            "walk" to Shortcut(KeyEvent.VK_W),
            "look" to Shortcut(KeyEvent.VK_L),
            "pencil" to Shortcut(KeyEvent.VK_P),
            "eraser" to Shortcut(KeyEvent.VK_E),
            "dropper" to Shortcut(KeyEvent.VK_D),
            "undo" to Shortcut(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK),
            "redo" to Shortcut(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK),
            "search" to Shortcut(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK)
        )

        private val DIRECTIONS = mapOf(
            KeyEvent.VK_UP to "north", KeyEvent.VK_KP_UP to "north", KeyEvent.VK_NUMPAD8 to "north",
            KeyEvent.VK_DOWN to "south", KeyEvent.VK_KP_DOWN to "south", KeyEvent.VK_NUMPAD2 to "south",
            KeyEvent.VK_LEFT to "west", KeyEvent.VK_KP_LEFT to "west", KeyEvent.VK_NUMPAD4 to "west",
            KeyEvent.VK_RIGHT to "east", KeyEvent.VK_KP_RIGHT to "east", KeyEvent.VK_NUMPAD6 to "east",
            KeyEvent.VK_HOME to "northwest", KeyEvent.VK_NUMPAD7 to "northwest",
            KeyEvent.VK_PAGE_UP to "northeast", KeyEvent.VK_NUMPAD9 to "northeast",
            KeyEvent.VK_END to "southwest", KeyEvent.VK_NUMPAD1 to "southwest",
            KeyEvent.VK_PAGE_DOWN to "southeast", KeyEvent.VK_NUMPAD3 to "southeast"
        )
    }
}
