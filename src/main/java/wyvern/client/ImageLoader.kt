/*
 * Loads images either from the classpath or from the local file cache directory, and normalizes
 * the given path differently for each. Both methods return null instead of throwing when an image
 * cannot be read.
 */
package wyvern.client

import java.awt.Image
import java.io.File
import javax.imageio.ImageIO
import org.apache.commons.lang3.StringUtils
import wyvern.common.util.FileCache

object ImageLoader {

    fun loadImage(origPath: String): Image? {

        var relpath = origPath

        // Any name not ending in .jpg gets .png, and a leading slash makes it absolute. For
        // example, "icons/sword" becomes "/icons/sword.png".
        if (!relpath.endsWith(".jpg")) {
            relpath = StringUtils.appendIfMissing(relpath, ".png")
        }

        relpath = StringUtils.prependIfMissing(relpath, "/")

        return try {
            val inputStream = ImageLoader::class.java.getResourceAsStream(relpath)
            if (inputStream == null) {
                System.err.println("ImageLoader couldn't load resource: $relpath")
                return null
            }

            inputStream.use { ImageIO.read(it) }
        } catch (xc: Exception) {
            xc.printStackTrace()
            null
        }
    }

    fun loadImageFromCache(relPath: String): Image? {

        return try {
            // A bare name such as "sword" resolves to art/game/sword.png under the cache
            // directory. Any read failure yields null.
            ImageIO.read(File(FileCache.cacheDir, canonicalize(relPath)))
        }
        catch (x: Exception) {
            null
        }

    }

    private fun canonicalize(origPath: String): String {
        var relPath = origPath

        if (!relPath.endsWith(".png") && !relPath.endsWith(".jpg")) {
            relPath += ".png"
        }

        // Paths already under art/ or wiz/ are kept as they are.
        if (!relPath.startsWith("art/") && !relPath.startsWith("wiz/")) {
            relPath = "art/game/$relPath"
        }

        return relPath

    }

}
