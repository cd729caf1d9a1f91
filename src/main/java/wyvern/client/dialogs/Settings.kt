/*
 * Shows an undecorated, rounded settings dialog with General, Keyboard and Fonts tabs and a Close
 * button. init must build the UI before pack so the window is sized to its contents, then centers
 * it on the game window. The Close button routes through SettingsRouter, which saves user settings
 * and disposes the dialog, while closeDialog only hides it. showSettingsDialog keeps one shared
 * instance and reshows it on later calls.
 */
package wyvern.client.dialogs

import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JPanel
import javax.swing.JTabbedPane
import wyvern.client.Config
import wyvern.client.GameWindow
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

class Settings(gameWin: GameWindow) : EscapeDialog(gameWin, false) {
    val gameWin: GameWindow = gameWin

    init {
        isUndecorated = true
        addUI()
        SwingUtils.roundCorners(this)
        pack()
        setLocationRelativeTo(this.gameWin)
    }

    fun addUI() {
        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        pane.putClientProperty("name", "Settings content pane")
        pane.layout = BorderLayout()
        pane.add(SwingUtils.makeTitleBar("Wyvern Client Settings"), BorderLayout.NORTH)
        val tabbedPane = JTabbedPane()
        tabbedPane.isOpaque = false
        tabbedPane.putClientProperty("name", "Settings JTabbedPane")
        pane.add(tabbedPane, BorderLayout.CENTER)
        // The General tab is added first, so index 0 selected below is this OptionPane.
        tabbedPane.addTab("General", null, OptionPane(gameWin),
            "General Options")
        tabbedPane.selectedIndex = 0
        val macroPane = KeyPane()
        tabbedPane.addTab("Keyboard", null, macroPane, "Keyboard Macros")
        val fontPane = FontPane()
        tabbedPane.addTab("Fonts", null, fontPane, "Font Settings")
        pane.add(makeButtonBar(), BorderLayout.SOUTH)
    }

    private fun makeButtonBar(): Component {
        val router = SettingsRouter()
        val buttons = JPanel(BorderLayout())
        buttons.isOpaque = false
        buttons.putClientProperty("name", "Settings button bar")
        val button = WyvernUIButton("Close")
        // The router matches on this command string; any other command only prints a message.
        button.actionCommand = "ok"
        button.addActionListener(router)
        buttons.add(button, BorderLayout.WEST)
        val outer = JPanel(FlowLayout())
        outer.isOpaque = false
        outer.putClientProperty("name", "Button bar outer holder")
        outer.add(buttons)
        return outer
    }

    inner class SettingsRouter : ActionListener {

        override fun actionPerformed(event: ActionEvent) {
            val action = event.actionCommand
            if (action == "ok") {
                Config.saveUserSettings()
                isVisible = false
                // Disposal frees native resources but keeps the object in instance; showing it
                // again rebuilds the window.
                dispose()
            } else {
                println("Unknown Settings action: $action")
            }
        }
    }

    override fun closeDialog() {
        isVisible = false
    }

    companion object {
        var instance: Settings? = null
        fun showSettingsDialog(parent: GameWindow) {
            // Only the first call uses parent; later calls reuse the existing dialog even if a
            // different window is passed.
            if (instance == null) {
                instance = Settings(parent)
            }
            instance!!.isVisible = true
        }
    }
}
