/*
 * Keeps game images in memory by tile number and by path, backed by a disk cache under
 * FileCache.cacheDir. The server supplies tile-to-path mappings and MD5 checksums, either up front
 * through setInitialTileMappings or on demand after #tile and #md5 commands sent through the game
 * window. Missing images are fetched over HTTP from a file service. The HTTP handler reports back
 * through sendImage, which stores each image in memory and on disk and runs waiting callbacks on
 * the event thread. GameWindow sets gamewin and calls resetCaches at startup, which also installs
 * the placeholder image.
 */
package wyvern.client

import java.awt.Image
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.imageio.ImageIO
import javax.swing.ImageIcon
import javax.swing.SwingUtilities
import kotlin.text.Regex
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import org.asynchttpclient.AsyncHttpClient
import org.asynchttpclient.DefaultAsyncHttpClient
import wyvern.common.util.FileCache
import wyvern.rpc.client.ObjectEffect
import wyvern.rpc.client.StringMap
import wyvern.rpc.client.TileMappings
import wyvern.rpc.client.ViewRectangle

/**
 * Fixed tile size.
 */
const val TILE_SIZE = 32

object ImageCache {
    /**
     * An explicit file.service.url wins. Otherwise local.content.service, then
     * staging.content.service, chooses the base, and the default is used when neither is set.
     */
    val FILE_SERVICE_URL = Config.getProperty("file.service.url") ?: when {
        Config.isPropertySet("local.content.service") -> "https://files-dev.example"
        Config.isPropertySet("staging.content.service") -> "https://files-test.example"
        else -> "https://files.example"
    }
    /**
     * The tile and path maps are written in pairs by setTileInCache and setInitialTileMappings.
     */
    private val imagePathToTileNumber = linkedMapOf<String, Int>()
    private val tileNumberToImagePath = linkedMapOf<Int, String>()
    /**
     * Expected MD5s from the initial mappings. Each is used up on that image's first load by tile.
     */
    private val imagePathToMd5 = linkedMapOf<String, String>()
    /**
     * Terrains whose border MD5s have already been requested.
     */
    private val pendingBorderMd5Requests = linkedSetOf<String>()
    /**
     * Tile -1 holds the placeholder TiledImage.
     */
    private val cacheByTile = linkedMapOf<Int, TiledImage>()
    private val cacheByName = linkedMapOf<String, TiledImage>()
    /**
     * Tiles and paths with a request in flight, so each is asked for only once until it is
     * answered or the caches are reset.
     */
    private val tileRequests = linkedSetOf<Int>()
    private val imageRequests = linkedSetOf<String>()
    /**
     * Callbacks waiting for a tile's image, and for a path's image.
     */
    private val imageCallbacks = linkedMapOf<Int, MutableList<ImageCallback>>()
    private val imageCallbacksByPath = linkedMapOf<String, MutableList<ImageCallback>>()
    private var asyncHttpClient: AsyncHttpClient = DefaultAsyncHttpClient()
    val qmark = ImageLoader.loadImage("waiting.png")
    private var noImage: Image? = null
    var gamewin: GameWindow? = null
    /**
     * Matches animation index files; writeImageToDisk skips them.
     */
    private val INDEX_PNG = Regex("^.*arch/.+/index.png$")

    /**
     * Scales both sides by the factor: a 32 by 32 image at 1.5 becomes 48 by 48.
     */
    fun getScaledImage(img: Image, scale: Float): Image {
        val width = (img.getWidth(null) * scale).toInt()
        val height = (img.getHeight(null) * scale).toInt()
        return getScaledImage(img, width, height)
    }

    fun getScaledImage(img: Image, width: Int, height: Int): Image {
        return img.getScaledInstance(width, height, Image.SCALE_SMOOTH)
    }

    fun scaledIcon(path: String, scale: Float): ImageIcon {
        val image = localImage(path)!!
        return ImageIcon(getScaledImage(image, scale))
    }

