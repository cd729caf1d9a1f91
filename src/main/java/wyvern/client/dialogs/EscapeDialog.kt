/*
 * Provides a base Swing dialog that closes on Escape and paints itself black. It also gives
 * subclasses helpers: a Cancel/OK button row, reading an Int from a spinner, closing on Escape
 * inside a spinner's text field, and binding Enter to a submit callback. Every close path goes
 * through closeDialog, so overriding it in a subclass intercepts all of them.
 */
package wyvern.client.dialogs

import java.awt.Color
import java.awt.event.ActionEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.InputMap
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.JRootPane
import javax.swing.JSpinner
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.KeyStroke
import javax.swing.SpinnerNumberModel
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

open class EscapeDialog : JDialog {
    constructor(parent: JFrame) : super(parent)

    constructor(parent: JFrame, title: String, modal: Boolean) : super(parent, title, modal)

    constructor(parent: JFrame, modal: Boolean) : super(parent, modal)

    /**
     * JDialog calls this during its own construction, so the Escape binding exists before this
     * class's init block runs.
     */
    override fun createRootPane(): JRootPane {
        val rootPane = JRootPane()

        // Register the escape key to close the dialog
        val ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
        // WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever component inside the dialog holds
        // focus.
        rootPane.registerKeyboardAction({ closeDialog() }, ks, JComponent.WHEN_IN_FOCUSED_WINDOW)
        rootPane.background = Color.black

        return rootPane
    }

    open fun closeDialog() {
        isVisible = false
        dispose()
    }

    fun handleEscape(spinner: JSpinner) {
        getTextField(spinner).addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                if (e.keyCode == KeyEvent.VK_ESCAPE) {
                    closeDialog()
                }
            }
        })
    }

    fun addOKCancelButtons(pane: JPanel, okButton: WyvernUIButton) {
        val close = WyvernUIButton("Cancel")
        // Only Cancel gets a listener here, so the caller must wire okButton's action itself.
        close.addActionListener { closeDialog() }

        val hbox = SwingUtils.XBox()
        hbox.glue()
        hbox.add(close)
        hbox.glue()
        hbox.add(okButton)
        hbox.glue()

        pane.add(hbox)
    }

    fun getInt(spinner: JSpinner): Int {
        // Both casts throw ClassCastException if the model is not a SpinnerNumberModel or its
        // value is not an Int, for example a model stepping by 0.5 holding a Double.
        val model = spinner.model as SpinnerNumberModel
        return model.value as Int
    }

    private fun getTextField(spinner: JSpinner): JTextField {
        // Needs a NumberEditor, which JSpinner installs by default for a SpinnerNumberModel.
        val editor = spinner.editor as JSpinner.NumberEditor
        return editor.textField
    }

    // Shift+Enter inserts a line break, Enter alone invokes the callback
    fun initEnterKey(inputTextArea: JTextArea, callback: () -> Unit) {
        val inputMap: InputMap = inputTextArea.inputMap

        // The name "insert-break" matches the text area's standard newline action, so Shift+Enter
        // keeps inserting a line break.
        inputMap.put(KeyStroke.getKeyStroke("shift ENTER"), INSERT_BREAK)
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), TEXT_SUBMIT)

        // Calling this again on the same text area replaces the earlier callback.
        inputTextArea.actionMap.put(TEXT_SUBMIT, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent?) {
                callback()
            }
        })
    }

    init {
        background = Color.black

        SwingUtils.roundCorners(this)
    }

    companion object {
        private const val TEXT_SUBMIT = "text-submit"
        private const val INSERT_BREAK = "insert-break"
    }
}
