/*
 * Shows a settings panel in which the user picks the font family, style, point size and color for
 * each kind of game text, previews the choice and saves it to the user config. The constructor
 * loads a preview background, fills the shared font lists, builds the widgets and then selects the
 * first text type. That selection loads the saved values for the type into the lists. Any list
 * change or color pick redraws the sample and enables Apply. Apply writes the values under the
 * type's prefix, saves the settings and refreshes the live server output or inventory displays.
 * The font lists and the preview image live in the companion object, so every pane shares them.
 */
package wyvern.client.dialogs

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Graphics
import java.awt.GraphicsEnvironment
import java.awt.Image
import java.awt.Insets
import java.awt.Rectangle
import java.util.LinkedList
import java.util.Locale
import java.util.StringTokenizer
import java.util.Vector
import javax.swing.BorderFactory
import javax.swing.DefaultListModel
import javax.swing.JColorChooser
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.ScrollPaneConstants
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import wyvern.client.Client
import wyvern.client.Config
import wyvern.client.DebugManager
import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.InventoryDisplay
import wyvern.client.ServerOutput
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import info.clearthought.layout.TableLayout
import info.clearthought.layout.TableLayoutConstants

/**
 * A class that allows the user to select fonts and text styles.
 */
class FontPane : JPanel() {
    /**
     * These stay null until addUI builds them, and list listeners can fire during construction, so
     * updateSample and handleListSelection check for null before using them.
     */
    private var typeList: JList<*>? = null
    private var fontlist: JList<String>? = null
    private var stylelist: JList<*>? = null
    private var sizelist: JList<*>? = null
    private var sample: JTextField? = null
    private var apply: WyvernUIButton? = null

    /**
     * Holds the TableLayout sizes, first the column widths and then the row heights; addUI places
     * its components by these indices.
     */
    private var LAYOUT: Array<DoubleArray> = arrayOf()

    init {
        val P = TableLayoutConstants.PREFERRED
        val B = 5.0
        val X = 4.0

        // The columns are 0 to 6, with content in 1, 3 and 5 and gaps of 7 pixels between them.
        // The rows are 0 to 10, with content in the odd rows 1 to 9.
        LAYOUT = arrayOf(
            doubleArrayOf(
                B, P, 7.0, P, 7.0, P, B
            ),

            doubleArrayOf(
                B, P,
                4.0, P,
                4.0, P, X, P, 4.0, P, B
            )
        )

        // The first preview background comes from the text.background property, and
        // handleTypeChange later replaces it per type.
        val filename = Config.getProperty("text.background")
        if (filename != null) {
            previewBG = ImageLoader.loadImage(Config.getClientArtRoot() + filename)
        }

        this.isOpaque = false
        // initFonts runs before addUI so that the font list and its renderer start with filled
        // models.
        initFonts()
        addUI()
        // Setting the index fires the type listener, which calls handleTypeChange(0) to load the
        // "style.none" settings and then leaves Apply disabled.
        this.typeList?.selectedIndex = 0
    }

    private fun initFonts() {
        if (FONTS.isNotEmpty()) return // the lists are shared: filled by the first pane
        val env = GraphicsEnvironment.getLocalGraphicsEnvironment()
        val keepFonts = LinkedList<Font>()
        val keepNames = LinkedList<String?>()
        val names = env.availableFontFamilyNames
        for (name in names) {
            // Each family is tried at plain 12 points, and this same Font object later draws the
            // family's own name in the renderer.
            val font = Font(name, Font.PLAIN, 12)

            // deletes anything which does not display an "a" (such as the
            // bats font.)
            if (font.canDisplay('a')) {
                keepNames.add(name)
                keepFonts.add(font)
            }
        }

        // FONT_NAMES and FONTS are built from the same kept families in the same order, so index i
        // names the same family in both, and the renderer depends on that.
        for (name in keepNames) {
            FONT_NAMES.addElement(name)
        }

        FONTS.addAll(keepFonts)
    }