    private fun localImage(path: String): Image? {
        return ImageLoader.loadImage(path)
    }

    fun localIcon(path: String): ImageIcon {
        return ImageIcon(localImage(path))
    }

    /**
     * Clears every memory cache, pending request and callback. It then puts the placeholder back
     * at tile -1 and reloads the no-image picture used for failed downloads. Disk files are left
     * in place.
     */
    fun resetCaches() {
        this.cacheByTile.clear()
        this.cacheByName.clear()
        this.noImage = ImageLoader.loadImage("noimage.png")
        val image = TiledImage(qmark!!)
        this.cacheByTile[-1] = image
        this.tileRequests.clear()
        this.imageRequests.clear()
        this.imageCallbacks.clear()
        this.imageCallbacksByPath.clear()
        this.imagePathToMd5.clear()
        this.pendingBorderMd5Requests.clear()
        this.imagePathToTileNumber.clear()
        this.tileNumberToImagePath.clear()
        ImageEffects.clearCaches()
    }

    /**
     * Recreates the placeholder if something removed it.
     */
    fun unknownImage(): TiledImage {
        var q = this.cacheByTile[-1]
        if (q == null) {
            q = TiledImage(qmark!!)
            this.cacheByTile[-1] = q
        }
        return q
    }

    fun disconnect() {
        resetCaches()
    }

    /**
     * Any failure clears all MD5s and mappings, so a partial list is never kept.
     */
    fun setInitialTileMappings(mapOfPathsToTiles: TileMappings) {
        try {
            val mappings = mapOfPathsToTiles.mappings
            for ((path, tm) in mappings) {
                if (tm.isSetMd5) {
                    this.imagePathToMd5[path] = tm.md5
                }
                if (tm.isSetTile) {
                    this.imagePathToTileNumber[path] = tm.tile
                    this.tileNumberToImagePath[tm.tile] = path
                }
            }
        } catch (t: Throwable) {
            this.imagePathToMd5.clear()
            clearMappings()
        }
    }

    /**
     * If storing fails, for example when memory runs out, all caches are reset and the store is
     * tried once more; a second failure is ignored.
     */
    private fun setTileInCache(tile: Int, path: String) {
        try {
            imagePathToTileNumber[path] = tile
            tileNumberToImagePath[tile] = path
        } catch (t: Throwable) {
            handleLowMemory()
            try {
                imagePathToTileNumber[path] = tile
                tileNumberToImagePath[tile] = path
            } catch (ignored: Throwable) {
            }
        }
    }

    private fun handleLowMemory() {
        resetCaches()
    }

    private fun clearMappings() {
        this.imagePathToTileNumber.clear()
        this.tileNumberToImagePath.clear()
    }

    /**
     * Handles the server's answer to a #tile request, so the tile stops being pending. If the disk
     * copy is missing or its MD5 differs, the image is downloaded. Otherwise the cached image goes
     * to the tile's callbacks, and if none were waiting the window asks for a refresh.
     */
    fun setMappingForTile(tile: Int, imagePath: String, md5: String?) {
        val path = removePngExtension(imagePath)
        this.setTileInCache(tile, path)
        this.tileRequests.remove(tile)
        if (this.needNewVersion(path, md5)) {
            this.requestImage(path)
        } else {
            var img = this.getImageFromCache(tile)
            if (img == null) {
                img = this.getImageFromCacheByName(path)
            }
            if (img != null) {
                if (!this.callTileMappingCallbacks(tile, img)) {
                    this.gamewin?.requestRefresh()
                }
            }
        }
    }

    fun imagePathForTileNumber(tile: Int): String? {
        return this.tileNumberToImagePath[tile]
    }

    private fun tileNumberForImagePath(path: String): Int? {
        return this.imagePathToTileNumber[path]
    }

