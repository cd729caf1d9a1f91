/*
 * Text field where the player types game commands. Enter goes to the game window's input router,
 * and other keys go to handleKeyDown. handleKeyDown matches the key's text plus its ctrl/meta/alt
 * bits against a table built from "kbd." settings, then runs the public method of that name by
 * reflection. sendCommand sends text to the server and records non-directive commands in a
 * most-recent-first history. The history and its cursor live in the companion object, so they are
 * shared by every instance and by prev/next.
 */
package wyvern.client

import java.awt.Color
import java.awt.Font
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.awt.event.InputEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.LinkedList
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JTextField
import javax.swing.SwingUtilities
import wyvern.rpc.client.TextStyle

class ClientInput(private val gameWin: GameWindow) : JTextField(INITIAL_TEXT_COLUMNS) {

    /**
     * Set by ignoreNextQuote(). The next apostrophe key event is then swallowed and the flag
     * cleared. Other keys pass through and leave the flag set.
     */
    private var ignoreNextQuote = false
    /**
     * Keystroke-to-method-name table. Built at construction and rebuilt by recreateEditingTable,
     * for example after the "kbd." settings change.
     */
    private val editing: MutableMap<KeyStroke, String> = createEditingTable()

    init {
        hideField()
        putClientProperty("name", "ClientInput (JTextField)")
        isOpaque = false
        background = Color(0, 0, 0, 0)
        foreground = Color.WHITE

        val oldFont = font
        font = Font(oldFont.name, oldFont.style, oldFont.size + 2)

        addKeyListener(InputKeyAdapter())
        addMouseListener(InputMouseAdapter())
    }

    fun hideField() {
        isVisible = false
    }

    fun showField() {
        isVisible = true
    }

