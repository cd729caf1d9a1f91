package wyvern.client

import java.awt.Container

import javax.swing.JSplitPane

/**
 * A vertical split that lays out continuously while its divider is dragged.
 */
class RightSplitPane internal constructor(topRight: Container, bottomRight: JSplitPane) : JSplitPane(JSplitPane.VERTICAL_SPLIT, true, topRight, bottomRight) {

    /**
     * The split pane itself is not opaque, so whatever lies beneath it
     * shows through.
     */
    override fun isOpaque(): Boolean { return false }
}