    private fun addUI() {
        // The constraint strings are either "column, row, horizontal, vertical" alignment or
        // "column1, row1, column2, row2" spans. For example, the type list spans rows 3 to 7 of
        // column 1.
        this.layout = TableLayout(LAYOUT)

        val lType = makeLabel("Text Type:")
        add(lType, "1, 1, l, c")
        val lName = makeLabel("Font Name:")
        add(lName, "3, 1, l, c")
        val lStyle = makeLabel("Style:")
        add(lStyle, "5, 1, l, c")
        val lSize = makeLabel("Size:")
        // The size label sits bottom-aligned in row 5, directly above the size list in row 7.
        add(lSize, "5, 5, l, b")

        val types = createTypeList()
        add(types, "1, 3, 1, 7")
        val names = createFontChooser()
        add(names, "3, 3, 3, 7")

        val styles = createStyleChooser()
        add(styles, "5, 3, f, c")
        val sizes = createSizer()
        add(sizes, "5, 7, f, c")
        val sample = createSampleText()
        add(sample, "1, 9, c, c")

        val apply = createApplyButton()
        add(apply, "3, 9, c, c")
        val color = createColorChooser()
        add(color, "5, 9, c, c")
    }

    private fun createTypeList(): JComponent {
        val list: JList<*> = JList<String>(TYPE_NAMES)
        list.font = labelFont
        this.typeList = list
        list.foreground = GameWindow.GOLD
        list.background = Client.DARK_RED
        // Clearing the selection gives an index of -1, which would not be a valid position in
        // TYPES, so the guard ignores it.
        list.addListSelectionListener { e -> if (list.selectedIndex >= 0) handleTypeChange(list.selectedIndex) }
        return JScrollPane(
            list,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        )
    }

    private fun makeLabel(text: String): JLabel {
        return SwingUtils.makeLabel(text)
    }

    // pick from all system fonts
    private fun createFontChooser(): JComponent {
        // The list wraps the shared FONT_NAMES model, so every pane shows the same families.
        val list =
            JList<String>(FONT_NAMES)
        // The listener is added before the index is set, so the next line already calls
        // handleListSelection. At that point the size list, style list and Apply button are still
        // null, so updateSample returns early and Apply is left alone.
        list.addListSelectionListener { e -> handleListSelection() }
        list.cellRenderer = FontChooserRenderer()
        list.selectedIndex = 0
        this.fontlist = list
        list.foreground = GameWindow.GOLD
        list.background = Client.DARK_RED
        val pane = JScrollPane(
            list,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        )
        pane.background = Client.DARK_RED
        return pane
    }


    /* Renders the font in the list of fonts above */
    private inner class FontChooserRenderer : JLabel(), ListCellRenderer<Any> {
        /**
         * Cells without focus use this empty border to keep their one-pixel inset.
         */
        private var noFocusBorder: Border = EmptyBorder(1, 1, 1, 1)

        init {
            this.isOpaque = true
            this.border = noFocusBorder
        }

        override fun getListCellRendererComponent(
            listbox: JList<*>,
            value: Any,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean
        ): Component {
            if (isSelected) {
                this.background = listbox.selectionBackground
                this.foreground = listbox.selectionForeground
            } else {
                this.background = Client.DARK_RED
                this.foreground = GameWindow.GOLD
            }
            // The renderer ignores value and looks up the name and font by row index, so each
            // family is drawn in its own face.
            if (index >= 0 && index < FONT_NAMES.getSize()) {
                this.text = FONT_NAMES.get(index)
                this.font = FONTS[index]
            }
            this.border =
                if (cellHasFocus) UIManager.getBorder("List.focusCellHighlightBorder") else noFocusBorder
            return this
        }
    }

    // pick from point sizes 8-24
    private fun createSizer(): JComponent {
        // for now just fill out size values
        // could do this better
        val model: Vector<String> = Vector()
        // The list holds 17 entries, 8 through 24, so a row index is always size minus 8. For
        // example, 14 points is row 6; setListSize and updateSample rely on this mapping.
        var i = 8
        while (i <= 24) {
            model.add(i.toString())
            i++
        }
        val list: JList<*> = JList<Any?>(model)
        list.foreground = GameWindow.GOLD
        list.background = Client.DARK_RED
        list.font = labelFont
        list.addListSelectionListener { ev -> handleListSelection() }
        list.visibleRowCount = 6
        this.sizelist = list
        return JScrollPane(
            sizelist,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        )
    }

