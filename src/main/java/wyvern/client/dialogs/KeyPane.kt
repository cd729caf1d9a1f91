/*
 * A Swing panel that lets the user rebind command-line editing macros to Alt and/or Ctrl plus a
 * letter or digit. Selecting a row in the list shows the binding stored in Config under "kbd."
 * plus that macro's id. Pressing a key combination in the input field fills the field and enables
 * Assign, which saves the user property and asks ClientInput to rebuild its editing table. Reset
 * All removes every "kbd." user setting and then refreshes the display. The create functions
 * called by addUI assign the lateinit fields, so addUI must run before anything reads them.
 */
package wyvern.client.dialogs

import java.awt.Font
import java.awt.event.InputEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.util.Collections
import java.util.Locale
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import javax.swing.event.ListSelectionEvent
import javax.swing.event.ListSelectionListener
import wyvern.client.Client
import wyvern.client.ClientInput
import wyvern.client.Config
import wyvern.client.GameWindow
import wyvern.client.util.WyvernUIButton
import info.clearthought.layout.TableLayout
import info.clearthought.layout.TableLayoutConstants

class KeyPane : JPanel() {
    private lateinit var macroList: JList<*>
    private lateinit var currentKey: JTextField
    private lateinit var newKey: JTextField
    private lateinit var assign: WyvernUIButton
    private lateinit var resetAll: WyvernUIButton

    /**
     * Order matters here because handleSelection reads fields that only addUI assigns. No row is
     * selected yet at this point, so the call only disables Assign.
     */
    init {
        isOpaque = false
        putClientProperty("name", "KeyPane")
        addUI()
        handleSelection()
    }

    /**
     * Builds a label from a text area that is transparent, gold, cannot take focus and uses a font
     * two points larger than the area's default.
     */
    private fun fatLabel(text: String) : JTextArea {
        val area = JTextArea(text)
        area.font = Font(area.font.name, area.font.style, area.font.size + 2)
        area.foreground = GameWindow.GOLD
        area.isOpaque = false
        area.isFocusable = false
        return area
    }

    fun addUI() {
        // Constraints are either "col, row, hAlign, vAlign" or "col1, row1, col2, row2" cells in
        // LAYOUT's grid. For example, the help text spans columns 1 to 6 on row 1, and the macro
        // list spans rows 5 to 11 in column 1.
        layout = TableLayout(LAYOUT)
        add(createHelpText(), "1, 1, 6, 1")
        add(fatLabel("Macro:").apply {
            border = EmptyBorder(8,0,3,0)
            putClientProperty("name", "Macro label")
        }, "1, 3, l, c")
        add(createMacroList(), "1, 5, 1, 11")
        add(fatLabel("Current shortcut key:").apply {
            putClientProperty("name", "Current shortcut label")
        }, "3, 5, 4, 1")
        add(createCurrentDisplay(), "4, 7, c, c")
        add(createResetAll(), "6, 7, c, c")
        add(fatLabel("Press new shortcut key:").apply {
            putClientProperty("name", "new shortcut label")
        }, "3, 9, 4, 1")
        add(createNewMacroField(), "4, 11, c, c")
        add(createAssignButton(), "6, 11, c, c")
    }

    private fun createMacroList() : JComponent {
        val masterList = JList(MACRO_NAMES).apply {
            isOpaque = true
            background = Client.DARK_RED
            putClientProperty("name", "macro JList")
            macroList = this
            addListSelectionListener(MacroChangeListener())
            // The first row is selected later on the event queue. The listener then fires after
            // init has finished and fills in the current key for "cursor left".
            SwingUtilities.invokeLater { setSelectedIndex(0) }
            foreground = GameWindow.GOLD
            isOpaque = false
            font = Font(font.name, font.style, font.size + 2)
            visibleRowCount = 8
        }
        return JScrollPane(masterList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).apply {
            isOpaque = false
            viewport.isOpaque = false
            putClientProperty("name", "macro list scroll pane")
            border = BorderFactory.createLoweredBevelBorder()
        }
    }