    inner class InputKeyAdapter : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) {
            // Enter bypasses the editing table entirely.
            if (e.keyCode == KeyEvent.VK_ENTER) {
                gameWin.inputRouter?.handleKeyDown(e)
            } else {
                handleKeyDown(e)
            }
        }
    }

    override fun processComponentKeyEvent(e: KeyEvent?) {
        if (ignoreNextQuote) {
            if (e!!.keyChar == '\'') {
                ignoreNextQuote = false
                e.consume()
                return
            }
        }
        super.processComponentKeyEvent(e)
    }

    /**
     * Runs on Escape: clears the text and puts both the router and the window back in macro mode.
     */
    internal fun cancelEntry() {
        text = ""
        gameWin.inputRouter!!.macroMode = true
        gameWin.setMacroMode()
    }

    override fun setEnabled(enabled: Boolean) {
        // The tooltip appears only while the field is disabled.
        toolTipText = if (enabled) null
        else "Press 'Enter' to type in a command."
        super.setEnabled(enabled)
        repaint()
    }

    /**
     * Commands starting with "#" are directives. They print no "not connected" warning, are never
     * echoed and are never stored in history. A failed send reports the error and disconnects, but
     * the command is still saved to history afterwards when saveToHistory is true.
     */
    fun sendCommand(cmd: String, saveToHistory: Boolean) {
        val directive = cmd.startsWith("#")
        if (!Client.instance.connected()) {
            if (!directive) gameWin.message("You are not connected to the game.")
            return
        }
        if (isLocalCommand(cmd)) return
        if (saveToHistory && !directive && Config.isPropertySet("command.echo")) gameWin.message(cmd, TextStyle.TEXT_ECHO)
        try {
            Client.connector?.clientCommand(cmd)
        } catch (x: Exception) {
            gameWin.message("Unable to send command: $cmd")
            gameWin.client.disconnect()
        }

        if (!saveToHistory) return
        if (directive) return
        saveToHistory(cmd)
    }

    /**
     * Removing an earlier copy first moves a repeated command to the front instead of duplicating
     * it. The list is capped at 50 by dropping the oldest entry. The cursor is reset to -1 so the
     * next prev() shows this command.
     */
    fun saveToHistory(cmd: String) {
        history.remove(cmd)
        history.addFirst(cmd)
        if (history.size > DEFAULT_HISTORY_LENGTH) history.removeLast()
        curHistoryItem = -1
    }

    fun sendCommand(cmd: String) {
        sendCommand(cmd, false)
    }

    fun recreateEditingTable() {
        editing.clear()
        editing.putAll(createEditingTable())
    }

    /**
     * Each setting "kbd.<method>" = "<modifier>-<key>" becomes one entry. For example,
     * "kbd.wordLeft" = "ctrl-left" yields KeyStroke("left", CTRL_DOWN_MASK) mapped to "wordLeft".
     */
    private fun createEditingTable(): MutableMap<KeyStroke, String> {
        val table = mutableMapOf<KeyStroke, String>()
        val props = Config.getSettings()

        props.keys.forEach {
            val key = it as String
            if (key.startsWith("kbd.")) {
                val cmd = key.substring(4, key.length)
                val keystroke = parseKeyChar((props[key] as String).replace('-', '.'))
                table[keystroke] = cmd
            }
        }

        return table
    }

    /**
     * Only one leading modifier is recognised. "ctrl.alt.x" gives ctrl with key "alt.x". With no
     * dot, substringAfter returns the whole string, so "home" gives key "home" with no modifiers.
     */
    private fun parseKeyChar(key: String) : KeyStroke {
        val k = key.lowercase()
        val stroke = k.substringAfter('.')

        val modifiers = if (k.startsWith("alt.")) {
            InputEvent.ALT_DOWN_MASK
        } else if (k.startsWith("ctrl.")) {
            InputEvent.CTRL_DOWN_MASK
        } else if (k.startsWith("meta.")) {
            InputEvent.META_DOWN_MASK
        } else {
            0
        }

        return KeyStroke(stroke, modifiers)
    }

    inner class KeyStroke(stroke: String, val modifiers: Int) {
        /**
         * Lowercased so it compares equal to the lowercased KeyEvent.getKeyText in handleKeyDown.
         */
        val key = stroke.lowercase()

        override fun toString(): String {
            return "KeyStroke: $key $modifiers"
        }
    }

    fun handleKeyDown(event: KeyEvent) {
        val code = event.keyCode
        val modifiers = event.modifiersEx
        val text = KeyEvent.getKeyText(code).lowercase()
        // Keys with no code or no known name are ignored.
        if (code == 0 || text.contains("unknown")) {
            return
        }

        // CTRL_DOWN_MASK, META_DOWN_MASK and ALT_DOWN_MASK are 0x80, 0x100 and 0x200. Shift is
        // dropped, so ctrl+shift (0x80|0x40) gives 0x80 and matches the plain ctrl entry.
        val m = modifiers and 0x380 //keep only ctrl, meta and alt
        // Escape is checked before the table, so it cannot be rebound.
        if (code == KeyEvent.VK_ESCAPE) {
            cancelEntry()
            return
        }
        // The first matching entry wins. The event is not consumed here.
        editing.keys.forEach {
            val key = it.key
            if (m == it.modifiers && text == key) {
                callEditingCommand(editing[it]!!)
                return
            }
        }
    }

    // Editing commands are public methods of this class, looked up by name
    private fun callEditingCommand(command: String) {
        try {
            // getMethod finds only public, parameterless methods. Names such as "left" or "prev"
            // work; private ones like performCut raise NoSuchMethodException.
            javaClass.getMethod(command).invoke(this)
        } catch (e: NoSuchMethodException) {
            println("Editing command: $command does not exist.  Please see help docs.")
        } catch (x : Exception) {
            x.printStackTrace()
        }
    }

    fun left() {
        if (caretPosition != 0) {
            val pos = caretPosition
            // The position is captured now, and the move is queued with invokeLater, so it runs
            // after the current event finishes processing.
            SwingUtilities.invokeLater { caretPosition = pos - 1 }
        }
    }

    fun right() {
        val pos = caretPosition
        if (pos == text.length) {
            return
        }
        SwingUtilities.invokeLater { caretPosition = pos + 1 }
    }

    fun wordLeft() {
        //find word boundary
        val spot = findLeftWordBoundary()
        SwingUtilities.invokeLater { caretPosition = spot }
    }

    fun wordRight() {
        //find word boundary
        val spot = findRightWordBoundary()
        SwingUtilities.invokeLater { caretPosition = spot }
    }

    fun endLine() {
        caretPosition = text.length
    }

    fun beginLine() {
        caretPosition = 0
    }

    /**
     * moveCaretPosition selects from the caret back to the boundary. cut() then removes that text
     * and places it on the clipboard.
     */
    fun delWordLeft() {
        try {
            val pos = findLeftWordBoundary()
            moveCaretPosition(pos)
            cut()
        } catch (x : Exception) {
            x.printStackTrace()
        }
    }

    fun delWordRight() {
        try {
            val pos = findRightWordBoundary()
            // With "go north" and the caret at 0, the boundary is 2 (the space). Adding one gives
            // 3, so "go " is removed.
            moveCaretPosition(minOf(pos + 1, text.length)) //add one to swallow trailing space

            cut()
        } catch (xc : Exception) {
            xc.printStackTrace()
        }
    }

    fun delToEnd() {
        moveCaretPosition(text.length)
        cut()
    }

    fun delToFront() {
        moveCaretPosition(0)
        cut()
    }

    fun eraseLine() {
        selectAll()
        cut()
    }

    /**
     * At the end of the text the selection is empty, and replaceSelection changes nothing.
     */
    fun delete() {
        val pos = minOf(caretPosition + 1, document.length)
        moveCaretPosition(pos)
        replaceSelection("")
    }

    /**
     * Each call steps one entry older, stopping at the oldest. With two entries the cursor goes
     * -1, 0, 1, 1.
     */
    fun prev() {
        if (history.isEmpty()) return
        if (++curHistoryItem >= history.size) --curHistoryItem
        text = history[curHistoryItem]
    }

    fun next() {
        if (history.isEmpty()) return
        // Stops at the newest entry (index 0) rather than returning to an empty line.
        if (curHistoryItem <= 0) return
        text = history[--curHistoryItem]
    }

    /**
     * Skips whitespace left of the caret, then a word, and returns the word's first index. For "go
     * north": caret 8 gives 3, and caret 3 gives 0.
     */
    private fun findLeftWordBoundary(): Int {
        //find word boundary
        val text = text
        var pos = caretPosition
        if (pos == 0 || text == "") return 0
        var found = false
        do {
            if (pos <= 0) break
            val c = text[--pos]
            val whitespace = c.isWhitespace()
            if (found && whitespace) {
                ++pos
                break
            } else if (!whitespace) found = true
        } while (true)
        return if (pos >= 0) pos else 0
    }

    /**
     * Starts checking one past the caret and returns the next whitespace index or the text length.
     * For "go north": caret 0 gives 2, and caret 2 (on the space) gives 8.
     */
    private fun findRightWordBoundary(): Int {
        val text = text
        var pos = caretPosition
        val end = text.length
        if (pos == end) return end
        while (++pos < end && !text[pos].isWhitespace()) ;
        if (pos > end) pos = end
        return pos
    }

    fun debug(message: String) {
        if (DEBUG) {
            val msg = "ClientInput: $message"
            println(msg)
            DebugManager.message(msg)
        }
    }

    override fun toString(): String {
        return "ClientInput"
    }

    fun ignoreNextQuote() {
        ignoreNextQuote = true
    }

    private inner class InputMouseAdapter : MouseAdapter() {
        override fun mousePressed(e: MouseEvent) {
            requestFocus()
            val mask = InputEvent.BUTTON1_DOWN_MASK
            // Any press without the left button held opens the popup. A left press enables
            // commands through the router.
            if (e.modifiersEx and mask == 0) {
                InputPopupMenu(this@ClientInput, e.x, e.y)
                return
            }
            gameWin.inputRouter?.enableCommands()
        }
    }

    /**
     * Cut erases the whole line and Copy copies all text, not just the selection. The menu shows
     * itself from its constructor.
     */
    inner class InputPopupMenu constructor(parent : JComponent, x : Int, y : Int) : JPopupMenu() {

        init {
            var menuItem = JMenuItem("Cut")
            menuItem.addActionListener { _ -> performCut() }
            add(menuItem)
            menuItem.isEnabled = (text != null)

            menuItem = JMenuItem("Copy")
            menuItem.addActionListener { _ -> performCopy() }
            add(menuItem)
            menuItem.isEnabled = (text != null)

            menuItem = JMenuItem("Paste")
            menuItem.addActionListener { _ -> performPaste() }
            add(menuItem)
            menuItem.isEnabled = true

            show(parent, x, y)
        }
    }

    private fun performCut() {
        eraseLine()
    }

    private fun performCopy() {
        selectAll()
        copy()
    }

    private fun performPaste() {
        paste()
    }

    fun askForFocus() {
        requestFocusInWindow()
    }

    /**
     * "#builder-mode" opens the builder dialog locally and is never sent to the server.
     */
    private fun isLocalCommand(cmd: String): Boolean {
        if (cmd == "#builder-mode") {
            Client.gameWindow?.showBuilderDialog()
            return true
        }
        return false
    }

    /**
     * Prints focus gains and losses together with the opposite component.
     */
    inner class MyFocusListener : FocusListener {

        override fun focusGained(e: FocusEvent) {
            println(e.source.toString() + " gained focus from " + e.oppositeComponent)
        }

        override fun focusLost(e: FocusEvent) {
            println(e.source.toString() + " lost focus to " + e.oppositeComponent)
        }
    }

    companion object {
        private const val INITIAL_TEXT_COLUMNS = 20
        private const val DEFAULT_HISTORY_LENGTH = 50
        var DEBUG = false
        var instance: ClientInput? = null

        /**
         * Created once. Later calls return the first instance and ignore their parent argument.
         */
        fun getInstance(parent: GameWindow): ClientInput {
            var instance = instance
            if (instance == null) {
                instance = ClientInput(parent)
                Companion.instance = instance
            }
            return instance
        }

        /**
         * -1 means no history entry is shown.
         */
        private var curHistoryItem = -1
        private val history = LinkedList<String>()
    }
}
