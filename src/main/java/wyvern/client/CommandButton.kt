/*
 * Shows three buttons that switch the game window's input between typing commands and the default
 * mode. Every click goes through one shared listener, which dispatches on the action command to
 * the window's input router or client input. commandMode, setMacroMode and hideAll choose which
 * buttons are visible, re-lay out the panel and, in the first two cases, move focus.
 */
package wyvern.client

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JPanel
import wyvern.client.util.WyvernUIButton

/**
 * Master button panel to switch between modes: Commands/Controls User Input Router<br></br>
 *
 *
 * The panel is hidden unless the "command.buttons" property is set.
 *
 */
class CommandButton(internal var gameWin: GameWindow) : JPanel() {

    private val type: WyvernUIButton
    private val send: WyvernUIButton
    private val cancel: WyvernUIButton

    init {
        layout = BorderLayout()
        isFocusable = false
        isOpaque = false

        putClientProperty("name", "CommandButton")

        val ear = CBActionListener()
        type = WyvernUIButton(">>")
        type.foreground = GameWindow.GOLD
        type.actionCommand = "type"
        type.addActionListener(ear)
        // The buttons can't take focus, so clicking one leaves keyboard focus on the input or
        // output area.
        type.isFocusable = false
        type.isVisible = false
        type.isOpaque = false
        type.font = Font(type.font.name, Font.BOLD, type.font.size)
        type.toolTipText = "Press Enter to type commands"

        send = WyvernUIButton("OK")
        send.foreground = Color(0, 100, 0) // dark green
        send.actionCommand = "ok"
        send.addActionListener(ear)
        send.isFocusable = false
        send.isVisible = false
        send.isOpaque = false
        send.font = Font(send.font.name, Font.BOLD, send.font.size)
        send.toolTipText = "Press Enter to send your command"

        cancel = WyvernUIButton("X")
        cancel.foreground = Color.red
        cancel.actionCommand = "cancel"
        cancel.addActionListener(ear)
        cancel.isFocusable = false
        cancel.isVisible = false
        cancel.isOpaque = false
        cancel.font = Font(cancel.font.name, Font.BOLD, cancel.font.size)
        cancel.toolTipText = "Press Escape to cancel your command"

        // X sits on the left, OK on the right and >> in the centre; all three start hidden until a
        // mode method shows them.
        add(type, BorderLayout.CENTER)
        add(cancel, BorderLayout.WEST)
        add(send, BorderLayout.EAST)

        if (!Config.getBooleanProperty("command.buttons")) {
            isVisible = false
        }
    }

    /**
     * This is the Command Button Action Listener
     */
    inner class CBActionListener : ActionListener {
        override fun actionPerformed(e: ActionEvent) {
            val cmd = e.actionCommand

            if (cmd == "type") {
                // Throws if the game window has no input router or client input yet.
                gameWin.inputRouter!!.enableCommands()
            }

            if (cmd == "ok") {
                gameWin.inputRouter!!.sendCommand()
            }

            if (cmd == "cancel") {
                gameWin.clientInput!!.cancelEntry()
                setMacroMode()
            }
        }
    }

    /**
     * Sets Command Mode
     */
    fun commandMode() {
        type.isVisible = false
        send.isVisible = true
        cancel.isVisible = true

        // Needs the panel to have a parent; the parent is laid out first, then this panel's tree
        // is validated under the tree lock so the newly visible buttons get their space at once.
        parent.doLayout()
        synchronized(treeLock) { validateTree() }

        // Command mode sends focus to the text entry, and macro mode sends it back to the server
        // output.
        gameWin.clientInput!!.askForFocus()
        repaint()
    }

    /**
     * Sets Macro Mode
     */
    fun setMacroMode() {
        type.isVisible = true
        send.isVisible = false
        cancel.isVisible = false

        parent.doLayout()
        synchronized(treeLock) { validateTree() }

        gameWin.serverOutput!!.requestFocusInWindow()
        repaint()
    }

    /**
     * Hides all buttons
     */
    fun hideAll() {
        type.isVisible = false
        send.isVisible = false
        cancel.isVisible = false

        parent.doLayout()
        synchronized(treeLock) { validateTree() }
        repaint()
    }
}
