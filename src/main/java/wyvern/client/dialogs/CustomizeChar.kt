/*
 * A modeless, undecorated Swing dialog lets the player page through the entries in Characters,
 * previewing each one's scene, sprite, race, gender, difficulty and race description, then pick
 * one or cancel. The constructor builds the component tree through the make* builders, each of
 * which stores the label it creates into a lateinit field; updateDisplays later rewrites those
 * fields from Characters.get(currentNumber - 1). The arrow buttons and the LEFT/RIGHT keys both go
 * through navigateLeft and navigateRight, which wrap currentNumber within 1..Characters.size().
 * Choosing closes this dialog and opens NameCharDialog with the zero-based index.
 */
package wyvern.client.dialogs

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent

import javax.swing.AbstractAction
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.border.EmptyBorder

import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.common.util.ResizeScrollPane

/**
 * The constructor calls showDialog itself, so creating an instance is enough to display it;
 * passing false to JDialog makes it modeless, so the game window stays usable behind it.
 */
class CustomizeChar(val gameWindow: GameWindow) : JDialog(gameWindow, false) {

    private lateinit var sceneDisplay: JLabel
    private lateinit var characterDisplay: JLabel
    private lateinit var raceDisplay: JLabel
    private lateinit var genderDisplay: JLabel
    /**
     * Starts as a placeholder that makeDifficultyDisplay replaces with the label actually added to
     * the layout; updateDisplays writes to whichever label is stored here at that time.
     */
    private var difficultyDisplay: JLabel = JLabel(diffText(Characters.Difficulty.NORMAL))
    private lateinit var browseDisplay: JLabel
    private lateinit var descDisplay: JTextArea
    /**
     * One-based position shown to the player, kept in 1..Characters.size(); the Characters index
     * is currentNumber - 1, so with 12 entries position 12 reads index 11.
     */
    private var currentNumber: Int = 1

    /**
     * Navigation buttons, kept so the arrow keys can focus them.
     */
    private lateinit var navLeft: WyvernUIButton
    private lateinit var navRight: WyvernUIButton

    /**
     * Order matters: addUI assigns navRight and the display fields, so reading them before it runs
     * throws UninitializedPropertyAccessException.
     */
    init {
        isUndecorated = true
        val root = SwingUtils.ImageContentPane().apply {
            // The image pane becomes the dialog's content pane, so everything added below is drawn
            // over its background.
            this@CustomizeChar.contentPane = this
            layout = BorderLayout()
            putClientProperty("name", "CustomizeChar dialog")
        }
        val pane = JPanel().apply {
            isOpaque = false
            border = EmptyBorder(5, 10, 5, 10)
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            putClientProperty("name", "outermost panel, for borders")
        }
        root.add(pane, BorderLayout.CENTER)
        addUI(pane)

        // set defaults and select right-nav for return by default
        rootPane?.defaultButton = navRight
        // The focus request is queued rather than made directly, so it normally runs after
        // showDialog has made the window visible; requestFocus has no effect on a component that
        // is not yet displayable.
        SwingUtilities.invokeLater { navRight.requestFocus() }
        addNavKeys(pane)

        SwingUtils.roundCorners(this)
        showDialog()
    }

    /**
     * Stacks the sections top to bottom with 9-pixel rigid gaps between them.
     */
    private fun addUI(pane: JPanel) {
        val spacer = 9
        pane.run {
            SwingUtils.addTitle(this, "Choose Your Character")
            add(Box.createRigidArea(Dimension(0, spacer)))
            add(makePreviewArea())
            add(Box.createRigidArea(Dimension(0, spacer)))
            add(makeDifficultyDisplay())
            add(Box.createRigidArea(Dimension(0, spacer)))
            add(makeBrowseWidgets())
            add(Box.createRigidArea(Dimension(0, spacer)))
            add(makeDescriptionArea())
            add(Box.createRigidArea(Dimension(0, spacer)))
            add(makeButtonBar())
            add(Box.createRigidArea(Dimension(0, spacer)))
        }
    }

    private fun makePreviewArea(): JComponent = Box(BoxLayout.X_AXIS).apply {
        add(hGlue())
        add(makeSceneDisplay())
        add(hGlue())
        add(JPanel().apply {
            add(makeCharDetails())
            isOpaque = false
            putClientProperty("name", "char details holder area")
        })
        add(hGlue())
        isOpaque = false
        putClientProperty("name", "preview area")
    }

