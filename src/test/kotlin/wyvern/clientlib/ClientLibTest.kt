/*
 * Tests the client library's image loading, tile naming and image effects against a content root
 * in a fresh temporary directory. Before any test the companion creates that directory and points
 * the wyvern.root property at it; after all tests it clears both. tile writes solid-colour PNGs
 * under content/art/game there, and mappings builds the path-to-tile-number map that TileRegistry
 * and ClientImageCache take. Each test writes only the images it needs, then reads them back
 * through ResourcePaths, ClientImageCache, TileRegistry or ImageProcessor.
 */
package wyvern.clientlib

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import wyvern.clientlib.image.ImageProcessor
import wyvern.clientlib.image.effects.BorderEffect
import wyvern.clientlib.image.effects.OutlinerEffect
import wyvern.clientlib.image.effects.ShadowEffect
import wyvern.common.util.ImageUtils
import wyvern.rpc.client.TileMapping

/** The client library's jobs against a content root made in a temporary directory. */
class ClientLibTest {
    companion object {
        /**
         * Set once in contentRoot and read by tile and the tests.
         */
        lateinit var root: File

        @JvmStatic @BeforeAll
        fun contentRoot() {
            root = Files.createTempDirectory("wyvern-root").toFile()
            // Set before any test runs so the library resolves content paths under the temporary
            // directory.
            System.setProperty("wyvern.root", root.path)
        }

        @JvmStatic @AfterAll
        fun clear() {
            System.clearProperty("wyvern.root")
            root.deleteRecursively()
        }

        /** Writes a one-colour tile image under content/art/game. */
        fun tile(path: String, color: Color, width: Int = 32) {
            // Height is always 32; width may differ, such as 64 for the gem image.
            val image = BufferedImage(width, 32, BufferedImage.TYPE_INT_ARGB)
            image.createGraphics().apply { this.color = color; fillRect(0, 0, width, 32); dispose() }
            val file = File(root, "content/art/game/$path.png")
            file.parentFile.mkdirs()
            ImageIO.write(image, "png", file)
        }

        /**
         * Each pair is a path and its tile number: "Items/Gem" to 7 gives a mapping with tile 7
         * and path "Items/Gem".
         */
        fun mappings(vararg tiles: Pair<String, Int>): Map<String, TileMapping> =
            tiles.associate { (path, tile) -> path to TileMapping().setTile(tile).setPath(path) }
    }

    @Test
    fun imageFromContentRootAndClasspath() {
        tile("Items/Gem", Color.GREEN, width = 64)
        tile("Misc/Question", Color.BLUE)
        // A relative image path and an absolute path without extension both resolve to the .png
        // file under the root.
        assertEquals(File(root, "content/art/game/Items/Gem.png").path, ResourcePaths.forImages().toAbsolutePath("Items/Gem"))
        assertEquals(File(root, "content/art/game/Items/Gem.png").path, ResourcePaths.forImages().toAbsolutePath(File(root, "content/art/game/Items/Gem").path))
        // A folder name becomes a path with a slash at each end under the art directory.
        assertEquals("/art/game/Items/", ResourcePaths.forImages().canonicalize("Items"))

        val mappings = mappings("Items/Gem" to 7, "Misc/Question" to 1)
        // "Misc/Question" is passed as the fallback image, which the missing-tile check below
        // expects.
        val cache = ClientImageCache(FileCache.getInstance(), TileRegistry(mappings, "Misc/Question"))
        cache.setInitialTileMappings(mappings)
        val gem = cache.getImage(7) as BufferedImage
        // Tile 7 is the 64-wide gem, so x 40 lies inside it and must be green.
        assertEquals(64, gem.width)
        assertEquals(Color.GREEN.rgb, gem.getRGB(40, 10))
        assertNotNull(cache.extractImage(7, 1, 0))
        // A missing tile shows the unknown image
        assertEquals(Color.BLUE.rgb, (cache.getImage(-1) as BufferedImage).getRGB(0, 0))
        assertNotNull(FileCache.getInstance().getImageMd5("Items/Gem"))

        // Images not in the content root come from the classpath
        assertEquals(32, ImageUtils.loadImage("noimage")?.width)
    }

