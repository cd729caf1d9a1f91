/*
 * Builds a transparent settings panel that stacks a music slider, a sound slider and an "All" mute
 * toggle, with gaps between them. Moving a slider goes through SliderListener to setMusicGain or
 * setSoundGain, which pass the slider value to AudioManager and save user settings. The mute
 * toggle sends its state to AudioManager and also follows "settings.audio" messages from
 * SimplePubSub. Stored gains are applied last, once every listener is attached.
 */
package wyvern.client

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Graphics
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSlider
import javax.swing.JToggleButton
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import wyvern.client.music.AudioManager
import wyvern.client.util.SimplePubSub

class VolumeControls(val gameWindow: GameWindow) : JPanel() {
    private lateinit var musicSlider: JSlider
    private lateinit var soundSlider: JSlider

    companion object {
        const val SLIDER_WIDTH = 100
        const val SPACING = 10
        const val MUTE_CONTROL_HEIGHT = 25
    }

    init {
        isOpaque = false
        isFocusable = false
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        addUI()
    }

    enum class SoundType { Music, Sound }

    private fun addUI() {
        // Sliders are built before any child is added, so the panel's preferred height read in
        // makeSlider is that of the still-empty panel.
        musicSlider = makeSlider(SoundType.Music)
        soundSlider = makeSlider(SoundType.Sound)

        add(Box.createVerticalStrut(SPACING))
        add(createControl(musicSlider, "Music"))
        add(Box.createVerticalStrut(SPACING))
        add(createControl(soundSlider, "Sound"))
        add(Box.createVerticalStrut(SPACING))
        add(makeMuteControl())

        // This runs after the listeners are attached, so setting a value that differs from the
        // JSlider default of 50 fires stateChanged, which pushes the gain and saves settings.
        setInitialSettings()
    }

    private fun makeSlider(type: SoundType): JSlider {
        val slider = JSlider()
        slider.setFocusable(false)
        slider.setOpaque(false)
        slider.addChangeListener(SliderListener(type))
        // Width is fixed at SLIDER_WIDTH and reused as the minimum size, so BoxLayout keeps each
        // slider at 100 pixels wide.
        val size = Dimension(SLIDER_WIDTH, super.getPreferredSize().height)
        slider.preferredSize = size
        slider.minimumSize = size
        return slider
    }

    private fun createControl(slider: JSlider, text: String): JPanel {
        val panel = JPanel()
        panel.isOpaque = false
        panel.isFocusable = false
        panel.layout = BoxLayout(panel, BoxLayout.X_AXIS)
        panel.add(makeLabel("$text:"))
        panel.add(slider)
        panel.putClientProperty("name", "$text volume panel")
        return panel
    }

    private fun makeLabel(text: String): JLabel {
        val label = JLabel(text)
        label.setFocusable(false)
        label.foreground = GameWindow.GOLD
        return label
    }

    private fun makeMuteControl(): JPanel {
        val panel = JPanel()
        panel.isOpaque = false
        panel.isFocusable = false
        panel.layout = BoxLayout(panel, BoxLayout.X_AXIS)
        panel.add(makeLabel("All:"))
        panel.add(makeMuteButton())
        panel.preferredSize = Dimension(super.getPreferredSize().width, MUTE_CONTROL_HEIGHT)
        return panel
    }

    private fun makeMuteButton(): JPanel {
        val panel = JPanel(BorderLayout())
        panel.isOpaque = false
        panel.putClientProperty("name", "Mute button north/south holder")
        // The button sits in NORTH of a 20x20 BorderLayout holder, so it stays at the top instead
        // of stretching to fill the row.
        panel.preferredSize = Dimension(20, 20)
        panel.add(MuteButton(), BorderLayout.NORTH)
        return panel
    }

    /**
     * Here "selected" means muted.
     */
    private inner class MuteButton : JToggleButton() {
        init {
            isOpaque = false
            isFocusable = false
            border = EmptyBorder(0, 0, 0, 0)
            alignmentX = JLabel.LEFT_ALIGNMENT
            addActionListener {
                // Selected (muted) turns the sound option off, and deselected turns it on.
                AudioManager.instance.setSoundOption(!this.isSelected)
            }
            SimplePubSub.subscribe({
                                       // A body of exactly "false" selects the button (muted), and
                                       // any other body deselects it. The update is queued on the
                                       // Swing event thread.
                                       SwingUtilities.invokeLater { this.isSelected = (it.body == "false") }
                                   }, "settings.audio")
            // The button starts muted when the "audio" property is not set. This call also loads
            // both icons, which paintComponent casts and needs before the first paint.
            this.isSelected = !Config.isPropertySet("audio")
        }

        override fun paintComponent(g: Graphics) {
            // The image is drawn centred: a 16-pixel-wide icon in a 20-pixel-wide button gives x =
            // 10 - 8 = 2.
            val image = (if (this.isSelected) selectedIcon as ImageIcon else icon as ImageIcon).image
            val x = this.width / 2 - image.getWidth(null) / 2
            val y = this.height / 2 - image.getHeight(null) / 2
            g.drawImage(image, x, y, null)
        }

        /**
         * Icons are reloaded on every call, and the tooltip offers the opposite action to the
         * current state.
         */
        override fun setSelected(b: Boolean) {
            super.setSelected(b)
            icon = ImageIcon(ImageLoader.loadImage("volume_on.png"))
            selectedIcon = ImageIcon(ImageLoader.loadImage("volume_off.png"))
            toolTipText = if (this.isSelected) "Un-mute audio" else "Mute audio"
        }
    }

    fun setMusicGain() {
        AudioManager.instance.setGlobalMusicGain(musicSlider.value)
        Config.saveUserSettings()
    }

    fun setSoundGain() {
        AudioManager.instance.setGlobalSoundGain(soundSlider.value)
        Config.saveUserSettings()
    }

    inner class SliderListener(val type: SoundType) : ChangeListener {
        override fun stateChanged(e: ChangeEvent) {
            // Any type other than Music takes the sound path.
            if (type === SoundType.Music) {
                setMusicGain()
            } else {
                setSoundGain()
            }
        }
    }

    private fun setInitialSettings() {
        // A missing or non-integer stored value falls back to 50 for music and 30 for sound.
        // Because the slider already starts at 50, the music default fires no change event.
        val musicGain = Config.getProperty("music.gain")?.toIntOrNull() ?: 50
        musicSlider.value = musicGain
        val soundGain = Config.getProperty("sound.gain")?.toIntOrNull() ?: 30
        soundSlider.value = soundGain
    }
}
