/*
 * Shows server chat in a separate frame that exists at most once per process, held in the
 * companion's instance field. show() builds the frame on its first call, and the constructor
 * already makes it visible; hide() and raise() act only on a frame that already exists. Size and
 * position are read from Config when the frame is built and written back on each move or resize
 * while it is visible. Closing the frame switches the game window back to merged chat instead of
 * discarding the frame.
 */
package wyvern.client

import java.awt.BorderLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

import javax.swing.BorderFactory
import javax.swing.JFrame

import wyvern.client.util.SwingUtils
import wyvern.rpc.client.StyleRun

/**
 * The constructor is private, so the companion's show() is the only way to create a frame, and
 * each later call reuses that frame with the first GameWindow it was given.
 */
class ChatWindow private constructor(val gameWin: GameWindow) : JFrame(), MessageTarget {
    private var output: ServerOutput? = ServerOutput(gameWin)

    init {
        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        pane.layout = BorderLayout()
        pane.add(ServerOutputScrollPane(output!!), BorderLayout.CENTER)
        pane.border = BorderFactory.createEmptyBorder(5, 5, 5, 5)
        // Both flags are cleared so that showing or raising this frame does not take keyboard
        // focus.
        focusableWindowState = false
        isFocusable = false
        title = "Chat Window"
        addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent) {
                // Only the chat mode changes here; the JFrame's default close operation hides the
                // frame, so instance still holds it for the next show().
                gameWin.setChatOption(GameWindow.CHAT_MERGE)
            }
        })
        addComponentListener(object : ComponentAdapter() {
            override fun componentMoved(e: ComponentEvent) {
                if (isVisible) {
                    // Settings are saved on every move event, so dragging the frame writes them
                    // many times.
                    Config.setIntUserProperty(X_PROP, location.x)
                    Config.setIntUserProperty(Y_PROP, location.y)
                    Config.saveUserSettings()
                }
            }

            override fun componentResized(e: ComponentEvent) {
                if (isVisible) {
                    Config.setIntUserProperty(WIDTH_PROP, width)
                    Config.setIntUserProperty(HEIGHT_PROP, height)
                    Config.saveUserSettings()
                }
            }
        })
        initWindow()
    }

    private fun initWindow() {
        initSize()
        initPosition()
        isVisible = true
    }

    private fun initSize() {
        val width = Config.getIntProperty(WIDTH_PROP)
        val height = Config.getIntProperty(HEIGHT_PROP)
        // The comparison is strict, so a stored value equal to the minimum is replaced too: width
        // 0 gives 400, width 350 is kept, and height 200 gives 300.
        val w = if (width > MIN_WIDTH) width else DEFAULT_WIDTH
        val h = if (height > MIN_HEIGHT) height else DEFAULT_HEIGHT
        setSize(w, h)
    }

    private fun initPosition() {
        val x = Config.getIntProperty(X_PROP)
        val y = Config.getIntProperty(Y_PROP)
        // Both coordinates must be positive, so a saved x of 0 centres the frame over gameWin
        // instead.
        if (x > 0 && y > 0) {
            setLocation(x, y)
        } else {
            setLocationRelativeTo(gameWin)
        }
    }

    /**
     * If output is null, the message is dropped and Unit is returned.
     */
    override fun message(chunks: List<StyleRun>) = output?.message(chunks) ?: Unit

    companion object {
        private const val DEFAULT_WIDTH = 400
        private const val DEFAULT_HEIGHT = 300
        private const val WIDTH_PROP = "chatwin.width"
        private const val HEIGHT_PROP = "chatwin.height"
        private const val X_PROP = "chatwin.x"
        private const val Y_PROP = "chatwin.y"
        private const val MIN_WIDTH = 100
        private const val MIN_HEIGHT = 200

        var instance: ChatWindow? = null
            private set

        fun show(gameWin: GameWindow) {
            if (instance == null) {
                instance = ChatWindow(gameWin)
            }
            // On the first call the constructor has already shown the frame, so this line matters
            // only after hide() or a close.
            instance?.isVisible = true
        }

        fun hide() {
            instance?.isVisible = false
        }

        fun raise() {
            // Does nothing if the frame was never created or is hidden.
            instance?.let {
                if (it.isVisible) {
                    it.toFront()
                }
            }
        }
    }
}
