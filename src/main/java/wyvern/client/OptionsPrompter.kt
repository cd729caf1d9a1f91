package wyvern.client

import java.awt.BorderLayout
import java.awt.Color
import javax.swing.Box
import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.CheckboxList
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.common.util.ResizeScrollPane
import wyvern.rpc.client.OptionsPrompt

/**
 * Dialog for choosing settings, based on the contents of an [OptionsPrompt].
 */
class OptionsPrompter
/**
 * Creates a dialog based on the specified network options prompt.
 *
 * @param gameWin GameWindow that is currently active
 * @param prompt OptionsPrompt to use when building the dialog
 */
(val gameWin: GameWindow, val prompt: OptionsPrompt) :
    EscapeDialog(gameWin) {

    // Holds one box per option, in the same order as prompt.options. That lets an index here also
    // select from settings and internalNames.
    private val checkboxes: MutableList<JCheckBox>
    private lateinit var checkboxList: CheckboxList

    /**
     * Adds the UI components.
     *
     * @param pane content pane to add to
     */
    private fun addUI(pane: JPanel) {
        SwingUtils.addTitle(pane, prompt.title)
        addOptions(pane)
        addButtons(pane)
    }

    /**
     * Adds the check boxes that display available options.
     *
     * @param pane content pane to add to
     */
    private fun addOptions(pane: JPanel) {
        checkboxList = CheckboxList()
        val boxes = ArrayList<JCheckBox>()
        prompt.options.forEachIndexed { index, item ->
            val box = JCheckBox()
            box.text = item.desc
            box.isSelected = prompt.settings[index]
            if (prompt.isSetInternalNames) {
                // Stored on the box for reference only. changeOptions reads the name from
                // prompt.internalNames by index.
                box.putClientProperty("internal-name", prompt.internalNames[index])
            }
            checkboxes.add(box)
            boxes.add(box)
        }
        checkboxList.setListData(boxes.toTypedArray())
        pane.add(ResizeScrollPane(checkboxList), BorderLayout.CENTER)
    }

    /**
     * Adds the buttons for confirming or cancelling the dialog.
     *
     * @param pane content pane to add to
     */
    private fun addButtons(pane: JPanel) {
        val changeButton = WyvernUIButton("Change")
        changeButton.addActionListener { _ -> changeOptions() }
        changeButton.toolTipText = "Send configuration change to server"
        val cancelButton = WyvernUIButton("Cancel")
        cancelButton.addActionListener { _ -> closeDialog() }
        cancelButton.toolTipText = "Don't change the configuration"
        val buttons = Box.createHorizontalBox()
        buttons.isOpaque = false
        buttons.add(Box.createHorizontalStrut(50))
        buttons.add(cancelButton)
        buttons.add(Box.createHorizontalStrut(50))
        buttons.add(changeButton)
        buttons.add(Box.createHorizontalStrut(50))

        // Specify the default button, so the Enter key activates it
        rootPane.defaultButton = changeButton
        pane.add(buttons, BorderLayout.SOUTH)
    }

    /**
     * Changes the game configuration by constructing
     * the appropriate game command and sending it to the server.
     */
    private fun changeOptions() {
        val sb = StringBuilder()
        // Builds "<command> <opt> <opt> ...". For example, command "set" with "a" and "b" selected
        // gives "set a b" after the trailing space is trimmed.
        sb.append(prompt.command).append(" ")
        var found = false
        checkboxes.forEachIndexed { index, jCheckBox ->
            if (jCheckBox.isSelected) {
                val option = if (prompt.isSetInternalNames) {
                    prompt.internalNames[index]
                } else {
                    prompt.options[index].desc
                }
                sb.append(option).append(" ")
                found = true
            }
        }

        // If nothing is selected, send noneItem or "none", e.g. "set none".
        if (!found) {
            sb.append(prompt.noneItem ?: "none")
        }

        // When clientInput is null nothing is sent, but the dialog still closes.
        gameWin.clientInput?.sendCommand(sb.toString().trim())

        closeDialog()
    }

    /**
     * Displays this dialog after packing.
     */
    private fun showDialog() {
        pack()
        setLocationRelativeTo(gameWin)
        isVisible = true
    }

    init {
        // Must be assigned before addUI runs, because addOptions appends to it.
        checkboxes = ArrayList()
        isUndecorated = true
        val pane = SwingUtils.YBox()
        val content = SwingUtils.ImageContentPane()
        contentPane = content
        content.border = EmptyBorder(10, 10, 10, 10)
        content.add(pane)
        background = Color.black
        addUI(pane)
        SwingUtils.roundCorners(this)
        // Constructing the dialog is enough to show it.
        showDialog()
    }
}
