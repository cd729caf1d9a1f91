/*
 * Builds an undecorated dialog where the player picks a viewport width and height from dropdowns,
 * previews the visible area, and on OK sends the size as a "#view w h" command through the client
 * input. The constructor reads the current tile size from the map display, selects the matching
 * dropdown entries and sizes a MapPreview from it. Dropdown listeners then update the preview's
 * curWidth and curHeight, and OK later reads those values. A choice above the player's VIP level
 * shows an error and leaves the preview unchanged, unless builder mode is on.
 */
package wyvern.client.dialogs

import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.JPanel

import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.util.SwingUtils
import wyvern.client.util.capitalized
import wyvern.client.util.WyvernUIButton

/**
 * Popup dialog that lets users configure the viewport size.
 */
class ViewportDialog(private val gameWindow: GameWindow) : EscapeDialog(gameWindow, true) {
    private val widthChooser = JComboBox<String>(WIDTH_OPTIONS)
    private val heightChooser = JComboBox<String>(HEIGHT_OPTIONS)
    /**
     * The !! throws during construction if the image cannot be loaded, so the dialog is never
     * shown.
     */
    private val previewImage = ImageLoader.loadImage("viewport-sizer.png")!!
    private lateinit var mapPreview: MapPreview

    init {
        isUndecorated = true
        val pane = SwingUtils.addDialogContentPane(this)

        SwingUtils.addTitle(pane, "Viewport Size")

        // Add dropdown controls.
        pane.add(Box.createVerticalGlue())
        // mapDisplay must already exist when the dialog opens, or this throws.
        val w = gameWindow.mapDisplay!!.tileWidth
        val h = gameWindow.mapDisplay!!.tileHeight
        addControls(pane, w, h)
        pane.add(Box.createVerticalGlue())

        // Add map preview.
        addMapPreview(pane, w, h)
        pane.add(Box.createVerticalStrut(10))

        // Add "Learn more..." hyperlink at the bottom.
        addHelp(pane)
        pane.add(Box.createVerticalStrut(15))

        // Add the Escape and OK buttons.
        addButtons(pane)
        pane.add(Box.createVerticalGlue())

        // Prettify
        SwingUtils.roundCorners(this)
        pane.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30))

        // Finish up.
        pack()
        setLocationRelativeTo(gameWindow)
        // The selection listeners check isVisible, so anything they receive before this line is
        // ignored.
        isVisible = true
    }

    private fun addControls(pane: JPanel, w: Int, h: Int) {
        addControl(pane, "Viewport Width: ", widthChooser)
        pane.add(Box.createVerticalGlue())
        addControl(pane, "Viewport Height: ", heightChooser)

        // The listeners are attached before the initial selections below, so setting selectedIndex
        // fires them, but widthSelected and heightSelected return early because the dialog is not
        // yet visible.
        widthChooser.addActionListener { widthSelected(widthChooser.selectedItem as String) }
        heightChooser.addActionListener { heightSelected(heightChooser.selectedItem as String) }

        // set initial selections.
        widthChooser.selectedIndex = dimensionToIndex(w)
        heightChooser.selectedIndex = dimensionToIndex(h)
    }

    private fun addControl(pane: JPanel, label: String, chooser: JComboBox<String>) {
        pane.add(JPanel().apply {  // flow
            isOpaque = false
            add(JPanel().apply {  // centered panel
                isOpaque = false
                layout = BoxLayout(this, BoxLayout.X_AXIS)
                add(JLabel(label).apply {
                    foreground = GameWindow.GOLD
                    font = Font(font.name, font.style, font.size + 2)
                })
                add(Box.createHorizontalStrut(10))
                add(JPanel().apply {
                    isOpaque = false
                    add(chooser)
                })
            })
        })
    }

    private fun addButtons(pane: JPanel) {
        val button = WyvernUIButton("OK")
        pane.add(button)
        button.addActionListener { updateSize() }
        // The button was added to the pane on the line above, so its rootPane exists here and
        // Enter triggers OK.
        button.rootPane.setDefaultButton(button)

        addOKCancelButtons(pane, button)
    }

    private fun addMapPreview(pane: JPanel, w: Int, h: Int) {
        pane.add(JPanel().apply {  // centered panel
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(Box.createHorizontalGlue())
            mapPreview = MapPreview(w, h)
            add(mapPreview)
            add(Box.createHorizontalGlue())
        })
    }

    private fun widthSelected(item: String) {
        if (!isVisible) return
        if (notPermitted(item, "width")) return
        val w = parseItem(item)
        // Only the width changes, and the height comes from the preview. After a rejected choice,
        // the dropdown still shows that item, but the preview and what OK sends keep the previous
        // size.
        mapPreview.setPreviewSize(w, mapPreview.curHeight)
    }


    private fun heightSelected(item: String) {
        if (!isVisible) return
        if (notPermitted(item, "height")) return
        val h = parseItem(item)
        mapPreview.setPreviewSize(mapPreview.curWidth, h)
    }

    private fun dimensionToIndex(size: Int): Int {
        return (size - 5) / 2
    }

    private fun notPermitted(item: String, label: String): Boolean {
        if (!isVisible) return false
        // In builder mode every size is allowed, whatever the VIP level.
        if (gameWindow.isBuilderMode()) return false
        val needLevel = getRequiredVipLevel(item)
        val haveLevel = gameWindow.getEffectiveVipLevel()
        // For example, "19 (requires 3x VIP)" needs level 3, so a level-1 player sees the error
        // and the caller returns without resizing.
        if (haveLevel < needLevel) {
            WOptionPane.showMessageDialog(
                gameWindow,
                "You must be at least VIP level $needLevel to unlock this $label.",
                "${label.capitalized()} Not Unlocked",
                JOptionPane.ERROR_MESSAGE)
            return true
        }
        return false
    }

    // Take something like "17 (requires 1x VIP)", and pull out the 1.
    // Return 0 if there's no requirement.
    private fun getRequiredVipLevel(selectedSize: String): Int {
        // Plain entries such as "9" parse as numbers and need no VIP level. For a labelled entry
        // such as "17 (requires 1x VIP)", the third space-separated token "1x" without its x gives
        // 1.
        val size = selectedSize.toIntOrNull()
        if (size == null) {
            val k = selectedSize.split(' ')[2].removeSuffix("x")
            return k.toInt()
        }
        return 0
    }

    // Take something like "17 (requires 1x VIP)", and pull out the 17.
    private fun parseItem(item: String): Int {
        // The first token works for both formats: "9" gives 9, and "17 (requires 1x VIP)" gives
        // 17.
        val k = item.split(' ')[0]
        return k.toInt()
    }

    private fun updateSize() {
        // The dialog closes before the size is read, but mapPreview still holds the last accepted
        // values. The command is sent only if clientInput is non-null.
        closeDialog()
        val w = mapPreview.curWidth
        val h = mapPreview.curHeight
        gameWindow.clientInput?.sendCommand("#view $w $h")
    }

    /**
     * Draws one fixed image clipped to a centered window whose size follows the chosen viewport,
     * 16 pixels per tile.
     */
    inner class MapPreview(initialWidth: Int, initialHeight: Int) : JPanel() {
        var curWidth: Int = initialWidth
        var curHeight: Int = initialHeight

        init {
            isOpaque = false
            setPreviewSize(initialWidth, initialHeight)

            // It's helpful here to fix the size.
            preferredSize = Dimension(MAX_WIDTH * PREVIEW_TILE_SIZE, MAX_HEIGHT * PREVIEW_TILE_SIZE)
            this.minimumSize = preferredSize
            this.maximumSize = preferredSize
        }

        fun setPreviewSize(w: Int, h: Int) {
            curWidth = w
            curHeight = h
            repaint()
        }

        override fun paintComponent(g: Graphics) {
            val clipWidth = curWidth * PREVIEW_TILE_SIZE
            val clipHeight = curHeight * PREVIEW_TILE_SIZE
            // This centers the window. A width of 17 gives clipX = (21 - 17) / 2 × 16 = 32 and
            // clipWidth = 272. The option sizes are odd, as are the maxima, so the halving is
            // exact.
            val clipX = (MAX_WIDTH - curWidth) / 2 * PREVIEW_TILE_SIZE
            val clipY = (MAX_HEIGHT - curHeight) / 2 * PREVIEW_TILE_SIZE

            g.setClip(clipX, clipY, clipWidth, clipHeight)
            // The image is always drawn at the origin, and the clip alone decides which centered
            // part is visible.
            g.drawImage(previewImage, 0, 0, null)
        }
    }

    private fun addHelp(pane: JPanel) {
        pane.add(JLabel("Learn more...").apply {
            foreground = GameWindow.GOLD
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            alignmentX = JLabel.CENTER_ALIGNMENT
            alignmentY = JLabel.CENTER_ALIGNMENT

            addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    WOptionPane.showMessageDialog(gameWindow,
                        ("Larger viewports cost us more money in network and CPU costs,\n" +
                                "so we limit the larger ones to VIP customers.\n" +
                                "You can also use the large viewports in Builder Mode in your\n" +
                                "personal home maps, even if you are not a VIP."),
                        "Why VIP",
                        JOptionPane.INFORMATION_MESSAGE)
                }
            })
        })
    }

    companion object {
        /**
         * These match the largest width and height options and fix the preview's full extent.
         */
        private const val MAX_WIDTH = 21
        private const val MAX_HEIGHT = 19
        const val MAX_VIP_LEVEL = 5
        private const val PREVIEW_TILE_SIZE = 16

        /**
         * The entries are either a bare odd number or "N (requires Kx VIP)". getRequiredVipLevel
         * and parseItem rely on these exact space-separated tokens, and dimensionToIndex relies on
         * each step being 2 starting from 5.
         */
        val WIDTH_OPTIONS = arrayOf("5", "7", "9", "11", "13", "15",
            "17 (requires 1x VIP)", "19 (requires 3x VIP)", "21 (requires 5x VIP)")

        val HEIGHT_OPTIONS = arrayOf("5", "7", "9", "11", "13",
            "15 (requires 1x VIP)", "17 (requires 3x VIP)", "19 (requires 5x VIP)")

        /**
         * Add the map viewport size menu item to the supplied menu.
         */
        fun addViewportMenu(parentMenu: JMenu, parent: GameWindow): JMenuItem {
            val item = JMenuItem("Map Viewport Size...")
            parentMenu.add(item)
            item.setMnemonic('V')
            // Each click builds a new dialog, which lays itself out and shows itself from its
            // constructor.
            item.addActionListener { ViewportDialog(parent) }
            // The item starts disabled, and the returned reference is how a caller can enable it.
            item.isEnabled = false

            return item
        }
    }
}
