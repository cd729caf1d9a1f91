package wyvern.client.music

import java.io.BufferedInputStream
import java.io.File
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.swing.JSlider
import javax.swing.JToggleButton
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import wyvern.client.TestClient
import wyvern.common.util.FileCache
import wyvern.stubs.SoundDeviceStandIn
import wyvern.stubs.SoundDeviceStandIn.StandInLine

class AudioTest {
    private val lines = SoundDeviceStandIn.lines
    private val mp3 = File("stubs/wyvern/audio/chime.mp3")
    private val ogg = File("stubs/wyvern/audio/chime.ogg")

    @Test
    fun serverCommandsPlayMusicSoundsAndAlertsThroughTheDevice() {
        // Read only for its effect of bringing up the client window.
        TestClient.window
        // The title music, fetched into the cache at start, is the first track played; all of it reaches the device.
        val title = File(FileCache.cacheDir, "music/title.mp3")
        // Waits for three things: the cached copy has all the bytes, a line has been opened, and
        // the first line is closed again, so it has played through.
        await { title.length() == mp3.length() && lines.isNotEmpty() && !lines.first().isOpen }
        assertTrue(title.readBytes().contentEquals(mp3.readBytes()))
        // Every decoded frame of the title track reached the device.
        assertEquals(framesOf(mp3), lines.first().longFramePosition)

        // These are deleted so the commands below find them uncached. The fetch-first behaviour
        // depends on that.
        listOf("sounds/chime.mp3", "sounds/bell.mp3", "music/theme.ogg", "music/theme.mid").forEach { File(FileCache.cacheDir, it).delete() }
        TestClient.connect("Bard")
        try {
            // The client sends this once connected with sound on; it is awaited before any command
            // is sent.
            expect("#endmusic 0")

            // A sound or an alert not yet cached is fetched, not played, nor taken for music; once cached, it plays.
            send("stopmusic")
            var first = lines.size
            send("sound")
            send("bell")
            await { listOf("sounds/chime.mp3", "sounds/bell.mp3").all { File(FileCache.cacheDir, it).length() == mp3.length() } }
            // Both files are now cached copies of the MP3 chime, so these sends play rather than
            // fetch.
            send("sound")
            send("bell")
            expect("#endsound sounds/chime.mp3")
            assertEquals(listOf(framesOf(mp3), framesOf(mp3)), playedThrough(first, 2))
            // Exactly two lines opened: the first pair of sends opened none.
            assertEquals(first + 2, lines.size)

            // Music is played once it has been fetched; the server hears when it ends.
            first = lines.size
            send("music")
            expect("#endmusic theme")
            assertEquals(listOf(framesOf(ogg)), playedThrough(first, 1))

            first = lines.size
            send("midi")
            expect("#endmusic theme-midi")
            val midi = playedThrough(first, 1).single()
            // More than 44100 frames (one second if the line runs at 44.1 kHz), so the synthesizer
            // rendered the tune and not a click.
            assertTrue(midi > 44100, "the synthesizer played $midi frames")
        } finally {
            TestClient.disconnect()
        }
    }

    @Test
    fun volumeAndMuteControlsChangeWhatPlays() {
        val controls = TestClient.window.volumeControls!!
        // The second slider found in the controls is taken to be sound volume.
        val soundSlider = TestClient.find<JSlider>(controls)[1]
        val mute = TestClient.find<JToggleButton>(controls).single()
        // Kept so the finally block can put the slider back.
        val volume = soundSlider.value
        // Deleted so the first loop command only fetches the file.
        File(FileCache.cacheDir, "sounds/rain.ogg").delete()
        TestClient.connect("Bard")
        expect("#endmusic 0")
        try {
            send("loop")
            await { File(FileCache.cacheDir, "sounds/rain.ogg").length() == ogg.length() }
            val first = lines.size
            send("loop")
            // Waits until the new line has received frames, so its gain is read while it plays.
            await { lines.size > first && lines[first].frames > 0 }
            val rain = lines[first]

            var gain = rain.gain.value
            send("soundgain 0.2")
            await { rain.gain.value < gain }
            gain = rain.gain.value
            // Raising the slider by 50 must raise the gain of the playing line.
            TestClient.onEdt { soundSlider.value = volume + 50 }
            await { rain.gain.value > gain }

            // Muted, the client stops what plays and tells the server, again as it connects.
            TestClient.onEdt { mute.doClick() }
            expect("#noaudio")
            await { !rain.isOpen }
            TestClient.disconnect()
            // Reconnecting while muted sends #noaudio again. Unmuting then sends #endmusic 0.
            TestClient.connect("Bard")
            expect("#noaudio")
            TestClient.onEdt { mute.doClick() }
            expect("#endmusic 0")
        } finally {
            // Slider and mute are restored even on failure, so later tests start from the same
            // settings.
            TestClient.onEdt {
                soundSlider.value = volume
                if (mute.isSelected) mute.doClick()
            }
            TestClient.disconnect()
        }
    }

    @Test
    fun aTrackKeepsItsOwnGainWhenStartedAgain() {
        TestClient.window
        // The chime is copied in only when the cached copy is incomplete, so the track starts
        // without a fetch.
        File(FileCache.cacheDir, "sounds/chime.mp3").let { if (it.length() != mp3.length()) mp3.copyTo(it, true) }
        val track = SampledTrack("SOUND_EVENT", "sounds/chime.mp3", "-1", 0, 0.5)
        assertEquals(0.5, track.gain)
        // Starts the same track twice. Both lines must get the same gain, so a restart neither
        // compounds nor loses the track's 0.5.
        val levels = (0..1).map {
            val first = lines.size
            assertTrue(track.start())
            await { lines.size > first && lines[first].frames > 0 }
            track.stop()
            // Waits until the track has let go of its stream before starting it again.
            await { track.inputStream == null }
            lines[first].gain.value
        }
        assertEquals(levels[0], levels[1])
    }

    /** Sends [command] to the game server as the input line does. */
    private fun send(command: String) = TestClient.onEdt { TestClient.window.clientInput!!.sendCommand(command) }

    /** Waits for the client to send [line] to the game server. */
    private fun expect(line: String) {
        TestClient.awaitSent(15_000) { it == line }
    }

    /** The frames played by the [count] lines opened from [first] on, once they are closed. */
    private fun playedThrough(first: Int, count: Int): List<Long> {
        // Waits until count lines exist from first on and all are closed, because
        // longFramePosition is final only once a line is closed.
        await { lines.size >= first + count && lines.drop(first).take(count).none(StandInLine::isOpen) }
        return lines.drop(first).take(count).map { it.longFramePosition }
    }

    private fun await(condition: () -> Boolean) = TestClient.waitUntil(timeoutMs = 15_000, condition = condition)

    /** The frames of [file] decoded as the client decodes it, to 16-bit PCM. */
    private fun framesOf(file: File): Long {
        // Wrapped in a BufferedInputStream because AudioSystem needs mark/reset on a stream to
        // probe its format.
        val source = AudioSystem.getAudioInputStream(BufferedInputStream(file.inputStream()))
        val f = source.format
        // Decodes to signed 16-bit little-endian PCM at the source's rate and channels. A stereo
        // file gives 2 × 2 = 4 bytes a frame, so 176400 bytes are 44100 frames.
        val pcm = AudioSystem.getAudioInputStream(
            AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.sampleRate, 16, f.channels, f.channels * 2, f.sampleRate, false), source)
        return pcm.use { it.readAllBytes().size / pcm.format.frameSize.toLong() }
    }
}