    @Test
    fun tileFramesAndDirections() {
        val tiles = mutableListOf<Pair<String, Int>>()
        // Wolf images get tile numbers in list order: N1 100, N2 101, S1 102, S2 103.
        for ((i, name) in listOf("Wolf.N1", "Wolf.N2", "Wolf.S1", "Wolf.S2").withIndex()) {
            tile("Animals/$name", Color.GRAY)
            tiles.add("Animals/$name" to 100 + i)
        }
        tile("Animals/Bat.N", Color.GRAY)
        tiles.add("Animals/Bat.N" to 110)
        val registry = TileRegistry(mappings(*tiles.toTypedArray()), "Animals/Wolf.S1")

        // The four "Wolf.<direction><frame>" images are grouped under "Animals/Wolf", giving two
        // frames and the directions N and S.
        val info = registry.getTileInfo("Animals/Wolf")
        assertEquals("Wolf", info.name)
        assertEquals(2, info.numFrames)
        assertArrayEquals(arrayOf("N", "S"), info.dirs)
        assertArrayEquals(intArrayOf(Directions.N, Directions.S), info.directions)
        // Frames count from 1, so N frame 2 is 101 and S frame 1 is 102; a direction without
        // images gives -1.
        assertEquals(101, info.getTile(Directions.N, 2))
        assertEquals(102, info.getTile(Directions.S, 1))
        assertEquals(-1, info.getTile(Directions.E, 1))
        // Images per direction with no frame numbers: one frame
        val bat = registry.getTileInfo("Animals/Bat")
        assertEquals(110, bat.getTile(Directions.N, 1))
        // Frame 0 is out of range and gives -1.
        assertEquals(-1, bat.getTile(Directions.N, 0))
        // An unknown name gives the shared NO_INFO object, checked by identity.
        assertSame(TileInfo.NO_INFO, registry.getTileInfo("Animals/Cat"))
    }

    @Test
    fun imageEffects() {
        // A 4x4 red square in the middle of a transparent 8x8 image, and a translucent black shadow pixel.
        fun sprite() = BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB).apply {
            for (y in 2..5) for (x in 2..5) setRGB(x, y, Color.RED.rgb)
            setRGB(0, 0, Color(0, 0, 0, 100).rgb)
        }
        val yellow: (Color) -> Color = { Color.YELLOW }

        // The outline is expected to turn the square's edge yellow and clear its inside to fully
        // transparent, so (2,2) is yellow and (3,3) is 0.
        val outlined = ImageProcessor(sprite()).applyEffect(OutlinerEffect.Builder().colorTransform(yellow).build()).getOutputBuffer()
        assertEquals(Color.YELLOW.rgb, outlined.getRGB(2, 2))
        assertEquals(0, outlined.getRGB(3, 3))

        val bordered = ImageProcessor(sprite()).applyEffect(BorderEffect.Builder().colorTransform(yellow).build()).getOutputBuffer()
        // The border is expected to recolour the edge, (5,3), while the inside, (3,3), stays red.
        assertEquals(Color.YELLOW.rgb, bordered.getRGB(5, 3))
        assertEquals(Color.RED.rgb, bordered.getRGB(3, 3))

        val shadowed = ImageProcessor(sprite()).applyEffect(ShadowEffect.Builder().colorTransform(yellow).build()).getOutputBuffer()
        // The shadow effect is expected to recolour the translucent pixel at (0,0) but not the red
        // square.
        assertEquals(Color.YELLOW.rgb, shadowed.getRGB(0, 0))
        assertNotEquals(Color.YELLOW.rgb, shadowed.getRGB(2, 2))
    }
}
