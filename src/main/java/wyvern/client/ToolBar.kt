/*
 * Builds a horizontal strip of 24 numbered square buttons, each sending its own button-bar command
 * through the game window's client input, or a configure request when Ctrl-clicked. Server
 * ButtonUpdate messages relabel buttons with text, code-point titles or images. Images missing
 * from ImageCache are fetched asynchronously and applied on the Swing event thread. The buttonSize
 * field, read from config at construction and changeable later, sets every button's preferred and
 * minimum size.
 */
package wyvern.client

import java.awt.Dimension
import java.awt.Image
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import wyvern.client.util.WyvernUIButton
import wyvern.rpc.client.ButtonUpdate

class ToolBar(private val gameWin: GameWindow) : JPanel() {

    private var buttonSize = DEFAULT_SIZE
    /**
     * Placeholder icon shown with text labels; the non-null assertion makes a missing resource
     * fail construction.
     */
    private val empty = ImageLoader.loadImage("empty.png")!!

    private val emptyIcon: ImageIcon = createIcon(empty)

    private val buttons = ArrayList<ToolButton>()


    init {
        buttonSize = Config.getIntProperty("icon.size")
        // A zero icon.size falls back to DEFAULT_SIZE.
        if (buttonSize == 0) buttonSize = DEFAULT_SIZE

        addUI()
        isFocusable = false
        isOpaque = false
        putClientProperty("name", "Toolbar")
    }


    fun addUI() {

        layout = BoxLayout(this, BoxLayout.X_AXIS)

        // Buttons are numbered 1 to NUM_BUTTONS, and glue after each one spreads spare width
        // across the gaps.
        for (i in 1..NUM_BUTTONS) {
            val b = ToolButton(i)
            b.actionCommand = "button-bar-$i"
            b.addActionListener { e ->
                handleButton(e, i)
            }
            buttons.add(b)
            add(b)
            add(Box.createHorizontalGlue())
        }
    }


    private fun handleButton(e: ActionEvent, number: Int) {

        // Ctrl-click sends "button-bar config N" instead of the button's own "button-bar-N"
        // command.
        if ((e.modifiers and ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
            // config UI
            gameWin.clientInput?.sendCommand("button-bar config $number")
        }
        else {
            gameWin.clientInput?.sendCommand(e.actionCommand)
        }

    }

    /**
     * Only revalidates the window; the new size applies because getPreferredSize reads buttonSize
     * on every layout pass.
     */
    internal fun setIconSize(size: Int) {
        buttonSize = size
        gameWin.contentPane.revalidate()
    }

    fun receiveButtons(update: ButtonUpdate) {
        for (info in update.buttons) {
            if (!info.isSetNumber) continue

            // Numbers are 1-based, so number 3 maps to index 2, and anything outside 1..24 is
            // skipped.
            val index = info.number - 1
            if (index < 0 || index > buttons.lastIndex) continue

            // Checks run in priority order: remove restores the number, blank clears the label,
            // then title, then image path. Only title and path set a command tooltip.
            if (info.isSetRemove && info.remove) {
                buttons[index].setTitle(info.number.toString())
                buttons[index].clearToolTip()
            }
            else if (info.isSetBlank && info.isBlank) {
                buttons[index].setTitle("")
                buttons[index].clearToolTip()
            }
            else if (info.isSetTitle) {
                if (info.title.length == 1) {
                    buttons[index].setTitle(info.title)
                }
                else {
                    try {
                        // title arrives as space-separated code points
                        val chars = info.title.split(" ").map {
                            it.toInt()
                        }.toIntArray()
                        buttons[index].setTitle(String(chars, 0, chars.size))
                    }
                    catch (ignored: Throwable) {
                    }
                }
                // Runs even when title parsing failed.
                buttons[index].setToolTip(info.cmd)
            }
            else if (info.isSetPath) {
                val path = info.path
                buttons[index].setOrRequestImage(path)
                buttons[index].setToolTip(info.cmd)
            }
        }
    }


    fun clearButtons() {
        for (i in 0..buttons.lastIndex) {
            buttons[i].setTitle((i + 1).toString())
            buttons[i].clearToolTip()
        }
    }


    /**
     * Given a path, the button shows that image; otherwise it shows its number.
     */
    internal inner class ToolButton(var number: Int, path: String? = null) : WyvernUIButton() {

        private var imagePath: String? = null

        init {
            clearToolTip()
            if (path != null) {
                setImagePath(path)
            } else {
                revertTitle()
            }
            margin = Insets(2, 2, 2, 2)
            isOpaque = false

            isFocusable = false
            isBorderPainted = false
            isRolloverEnabled = true

            verticalTextPosition = SwingConstants.CENTER
            horizontalTextPosition = SwingConstants.CENTER
        }

        private fun setImagePath(path: String?) {
            if (path != null) {
                icon = createIcon(path)
                clearToolTip()
                text = null
                revalidate()
            } else {
                icon = emptyIcon
            }
        }


        /**
         * Text is drawn centred over the empty placeholder icon, using the text positions set in
         * init.
         */
        fun setTitle(title: String?) {
            text = title
            icon = emptyIcon
        }

        /**
         * A null icon falls back to the numeric label.
         */
        private fun setIcon(img: ImageIcon?) {
            if (img != null) {
                icon = img
                text = null
            } else {
                revertTitle()
            }
        }

        fun clearToolTip() {
            toolTipText = "Ctrl-click to configure button"
        }

        fun setToolTip(desc: String?) {
            if (desc.isNullOrBlank()) {
                clearToolTip()
            }
            else {
                toolTipText = "Command: '$desc'"
            }
        }

        override fun getPreferredSize(): Dimension {
            return Dimension(buttonSize, buttonSize)
        }

        override fun getMinimumSize(): Dimension {
            return preferredSize
        }

        private fun revertTitle() {
            setTitle(number.toString())
        }

        /**
         * A cached image applies at once. Otherwise the number shows while ImageCache fetches, and
         * the callback moves to the Swing event thread before touching the button; a null result
         * leaves the number.
         */
        fun setOrRequestImage(path: String) {
            val bmp = ImageCache.getImageForPath(path)
            if (bmp != null) {
                setIcon(createIcon(bmp))
            }
            else {
                revertTitle()
                ImageCache.requestImage(path) { image ->
                    if (image != null) SwingUtilities.invokeLater {
                        setIcon(createIcon(image))
                    }
                }
            }
        }
    }


    private fun createIcon(name: String): ImageIcon? {
        val image = ImageLoader.loadImage(name) ?: return null
        return createIcon(image)
    }

    private fun createIcon(img: Image): ImageIcon {
        // Every icon is scaled to GLYPH_SIZE square, independent of buttonSize.
        val scaled = ImageCache.getScaledImage(img, GLYPH_SIZE, GLYPH_SIZE)
        return ImageIcon(scaled)
    }

    companion object {
        private const val NUM_BUTTONS = 24
        const val DEFAULT_SIZE = 48
        private const val GLYPH_SIZE = 32
        private const val VERTICAL_MARGIN_SPACE = 10
    }
}
