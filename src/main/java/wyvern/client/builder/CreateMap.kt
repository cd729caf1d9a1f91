/*
 * Shows an undecorated dialog, visible as soon as it is built, that collects a map name, a file
 * path and a width and height, then asks the builder to create that map. The constructor lays out
 * the fields, spinners and buttons, then attaches character filters to the two text fields, then
 * packs and centres the dialog on the game window. Pressing Create validates the name and path,
 * reads both spinners and sends one "#map create" client command through the builder. A failed
 * check throws before any command is sent.
 */
package wyvern.client.builder

import java.awt.Color
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SpinnerNumberModel
import javax.swing.text.AbstractDocument
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.client.util.WyvernUISpinner
import wyvern.common.util.CustomCharacterFilter

class CreateMap(val builder: BuilderDialog) : EscapeDialog(builder.gameWindow, false) {

    /**
     * Fully transparent and non-opaque, so the image content pane shows through behind the text.
     */
    private val mapName = JTextField(FIELD_COLUMNS).apply {
        toolTipText = "Player-visible map name"
        isOpaque = false
        background = Color(0, 0, 0, 0)
    }
    private val mapPath = JTextField(FIELD_COLUMNS).apply {
        toolTipText = "Map file path (alphanumeric, no spaces)"
        isOpaque = false
        background = Color(0, 0, 0, 0)
    }
    private val widthChooser = WyvernUISpinner()
    private val heightChooser = WyvernUISpinner()

    init {
        isUndecorated = true
        contentPane = SwingUtils.ImageContentPane()
        val container = contentPane as JPanel
        container.layout = BoxLayout(container, BoxLayout.Y_AXIS)
        container.border = BorderFactory.createEmptyBorder(5, 10, 5, 10)
        // The layout must exist before addFilters runs, because addFilters reads the documents of
        // the fields added here.
        addUI(container)
        addFilters()
        SwingUtils.roundCorners(this)
        pack()
        setLocationRelativeTo(builder.gameWindow)
        isVisible = true
    }

    private fun addUI(container: JPanel) {
        SwingUtils.addTitle(container, "Create New Map")

        container.add(Box.createVerticalGlue())

        addField(container, "Map Name:", mapName, "User-visible name such as 'My Dungeon'")

        container.add(Box.createVerticalGlue())

        addField(container, "Map Path:", mapPath, "File path such as mydungeon, no spaces")

        addSizeControls(container)

        container.add(Box.createVerticalStrut(10))

        addButtons(container)
    }

    private fun addField(container: JPanel, label: String, mapField: JTextField, toolTip: String) {
        container.add(SwingUtils.XBox().apply {
            add(SwingUtils.makeLabel(label).apply {
                toolTipText = toolTip
            })
            add(SwingUtils.Flow().apply {
                add(mapField)
            })
        })
    }

    private fun addSizeControls(container: JPanel) {
        addSizeControl(container, "Map width:", widthChooser)
        addSizeControl(container, "Map height:", heightChooser)

        initSpinners()
    }

    private fun addSizeControl(container: JPanel, field: String, spinner: WyvernUISpinner) {
        container.add(SwingUtils.XBox().apply {
            glue()
            add(SwingUtils.makeLabel(field))
            glue()
            add(spinner)
            glue()
        })
    }

    /**
     * Each spinner model is cast to SpinnerNumberModel, so a spinner with any other model type
     * makes this throw ClassCastException.
     */
    private fun initSpinners() {
        handleEscape(widthChooser)
        handleEscape(heightChooser)

        (widthChooser.model as SpinnerNumberModel).apply {
            // The bounds are set before the value, and each default lies inside its range: width
            // 3..35 with default 15, height 3..35 with default 12.
            minimum = MIN_WIDTH
            maximum = MAX_WIDTH
            value = DEFAULT_WIDTH
        }
        (heightChooser.model as SpinnerNumberModel).apply {
            minimum = MIN_HEIGHT
            maximum = MAX_HEIGHT
            value = DEFAULT_HEIGHT
        }
    }

    private fun addButtons(container: JPanel) {
        val cancelButton = WyvernUIButton("Cancel").apply {
            addActionListener { closeDialog() }
        }
        val acceptButton = WyvernUIButton("Create").apply {
            // If createMap throws on bad input, the exception leaves this listener before
            // closeDialog runs, so the dialog stays open.
            addActionListener {
                createMap()
                closeDialog()
            }
        }

        container.add(SwingUtils.XBox().apply {
            glue()
            add(cancelButton)
            glue()
            add(acceptButton)
            glue()
        })
        // Makes the Enter key trigger Create.
        rootPane.defaultButton = acceptButton
    }

    /**
     * Both texts are validated before the command is built, so an invalid name or path sends
     * nothing.
     */
    private fun createMap() {
        val name = mapName.text
        val path = mapPath.text
        validateName(name)
        validatePath(path)
        val terrain = DEFAULT_TERRAIN
        val width = getInt(widthChooser)
        val height = getInt(heightChooser)
        // The name goes last because it is the only argument whose filter admits spaces. With the
        // defaults, path "mydungeon" and name "My Dungeon", the command is "#map create mydungeon
        // 15 12 terrain/brick3 My Dungeon".
        builder.clientCommand("#map create $path $width $height $terrain $name")
        closeDialog()
    }

    /**
     * Throws IllegalStateException on a null or blank path, or on one containing '/', and
     * otherwise returns true.
     */
    private fun validatePath(path: String?): Boolean {
        if (path == null || path.isBlank()) {
            throw IllegalStateException("Invalid map path")
        }
        if (path.contains("/")) {
            throw IllegalStateException("'/' not yet supported in paths.  Bug Morwen!")
        }
        return true
    }

    private fun addFilters() {
        (mapPath.document as AbstractDocument).documentFilter = MapPathDocumentFilter()
        (mapName.document as AbstractDocument).documentFilter = MapNameDocumentFilter()
    }

    /**
     * Allows letters, digits, underscore, space and apostrophe in the name field.
     */
    class MapNameDocumentFilter : CustomCharacterFilter() {
        override fun isValidChar(ch: Char): Boolean {
            return Character.isLetterOrDigit(ch) || ch == '_' || ch == ' ' || ch == '\''
        }
    }

    /**
     * Allows letters, digits, underscore and '/' in the path field; spaces are not accepted.
     */
    class MapPathDocumentFilter : CustomCharacterFilter() {
        override fun isValidChar(ch: Char): Boolean {
            return Character.isLetterOrDigit(ch) || ch == '_' || ch == '/'
        }
    }

    companion object {
        private const val MAX_NAME_LENGTH = 80

        /**
         * Throws IllegalStateException on a null or blank name, or on one longer than
         * MAX_NAME_LENGTH. A name of exactly 80 characters passes, and 81 throws.
         */
        internal fun validateName(name: String?): Boolean {
            if (name == null || name.isBlank()) {
                throw IllegalStateException("Invalid map name")
            }
            if (name.length > MAX_NAME_LENGTH) {
                throw IllegalStateException("Name must be less than 80 chars")
            }
            return true
        }

        const val DEFAULT_WIDTH = 15
        const val DEFAULT_HEIGHT = 12
        const val MAX_WIDTH = 35
        const val MAX_HEIGHT = 35
        const val MIN_WIDTH = 3
        const val MIN_HEIGHT = 3
        const val DEFAULT_TERRAIN = "terrain/brick3"
        const val FIELD_COLUMNS = 30
    }
}