    // pick from possible styles
    private fun createStyleChooser(): JComponent {
        val list: JList<*> =
            JList<String>(STYLE_NAMES)
        list.font = labelFont
        list.border = BorderFactory.createLoweredBevelBorder()
        // With four visible rows, all the style names show without scrolling.
        list.visibleRowCount = STYLE_NAMES.size
        list.addListSelectionListener { e -> handleListSelection() }
        list.foreground = GameWindow.GOLD
        list.background = Client.DARK_RED
        this.stylelist = list
        val pane = JScrollPane(
            stylelist,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        )
        pane.background = Client.DARK_RED
        return pane
    }

    // just a sample of the current font with preview of colors
    private fun createSampleText(): JComponent {
        val root = JPanel(BorderLayout(0, 2))

        root.background = Client.DARK_RED
        val title = makeLabel("Sample:")
        title.isOpaque = false
        root.add(title, BorderLayout.NORTH)

        // The field is only a preview: it cannot take focus or edits, and its padded text shows
        // both cases of several letters.
        val field = SampleTextField(" AaBbCcDdFfEe ")

        field.background = Client.DARK_RED
        field.isFocusable = false
        field.isEditable = false
        field.margin = Insets(5, 5, 5, 5)
        this.sample = field
        root.add(field)
        return root
    }

    private fun createApplyButton(): WyvernUIButton {
        val button = WyvernUIButton("Apply")
        // Apply starts disabled and is enabled by any list selection or color pick through
        // handleListSelection.
        button.isEnabled = false
        button.font = labelFont
        button.addActionListener { ev -> applyChanges() }
        this.apply = button
        return button
    }

    private fun createColorChooser(): WyvernUIButton {
        val button = WyvernUIButton("Color...")
        button.font = labelFont
        button.toolTipText = "Sets text color"
        button.actionCommand = "fg"
        button.addActionListener { ev -> showColorChooser() }
        return button
    }


    // LOAD VALUES INTO PANEL, creating a particular font
    private fun loadFontStyle(prefix: String) {
        // Each setter below changes a list selection and fires that list's listener. A font name
        // that is not in FONT_NAMES clears the font selection, so the sample falls back to Dialog.
        debug("loadFontStyle: $prefix")
        val font = Config.getProperty("$prefix.font")
        if (font != null) setListFont(font) else setListFont("SansSerif")
        val size = Config.getProperty("$prefix.size")
        setListSize(size)
        val style = Config.getProperty("$prefix.style")
        setListStyle(style)
        val fg = Config.getProperty("$prefix.fg")
        val bg = Config.getProperty("$prefix.bg")
        setColors(fg, bg)
        updateSample()
    }


    // Called when user selects a different text type
    private fun handleTypeChange(index: Int) {
        debug("handleTypeChange: $index")
        // TYPES runs parallel to TYPE_NAMES, so the label the user clicked maps to its config
        // prefix, for example index 3 to "style.hit".
        val type = TYPES[index]
        // For the inventory type, the preview uses the inventory display's own background, or no
        // image when there is no game window.
        if (type == "inv") {
            // this is the inv "type", we preview bg specially
            val inv = invDisplay
            previewBG = if (inv != null) {
                inv.backgroundImage
            } else {
                null
            }
        } else {
            previewBG = Config.getProperty("text.background")?.let { ImageLoader.loadImage(Config.getClientArtRoot() + it) }
        }

        loadFontStyle(type)
        // This refreshes the sample but also enables Apply, so the next line turns it off again.
        // Merely switching types therefore leaves nothing to apply.
        handleListSelection()
        apply!!.isEnabled = false
    }

    private fun handleListSelection() {
        debug("handleListSelection")
        updateSample()
        if (apply != null) apply!!.isEnabled = true
    }

