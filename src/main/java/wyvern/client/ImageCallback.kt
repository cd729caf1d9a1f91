package wyvern.client

import java.awt.Image

/**
 * Something we wish to call when an image is done loading.
 */
data class ImageCallback(val callback: (image: Image) -> Unit, val updateMap: Boolean = false)
