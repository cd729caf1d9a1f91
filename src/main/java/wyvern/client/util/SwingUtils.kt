/*
 * Builds the client's shared Swing pieces: dialog panes painted with the tiled game background and
 * a rounded border, draggable title bars with an optional close button, gold labels, clickable
 * links and transparent box panels. addDialogContentPane installs the painted pane and returns a
 * vertical inner panel, into which addTitle or addCloseableTitle can place a title bar.
 * roundCorners shapes the window with the same corner size that the pane's border uses, so the
 * outline and the window edge line up.
 */
package wyvern.client.util

import java.awt.BasicStroke
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Cursor
import java.awt.Desktop
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D
import java.net.URI

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder

import wyvern.client.Client
import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.ImageLoader
import wyvern.client.dialogs.WOptionPane
import wyvern.rpc.client.AlertMessage

object SwingUtils {
    /**
     * Loaded once, when SwingUtils is first used. The !! throws if the icon cannot be loaded,
     * which makes that first use of SwingUtils fail.
     */
    private val CLOSE_ICON = ImageIcon(ImageCache.getScaledImage(ImageLoader.loadImage("icons/error.png")!!, 28, 28))

    val borderColor = Color(76, 81, 83)

    /**
     * Replaces the dialog's content pane, so anything added to the old pane is no longer shown.
     * The returned panel stacks its children top to bottom inside 5px top and bottom and 10px side
     * padding.
     */
    fun addDialogContentPane(parent: JDialog): JPanel {
        val pane = ImageContentPane()
        parent.contentPane = pane
        pane.layout = BorderLayout()

        val panel = JPanel().apply {
            border = EmptyBorder(5, 10, 5, 10)
            isOpaque = false
        }
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        pane.add(panel, BorderLayout.CENTER)

        return panel
    }

    fun addTitle(pane: JPanel, title: String): JPanel {
        val panel = makeTitleBar(title)
        pane.add(panel)
        return panel
    }

    fun addCloseableTitle(pane: JPanel, title: String): JPanel {
        val panel = makeCloseableTitleBar(title)
        pane.add(panel)
        return panel
    }

    fun makeTitleBar(title: String): JPanel = WindowMovingPanel().apply {
        border = BorderFactory.createEmptyBorder(5, 5, 5, 5)

        val label = makeTitleLabel(title)
        label.alignmentX = Component.CENTER_ALIGNMENT
        label.horizontalAlignment = SwingConstants.CENTER

        add(label)
    }

    fun makeCloseableTitleBar(title: String): JPanel = WindowMovingPanel().apply {
        layout = BorderLayout()
        border = BorderFactory.createEmptyBorder(5, 5, 5, 5)

        add(Flow(JLabel("     ")), BorderLayout.WEST)

        val label = makeTitleLabel(title)
        label.alignmentX = Component.CENTER_ALIGNMENT
        label.horizontalAlignment = SwingConstants.CENTER

        add(Flow(label), BorderLayout.CENTER)

        val button = WyvernUIButton().apply {
            icon = CLOSE_ICON
            border = null
            // Hides the enclosing window rather than disposing it. If the button is not yet inside
            // a window, the click does nothing.
            addActionListener {
                (SwingUtilities.getWindowAncestor(this) ?: return@addActionListener).isVisible = false
            }
            alignmentX = Component.RIGHT_ALIGNMENT
        }
        add(Flow(button), BorderLayout.EAST)
    }

    private fun makeTitleLabel(title: String) = JLabel(title).apply {
        font = Font(font.fontName, Font.BOLD, font.size + 5)
        foreground = GameWindow.GOLD
    }

    /**
     * The shape is recomputed only when a resize event arrives. It therefore follows only the
     * sizes the window takes after this listener is added.
     */
    fun roundCorners(window: Window) {
        // keep the window shaped as a rounded rectangle whenever it is resized
        window.addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent) {
                window.shape = RoundRectangle2D.Double(
                    0.0,
                    0.0,
                    window.width.toDouble(),
                    window.height.toDouble(),
                    CORNER_WIDTH.toDouble(),
                    CORNER_HEIGHT.toDouble()
                )
            }
        })
    }

    /**
     * Posts an alert titled Invalid parameters to the game window, if one exists. It always
     * returns false, so a caller can report the problem and fail in one return statement.
     */
    fun error(msg: String): Boolean {
        Client.gameWindow?.sendAlertMessage(AlertMessage().apply {
            title = "Invalid parameters"
            message = msg
        })
        return false
    }

    fun makeLabel(text: String): JLabel {
        return JLabel(text).apply {
            foreground = GameWindow.GOLD
            font = Font(font.name, font.style, font.size + 3)
            isOpaque = false
        }
    }

    /**
     * If the browser cannot be opened, for example where Desktop is unsupported, it shows a
     * message dialog with the URL in its title instead. That fallback requires Client.gameWindow
     * to be non-null.
     */
    fun makeLink(text: String, url: String): JComponent {
        return JLabel(text).apply {
            foreground = Color.blue
            font = Font(font.name, font.style, font.size + 2)
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent?) {
                    try {
                        Desktop.getDesktop().browse(URI(url))
                    } catch (x: Exception) {
                        WOptionPane.showMessageDialog(Client.gameWindow!!, text, "Please visit $url", JOptionPane.INFORMATION_MESSAGE)
                    }
                }
            })
        }
    }

    const val CORNER_WIDTH = 40
    const val CORNER_HEIGHT = 40

    /**
     * Transparent wrapper that keeps its optional child at preferred size under JPanel's default
     * flow layout, instead of letting a BorderLayout region stretch it.
     */
    class Flow(component: Component? = null) : JPanel() {
        init {
            isOpaque = false
            if (component != null) {
                add(component)
            }
        }
    }

    class XBox : JPanel() {
        init {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.X_AXIS)
        }

        fun glue(): Component = add(Box.createHorizontalGlue())
        fun strut(size: Int): Component = add(Box.createHorizontalStrut(size))
    }

    class YBox : JPanel() {
        init {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }

        fun glue(): Component = add(Box.createVerticalGlue())
        fun strut(size: Int): Component = add(Box.createVerticalStrut(size))
    }

    /**
     * The pane is non-opaque, so super.paint does not fill it with the black background over the
     * tiled image. paint draws the background, then the border, then the children through
     * super.paint, so the children appear on top.
     */
    open class ImageContentPane : JPanel() {
        init {
            isOpaque = false
            background = Color.black
        }

        override fun paint(gr: Graphics) {
            val g = gr as Graphics2D
            Client.gameWindow?.backgroundImage?.also {
                ImageUtils.tileImage(it, g, Rectangle(0, 0, width, height))
            }
            g.color = borderColor
            g.stroke = BasicStroke(2.5f)
            // Using width - 1 and height - 1 keeps the right and bottom edges inside the
            // component. The 40x40 arc matches the window shape set by roundCorners.
            g.drawRoundRect(0, 0, width - 1, height - 1, CORNER_WIDTH, CORNER_HEIGHT)

            super.paint(g)
        }
    }
}