    // create a font based on all the selections
    private fun updateSample() {
        // These checks return while the panel is still under construction and not every list
        // exists yet.
        if (fontlist == null) return
        if (sizelist == null) return
        if (stylelist == null) return
        if (sample == null) return
        // These defaults apply to any list with no selection, for example after setListFont
        // cleared the font list.
        var name = "Dialog"
        var size = 12
        var style = Font.PLAIN
        var ix = fontlist!!.selectedIndex
        if (ix != -1) name = FONT_NAMES.get(ix)
        ix = sizelist!!.selectedIndex
        // The size follows from the row, for example row 4 gives 8 + 4 = 12 points.
        if (ix != -1) size = ix + 8
        ix = stylelist!!.selectedIndex
        if (ix != -1) style = STYLES[ix]
        val f = Font(name, style, size)
        sample!!.font = f
        sample!!.invalidate()
        sample!!.repaint(100)
    }

    private fun setListFont(name: String) {
        val fonts = fontlist ?: return
        val size = FONT_NAMES.getSize()
        for (i in 0 until size) {
            val fname = FONT_NAMES.get(i)
            if (fname == name) {
                fonts.setSelectedIndex(i)
                fonts.ensureIndexIsVisible(i)
                return
            }
        }
        fonts.clearSelection()
    }

    private fun setListSize(sizeString: String?) {
        // A missing or non-numeric size becomes 12, which selects row 12 - 8 = 4.
        val size = sizeString?.toIntOrNull() ?: DEFAULT_SIZE
        val index = size - 8
        sizelist!!.setSelectedIndex(index)
        sizelist!!.ensureIndexIsVisible(index)
    }

    private fun setListStyle(style: String?) {
        if (style == null) return
        val list = stylelist ?: return
        // These strings match the lowercased STYLE_NAMES that applyChanges saves, so a saved style
        // selects its own row again. Any other non-null value selects Plain, while null leaves the
        // current selection.
        if (style == "italic") {
            list.setSelectedIndex(1)
            return
        } else if (style == "bold") {
            list.setSelectedIndex(2)
            return
        } else if (style == "bold italic") {
            list.setSelectedIndex(3)
            return
        }
        list.setSelectedIndex(0)
    }

    /**
     * A color that is missing or malformed parses to null, and the sample then keeps whatever
     * color it already had, possibly one from the previously shown type.
     */
    private fun setColors(fg: String?, bg: String?) {
        val fgColor = parseColor(fg)
        val bgColor = parseColor(bg)
        if (fgColor != null) sample!!.foreground = fgColor
        if (bgColor != null) sample!!.background = bgColor
    }

    private fun showColorChooser() {
        val initial = sample!!.foreground

        // a cancelled dialog keeps the current color
        sample!!.foreground = JColorChooser.showDialog(null, "Choose Color", initial) ?: initial
        // A color pick counts as a change, so Apply becomes enabled even when the font lists are
        // untouched.
        handleListSelection()
    }

    /// color utilities
    private fun parseColor(text: String?): Color? {
        if (text == null) return null
        var c: Color? = null
        val st = StringTokenizer(text)
        if (st.countTokens() != 3) {
            System.err.println("Invalid RGB triple: $text")
            return c
        }
        val r = st.nextToken()
        val g = st.nextToken()
        val b = st.nextToken()
        try {
            val red = r.toInt()
            val green = g.toInt()
            val blue = b.toInt()
            c = Color(red, green, blue)
        } catch (x: Exception) {
            System.err.println("Invalid RGB triple: $text")
        }
        return c
    }

    /**
     * The output is the same "r g b" form that parseColor reads, for example Color(255, 200, 0)
     * gives "255 200 0"; the alpha value is not written.
     */
    private fun formatColor(c: Color): String {
        val sb = StringBuffer()
        sb.append(c.red)
        sb.append(" ")
        sb.append(c.green)
        sb.append(" ")
        sb.append(c.blue)
        return sb.toString()
    }


    /// UPDATE SETTINGS
    private val selectedFontName: String
        // returns the currently selected font name in the UI.
        get() {
            // An index that is negative or past the end falls back to the first font name.
            var index = fontlist!!.selectedIndex
            if (index < 0) index = 0
            if (index >= FONT_NAMES.getSize()) index = 0
            return FONT_NAMES.get(index)
        }

