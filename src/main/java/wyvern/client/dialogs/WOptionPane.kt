/*
 * Wraps Swing dialogs in a borderless, themed window whose static entry points mirror
 * JOptionPane's message, confirm, option and input calls. Each entry point builds an OptionPane,
 * sets its button labels, calls display(), reads the chosen code (and any typed text) before
 * dispose(), and maps a missing choice to CLOSED_OPTION or null. display() must run build() first:
 * build() lays out the parts and sets messageFont, which initSize() then needs to measure the
 * message. InputOptionPane plugs a text field into the message column through the addExtraUI hook
 * and gives it focus.
 */
package wyvern.client.dialogs

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingUtilities

import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

class WOptionPane {
    companion object {
        private val INFO_ICON = ImageIcon(ImageLoader.loadImage("icons/information.png"))
        private val ERROR_ICON = ImageIcon(ImageLoader.loadImage("icons/error.png"))
        private val QUESTION_ICON = ImageIcon(ImageLoader.loadImage("icons/question.png"))
        private val EXCLAMATION_ICON = ImageIcon(ImageLoader.loadImage("icons/exclamation.png"))
        private val WYVERN_ICON = ImageIcon(ImageLoader.loadImage("icons/wyvern.png"))

        /**
         * Any type outside the four JOptionPane message constants, such as PLAIN_MESSAGE, falls
         * through to the wyvern icon.
         */
        private fun iconForConstant(messageType: Int): ImageIcon = when (messageType) {
            JOptionPane.ERROR_MESSAGE -> ERROR_ICON
            JOptionPane.INFORMATION_MESSAGE -> INFO_ICON
            JOptionPane.WARNING_MESSAGE -> EXCLAMATION_ICON
            JOptionPane.QUESTION_MESSAGE -> QUESTION_ICON
            else -> WYVERN_ICON
        }

        fun showMessageDialog(frame: JFrame, msg: String, title: String, messageType: Int) {
            val dialog = OptionPane(frame, title, msg, messageType)
            dialog.display()
            // The OK button only closes the dialog, so there is no result to read here.
            dialog.dispose()
        }

        fun showConfirmDialog(frame: JFrame, msg: String, title: String, messageType: Int): Int {
            val dialog = OptionPane(frame, title, msg, messageType)
            dialog.setDialogOptions(JOptionPane.YES_NO_OPTION)
            dialog.display()
            val result = dialog.optionsResult
            dialog.dispose()
            // optionsResult stays null when the dialog closes without a button press, which is
            // reported as CLOSED_OPTION.
            return result ?: JOptionPane.CLOSED_OPTION
        }

        fun showOptionDialog(frame: JFrame, message: String, title: String, optionType: Int, messageType: Int,
                             options: Array<String>?, initialValue: String?): Int {
            val dialog = OptionPane(frame, title, message, messageType)
            // With caller labels, optionType is ignored and the result is the clicked label's
            // index. For example, options ["Save", "Quit"] with Quit clicked gives 1.
            dialog.setDialogOptions(optionType, options, initialValue)
            dialog.display()
            val result = dialog.optionsResult
            dialog.dispose()
            return result ?: JOptionPane.CLOSED_OPTION
        }

        fun showInputDialog(frame: JFrame, msg: String, title: String, messageType: Int): String? {
            val dialog = InputOptionPane(frame, title, msg, messageType)
            dialog.setDialogOptions(JOptionPane.OK_CANCEL_OPTION)
            dialog.display()
            // The field text is read before dispose(), and it is read whether or not OK was
            // pressed.
            val result = dialog.input.text
            val code = dialog.optionsResult
            dialog.dispose()
            // Both Cancel and closing without a button give null. OK returns the text even when it
            // is empty.
            if (code == null || code == JOptionPane.CANCEL_OPTION) {
                return null
            }
            return result
        }
    }

