package wyvern.client.builder

import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JPanel

import wyvern.client.util.SwingUtils

class Breadcrumbs(
        val builder: BuilderDialog
) : JPanel() {
    val path: MutableList<String> = ArrayList()

    init {
        isOpaque = false
        layout = BoxLayout(this, BoxLayout.X_AXIS)
        updateUI("builder")
    }

    fun updateUI(newPath: String? = null) {
        if (newPath != null) {
            initPath(newPath)
        }
        removeAll()
        add(Box.createHorizontalGlue())
        val flow = SwingUtils.Flow()
        addCrumbs(flow)
        add(flow)
        add(Box.createHorizontalGlue())

        builder.revalidate()
    }

    /**
     * Takes the requested path and translates it into individual breadcrumb nodes.
     */
    private fun initPath(newPath: String? = null) {
        path.clear()
        path.add("builder") // The "home" directory is always just builder
        if (newPath == null)
            return

        // Drop leading /arch and filter out blanks.
        val crumbs = newPath.split('/').filter { !it.isBlank() }.toMutableList()
        // Only one leading "arch" segment is dropped, so "/arch/foo/" yields the crumbs builder,
        // foo.
        if (crumbs.firstOrNull() == "arch")
            crumbs.removeFirst()
        for (crumb in crumbs) {
            path.add(crumb)
        }
    }

    /**
     * Paints the breadcrumbs onto the root panel
     */
    private fun addCrumbs(root: JPanel) {
        // A lone home crumb is drawn without a link or a separator.
        if (path.size == 1) {
            addCrumb(root, path[0])
            return
        }
        val target = ArrayList<String>()
        path.forEachIndexed { i, dir ->
            target.add(dir)
            // The target grows one crumb at a time. For [builder, foo, bar] the targets are
            // "builder" and "builder/foo", and the last crumb gets no target, so it is not
            // clickable.
            addCrumb(root, dir, if (i != path.lastIndex) target.joinToString("") else null)
            if (i < path.size - 1) {
                root.add(SwingUtils.makeLabel("/"))
                target.add("/")
            }
        }
    }

    private fun addCrumb(root: JPanel, crumb: String, target: String? = null) {
        // If target:
        // * Render HTML to get underline
        // * Assign listener to visit the breadcrumb path
        // * Set cursor to hover
        val text = if (target != null) "<html><u>$crumb</u></html>" else crumb
        val label = SwingUtils.makeLabel(text)
        root.add(label)
        if (target != null) {
            label.addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    // The "builder" home prefix is swapped for "arch", so "builder/foo" requests
                    // "arch/foo" and "builder" alone requests "arch".
                    builder.browser.requestDir("arch" + target.removePrefix("builder"))
                }
            })
            label.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        }
    }
}
