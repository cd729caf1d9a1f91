/*
 * Builds a panel of six checkboxes for general client preferences and keeps them tied to Config.
 * makeCheckbox creates each box and attaches one shared listener that calls writeValue, which
 * copies all six box states into Config user properties and saves them, so a click on any box
 * persists every box. The audio box has that listener swapped for one that only calls
 * AudioManager.setSoundOption, though its state is still written whenever another box fires.
 * readConfigValues runs last in addUI, after every lateinit box exists, and loads the stored
 * values into the boxes.
 */
package wyvern.client.dialogs

import java.awt.BorderLayout
import java.awt.Color
import java.awt.event.ActionListener
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.border.TitledBorder
import wyvern.client.Config
import wyvern.client.GameWindow
import wyvern.client.music.AudioManager

class OptionPane(
    val gameWindow: GameWindow
) : JPanel() {
    /**
     * Each box is assigned in addUI, which init calls, so reading any of them before that throws
     * an uninitialized-property error.
     */
    private lateinit var connect: JCheckBox
    private lateinit var command: JCheckBox
    private lateinit var terrain: JCheckBox
    private lateinit var output: JCheckBox
    private lateinit var chatOnTop: JCheckBox
    private lateinit var audio: JCheckBox

    init {
        isOpaque = false
        putClientProperty("name", "OptionPane")
        addUI()
    }

    fun addUI() {
        layout = BorderLayout()
        val generalPanel = JPanel()
        generalPanel.isOpaque = false
        generalPanel.putClientProperty("name", "OptionPane generalPanel")
        generalPanel.layout = BoxLayout(generalPanel, BoxLayout.Y_AXIS)
        val etched = BorderFactory.createEtchedBorder()
        val titled = BorderFactory.createTitledBorder(etched, "General Options",
            TitledBorder.CENTER, TitledBorder.TOP)
        generalPanel.border = titled
        // One listener shared by every box; it ignores the event and rewrites all six settings.
        val ear = ActionListener { event -> this.writeValue() }
        connect = makeCheckbox(generalPanel, ear, "Display connect dialog on startup", 's', AUTO_CONNECT_KEY)
        command = makeCheckbox(generalPanel, ear, "Show command buttons", 'c', COMMAND_BUTTONS_KEY)
        terrain = makeCheckbox(generalPanel, ear, "Draw terrain borders", 't', TERRAIN_BORDERS_KEY)
        output = makeCheckbox(generalPanel, ear, "Echo your commands to output window", 'E', COMMAND_ECHO_KEY)
        chatOnTop = makeCheckbox(generalPanel, ear, "Keep chat window on top", 'w', AUTORAISE_CHAT_KEY)
        audio = makeCheckbox(generalPanel, ear, "Play sound and music", 'm', AUDIO_KEY)
        // The audio box talks to the audio manager instead of the shared listener.
        audio.removeActionListener(ear)
        // This listener does not call writeValue, so clicking the audio box alone does not run the
        // Config save below.
        audio.addActionListener(ActionListener {
            val b = audio.isSelected
            AudioManager.instance.setSoundOption(b)
        })
        add(generalPanel, BorderLayout.CENTER)
        // Setting isSelected from code fires no ActionEvent, so loading stored values here does
        // not trigger writeValue.
        readConfigValues()
    }

    private fun readConfigValues() {
        connect.isSelected = Config.getBooleanProperty(AUTO_CONNECT_KEY)
        command.isSelected = Config.getBooleanProperty(COMMAND_BUTTONS_KEY)
        terrain.isSelected = Config.getBooleanProperty(TERRAIN_BORDERS_KEY)
        output.isSelected = Config.getBooleanProperty(COMMAND_ECHO_KEY)
        chatOnTop.isSelected = Config.getBooleanProperty(AUTORAISE_CHAT_KEY)
        audio.isSelected = Config.getBooleanProperty(AUDIO_KEY)
    }

    private fun writeValue() {
        Config.setBooleanUserProperty(AUTO_CONNECT_KEY, connect.isSelected)
        Config.setBooleanUserProperty(COMMAND_BUTTONS_KEY, command.isSelected)
        Config.setBooleanUserProperty(TERRAIN_BORDERS_KEY, terrain.isSelected)
        Config.setBooleanUserProperty(COMMAND_ECHO_KEY, output.isSelected)
        Config.setBooleanUserProperty(AUTORAISE_CHAT_KEY, chatOnTop.isSelected)
        Config.setBooleanUserProperty(AUDIO_KEY, audio.isSelected)
        // Every set above is followed by one save, so the six values reach storage together.
        Config.saveUserSettings()
    }

    private fun makeCheckbox(generalPanel: JPanel, ear: ActionListener, text: String, mnemonic: Char,
                             action: String): JCheckBox {
        val box = JCheckBox(text)
        box.setMnemonic(mnemonic)
        generalPanel.add(box)
        box.actionCommand = action
        box.addActionListener(ear)
        box.background = Color.black
        box.foreground = GameWindow.GOLD
        return box
    }

    companion object {
        // A set of Strings used to persist values for the checkboxes.
        const val AUTO_CONNECT_KEY = "auto.connect"
        const val COMMAND_BUTTONS_KEY = "command.buttons"
        const val TERRAIN_BORDERS_KEY = "terrain.borders"
        const val COMMAND_ECHO_KEY = "command.echo"
        const val AUTORAISE_CHAT_KEY = "autoraise.chat"
        const val AUDIO_KEY = "audio"
    }
}