    private fun makeSceneDisplay(): JComponent = JLabel().apply {
        // The initial content comes from index 0, which matches currentNumber starting at 1.
        icon = ImageCache.localIcon(Characters.get(0).scene)
        sceneDisplay = this
        isOpaque = false
        putClientProperty("name", "scene display label")
    }

    private fun makeCharDetails(): JComponent = Box(BoxLayout.Y_AXIS).apply {
        isOpaque = false
        putClientProperty("name", "char details root pane")

        add(vGlue())
        add(JPanel().apply {
            isOpaque = false
            border = BorderFactory.createEmptyBorder(10, 0, 0, 0)
            putClientProperty("name", "charDisplayHolder")
            add(JLabel().apply {
                isOpaque = false
                // The first sprite is always doubled here, whereas updateDisplays would pick the
                // 1.4 scale for giant or naga images.
                icon = doubleSizeIcon(Characters.get(0).image)
                characterDisplay = this
            })
        })
        add(vGlue())
        add(Box(BoxLayout.Y_AXIS).apply {
            isOpaque = false
            putClientProperty("name", "race/gender box")

            add(JLabel().apply {
                isOpaque = false
                text = Characters.raceName(Characters.get(0).race)
                alignmentX = Component.CENTER_ALIGNMENT
                raceDisplay = this
            })
            add(JLabel().apply {
                isOpaque = false
                text = Characters.sexName(Characters.get(0).gender)
                // Derives an italic font that keeps the label's current font name and size.
                font = Font(font.name, Font.ITALIC, font.size)
                alignmentX = Component.CENTER_ALIGNMENT
                genderDisplay = this
            })
        })
        add(vGlue())
    }

    private fun makeDifficultyDisplay(): JComponent = Box(BoxLayout.X_AXIS).apply {
        isOpaque = false
        border = BorderFactory.createEmptyBorder(5, 5, 5, 5)
        add(hGlue())
        putClientProperty("name", "difficulty display box")
        add(JLabel().apply {
            isOpaque = false
            text = diffText(Characters.difficulty(Characters.get(0).race))
            font = Font(font.name, Font.PLAIN, font.size + 5)
            difficultyDisplay = this
        })
        add(hGlue())
    }

    private fun makeBrowseWidgets(): JComponent = JPanel().apply {
        isOpaque = false
        layout = BoxLayout(this, BoxLayout.X_AXIS)
        putClientProperty("name", "browse widgets")

        add(hGlue())
        add(WyvernUIButton().also {
            it.isOpaque = false
            it.icon = ImageCache.localIcon("nav_left.png") // left-arrow
            it.addActionListener { navigateLeft() }
            navLeft = it
        })
        add(hGlue())
        add(JLabel().apply {
            isOpaque = false
            // browseText gives "current/total", for example "1/12" for the first of twelve
            // entries.
            text = browseText(currentNumber)
            font = Font(font.name, Font.PLAIN, font.size + 5)
            browseDisplay = this
        })
        add(hGlue())
        add(WyvernUIButton().also {
            it.isOpaque = false
            it.icon = ImageCache.localIcon("nav_right.png") // right-arrow
            it.addActionListener { navigateRight() }
            navRight = it
        })
        add(hGlue())
    }

    private fun makeDescriptionArea(): JComponent = JPanel().apply {
        isOpaque = false
        layout = BorderLayout()
        putClientProperty("name", "description area root")

        // The text area is read-only and non-focusable, so keyboard focus stays with the buttons;
        // line wrapping at word boundaries lets the scroll pane size it to the dialog width.
        add(ResizeScrollPane(JTextArea().apply {
            isOpaque = false
            text = Characters.raceDescription(Characters.get(0).race)
            wrapStyleWord = true
            isOpaque = false
            lineWrap = true
            isEditable = false
            isFocusable = false
            border = UIManager.getBorder("Label.border")
            descDisplay = this
            putClientProperty("name", "description TextArea")
        }).apply {
            isOpaque = false
            viewport.isOpaque = false
            putClientProperty("name", "description ResizeScrollPane")
        }, BorderLayout.CENTER)
    }