    private fun createHelpText() : JComponent {
        val text = JTextArea().apply {
            text = "You can change the command-line editing keys here.  Click on a macro and type a new shortcut key for it, then press the Assign button to make the change."
            lineWrap = true
            wrapStyleWord = true
            isOpaque = false
            font = Font("Verdana", Font.PLAIN, 14)
            foreground = GameWindow.GOLD
            isEditable = false
            isFocusable = false
            border = EmptyBorder(0, 0, 5, 0)
            putClientProperty("name", "Help JTextArea")
        }
        return text
    }


    private fun createCurrentDisplay() : JComponent {
        val current = JTextField(10).apply {
            isEditable = false
            isFocusable = false
            isOpaque = false
            font = Font(font.name, Font.BOLD, font.size + 2)
            border = BorderFactory.createLoweredBevelBorder()
            currentKey = this
            foreground = GameWindow.GOLD
            putClientProperty("name", "current hotkey text field")
        }

        return current
    }

    private fun createResetAll() : WyvernUIButton {
        // Reset All starts enabled only when some user setting key already begins with "kbd.". The
        // cast expects every key to be a String.
        val userMods = Collections.list(Config.getUserSettings().keys()).any {
            val prop = it as String
            prop.startsWith("kbd.")
        }
        val reset = WyvernUIButton("Reset All").apply {
            resetAll = this
            addActionListener { resetAll() }
            isEnabled = userMods
        }
        return reset

    }

    private fun createNewMacroField() : JComponent {
        val field = NewTextField(10).apply {
            newKey = this
            isOpaque = false
            font = Font(font.name, Font.BOLD, font.size + 2)
            foreground = GameWindow.GOLD
            requestFocusInWindow()
            // The code uses keyPressed because the key code and the modifier state are both set in
            // that event.
            addKeyListener(object : KeyAdapter() {
                override fun keyPressed(e: KeyEvent) {
                    handleKeyTyped(e)
                }
            })
            border = BorderFactory.createLoweredBevelBorder()
            putClientProperty("name", "new macro TextField")
        }

        return field
    }

    private fun createAssignButton() : WyvernUIButton {
        return WyvernUIButton("Assign").apply {
            assign = this
            isEnabled = false
            addActionListener { assignKey() }
        }

    }

    // Text field with clipboard and select-all actions disabled
    inner class NewTextField(columns : Int) : JTextField(columns) {
        override fun cut() {

        }
        override fun copy() {

        }
        override fun paste() {

        }
        override fun selectAll() {

        }
    }

    /**
     * Every selection change, including the deferred first one, reloads the shown binding.
     */
    inner class MacroChangeListener : ListSelectionListener {
        override fun valueChanged(e: ListSelectionEvent) {
            handleSelection()
        }
    }

    /**
     * For a valid row, this shows the stored binding, clears any captured key and disables Assign,
     * so a key captured for one macro cannot be assigned to another. When nothing is selected, the
     * index is -1 and only Assign is disabled.
     */
    fun handleSelection() {
        val index = macroList.selectedIndex
        if (index >= 0 && index < MACROS.size) {
            currentKey.text = Config.getProperty("kbd." + MACROS[index])
            assign.isEnabled = false
            newKey.text = ""
        } else {
            assign.isEnabled = false
        }
    }

