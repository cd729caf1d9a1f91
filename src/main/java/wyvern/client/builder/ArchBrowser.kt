/*
 * A Swing panel that browses a remote tree of arch entries, fetched as JSON listings, and shows
 * each entry as a framed tile. requestDir serves a listing from a shared cache or fetches it on a
 * worker thread, and fetched listings reach showDirectory through the event queue. showDirectory
 * caches the listing, updates the breadcrumbs and history, and rebuilds the tiles. Back and
 * forward move paths between two stacks. A directory tile click fetches that directory while a
 * busy flag blocks further directory clicks; any other tile click sends its JSON to the preview.
 */
package wyvern.client.builder

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Image
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import kong.unirest.Unirest
import kong.unirest.json.JSONArray
import kong.unirest.json.JSONObject
import kotlin.concurrent.thread
import kotlin.math.ceil
import org.apache.commons.lang3.StringUtils
import wyvern.client.Config
import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.ImageLoader

class ArchBrowser(val builder: BuilderDialog) : JPanel() {
    /**
     * The directory last shown; back and forward push it onto the opposite stack before leaving
     * it.
     */
    private var currentPath = ROOT_PATH
    private val backStack = mutableListOf<String>()
    private val forwardStack = mutableListOf<String>()
    private val haveHistory = AtomicBoolean(false)
    /**
     * Set on the event thread by directory clicks and cleared by the fetch thread, hence volatile.
     */
    @Volatile private var busy = false

    init {
        isOpaque = false
        preferredSize = Dimension(400, 500)
        requestDir(ROOT_PATH, false)
    }

    /**
     * The trailing slash is added so "arch" and "arch/" share one cache key. On a cache miss the
     * fetched listing is shown with history updating, whatever updateHistory says.
     */
    fun requestDir(dir: String, updateHistory: Boolean = true) {
        val path = StringUtils.appendIfMissing(dir, "/")
        cachedModels[path]?.let {
            showDirectory(path, it, updateHistory)
        } ?: requestDirListing(path)
    }

    private fun showDirectory(path: String, array: JSONArray?, updateHistory: Boolean = true) {
        // A missing array is cached as empty, so that path is not fetched again through
        // requestDir.
        val json = array ?: JSONArray()
        cachedModels[path] = json
        if (updateHistory) updateHistory(path) else currentPath = path
        builder.breadcrumbs.updateUI(path)
        removeAll()

        val length = json.length()
        for (i in 0 until length) add(Item(json[i] as JSONObject, path))
        resetPreferredSize()

        builder.browserScrollPane.repaint()
    }

    private fun resetPreferredSize() {
        val windowWidth = builder.width
        val colWidth = 5 + ITEM_WIDTH
        // Example: builder width 830 and ITEM_WIDTH 80 give colWidth 85, 9 per row and width 765;
        // 20 tiles need ceil(20 / 9) = 3 rows, so height 255.
        val itemsPerRow = windowWidth / colWidth
        val width = itemsPerRow * colWidth

        val height = ceil(componentCount.toDouble() / itemsPerRow).toInt() * colWidth

        preferredSize = Dimension(width, height)
        SwingUtilities.invokeLater { revalidate() }
    }

    private fun scaleImageMax64(image: Image): Image {
        val w = image.getWidth(null)
        val h = image.getHeight(null)
        if (w <= 64 && h <= 64) return image
        // The longer side is scaled to 64 and the aspect kept: 128x96 uses scale 0.5 and gives
        // 64x48.
        val scale = if (w >= h) (64.0 / w) else (64.0 / h)
        return ImageCache.getScaledImage(image, scale.toFloat())
    }

    /**
     * Each call starts a new non-daemon thread, so a pending request can keep the JVM alive until
     * it returns.
     */
    private fun requestDirListing(dir: String) = thread(isDaemon = false) {
        try {
            cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
            val url = "${ImageCache.FILE_SERVICE_URL}/$dir"
            val json = Unirest.get(url)
                .header("content-type", "text/plain; charset=UTF-8")
                .header("accept", "application/json")
                .asJson()
                .body

            json?.run {
                SwingUtilities.invokeLater {
                    showDirectory(dir, array)
                }
            }
        } finally {
            cursor = Cursor.getDefaultCursor()
            // Cleared even when the request throws, so directory tiles stay clickable after a
            // failed fetch.
            busy = false
        }
    }