    /**
     * Checks memory first, then disk. If the initial mappings gave an MD5 for this path, it is
     * used once: a file with a different MD5 is deleted and null is returned, while a match is
     * decoded and cached. Without an MD5 the file loads unchecked. Null tells the caller the image
     * must be requested.
     */
    private fun getImageForTileNumber(tile: Int): Image? {
        var image = this.getImageFromCache(tile)
        if (image != null) return image

        val relPath = imagePathForTileNumber(tile) ?: return null

        val md5 = this.imagePathToMd5[relPath]
        if (md5 != null) {
            this.imagePathToMd5.remove(relPath)
            val data = this.readFileFromDisk(relPath)
            if (data != null) {
                if (md5 != md5Hex(data)) {
                    this.deleteImageFromDisk(relPath)
                    return null
                }
                image = byteArrayToImage(data)
                if (image != null) {
                    this.storeImageInCache(image, tile)
                    return image
                }
            }
        }
        image = this.loadImageFromDisk(relPath)
        if (image != null) {
            this.storeImageInCache(image, tile)
            return image
        }
        return null
    }

    /**
     * Looks up by name, then by tile if the path is mapped, then on disk. A disk hit is cached
     * under the tile when the path is mapped, otherwise under the path.
     */
    fun getImageForPath(relPath: String): Image? {
        var image = getImageFromCacheByName(relPath)
        if (image != null) {
            return image
        }
        val tile = tileNumberForImagePath(relPath)
        if (tile != null) {
            image = getImageFromCache(tile)
            if (image != null) {
                return image
            }
        }
        image = loadImageFromDisk(relPath)
        if (image != null) {
            if (tile != null) {
                storeImageInCache(image, tile)
            } else {
                storeImageInCache(image, relPath)
            }
            return image
        }
        return null
    }

    fun saveImageForPath(relPath: String, image: Image) {
        storeImageInCache(image, relPath)
        writeImageToDisk(relPath, image)
    }

    /**
     * A disk hit is decoded, cached by name, and triggers a one-time MD5 check of the terrain's
     * borders. On a miss the border image is downloaded and null is returned.
     */
    fun getBorderImage(terrainPath: String, borderPath: String): Image? {
        var image = getImageFromCacheByName(borderPath)
        if (image != null) {
            return image
        }
        val data = this.readFileFromDisk(borderPath)
        if (data != null) {
            maybeRequestBorderMd5s(terrainPath)
            image = byteArrayToImage(data)
            if (image != null) {
                this.cacheByName[borderPath] = TiledImage(image)
                return image
            }
        }
        this.requestImage(borderPath)
        return null
    }

    private fun maybeRequestBorderMd5s(terrainPath: String) {
        // MD5s for a terrain's border images are requested when one is first loaded from disk,
        // only once per terrain path

        if (!pendingBorderMd5Requests.contains(terrainPath)) {
            pendingBorderMd5Requests.add(terrainPath)
            val sb = StringBuilder(2500)
            sb.append("#md5 ")
            var prefix = ""
            // Paths not already under wiz/ or art/game/ get the art/game/ prefix. For example,
            // terrain lava yields #md5 followed by art/game/lavaBorder1 through
            // art/game/lavaBorder20, each followed by a space.
            if (!terrainPath.startsWith("wiz/") && !terrainPath.startsWith("art/game/")) {
                prefix = "art/game/"
            }

            var i = 1
            do {
                sb.append(prefix).append(terrainPath).append("Border").append(i++).append(" ")
            } while (i <= 20)

            this.gamewin?.clientCommand(sb.toString())
        }

    }

    /**
     * Only files that resolve inside the cache directory are loaded.
     */
    private fun loadImageFromDisk(relPath: String): Image? {
        val fullPath = imageFullPathFromRelPath(relPath)
        val cacheFile = File(fullPath)
        if (isInCacheDir(fullPath) && cacheFile.exists()) {
            return ImageLoader.loadImageFromCache(relPath)
        }
        return null
    }

    private fun storeImageInCache(image: Image, tile: Int) {
        val ti = TiledImage(image)
        this.cacheByTile[tile] = ti
    }

