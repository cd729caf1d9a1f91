/*
 * Dialog for editing a teleporter exit's message and its three flags (automatic, invisible, go to
 * destination map start). editExit copies the exit's stored ExitProps into the widgets, then packs
 * and shows the dialog. Every keystroke in the message field and every checkbox change compares
 * the widgets with the stored props, and OK is enabled only when something differs. OK sends one
 * builder command built from the exit's position, item id, flags and message, then closes.
 * editExit must run before any listener reads srcExit, because reading a lateinit property before
 * assignment throws.
 */
package wyvern.client.builder

import java.awt.Color
import java.awt.Component
import java.awt.Image
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.text.AbstractDocument
import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils
import wyvern.client.util.SwingUtils.Flow
import wyvern.client.util.SwingUtils.makeLabel
import wyvern.client.util.WyvernUIButton
import wyvern.common.util.CustomCharacterFilter
import wyvern.rpc.client.BuilderObject
import wyvern.rpc.client.ExitProps

class ExitProperties(val gameWindow: GameWindow) : EscapeDialog(
    gameWindow, false
) {

    private val srcPreview = JLabel().apply {
        isOpaque = false
        alignmentX = Component.CENTER_ALIGNMENT
        horizontalAlignment = JLabel.CENTER
    }
    private val srcNameLabel = makeLabel("").apply {
        alignmentX = Component.CENTER_ALIGNMENT
        horizontalTextPosition = JLabel.CENTER
    }
    private val messageField = JTextField(FIELD_COLUMNS).apply {
        toolTipText = "Player-visible map name"
        isOpaque = false
        // Transparent and non-opaque so the image content pane shows through the field.
        background = Color(0, 0, 0, 0)
        addKeyListener(object : KeyAdapter() {
            override fun keyTyped(e: KeyEvent) {
                // keyTyped fires before the document is updated, so the check is deferred to read
                // the text that includes the typed character.
                SwingUtilities.invokeLater { enableOrDisableOKButton() }
            }
        })
    }
    private val okButton: WyvernUIButton = WyvernUIButton("OK").apply {
        // Starts disabled and stays so until enableOrDisableOKButton sees a value that differs
        // from the stored props.
        isEnabled = false
    }
    private val automatic: JCheckBox = makeCheckbox()
    private val invisible: JCheckBox = makeCheckbox()
    private val askMap: JCheckBox = makeCheckbox()

    init {
        isUndecorated = true
        val contentPane: JPanel = SwingUtils.ImageContentPane()
        setContentPane(contentPane)
        contentPane.layout = BoxLayout(contentPane, BoxLayout.Y_AXIS)
        contentPane.border = BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING)
        okButton.addActionListener { maybeSetProps() }
        initUI(contentPane)
        SwingUtils.roundCorners(this)
        // Enter triggers OK, but only while the button is enabled.
        rootPane.defaultButton = okButton
    }

    private fun initUI(pane: JPanel) {
        SwingUtils.addTitle(pane, "Teleporter Properties")
        // Installs the character filter on the message document before the field is shown.
        addFilters()
        addPreviews(pane)
        addMessageGroup(pane)
        addCheckboxes(pane)
        addOKCancelButtons(pane, okButton)
    }

    private fun addPreviews(pane: JPanel) {
        pane.add(Box.createVerticalStrut(SPACING))
        pane.add(srcNameLabel)
        pane.add(Box.createVerticalStrut(SPACING))
        pane.add(srcPreview)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addMessageGroup(pane: JPanel) {
        val label = makeLabel("Teleporter message (optional)").apply {
            toolTipText = "Message to send the player when they go through"
            alignmentX = Component.CENTER_ALIGNMENT
            horizontalAlignment = JLabel.CENTER
        }
        pane.add(label)
        val horizontalGroup = Flow()
        horizontalGroup.add(messageField)
        pane.add(horizontalGroup)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addCheckboxes(pane: JPanel) {
        addCheckbox(pane, "Teleports automatically", automatic)
        pane.add(Box.createVerticalStrut(SPACING))
        addCheckbox(pane, "Invisible", invisible)
        pane.add(Box.createVerticalStrut(SPACING))
        addCheckbox(pane, "Go to dest map start location", askMap)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addCheckbox(pane: JPanel, label: String, checkbox: JCheckBox) {
        val row = SwingUtils.XBox()
        row.glue()
        row.add(makeLabel(label).apply {
            alignmentX = Component.RIGHT_ALIGNMENT
        })
        row.add(checkbox)
        row.glue()
        pane.add(row)
    }

    private lateinit var srcExit : BuilderObject

    fun editExit(exit: BuilderObject) {
        this.srcExit = exit
        // A preview appears only when the exit has an item with a tile and the cache returns an
        // image for it.
        if (exit.isSetItem && exit.item.isSetTile) {
            ImageCache.getImage(exit.item.tile)?.also { setPreview(it) }
        }
        if (exit.isSetShortDesc) {
            srcNameLabel.text = exit.shortDesc
        }
        // Each property is copied only when its isSet flag is true; otherwise the widget keeps
        // whatever value it already holds.
        exit.exitProps?.also { exitProps ->
            if (exitProps.isSetTeleportMsg) {
                messageField.text = exitProps.teleportMsg
            }
            if (exitProps.isSetAskMap) {
                // setSelected can fire the checkbox change listener, which reads srcExit, so the
                // assignment at the top of this method must come first.
                askMap.setSelected(exitProps.isAskMap)
            }
            if (exitProps.isSetInvisible) {
                invisible.setSelected(exitProps.isInvisible)
            }
            if (exitProps.isSetAutomatic) {
                automatic.setSelected(exitProps.isAutomatic)
            }
        }
        showDialog()
    }

    private fun setPreview(image: Image) {
        srcPreview.icon = ImageIcon(image)
        // Revalidates so the layout takes the new icon size into account before pack() sizes the
        // dialog.
        revalidate()
    }

    private fun showDialog() {
        pack()
        setLocationRelativeTo(gameWindow)
        setVisible(true)
    }

    private fun addFilters() {
        val document: AbstractDocument = messageField.document as AbstractDocument
        document.documentFilter = MessageDocumentFilter()
    }

    /**
     * Accepts letters, digits, whitespace and the punctuation in messageChars.
     */
    class MessageDocumentFilter : CustomCharacterFilter() {
        override fun isValidChar(ch: Char): Boolean {
            // TODO: what to exclude?
            return (Character.isLetterOrDigit(ch) || Character.isWhitespace(ch)
                    || messageChars.contains(ch))
        }
    }



    private fun enableOrDisableOKButton() {
        // An exit without props is compared against a fresh ExitProps, so its default flags count
        // as the stored values.
        val props = srcExit.exitProps ?: ExitProps()
        val mapText = props.teleportMsg?.trim() ?: ""
        // Both sides are trimmed, so a stored " Hi " and a typed "Hi" count as unchanged.
        val fieldText = messageField.text?.trim() ?: ""
        // don't allow OK if unchanged
        val same = mapText == fieldText && props.isAutomatic == automatic.isSelected &&
                props.isInvisible == invisible.isSelected && props.isAskMap == askMap.isSelected
        okButton.isEnabled = !same
    }

    private fun maybeSetProps() {
        val mapX = srcExit.mapX
        val mapY = srcExit.mapY
        val message = messageField.text?.trim() ?: ""
        val exitHash = srcExit.item.itemId
        val invisible = invisible.isSelected
        val autoGo = automatic.isSelected
        val askMap = askMap.isSelected
        // Arguments are space-separated, with the message last so it can contain spaces. For
        // example, an exit at (12, 7) with item id 42, automatic on and the other flags off, and
        // message "Go", sends "#builder setExitPropsXY 12 7 42 true false false Go". An empty
        // message leaves a trailing space.
        gameWindow.clientCommand(
            "#builder setExitPropsXY " + mapX + " " + mapY + " " +
                    exitHash + " " + autoGo + " " + invisible + " " + askMap + " " + message
        )
        closeDialog()
    }

    private fun makeCheckbox(): JCheckBox {
        return JCheckBox().apply {
            // A ChangeListener on a button also fires for rollover, press and arm changes, so the
            // comparison reruns often, not only when the box is toggled.
            addChangeListener { enableOrDisableOKButton() }
        }
    }

    companion object {
        /**
         * Column count sets the message field's preferred width.
         */
        private const val FIELD_COLUMNS = 50

        // punctuation accepted in teleport messages besides letters, digits and whitespace
        private val messageChars = ".!@#$%^&*()-_=+[{]}\\|?/>.<,;:'\"".toCharArray()
        /**
         * Pixel gap used both for the content-pane border and for the vertical struts between
         * rows.
         */
        private const val SPACING = 10
    }
}