    private open class OptionPane(private val frame: JFrame, private val theTitle: String, val msg: String,
                                  private val messageType: Int) : EscapeDialog(frame, true) {
        var options: Array<String>? = null
        /**
         * Parallel to options: it holds the code returned for the button at the same index, or it
         * is null so that the index itself is returned.
         */
        var optionCodes: Array<Int>? = null
        var initialValue: String? = null
        var optionsResult: Int? = null
        private var messageFont: Font? = null

        /**
         * This button is used only when options is null; it closes without setting optionsResult.
         */
        private val okButton = WyvernUIButton("OK").apply {
            addActionListener {
                closeDialog()
            }
        }

        fun build() {
            isUndecorated = true
            val contentPane = SwingUtils.ImageContentPane()
            setContentPane(contentPane)
            contentPane.layout = BorderLayout()
            contentPane.border = BorderFactory.createEmptyBorder(5, 10, 5, 10)
            addUI(contentPane)
            // Corners are rounded after the UI is added, once the window's contents exist.
            SwingUtils.roundCorners(this)
        }

        fun display() {
            build()
            initSize()
            pack()
            setLocationRelativeTo(frame)
            isVisible = true
        }

        fun addUI(root: JPanel) {
            root.add(SwingUtils.makeTitleBar(theTitle), BorderLayout.NORTH)
            addIcon(root)
            addMessage(root)
            addButtons(root)
        }

        private fun initSize() {
            val size = getBestSize()
            preferredSize = size
        }

        open fun getBestSize(): Dimension {
            val metrics = getFontMetrics(messageFont)
            val width = metrics.stringWidth(msg)
            // super.getPreferredSize() gives the laid-out height, before preferredSize is
            // overridden by initSize().
            val size = super.getPreferredSize()
            val adjustedSize: Dimension
            // The width is always 500. A message 950 px wide gives numRows = 3, so two extra line
            // heights are added. Widths from 401 to 599 give one row and add nothing. Widths of
            // 400 or less take half a line height off.
            if (width > 400) {
                val numRows = width / 300
                val messageExtraHeight = (numRows - 1) * metrics.height // Each extra line adds one line height
                adjustedSize = Dimension(500, messageExtraHeight + size.height)
            } else {
                adjustedSize = Dimension(500, size.height - metrics.height / 2)
            }
            return adjustedSize
        }

        /**
         * Hook called from addMessage with the vertical box under the message label; subclasses
         * add their controls there.
         */
        open fun addExtraUI(root: JPanel) {

        }

        private fun addMessage(root: JPanel) {
            // Wrapping in html lets the JLabel wrap long text instead of keeping it on one line.
            val html = if (msg.trim().startsWith("<html>")) msg else "<html>$msg</html>" // HTML Rendering
            val messageLabel = JLabel(html)
            messageLabel.isOpaque = false
            messageLabel.isFocusable = false
            messageLabel.border = BorderFactory.createEmptyBorder(10, 10, 0, 10)
            messageLabel.foreground = GameWindow.GOLD
            // messageFont is kept in a field because getBestSize() measures the message with it
            // after build().
            messageFont = Font(messageLabel.font.name, messageLabel.font.style, messageLabel.font.size + 2)
            messageLabel.font = messageFont
            val messageBox = SwingUtils.YBox()
            messageBox.add(messageLabel)
            addExtraUI(messageBox)
            root.add(messageBox, BorderLayout.CENTER)
        }

        private fun addButtons(root: JPanel) {

            val options = options // Extract options so we can make it not-null
            if (options == null) {
                addSingleOkButton(root)
                return
            }

            val buttonBar = SwingUtils.XBox()
            buttonBar.border = BorderFactory.createEmptyBorder(10, 0, 10, 0)
            // The bar is attached before the loop so that SwingUtilities.getRootPane(buttonBar)
            // can find the dialog's root pane.
            root.add(buttonBar, BorderLayout.SOUTH)
            // Buttons appear left to right in array order. Glue before each button and after the
            // last spaces them evenly.
            options.forEachIndexed { index, s ->
                // Adds glue on the left side of buttons
                buttonBar.add(Box.createHorizontalGlue())

                val button = WyvernUIButton(s)
                button.addActionListener {
                    // The captured index ties each button to its code, so the preset YES_NO layout
                    // ["No", "Yes"] returns NO_OPTION or YES_OPTION.
                    optionsResult = optionCodes?.get(index) ?: index
                    closeDialog()
                }
                // If the current name matches the initial name, we select it
                // It is the recommended default
                if (s == initialValue) {
                    // If several labels equal initialValue, the last matching button ends up as
                    // the default.
                    SwingUtilities.getRootPane(buttonBar).defaultButton = button
                    setInitialFocus()
                }
                buttonBar.add(button)
            }

            // Adds a glue on the right side
            buttonBar.add(Box.createHorizontalGlue())
        }

        open fun setInitialFocus() {
            // Deferred so that the focus request runs after the pending display work rather than
            // during build().
            SwingUtilities.invokeLater {
                requestFocusInWindow()
            }
        }

        private fun addSingleOkButton(root: JPanel) {
            val buttonBar = SwingUtils.XBox()
            buttonBar.border = BorderFactory.createEmptyBorder(10, 0, 10, 0)
            buttonBar.add(Box.createHorizontalGlue())
            buttonBar.add(okButton)
            buttonBar.add(Box.createHorizontalGlue())
            root.add(buttonBar, BorderLayout.SOUTH)
            SwingUtilities.invokeLater {
                // Deferred like setInitialFocus, so the OK button becomes the default once queued
                // events run.
                rootPane.defaultButton = okButton
            }
        }

        private fun addIcon(root: JPanel) {
            val iconBox = SwingUtils.YBox()
            val icon = JLabel(iconForConstant(messageType))
            iconBox.add(icon)
            // The glue under the icon keeps it at the top of the west column when the message is
            // tall.
            iconBox.add(Box.createVerticalGlue())
            root.add(iconBox, BorderLayout.WEST)
        }

        fun setDialogOptions(optionType: Int, options: Array<String>? = null, initialValue: String? = null) {
            // Custom labels leave optionCodes as it is, so clicks report indexes.
            if (options != null) {
                this.options = options
                this.initialValue = initialValue
                return
            }

            when (optionType) {
                JOptionPane.YES_NO_OPTION -> {
                    // Each preset puts its positive choice last (rightmost) and makes it the
                    // initial value.
                    this.options = arrayOf("No", "Yes")
                    this.initialValue = "Yes"
                    this.optionCodes = arrayOf(JOptionPane.NO_OPTION, JOptionPane.YES_OPTION)
                }
                JOptionPane.YES_NO_CANCEL_OPTION -> {
                    this.options = arrayOf("Cancel", "No", "Yes")
                    this.initialValue = "Yes"
                    this.optionCodes = arrayOf(JOptionPane.CANCEL_OPTION, JOptionPane.NO_OPTION, JOptionPane.YES_OPTION)
                }
                JOptionPane.OK_CANCEL_OPTION -> {
                    this.options = arrayOf("Cancel", "OK")
                    this.initialValue = "OK"
                    this.optionCodes = arrayOf(JOptionPane.CANCEL_OPTION, JOptionPane.OK_OPTION)
                }
                else -> {
                    // Types with no preset, such as DEFAULT_OPTION, throw when no custom labels
                    // are given.
                    throw UnsupportedOperationException("Unsupported option type: $optionType")
                }
            }
        }
    }

    // An option pane dialog with a text input box
    private class InputOptionPane(frame: JFrame, theTitle: String, msg: String, messageType: Int)
        : OptionPane(frame, theTitle, msg, messageType) {

        /**
         * 30 is the column count, which sets the field's preferred width.
         */
        val input = JTextField(30).apply {
            isOpaque = false
        }

        override fun addExtraUI(root: JPanel) {
            root.add(Box.createVerticalStrut(8))

            val inputBox = SwingUtils.Flow()
            inputBox.add(input)
            root.add(inputBox)
        }

        override fun getBestSize(): Dimension {
            val size = super.getBestSize()
            // The 30 px added to the height makes room for the strut and text field added in
            // addExtraUI.
            return Dimension(size.width, size.height + 30)
        }

        override fun setInitialFocus() {
            // Focus goes to the text field rather than the window, so the user can type at once.
            // This runs only when a button matched initialValue, which the OK_CANCEL preset
            // ensures.
            SwingUtilities.invokeLater {
                input.requestFocusInWindow()
            }
        }
    }
}
