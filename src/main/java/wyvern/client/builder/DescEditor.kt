/*
 * Shows a dialog for editing a builder object's short and long descriptions. editDesc must run
 * first: it stores the object, fills the preview and both fields, then packs and shows the dialog.
 * Each typed key schedules a check that enables OK only when the trimmed text differs from the
 * object's current values. OK, or the long field's Enter handler, sends one setShortXY and one
 * setDescXY command with the object's map coordinates and item id, then closes the dialog.
 * Document filters restrict both fields to the characters MessageDocumentFilter accepts.
 */
package wyvern.client.builder

import java.awt.Color
import java.awt.Component
import java.awt.Image
import java.awt.event.KeyEvent
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.border.BevelBorder
import javax.swing.text.AbstractDocument
import java.awt.event.KeyAdapter

import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils.Flow
import wyvern.client.util.SwingUtils.ImageContentPane
import wyvern.client.util.SwingUtils.addTitle
import wyvern.client.util.SwingUtils.makeLabel
import wyvern.client.util.SwingUtils.roundCorners
import wyvern.client.util.WyvernUIButton
import wyvern.common.util.CustomCharacterFilter
import wyvern.rpc.client.BuilderObject

class DescEditor(val gameWindow: GameWindow) : EscapeDialog(gameWindow, false) {
    private val srcPreview: JLabel = JLabel().apply {
        isOpaque = false
        alignmentX = 0.5f
        horizontalAlignment = SwingConstants.CENTER
    }
    private val srcNameLabel: JLabel = makeLabel("").apply {
        horizontalTextPosition = SwingConstants.CENTER
    }
    private val shortDescField: JTextField = JTextField(FIELD_COLUMNS).apply {
        toolTipText = "Description you see when you walk on the object"
        isOpaque = false
        // A fully transparent background together with isOpaque = false lets the ImageContentPane
        // backdrop show through the field.
        background = Color(0, 0, 0, 0)
        addKeyListener(TextChangeListener())
    }
    private val longDescField: JTextArea = JTextArea(5, 30).apply {
        toolTipText = "Description you see when you examine the object"
        isOpaque = false
        background = Color(0, 0, 0, 0)
        addKeyListener(TextChangeListener())
        lineWrap = true
        wrapStyleWord = true
        // Enter in the long area submits through the same path as the OK button.
        initEnterKey(this) { maybeSetDesc() }
    }

    private val okButton: WyvernUIButton = WyvernUIButton("OK").apply {
        // Stays disabled until a typed key makes the text differ from the object's stored
        // descriptions.
        isEnabled = false
        addActionListener { maybeSetDesc() }
    }

    /**
     * Set only by editDesc; enableOrDisableOKButton and maybeSetDesc read it, so either throws
     * UninitializedPropertyAccessException if it runs before editDesc.
     */
    private lateinit var srcObject: BuilderObject

    init {
        isUndecorated = true
        val root = ImageContentPane().also { pane ->
            contentPane = pane
            pane.layout = BoxLayout(pane, BoxLayout.Y_AXIS)
            pane.border = BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING)
        }
        initUI(root)

