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
    @get:JvmName("getParent_2")
    val parent: GameWindow
) : JPanel() {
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
        val b1 = BorderFactory.createEtchedBorder()
        val b2 = BorderFactory.createTitledBorder(b1, "General Options",
            TitledBorder.CENTER, TitledBorder.TOP)
        generalPanel.border = b2
        val ear = ActionListener { event -> this.writeValue() }
        connect = makeCheckbox(generalPanel, ear, "Display connect dialog on startup", 's', KEY1)
        command = makeCheckbox(generalPanel, ear, "Show command buttons", 'c', KEY2)
        terrain = makeCheckbox(generalPanel, ear, "Draw terrain borders", 't', KEY3)
        output = makeCheckbox(generalPanel, ear, "Echo your commands to output window", 'E', KEY4)
        chatOnTop = makeCheckbox(generalPanel, ear, "Keep chat window on top", 'w', KEY5)
        audio = makeCheckbox(generalPanel, ear, "Play sound and music", 'm', KEY6)
        // The audio box talks to the audio manager instead of the shared listener.
        audio.removeActionListener(ear)
        audio.addActionListener(ActionListener {
            val b = audio.isSelected
            AudioManager.instance.setSoundOption(b)
        })
        add(generalPanel, BorderLayout.CENTER)
        readConfigValues()
    }

    private fun readConfigValues() {
        connect.isSelected = Config.getBooleanProperty(KEY1)
        command.isSelected = Config.getBooleanProperty(KEY2)
        terrain.isSelected = Config.getBooleanProperty(KEY3)
        output.isSelected = Config.getBooleanProperty(KEY4)
        chatOnTop.isSelected = Config.getBooleanProperty(KEY5)
        audio.isSelected = Config.getBooleanProperty(KEY6)
    }

    private fun writeValue() {
        Config.setBooleanUserProperty(KEY1, connect.isSelected)
        Config.setBooleanUserProperty(KEY2, command.isSelected)
        Config.setBooleanUserProperty(KEY3, terrain.isSelected)
        Config.setBooleanUserProperty(KEY4, output.isSelected)
        Config.setBooleanUserProperty(KEY5, chatOnTop.isSelected)
        Config.setBooleanUserProperty(KEY6, audio.isSelected)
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
        const val KEY1 = "auto.connect"
        const val KEY2 = "command.buttons"
        const val KEY3 = "terrain.borders"
        const val KEY4 = "command.echo"
        const val KEY5 = "autoraise.chat"
        const val KEY6 = "audio"
    }
}