    fun storeImageInCache(image: Image, name: String) {
        val key = removePngExtension(name)
        val ti = TiledImage(image)
        this.cacheByName[key] = ti
    }

    private fun getImageFromCache(tile: Int): Image? {
        val image = this.cacheByTile[tile]
        return image?.image
    }

    private fun getImageFromCacheByName(name: String): Image? {
        val image = this.cacheByName[removePngExtension(name)]
        return image?.image
    }

    /**
     * Removes the image from both memory caches and deletes its disk file; the tile and path
     * mappings stay.
     */
    fun uncacheImage(relPath: String) {
        val path = removePngExtension(relPath)
        val tile = tileNumberForImagePath(path)
        if (tile != null) {
            this.cacheByTile.remove(tile)
        }
        this.cacheByName.remove(path)
        val fullPath = imageFullPathFromRelPath(path)
        val file = File(fullPath)
        if (isInCacheDir(fullPath) && file.exists()) {
            file.delete()
        }

    }

    /**
     * The #tile command is sent once per tile until setMappingForTile answers or the caches reset.
     * Callbacks still accumulate while a tile is pending.
     */
    fun requestTileMapping(tile: Int, callback: ImageCallback? = null) {
        if (!this.tileRequests.contains(tile)) {
            this.tileRequests.add(tile)
            this.gamewin?.clientCommand("#tile $tile")
        }
        if (callback != null) {
            var callbacks: MutableList<ImageCallback>? = this.imageCallbacks[tile]
            if (callbacks == null) {
                callbacks = ArrayList()
                this.imageCallbacks[tile] = callbacks
            }
            callbacks.add(callback)
        }
    }

    /**
     * The callback is registered before the lookup, so both a cached image and a later download
     * reach it through callPathCallbacks. In either case it runs later on the event thread.
     */
    fun requestImage(relPath: String, callback: (Image) -> Unit) {
        val path = removePngExtension(relPath)
        addPathCallback(path, callback)

        val image = getImageForPath(path)
        if (image != null) {
            callPathCallbacks(path, image)
        } else {
            requestImage(path)
        }
    }

    private fun requestImage(name: String) {
        if (!this.imageRequests.contains(name)) {
            this.imageRequests.add(name)
            this.requestImageFromFileService(name)
        }

    }

    /**
     * A request that can't even start is reported as a failed download.
     */
    private fun requestImageFromFileService(path: String) {
        val imageURL = imageUrlForPath(path)
        try {
            asyncHttpClient.prepareGet(imageURL)
                    .execute(FileServiceImageHandler(path))
        } catch (t: Throwable) {
            sendImage(path, null, null)
        }

    }

    /**
     * A download without data is stored and delivered as the no-image picture. Running out of
     * memory resets all caches.
     */
    internal fun sendImage(path: String, data: ByteArray?, image: Image?) {
        try {
            if (data == null) {
                this.receivedImageWithData(path, null, noImage)
            } else {
                this.receivedImageWithData(path, data, image)
            }
        } catch (e: OutOfMemoryError) {
            this.handleLowMemory()
        }
    }

    fun receivedImage(path: String, data: ByteArray) {
        val image = byteArrayToImage(data)
        this.receivedImageWithData(path, data, image)
    }

    /**
     * Caches the image under its tile when the path is mapped, otherwise under its path, then
     * writes the bytes to disk. Tile callbacks run next, and a window refresh is requested if none
     * were waiting. Path callbacks run last.
     */
    private fun receivedImageWithData(relPath: String, data: ByteArray?, image: Image?) {
        val path = removePngExtension(relPath)
        this.imageRequests.remove(relPath)
        val tile = tileNumberForImagePath(path)
        if (tile != null && image != null) {
            this.storeImageInCache(image, tile)
        } else if (image != null) {
            this.storeImageInCache(image, path)
        }
        if (data != null) {
            try {
                this.writeImageToDisk(path, data)
            } catch (x: IOException) {
                // Kept in memory only; the callbacks below still get the image
            }
        }
        if (tile != null) {
            if (!this.callTileMappingCallbacks(tile, image)) {
                this.gamewin?.requestRefresh()
            }
        }
        this.callPathCallbacks(path, image)
    }