        roundCorners(this)
        // As the default button, OK fires when Enter is pressed in components that do not consume
        // Enter themselves, such as the short field.
        getRootPane().defaultButton = okButton
    }

    private inner class TextChangeListener : KeyAdapter() {
        override fun keyTyped(e: KeyEvent) {
            // keyTyped fires before the character reaches the document, so the check is deferred
            // until the field text includes the new key.
            SwingUtilities.invokeLater(this@DescEditor::enableOrDisableOKButton)
        }
    }

    private fun initUI(pane: JPanel) {
        addTitle(pane, "Object Description")
        pane.add(Box.createVerticalStrut(8))
        addFilters()
        addPreviews(pane)
        addShortDesc(pane)
        addLongDesc(pane)
        addOKCancelButtons(pane, okButton)
    }

    private fun addPreviews(pane: JPanel) {
        pane.add(Box.createVerticalStrut(SPACING))
        pane.add(srcNameLabel)
        pane.add(Box.createVerticalStrut(SPACING * 2))
        pane.add(srcPreview)
        pane.add(Box.createVerticalStrut(SPACING * 2))
    }

    private fun addShortDesc(pane: JPanel) {
        val label = makeLabel("Short description").apply {
            toolTipText = "Name of the object"
            alignmentX = Component.LEFT_ALIGNMENT
            horizontalAlignment = SwingConstants.LEFT
        }
        pane.add(label)
        pane.add(Flow().apply {
            add(shortDescField)
        })
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addLongDesc(pane: JPanel) {
        val label = makeLabel("Long description").apply {
            toolTipText = "Optional longer description when examining the object"
            alignmentX = Component.LEFT_ALIGNMENT
            horizontalAlignment = SwingConstants.LEFT
            horizontalTextPosition = SwingConstants.LEFT
        }
        pane.add(label)
        pane.add(JScrollPane(
            longDescField,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
        ).apply {
            isOpaque = false
            viewport.isOpaque = false
            border = BorderFactory.createBevelBorder(
                BevelBorder.RAISED,
                Color(66, 106, 148),
                Color(30, 65, 102)
            )
        })
        pane.add(Box.createVerticalStrut(SPACING))
    }

    fun editDesc(obj: BuilderObject) {
        srcObject = obj
        srcNameLabel.text = obj.shortDesc
        // The fields are filled only when the object has an item.
        if (obj.isSetItem) {
            if (obj.item.isSetTile) {
                // If the cache returns null, the preview icon is left unchanged.
                ImageCache.getImage(obj.item.tile)?.also(::setPreview)
            }
            if (obj.isSetShortDesc) {
                shortDescField.text = obj.shortDesc
            }
            // A long description equal to the short one stays out of the field; for example,
            // shortDesc "sword" with item desc "sword" leaves the long field as it was.
            if (obj.item.isSetDesc && obj.item.desc != obj.shortDesc) {
                longDescField.text = obj.item.desc
            }
        }

        showDialog()
    }

    private fun setPreview(image: Image) {
        srcPreview.icon = ImageIcon(image)
        revalidate()
    }

    private fun showDialog() {
        // pack runs first so the dialog has its final size when it is centred on the game window.
        pack()
        this.setLocationRelativeTo(gameWindow)
        isVisible = true
    }

    private fun addFilters() {
        (shortDescField.document as AbstractDocument).documentFilter = MessageDocumentFilter()
        (longDescField.document as AbstractDocument).documentFilter = MessageDocumentFilter()
    }

    /** Accepts letters, digits, whitespace and a fixed set of punctuation. */
    class MessageDocumentFilter : CustomCharacterFilter() {
        /**
         * Each inserted character is tested against this rule; messageChars supplies the allowed
         * punctuation.
         */
        override fun isValidChar(c: Char): Boolean = c.isLetterOrDigit() || c.isWhitespace() || c in messageChars
    }

    private fun enableOrDisableOKButton() {
        val obj = srcObject
        val oldShortDesc = obj.shortDesc?.trim() ?: ""
        // a long description the same as the short one is not shown in its field
        val oldLongDesc = obj.item?.desc?.takeIf { it != obj.shortDesc }?.trim() ?: ""
        val newShortDesc = shortDescField.text?.trim() ?: ""
        val newLongDesc = longDescField.text?.trim() ?: ""
        // Both sides are trimmed, so edits to surrounding spaces alone do not count: an old "Sword
        // " and a new "Sword" leave OK disabled.
        val changed = oldShortDesc != newShortDesc || oldLongDesc != newLongDesc
        okButton.isEnabled = changed
    }

    private fun maybeSetDesc() {
        val obj = srcObject
        val x = obj.mapX
        val y = obj.mapY
        val hash = obj.item.itemId
        val shortDesc = shortDescField.text?.trim() ?: ""
        // Both commands are sent on every submit, even if only one field changed; the short
        // description is appended as the rest of the command line, spaces included.
        gameWindow.clientCommand("#builder setShortXY $x $y $hash $shortDesc")
        val longDesc  = longDescField.text?.trim() ?: ""
        // Line breaks are sent escaped so the command stays on one line
        val desc = longDesc.replace("\n", "\\n")
        gameWindow.clientCommand("#builder setDescXY $x $y $hash $desc")
        closeDialog()
    }

    companion object {
        private const val FIELD_COLUMNS = 40
        /**
         * The dollar sign is escaped so Kotlin does not read it as a string template.
         */
        private val messageChars = ".!@#\$%^&*()-_=+[{]}\\|?/>.<,;:'\"".toCharArray()
        private const val SPACING = 10
    }
}