    private val selectedStyle: String
        // returns the currently selected style in the UI.
        get() {
            var index = stylelist!!.selectedIndex
            if (index < 0) index = 0
            if (index >= STYLE_NAMES.size) index = 0
            return STYLE_NAMES[index]
        }

    // return currently selected point size
    private val selectedSize: Int
        get() {
            var index = sizelist!!.selectedIndex
            val model = sizelist!!.getModel()
            if (index < 0 || index >= model.size) {
                index = 0
            }
            // The size is read from the entry's text instead of computed from the index, and text
            // that does not parse falls back to 12.
            val size = model.getElementAt(index) as String
            return try {
                size.trim()
                    .toInt()
            } catch (xc: Exception) {
                DEFAULT_SIZE
            }
        }

    private fun applyChanges() {
        apply!!.isEnabled = false
        debug("applying changes")
        val type = textType
        val name = selectedFontName
        // Lowercasing turns "Bold Italic" into "bold italic", the form that setListStyle and
        // styleNameToFontStyle accept.
        val style = selectedStyle.lowercase(Locale.ROOT)
        val size = selectedSize
        val color = sample!!.foreground
        debug("text type: $type")
        debug("font: $name")
        debug("style: $style")
        debug("size: $size")
        debug("color: $color")
        writeValues(
            type,
            name,
            style,
            size,
            color
        )
    }

    private fun writeValues(
        type: String,
        name: String,
        style: String,
        size: Int,
        fg: Color
    ) {
        // The keys combine the type prefix and a suffix, for example "style.hit.font". Only the
        // foreground color is written, never a background.
        Config.setUserProperty("$type.font", name)
        Config.setUserProperty("$type.style", style)
        Config.setIntUserProperty("$type.size", size)
        Config.setUserProperty("$type.fg", formatColor(fg))
        Config.saveUserSettings()


        // immediately update the ui
        if (type.startsWith("style.")) {
            updateServerOutput()
        } else {
            updateInvDisplays(createFont(name, style, size))
        }
    }


    ///  LOAD HELPERS
    private val textType: String
        // returns the currently selected text type in the UI, all available styles,
        // effectively.
        get() {
            // Before the type list exists this falls back to index 0, which is "style.none".
            val index = if (typeList == null) 0 else typeList!!.selectedIndex
            return TYPES[index]
        }

    // UPDATE ACTUAL TEXT IN DISPLAY
    /// now we manage some server output attributes and refresh them
    private fun updateServerOutput() {
        // Without a game window or server output, nothing is refreshed; the saved settings still
        // apply.
        val window: GameWindow = gameWindow ?: return
        val output = window.serverOutput ?: return
        output.loadStylesFromClientIni()
    }

    private val serverOutput: ServerOutput?
        get() {
            val window = gameWindow ?: return null
            return window.serverOutput
        }

    // update the game window inventory display
    private fun updateInvDisplays(font: Font) {
        val frame: GameWindow = gameWindow ?: return
        // The inventory display and the ground display both get the sample's current color and the
        // new font.
        var inv = frame.inventoryDisplay as InventoryDisplay?
        var gnd = frame.groundDisplay as InventoryDisplay?
        val c = sample!!.foreground
        inv!!.setForeground(c)
        gnd!!.setForeground(c)
        inv.updateFont(font)
        gnd.updateFont(font)
    }

    // get inventory display
    private val invDisplay: InventoryDisplay?
        get() {
            // This returns the inventory display only when it is an InventoryDisplay, and null
            // otherwise or when there is no game window.
            val frame = gameWindow
            val inv = if (frame == null) null else frame.inventoryDisplay
            return if (inv is InventoryDisplay) {
                inv
            } else null
        }

    /**
     * The window is looked up on each use, so it always reflects the client's current game window.
     */
    private val gameWindow: GameWindow?
        get() = Client.gameWindow