    /**
     * Waiting callbacks are removed even when the image is null, and in that case they are never
     * called.
     */
    private fun callPathCallbacks(path: String, image: Image?) {
        val callbacks = this.imageCallbacksByPath[path]
        if (callbacks != null) {
            this.imageCallbacksByPath.remove(path)
            if (image != null) {
                callCallbacks(callbacks, image)
            }
        }
    }

    private fun addPathCallback(path: String, callback: (Image) -> Unit) {
        var callbacks: MutableList<ImageCallback>? = this.imageCallbacksByPath[path]
        if (callbacks == null) {
            callbacks = ArrayList()
            this.imageCallbacksByPath[path] = callbacks
        }
        callbacks.add(ImageCallback(callback))
    }

    /**
     * Returns true when callbacks were waiting and received the image. A single callback flagged
     * updateMap also triggers a window refresh after it is queued.
     */
    private fun callTileMappingCallbacks(tile: Int, image: Image?): Boolean {
        val callbacks = this.imageCallbacks[tile]
        if (callbacks != null && image != null) {
            this.imageCallbacks.remove(tile)
            val ground = callbacks.size == 1 && callbacks[0].updateMap
            callCallbacks(callbacks, image)
            if (ground) {
                this.gamewin?.requestRefresh()
            }
            return true
        }
        return false
    }

    private fun callCallbacks(callbacks: List<ImageCallback>, image: Image) {
        for (entry in callbacks) {
            // Each callback is queued separately on the event thread.
            SwingUtilities.invokeLater { entry.callback.invoke(image) }
        }
    }

    /**
     * Each checksum is compared with the disk copy on the event thread. A file with a different
     * checksum is deleted from disk and memory; a missing file is left alone.
     */
    fun processMD5List(md5s: StringMap) {
        if (md5s.mappings == null) return

        val mappings = md5s.mappings
        for ((path, md5checksum) in mappings) {
            SwingUtilities.invokeLater {
                val fileMd5 = fileMd5(path)
                if (fileMd5 != null && fileMd5 != md5checksum) {
                    this.deleteImageFromDisk(path)
                    this.uncacheImage(path)
                }
            }
        }
    }

    /**
     * Adds a leading slash and the .png extension when they are missing: art/game/lava becomes the
     * service base plus /art/game/lava.png.
     */
    private fun imageUrlForPath(path: String): String {
        val sb = StringBuilder()
        if (!path.startsWith("/")) {
            sb.append("/")
        }
        sb.append(path)
        if (!path.endsWith(".png")) {
            sb.append(".png")
        }
        return FILE_SERVICE_URL + sb
    }

    private fun getCacheDir(): File {
        return FileCache.cacheDir
    }

    private fun deleteCache() {
        val cacheDir = this.getCacheDir()
        if (cacheDir.exists()) {
            cacheDir.deleteRecursively()
        }
    }

    /**
     * Paths gain .png, and paths not under wiz/, art/game/ or a leading slash are placed under
     * art/game/. For example, lava maps to art/game/lava.png in the cache directory, and wiz/x
     * maps to wiz/x.png there.
     */
    private fun imageFullPathFromRelPath(relPath: String): String {
        val path = if (!relPath.endsWith(".png")) "$relPath.png" else relPath
        val filename = if (path.startsWith("wiz/")) {
            "/$path"
        } else if (path.startsWith("/") || path.startsWith("art/game/")) {
            path
        } else {
            "/art/game/$path"
        }
        return File(getCacheDir(), filename).toString()
    }