    private fun updateHistory(path: String) {
        val previous = currentPath
        currentPath = path
        // Going to the path atop the back stack pushes nothing, so a back step followed by
        // revisiting does not double the entry.
        if (backStack.isNotEmpty() && backStack.last() == path) return
        // Reaching the path atop the forward stack consumes that forward entry.
        if (forwardStack.isNotEmpty() && forwardStack.last() == path) forwardStack.removeLast()
        // The first directory shown starts the history without a back entry.
        if (!haveHistory.get()) {
            haveHistory.set(true)
        } else {
            backStack.add(previous)
            builder.tools.enableTool("back")
            builder.tools.setToolEnabled("forward", forwardStack.isNotEmpty())
        }
    }

    fun back() {
        // also { return } disables the tool and then leaves the method.
        if (backStack.isEmpty()) builder.tools.disableTool("back").also { return }

        forwardStack.add(currentPath)
        builder.tools.enableTool("forward")

        val previous = backStack.removeLast()
        builder.tools.setToolEnabled("back", backStack.isNotEmpty())

        // false keeps the cached show from pushing a second history entry on top of the stack
        // moves above.
        requestDir(previous, false)
    }

    fun forward() {
        if (forwardStack.isEmpty()) builder.tools.disableTool("forward").also { return }

        backStack.add(currentPath)
        builder.tools.enableTool("back")

        val next = forwardStack.removeLast()
        builder.tools.setToolEnabled("forward", forwardStack.isNotEmpty())

        requestDir(next, false)
    }

    inner class Item(val json: JSONObject, folder: String) : JPanel() {
        /**
         * A directory only when "dir" reads as the string "true".
         */
        private val isDir = json.optString("dir") == "true"
        private val archPath = json.optString("path")
        private val imagePath = json.optString("image")
        private val itemName = if (json.has("name")) json.optString("name") else null
        private var img: Image? = ImageCache.getImageForPath(imagePath)
        private val label = JLabel()

        init {
            label.horizontalTextPosition = SwingConstants.CENTER
            label.verticalTextPosition = SwingConstants.BOTTOM
            label.foreground = Color.black
            label.horizontalAlignment = SwingConstants.CENTER
            label.verticalAlignment = SwingConstants.CENTER

            isOpaque = false
            layout = BorderLayout()
            add(label, BorderLayout.CENTER)

            // Example: "arch/weapons/" gives "weapons".
            val lastPathComponent = archPath.removeSuffix("/").split('/').last()
            if (isDir) {
                label.text = lastPathComponent
            } else {
                label.text = itemName
                label.foreground = GameWindow.GOLD
            }

            // This writes into the cached JSON object, so the preview receives the folder the tile
            // was listed in.
            json.put("folder", folder)

            preferredSize = Dimension(FOLDER_FRAME.getWidth(null), FOLDER_FRAME.getHeight(null))

            img?.run { setImage() } ?: fetchImage()

            // Elvis binds inside the else branch: with show.wiz.dirs set the tooltip is the full
            // path, otherwise the name or the last path component.
            toolTipText = if (Config.isPropertySet("show.wiz.dirs")) archPath else itemName ?: lastPathComponent

            addMouseListener(object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent?) {
                    handleMouse()
                }
            })
        }

        private fun fetchImage() {
            ImageCache.requestImage(imagePath) { image ->
                if (image != null) {
                    img = image
                    setImage()
                }
            }
        }

        fun setImage() {
            label.icon = ImageIcon(scaleImageMax64(img!!))
            // The parent is revalidated because the new icon can change the tile's layout.
            this@ArchBrowser.revalidate()
            this@ArchBrowser.repaint()
        }

        override fun paintComponent(g: Graphics) {
            g.drawImage(if (isDir) FOLDER_FRAME else OBJECT_FRAME, 0, 0, null)
        }

        fun handleMouse() {
            if (isDir) {
                if (busy) return
                busy = true
                // Directory clicks fetch the listing every time instead of going through the cache
                // in requestDir.
                requestDirListing(archPath)
            } else {
                builder.preview.setItem(json)
            }
        }
    }
    companion object {
        /**
         * Shared by every browser instance; entries are only added, never removed, in this class.
         */
        private val cachedModels = mutableMapOf<String, JSONArray>()
        val FOLDER_FRAME: Image = ImageLoader.loadImage("builder/folder_frame.png")!!
        val OBJECT_FRAME: Image = ImageLoader.loadImage("builder/item_frame.png")!!
        private const val ROOT_PATH = "arch/"
        /**
         * Tile width and the layout's column width come from the folder frame image.
         */
        val ITEM_WIDTH = FOLDER_FRAME.getWidth(null)
    }
}