    // subclass to override painting behavior and allow tiled background images.
    // this control has a lot of innards, so we have to override what hooks
    // we can.
    private inner class SampleTextField(text: String) : JTextField(text) {
        /**
         * The background image is tiled from the top-left of the visible area in steps of its
         * width and height, and the text is then painted over it. For example, a 40×40 image over
         * a 120×30 area gives three tiles in a single row.
         */
        override fun paint(g: Graphics?) {
            if (previewBG == null) {
                super.paint(g)
                return
            }

            val iw = previewBG!!.getWidth(null)
            val ih = previewBG!!.getHeight(null)
            val r: Rectangle = visibleRect
            val left = r.x

            val right = r.x + r.width
            val top = r.y
            val bottom = r.y + r.height
            var j = top
            while (j < bottom) {
                var i = left
                while (i < right) {
                    g!!.drawImage(previewBG, i, j, null)
                    i += iw
                }
                j += ih
            }
            super.paint(g)
        }

        /**
         * While an image is set, the field reports itself as not opaque, so Swing does not fill
         * its background over the tiles.
         */
        override fun isOpaque(): Boolean {
            return previewBG == null
        }
    }


    companion object {
        // constants
        private val FONT_NAMES = DefaultListModel<String>()
        private val FONTS: MutableList<Font> = ArrayList()
        /**
         * STYLE_NAMES and STYLES are parallel, so one index selects both the label and the Font
         * style bits.
         */
        private val STYLE_NAMES = arrayOf("Plain", "Italic", "Bold", "Bold Italic")
        private val STYLES =
            intArrayOf(Font.PLAIN, Font.ITALIC, Font.BOLD, Font.BOLD or Font.ITALIC)
        /**
         * There are 15 entries, matched index by index with TYPES; the last entry, "Inventory",
         * maps to "inv".
         */
        private val TYPE_NAMES =
            arrayOf(
                "Normal text",
                "Signs",
                "Your commands",
                "You did damage",
                "You took damage",
                "Talk/Say",
                "Tells",
                "Guild tells",
                "System messages",
                "Fixed-width font",
                "Whispers",
                "Warnings",
                "In-App Purchases",
                "Shouts",
                "Inventory"
            )

        private val TYPES = arrayOf(
            "style.none",
            "style.info",
            "style.echo",
            "style.hit",
            "style.damage",
            "style.talk",
            "style.tell",
            "style.wiz",
            "style.system",
            "style.fixed",
            "style.whisper",
            "style.warning",
            "style.iap",
            "style.shout",
            "inv"
        )


        private const val DEFAULT_SIZE = 12
        private const val DEFAULT_FONT_NAME = "Verdana"
        private val labelFont = Font("Tahoma", Font.PLAIN, 12)
        var DEBUG = false

        // static helper to create a font from a name, style name and point size.
        fun createFont(
            name: String? = DEFAULT_FONT_NAME,
            style: String,
            size: Int
        ): Font {
            var size = size
            val istyle: Int = styleNameToFontStyle(style)

            // illegal size, just use the default
            if (size <= 0) size = DEFAULT_SIZE
            return Font(name, istyle, size)
        }

        /**
         * A null or unrecognized style name maps to PLAIN, and "bold italic" combines both style
         * bits.
         */
        private fun styleNameToFontStyle(styleName: String?): Int {
            if (styleName == null) return Font.PLAIN
            val s = styleName.lowercase(Locale.ROOT)
            if (s == "plain") return Font.PLAIN
            if (s == "italic") return Font.ITALIC
            if (s == "bold") return Font.BOLD
            return if (s == "bold italic") Font.ITALIC or Font.BOLD else Font.PLAIN
        }

        /**
         * Messages are printed and sent to DebugManager only when DEBUG is true.
         */
        private fun debug(msg: String) {
            var msg = msg
            if (DEBUG) {
                msg = "FontPane: $msg"
                println(msg)
                DebugManager.message(msg)
            }
        }

        /**
         * The image is held at companion level, so all panes share it, and a type change or a new
         * pane in one place replaces it for the others.
         */
        private var previewBG: Image? = null // just to show previews and stuff
    }
}