    /**
     * Compares canonical paths, so .. segments and links can't lead outside the cache directory.
     * Each single-file read, write and delete checks this first.
     */
    private fun isInCacheDir(fullPath: String): Boolean {
        val base = getCacheDir().canonicalFile.toPath()
        val target = File(fullPath).canonicalFile.toPath()
        return target.startsWith(base)
    }

    /**
     * No new version is needed only when the server sent an MD5, the disk copy matches it, and the
     * image loads. A null server MD5 or a missing file always means a download. Loading here also
     * caches the image.
     */
    private fun needNewVersion(relPath: String, md5: String?): Boolean {
        val diskMd5 = fileMd5(relPath)
        if (md5 != null && diskMd5 != null && md5 == diskMd5) {
            return getImageForPath(relPath) == null
        }
        return true
    }

    /**
     * With an effect, the image is rendered through ImageEffects; otherwise the TiledImage just
     * found or stored for the tile is used. A clip selects one piece by its x and y only when the
     * image has tiles; otherwise the whole image is returned.
     */
    fun getImage(tile: Int, clip: ViewRectangle? = null, effect: ObjectEffect? = null): Image? {
        val bmp = getImageForTileNumber(tile) ?: return null
        val tiled = if (effect != null) {
            ImageEffects.renderImage(bmp, tile, effect)
        } else {
            this.cacheByTile[tile]!!
        }
        if (clip != null && tiled.hasTiles()) {
            return tiled.getPiece(clip.x.toInt(), clip.y.toInt())
        } else {
            return tiled.image
        }
    }

    /**
     * x and y are narrowed to bytes, so values outside -128 to 127 wrap around.
     */
    fun extractImage(tile: Int, x: Int, y: Int): Image? {
        val clip = ViewRectangle()
        clip.x = x.toByte()
        clip.y = y.toByte()
        clip.width = 1
        clip.height = 1
        return this.getImage(tile, clip, null)
    }

    private fun fileMd5(relPath: String): String? {
        val bs = this.readFileFromDisk(relPath)
        return if (bs != null) md5Hex(bs) else null
    }

    private fun readFileFromDisk(relPath: String): ByteArray? {
        val path = imageFullPathFromRelPath(relPath)
        val file = File(path)
        return if (isInCacheDir(path) && file.exists()) {
            file.readBytes()
        } else null
    }

    private fun writeImageToDisk(path: String, data: ByteArray) {
        val filename = imageFullPathFromRelPath(path)
        // Animation index files (arch/.../index.png) are not written to disk
        if (INDEX_PNG.matches(filename)) {
            return
        }
        if (!isInCacheDir(filename)) {
            return
        }
        val parentFile = File(filename).parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        // use closes the stream even when writing throws.
        BufferedOutputStream(FileOutputStream(filename)).use { bos -> bos.write(data) }
    }

    private fun writeImageToDisk(path: String, image: Image) {
        val filename = imageFullPathFromRelPath(path)
        if (!isInCacheDir(filename)) {
            return
        }
        val parentFile = File(filename).parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        // The image is encoded again as PNG before writing.
        ImageIO.write(ImageEffects.toBufferedImage(image), "png", File(filename))
    }

    private fun deleteImageFromDisk(relPath: String) {
        val path = imageFullPathFromRelPath(relPath)
        val file = File(path)
        if (isInCacheDir(path) && file.exists()) {
            file.delete()
        }
    }


    /**
     * Any decoding error yields null.
     */
    internal fun byteArrayToImage(data: ByteArray): Image? {
        return try {
            val icon = ImageIcon(data)
            icon.image
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Strips a trailing .png: a/b.png becomes a/b.
     */
    private fun removePngExtension(path: String): String {
        return if (path.endsWith(".png")) {
            path.dropLast(4)
        } else {
            path
        }
    }

    /**
     * Returns the MD5 as lowercase hex, and checksums are compared with it as plain strings.
     */
    private fun md5Hex(data: ByteArray): String {
        return String(Hex.encodeHex(DigestUtils.md5(data)))
    }

}
