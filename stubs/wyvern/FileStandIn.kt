// Stands in for the game's file service: art by path (blank placeholder PNGs, made on request), the builder's
// archetype listings and search, and audio (a MIDI tune made at start, a short Ogg Vorbis and MP3 chime).
package wyvern.stubs

import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import javax.sound.midi.MetaMessage
import javax.sound.midi.MidiEvent
import javax.sound.midi.MidiSystem
import javax.sound.midi.Sequence
import javax.sound.midi.ShortMessage

/** Serves the file service's paths inside [HttpStandIn]. */
class FileStandIn {
    private class Arch(val dir: String, val id: String) {
        val path = dir + id
        val short = id.replace('_', ' ')
        val image = "art/game/$path"
        val price = 5 + Math.floorMod(id.hashCode(), 20) * 5
    }

    private val images = ConcurrentHashMap<String, ByteArray>()
    private val arches = TREE.flatMap { (dir, names) -> names.filter { !it.endsWith("/") }.map { Arch(dir, it) } }
    private val audio = mapOf(
        "mid" to ("audio/midi" to makeMidi()),
        "ogg" to ("application/ogg" to audioFile("chime.ogg")),
        "mp3" to ("audio/mpeg" to audioFile("chime.mp3")))

    /** Answers [path] if the file service has it; false if not. */
    fun handle(ex: HttpExchange, path: String): Boolean {
        val rel = path.removePrefix("/")
        val sound = audio[rel.substringAfterLast('.', "")]
        when {
            ex.requestMethod != "GET" && ex.requestMethod != "HEAD" -> return false
            rel == "search" -> ex.sendJson(200, search(ex.query()))
            rel.startsWith("arch/") && rel.endsWith("/") -> {
                val dir = rel.removePrefix("arch/")
                val names = TREE[dir] ?: return false
                ex.sendJson(200, names.map { name ->
                    if (name.endsWith("/")) mapOf("dir" to "true", "path" to "arch/$dir$name", "image" to "arch/$dir${name}index", "name" to name.removeSuffix("/"))
                    else Arch(dir, name).let { mapOf("dir" to "false", "path" to it.path, "image" to it.image, "name" to it.short, "cost" to it.price) }
                })
            }
            rel.endsWith(".png") -> ex.send(200, "image/png", images.computeIfAbsent(rel) { placeholder(it) })
            sound != null -> ex.send(200, sound.first, sound.second)
            else -> return false
        }
        return true
    }

    private fun search(q: Map<String, String>): Map<String, Any> {
        val exact = q["exact"] == "true"
        val fuzzy = q["fuzzy"] == "true"
        val wildcard = q["query"]?.lowercase()
        val words = (q["match"] ?: "").lowercase().split(' ', '_').filter { it.isNotBlank() }
        val hits = arches.mapNotNull { a ->
            val text = "${a.path} ${a.short}".lowercase()
            val score = when {
                wildcard != null -> if (Regex(wildcard.split('*').joinToString(".*") { Regex.escape(it) }).containsMatchIn(text)) 1.0 else 0.0
                exact -> if (words.joinToString(" ") == a.short) 1.0 else 0.0
                words.isEmpty() -> 0.0
                else -> words.count { it in text }.toDouble() / words.size
            }
            if (score == 1.0 || (fuzzy && score > 0)) a to score else null
        }.sortedByDescending { it.second }
        return mapOf("timed_out" to false, "count" to hits.size, "hits" to hits.map { (a, score) ->
            mapOf("score" to score, "path" to a.path, "builder-dir" to a.dir, "image" to a.image, "short" to a.short,
                "id" to a.id, "desc" to "A ${a.short}.", "price" to a.price)
        })
    }

    companion object {
        /** Archetype folders under arch/: sub-folders end with "/", the rest are archetypes. */
        private val TREE = mapOf(
            "" to listOf("floors/", "walls/", "doors/", "furniture/", "monsters/"),
            "floors/" to listOf("grass", "cobblestone", "wood_floor", "sand", "marble"),
            "walls/" to listOf("stone_wall", "brick_wall", "wood_wall", "hedge"),
            "doors/" to listOf("wooden_door", "iron_gate", "portcullis"),
            "furniture/" to listOf("table", "chair", "chest", "torch", "bookshelf"),
            "monsters/" to listOf("animals/", "undead/"),
            "monsters/animals/" to listOf("wolf", "bear", "giant_rat"),
            "monsters/undead/" to listOf("skeleton", "zombie", "ghost"))

        /** The MD5 (hex) of the art served for [path] (without ".png"), as the game server gives it with a tile. */
        fun artMd5(path: String): String =
            MessageDigest.getInstance("MD5").digest(placeholder("$path.png")).joinToString("") { "%02x".format(it) }

        /** A 32x32 tile of one muted colour, the same for the same path each time. */
        private fun placeholder(path: String): ByteArray {
            val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB)
            val color = Color.getHSBColor(Math.floorMod(path.hashCode(), 360) / 360f, 0.3f, 0.55f)
            image.createGraphics().apply {
                this.color = color
                fillRect(0, 0, 32, 32)
                this.color = color.darker()
                drawRect(0, 0, 31, 31)
                dispose()
            }
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        /** A short tune, C E G C, as a type 0 Standard MIDI File. */
        private fun makeMidi(): ByteArray {
            val sequence = Sequence(Sequence.PPQ, 480)
            val track = sequence.createTrack()
            track.add(MidiEvent(MetaMessage(0x51, byteArrayOf(0x07, 0xA1.toByte(), 0x20), 3), 0)) // 120 beats a minute
            track.add(MidiEvent(ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 46, 0), 0)) // harp
            listOf(60, 64, 67, 72).forEachIndexed { i, note ->
                track.add(MidiEvent(ShortMessage(ShortMessage.NOTE_ON, 0, note, 90), i * 480L))
                track.add(MidiEvent(ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), i * 480L + 440))
            }
            return ByteArrayOutputStream().also { MidiSystem.write(sequence, 0, it) }.toByteArray()
        }

        /** A file of stubs/wyvern/audio, from the project folder (the working folder, or the one above target/). */
        private fun audioFile(name: String): ByteArray {
            val classes = File(FileStandIn::class.java.protectionDomain.codeSource.location.toURI())
            return listOf(File("stubs/wyvern/audio", name), File(classes, "../../stubs/wyvern/audio/$name"))
                .firstOrNull { it.isFile }?.readBytes() ?: error("stubs/wyvern/audio/$name not found")
        }
    }
}
