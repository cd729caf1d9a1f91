package wyvern.client

import java.awt.BorderLayout
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.DefaultListCellRenderer
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.SwingConstants
import wyvern.client.util.WyvernUIButton

/**
 * JList wrapper that uses the JOptionPane to allow for easy modal, blocking dialogs
 */
class ListDialog {
    private val list: JList<*>

    // Components of the message/selection
    private val label: JLabel

    // JPane stuff
    private var dialog: JDialog? = null
    private var optionPane: JOptionPane? = null
    private var okButton: WyvernUIButton? = null
    private var cancelButton: WyvernUIButton? = null
    private var okEvent: ActionListener? = null
    private var cancelEvent: ActionListener? = null

    /**
     * Creates a ListDialog for the user to interact with.
     *
     * @param message The message to be displayed above the list
     * @param list    The list that is to be shown
     */
    constructor(message: String, list: JList<*>) {
        label = JLabel(message)
        this.list = list
        // The dialog is built but stays hidden until show() is called.
        createAndDisplayOptionPane()
    }

    /**
     * Creates a ListDialog for the user to interact with.
     *
     * @param title       The title of the dialog box
     * @param message     The message to be displayed above the list
     * @param listToDisplay The list that is to be shown
     */
    constructor(title: String, message: String, listToDisplay: JList<*>) {
        label = JLabel(message)
        list = listToDisplay
        createAndDisplayOptionPane()
        // This must follow createAndDisplayOptionPane, because dialog is null before then. It
        // replaces the "Select option" title.
        dialog!!.title = title
    }

    /** This configures the JOptionPane, setting the buttons and options  */
    private fun createAndDisplayOptionPane() {
        setupButtons()
        val pane = layoutComponents()
        optionPane = JOptionPane(pane)
        // With components as options, JOptionPane does not close the dialog on a click, so both
        // handlers must call hide() themselves.
        optionPane!!.setOptions(arrayOf(okButton!!, cancelButton!!))
        dialog = optionPane!!.createDialog("Select option")
    }

    private fun setupButtons() {
        okButton = WyvernUIButton("Ok")
        okButton!!.addActionListener(ActionListener { e: ActionEvent -> handleOkButtonClick(e) })
        cancelButton = WyvernUIButton("Cancel")
        cancelButton!!.addActionListener(ActionListener { e: ActionEvent -> handleCancelButtonClick(e) })
    }

    private fun layoutComponents(): JPanel {
        centerListElements()
        val pane = JPanel(BorderLayout(5, 5))
        pane.add(label, BorderLayout.NORTH)
        // The caller's JList is placed directly in the pane, not copied.
        pane.add(list, BorderLayout.CENTER) // add the list to the JPane
        return pane
    }

    /**
     * Centers the elements in the list. In the case of images this may not do a whole lot aside from prevent left justification
     */
    private fun centerListElements() {
        // This throws ClassCastException unless the list's renderer is a DefaultListCellRenderer.
        // The change alters the caller's renderer as well.
        val renderer = list.cellRenderer as DefaultListCellRenderer
        renderer.horizontalAlignment = SwingConstants.CENTER
    }

    /**
     * Sets the action to be performed when the Ok button is pressed
     *
     * @param event A valid event to be performed. This almost always should be created via a lambda or anonymous function  (lambda: (ev) -> do_stuff())
     */
    fun setOnOk(event: ActionListener) {
        okEvent = event
    }

    /**
     * Sets the action to be performed when the Cancel option is pressed or the dialog is closed
     *
     * @param event See setOnOk
     */
    fun setOnClose(event: ActionListener) {
        cancelEvent = event
    }

    private fun handleOkButtonClick(e: ActionEvent) {
        if (okEvent != null) {
            // This runs before hide(), so selectedItem is still readable inside the callback.
            okEvent!!.actionPerformed(e)
        }
        hide()
    }

    private fun handleCancelButtonClick(e: ActionEvent) {
        if (cancelEvent != null) {
            // This is reached only from the Cancel button's listener.
            cancelEvent!!.actionPerformed(e)
        }
        hide()
    }

    /** Shows the dialog window making it visible to the user.  */
    fun show() {
        // createDialog returns a modal dialog, so this blocks until one of the buttons hides it.
        dialog!!.isVisible = true
    }

    /** Hides the dialog window, removing it from view.  */
    private fun hide() {
        dialog!!.isVisible = false
    }

    /**
     * The object that was selected by the user from the list.
     *
     * @return The current selection made by the user, or null when nothing is selected.
     */
    val selectedItem: Any?
        get() = list.selectedValue
}
