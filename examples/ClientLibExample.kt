/*
 * Builds a throwaway content tree and walks through the client library against it. It writes five
 * grey 32x32 PNG images under the content root's art/game directory, prints how image and arch
 * paths resolve, and registers tile numbers for the images. It then reads the wolf's frame and
 * direction info and loads one frame through the image cache. The temporary root is deleted at the
 * end.
 */
package wyvern.clientlib.example

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import wyvern.clientlib.ClientImageCache
import wyvern.clientlib.Directions
import wyvern.clientlib.FileCache
import wyvern.clientlib.ResourcePaths
import wyvern.clientlib.TileRegistry
import wyvern.clientlib.Wyvern
import wyvern.common.util.ImageUtils
import wyvern.rpc.client.TileMapping

/** Shows the client library's calls: resource paths, the image cache and tile info, on a small content root
 * made in a temporary directory (the root is the directory named by -Dwyvern.root, else the working directory). */
fun main() {
    val root = Files.createTempDirectory("wyvern-root").toFile()
    // Wyvern.getRootDir reads this property on every call, so it must be set before the first path
    // is resolved. Content then lies under the temporary directory's content subdirectory.
    System.setProperty("wyvern.root", root.path)
    val images = listOf("Animals/Wolf.N1", "Animals/Wolf.N2", "Animals/Wolf.S1", "Animals/Wolf.S2", "Misc/Question")
    for (path in images) {
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply { color = Color.GRAY; fillOval(4, 4, 24, 24); dispose() }
        val file = File(Wyvern.getResourceRoot(), "art/game/$path.png")
        file.parentFile.mkdirs()
        ImageIO.write(image, "png", file)
    }
    println("Content root ${Wyvern.getResourceRoot()} with ${images.size} images")

    // Resource paths
    println("Image path Animals/Wolf.N1 -> ${Wyvern.imgFullPath("Animals/Wolf.N1")}")
    println("  on disk: ${ResourcePaths.forImages().toAbsolutePath("Animals/Wolf.N1")}")
    println("Arch path monsters/wolf -> ${ResourcePaths.get().canonicalize("monsters/wolf")}")
    println("Shorthand of /art/game/Animals/Wolf.N1.png -> ${ResourcePaths.forImages().toShorthandPath("/art/game/Animals/Wolf.N1.png")}")

    // Tile numbers, as the server sends them
    val mappings = images.withIndex().associate { (i, path) -> path to TileMapping().setTile(i + 1).setPath(path) }
    val registry = TileRegistry(mappings, "Misc/Question")

    // Tile info
    val info = registry.getTileInfo("Animals/Wolf")
    println("Tile ${info.name}: ${info.numFrames} frames, directions ${info.dirs.joinToString()}")
    println("  south, frame 2 is tile ${info.getTile(Directions.S, 2)}")

    // Image cache
    val cache = ClientImageCache(FileCache.getInstance(), registry)
    cache.setInitialTileMappings(mappings)
    val tile = info.getTile(Directions.S, 2)
    val image = cache.getImage(tile)
    println("Image of tile $tile (${cache.lookup(tile)}): ${image.getWidth(null)}x${image.getHeight(null)}, md5 ${FileCache.getInstance().getImageMd5(cache.lookup(tile))}")
    // The unknown image's tile number is that of Misc/Question, which is 5 here.
    println("Missing tile shows ${cache.lookup(registry.unknownImage)}")
    println("From the classpath: noimage.png is ${ImageUtils.loadImage("noimage")?.width} pixels wide")

    root.deleteRecursively()
}