    /**
     * Only keys whose key text is one character and a letter or digit are accepted, and Alt or
     * Ctrl must be held. For example, Ctrl+Alt+K gives "K", then "k", then "Alt-k", then
     * "Ctrl-Alt-k". A key with no qualifying modifier, or with Shift alone, returns and leaves the
     * field as it was.
     */
    fun handleKeyTyped(e: KeyEvent) {
        val mods = e.modifiersEx
        var key = KeyEvent.getKeyText(e.keyCode)
        if (key.length > 1) return   // real key ("Home", "F7", etc.) -- we can't handle it
        val c = key [0]
        if (!Character.isLetterOrDigit(c)) return  // only allow letters/digits, sorry
        key = key.lowercase(Locale.ROOT)
        var mod = false
        if ((mods and InputEvent.ALT_DOWN_MASK) != 0) {
            key = "Alt-$key"
            mod = true
        }
        if ((mods and InputEvent.CTRL_DOWN_MASK) != 0) {
            key = "Ctrl-$key"
            mod = true
        }
        if (!mod) return // require at least one modifier
        newKey.text = key
        assign.isEnabled = !macroList.isSelectionEmpty
    }

    /**
     * Assign is disabled and the input is cleared first, so another click has no effect until a
     * new key is captured. If the new text equals the current binding, nothing is stored. Assign
     * is enabled only while a row is selected, so the index here comes from that selection.
     */
    private fun assignKey() {
        assign.isEnabled = false
        val text = newKey.text
        newKey.text = ""
        val old = currentKey.text
        if (old == text) return  // no change
        currentKey.text = text
        resetAll.isEnabled = true
        val index = macroList.selectedIndex
        val macro = MACROS[index]
        val key = "kbd.$macro"
        Config.setUserProperty(key, text)
        Config.saveUserSettings()
        notifyClientInput()
    }

    /**
     * Removes the "kbd." keys straight from the user settings object, then merges and saves the
     * settings. After that, handleSelection re-reads the selected macro so the display shows what
     * Config now returns.
     */
    private fun resetAll () {
        val props = Config.getUserSettings()
        val e = props.propertyNames()
        while (e.hasMoreElements()) {
            val name = e.nextElement() as String
            if (name.startsWith("kbd.")) props.remove(name)  // clear all kbd settings
        }
        Config.mergeUserSettings()
        Config.saveUserSettings()
        resetAll.isEnabled = false
        handleSelection()
        notifyClientInput()
    }

    /**
     * If there is no ClientInput instance, no table is rebuilt.
     */
    private fun notifyClientInput() {
        val instance = ClientInput.instance
        instance?.recreateEditingTable()
    }

    companion object {
        /**
         * These are the labels shown in the list, and entry i describes the macro whose Config id
         * is MACROS[i].
         */
        val MACRO_NAMES = arrayOf(
                "cursor left",
                "cursor right",
                "word left",
                "word right",
                "end line",
                "begin line",
                "delete",
                "del to end",
                "del to front",
                "del word left",
                "del word right",
                "erase line",
                "cut",
                "copy",
                "paste",
                "previous command",
                "next command"
        )
        /**
         * These are Config ids that get appended to "kbd.". The list index is used directly on
         * this array, so it must match MACRO_NAMES in order and length, which is 17 entries each.
         */
        val MACROS = arrayOf(
                "left",
                "right",
                "wordLeft",
                "wordRight",
                "endLine",
                "beginLine",
                "delete",
                "delToEnd",
                "delToFront",
                "delWordLeft",
                "delWordRight",
                "eraseLine",
                "cut",
                "copy",
                "paste",
                "prev",
                "next")
        /**
         * F and P are TableLayout's fill and preferred sizes, and B is a 5-pixel margin.
         */
        private const val F = TableLayoutConstants.FILL
        private const val P = TableLayoutConstants.PREFERRED
        private const val B = 5.0

        /**
         * The first array gives column widths: column 1 holds the list, column 4 the key fields,
         * column 6 the buttons, and the F column 5 pushes the buttons to the right. The second
         * array gives row heights: rows 1, 3, 5, 7, 9 and 11 hold content, separated by 4-pixel
         * gaps, and the last F row absorbs any extra height.
         */
        private val LAYOUT = arrayOf(
                doubleArrayOf(B, P, 7.0, 7.0, P, F, P, B),
                doubleArrayOf(B, P, 6.0, P, 4.0,
                        P, 4.0,
                        P, 4.0,
                        P, 4.0,
                        P, F)
        )
    }
}
