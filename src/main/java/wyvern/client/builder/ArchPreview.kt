/*
 * Shows the selected archetype's name, image and gold cost in three gold centred labels, and opens
 * a popup on any of them that sends the builder's browser to the archetype's folder. A selection
 * arrives from setItem (a JSON object) or selectArchetype (a BuilderArch); both store the path,
 * set the labels and switch the builder's tools to the pencil. The stored path and folder are
 * shared with computeFolder, which the click handler calls each time to choose the directory to
 * visit.
 */
package wyvern.client.builder

import java.awt.Dimension
import java.awt.Font
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.BorderFactory
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.SwingConstants

import kong.unirest.json.JSONObject

import org.apache.commons.lang3.StringUtils

import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.util.SwingUtils
import wyvern.rpc.client.BuilderArch

class ArchPreview(private val builder: BuilderDialog) : JPanel() {
    private val desc = makeLabel()
    private val preview = makeLabel()
    private val cost = makeLabel()
    var path: String? = null
    /**
     * An explicit folder from JSON; when blank or null, computeFolder derives one from path
     * instead.
     */
    private var folder: String? = null
    private val router = object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
            handleMouse(e)
        }
    }

    init {
        isOpaque = false
        preferredSize = Dimension(200, 200)
        border = BorderFactory.createEmptyBorder(5, 5, 5, 5)

        val box = SwingUtils.YBox()
        box.strut(10)
        box.glue()
        box.add(desc)
        box.strut(5)
        box.add(preview)
        box.strut(5)
        box.add(cost)
        box.glue()
        add(box)

        desc.addMouseListener(router)
        preview.addMouseListener(router)
        cost.addMouseListener(router)
    }

    fun setItem(json: JSONObject?) {
        if (json == null) {
            reset()
        } else {
            path = json.optString("path")
            folder = json.optString("folder")
            // A missing cost shows as "Cost -1 gp".
            setCost(json.optInt("cost", -1))
            json.optString("image")?.also { fetchImage(it) }
            desc.text = json.optString("name") ?: ""
            builder.tools.selectTool("pencil") // Default to pencil on selection of arch
        }
    }

    fun selectArchetype(arch: BuilderArch) {
        path = arch.path
        // Cleared so a folder left over from an earlier JSON selection is not reused for this
        // archetype.
        folder = null
        if (arch.isSetCost) {
            setCost(arch.cost)
        } else {
            setCost(-1)
        }
        if (arch.isSetImage) {
            fetchImage(arch.image.path)
        }
        desc.text = arch.name
        builder.tools.selectTool("pencil") // Default to pencil on selection of arch
    }

    private fun fetchImage(imagePath: String) {
        // The icon changes only when an image arrives, so a failed or absent image leaves the
        // previous picture in place.
        ImageCache.requestImage(imagePath) { img ->
            if (img != null) {
                preview.icon = ImageIcon(img)
                revalidate()
            }
        }
    }

    private fun setCost(goldCost: Int) {
        cost.text = "Cost $goldCost gp"
    }

    private fun makeLabel(): JLabel {
        return JLabel().also {
            it.font = Font(it.font.name, it.font.style, it.font.size + 3)
            it.foreground = GameWindow.GOLD
            it.alignmentX = CENTER_ALIGNMENT
            it.horizontalAlignment = SwingConstants.CENTER
        }
    }

    fun haveSelection(): Boolean {
        return path != null
    }

    fun archPath(): String? {
        return path
    }

    /**
     * Clears only the path, so haveSelection turns false while the labels keep their old text.
     */
    fun reset() {
        path = null
        repaint()
    }

    private fun handleMouse(e: MouseEvent) {
        val folder = computeFolder()
        val menu = JPopupMenu()
        menu.foreground = GameWindow.GOLD
        JMenuItem("Visit folder").also { item ->
            item.addActionListener {
                // Does nothing when no folder can be computed; otherwise a trailing slash is added
                // before the request.
                folder?.also { folder -> builder.browser.requestDir(StringUtils.appendIfMissing(folder, "/")) }
            }
            menu.add(item)
        }.also { menu.show(e.component, e.x, e.y) }
    }

    /**
     * Folders under "wyvern-themes/" or "wiz/" are returned as they are; any other folder gets
     * "arch/" in front unless it already starts with it.
     */
    private fun computeFolder(): String? {
        val base =
            if (!folder.isNullOrBlank()) {
                folder!!
            } else if (path.isNullOrBlank()) {
                return null
            } else {
                // Keeps everything up to the last slash, e.g. "monsters/orc.arc" gives "monsters/"
                // and then "arch/monsters/"; a path with no slash gives "" and then just "arch/".
                path!!.substring(0, path!!.lastIndexOf("/") + 1)
            }

        if (base.startsWith("wyvern-themes/") || base.startsWith("wiz/")) {
            return base
        }
        return StringUtils.prependIfMissing(base, "arch/")
    }
}