    private fun makeButtonBar(): Box {
        val createButton = WyvernUIButton("Choose this one").apply { isOpaque = false }
        val cancelButton = WyvernUIButton("Cancel").apply { isOpaque = false }

        val buttons = Box(BoxLayout.X_AXIS).apply {

            add(hGlue())
            add(cancelButton)
            add(hGlue())
            add(createButton)
            add(hGlue())
            isOpaque = false
            putClientProperty("name", "button bar")
        }

        // The init block overrides this default button with navRight once addUI has returned.
        rootPane.defaultButton = createButton
        createButton.actionCommand = "connect"
        cancelButton.actionCommand = "cancel"

        createButton.addActionListener { nameCharacter() }
        cancelButton.addActionListener { closeDialog() }
        // WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog whichever component holds focus,
        // not just when Cancel is focused.
        cancelButton.registerKeyboardAction(
                { closeDialog() },
                "cancel",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW)
        return buttons
    }

    private fun showDialog() {
        // Uses a fixed 400x600 size and centres the dialog over its parent window before showing
        // it.
        setSize(400, 600)
        setLocationRelativeTo(parent)
        isVisible = true
    }

    /**
     * Hides the window and then disposes it, which releases its native resources; cancel, Escape
     * and choosing a character all pass through here.
     */
    private fun closeDialog() {
        isVisible = false
        dispose()
    }

    private fun navigateLeft() {
        // Wraps from the first entry to the last: with 12 entries, 1 becomes 0 and then 12.
        currentNumber--
        if (currentNumber <= 0) {
            currentNumber = Characters.size()
        }
        updateDisplays()
    }

    private fun navigateRight() {
        // Wraps from the last entry to the first: with 12 entries, 12 becomes 13 and then 1.
        currentNumber++
        if (currentNumber > Characters.size()) {
            currentNumber = 1
        }
        updateDisplays()
    }

    private fun updateDisplays() {
        val index = currentNumber - 1
        val data = Characters.get(index)
        sceneDisplay.icon = ImageCache.localIcon(data.scene)

        // giants and nagas are scaled less than the other characters
        val giant = data.image.contains("giant", false)
                || data.image.contains("naga", false)
        characterDisplay.icon = if (giant) biggerIcon(data.image) else doubleSizeIcon(data.image)

        // Unlike the initial label, the refreshed text carries a "Browse " prefix, for example
        // "Browse 3/12".
        browseDisplay.text = "Browse " + browseText(currentNumber)
        raceDisplay.text = Characters.raceName(data.race)
        genderDisplay.text = Characters.sexName(data.gender)
        difficultyDisplay.text = diffText(Characters.difficulty(data.race))
        descDisplay.text = Characters.raceDescription(data.race)
    }

    /**
     * The dialog closes before NameCharDialog opens, and it passes the zero-based index rather
     * than the shown position.
     */
    private fun nameCharacter() {
        closeDialog()
        NameCharDialog(gameWindow, currentNumber - 1)
    }

    private fun hGlue(): Component = Box.createHorizontalGlue()
    private fun vGlue(): Component = Box.createVerticalGlue()
    private fun browseText(num: Int) = "$num/${Characters.size()}"
    /**
     * The when covers every Difficulty constant without an else, so adding a new constant makes
     * this fail to compile until a branch is added.
     */
    private fun diffText(difficulty: Characters.Difficulty): String =
        when (difficulty) {
            Characters.Difficulty.NORMAL -> "Difficulty: NORMAL"
            Characters.Difficulty.EASIER -> "Difficulty: EASIER"
            Characters.Difficulty.HARDER -> "Difficulty: HARDER"
        }

    /**
     * Both helpers scale through ImageCache.scaledIcon: doubleSizeIcon by 2 and biggerIcon by 1.4.
     */
    private fun doubleSizeIcon(path: String): ImageIcon = ImageCache.scaledIcon(path, 2f)
    private fun biggerIcon(path: String): ImageIcon = ImageCache.scaledIcon(path, 1.4f)


    /**
     * Bind the LEFT and RIGHT arrow keys to the navigation buttons.
     */
    private fun addNavKeys(pane: JPanel) {

        // Bound on the pane's WHEN_IN_FOCUSED_WINDOW map, so the arrows work wherever focus is
        // inside the dialog. Each action first moves focus to the matching button, then navigates,
        // so focus follows the direction last used.
        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke("LEFT"), "nav_left")
        pane.actionMap.put("nav_left", object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) {
                navLeft.requestFocus()
                navigateLeft()
            }
        })

        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke("RIGHT"), "nav_right")
        pane.actionMap.put("nav_right", object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) {
                navRight.requestFocus()
                navigateRight()
            }
        })
    }
}
