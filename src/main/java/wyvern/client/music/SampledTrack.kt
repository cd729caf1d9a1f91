/*
 * Streams sampled audio through a SourceDataLine after converting the decoded stream to 16-bit
 * signed little-endian PCM. start() opens the stream and line, applies gain and mute, then spawns
 * a thread whose run() copies chunks to the line until end of stream, a read failure or a stop. At
 * end of stream checkLoop() reopens the stream for repeats. status and line are volatile because
 * stop() on another thread closes the line and marks the track STOPPED, and the copy loop checks
 * both on each pass.
 */
package wyvern.client.music

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.BooleanControl
import javax.sound.sampled.DataLine
import javax.sound.sampled.FloatControl
import javax.sound.sampled.SourceDataLine

import kotlin.concurrent.thread
import kotlin.math.exp
import kotlin.math.ln

/**
 * SampledTrack is a Track implementation for formats supported by Java's
 * Sampled Audio including Ogg Vorbis, MP3, and WAV and AU
 */
class SampledTrack(type: String, path: String, id: String?, repeats: Int, gain: Double) :
        Track(type, path, id, repeats, gain), Runnable {
    private var audioInputStream: AudioInputStream? = null
    @Volatile private var line: SourceDataLine? = null
    private var targetFormat: AudioFormat? = null
    /**
     * Fraction from adjustGlobalGain, mapped onto the gain control's range in the gain setter.
     */
    private var appliedGain = 1.0

    enum class TrackStatus {
        PLAYING, STOPPED, READY
    }

    @Volatile private var status = TrackStatus.READY

    /**
     * request that the track gracefully stop
     */
    override fun stop() {
        status = TrackStatus.STOPPED
        closeLine()
    }

    override fun setMute(mute: Boolean) {
        isMuted = mute
        if (line == null)
            return

        getMuteControl()?.apply {
            this.setValue(false)
            this.setValue(mute)
        }
    }

    private fun resetMute() {
        if (isMuted || AudioManager.instance.isMuted()) {
            setMute(true)
        }
    }

    private fun getMuteControl(): BooleanControl? {
        return line?.getControl(BooleanControl.Type.MUTE)
                as? BooleanControl
    }

    /**
     * Derived from status; the setter ignores writes, so assignments to isPlaying have no effect.
     */
    override var isPlaying: Boolean
        get() = status == TrackStatus.PLAYING
        set(value) {}

    override fun isSampled(): Boolean {
        return true
    }

    private fun createAudioInputStream(): Boolean {
        try {
            audioInputStream?.close()
        } catch (e: Exception) {
        }

        val stream = try {
            getNewInputStream()
            AudioSystem.getAudioInputStream(inputStream)
        } catch (xc: Exception) {
            return false
        }

        // Stored first so getStreamFormat() can read the source format on the first call; the
        // converted stream then replaces it.
        audioInputStream = stream
        audioInputStream = AudioSystem.getAudioInputStream(getStreamFormat(), stream)
        return true
    }

    private fun getStreamFormat(): AudioFormat =
            targetFormat ?: audioInputStream!!.format
                .run {
                    // Frame size is 2 bytes per channel and frame rate equals sample rate, e.g.
                    // stereo at 44100 Hz gives 4-byte frames. The result is cached in
                    // targetFormat, so repeats reuse the first stream's format.
                    AudioFormat(
                            AudioFormat.Encoding.PCM_SIGNED,
                            this.sampleRate,
                            16,
                            this.channels,
                            this.channels * (16 / 8),
                            this.sampleRate,
                            false
                    )
                }.also {
                    targetFormat = it
                }

    /**
     * Returning false while a line already exists blocks a second start on a line that is still
     * open.
     */
    private fun createLine(): Boolean {
        if (line != null) {
            return false
        }
        if (!createAudioInputStream()) {
            return false
        }
        val audioFormat = audioInputStream!!.format
        val info = DataLine.Info(SourceDataLine::class.java, audioFormat, AudioSystem.NOT_SPECIFIED)
        return try {
            (AudioSystem.getLine(info) as SourceDataLine).apply {
                open(audioFormat, bufferSize)
                line = this
            }
            true
        } catch (xc: Exception) {
            false
        }
    }

    /**
     * Start the track on a new thread
     * @param sounds the map of sounds to remove this track from if it fails to start
     */
    fun start(sounds: Map<*, *>) {
        // Runs start() off the caller's thread; if it fails, the id key is removed from sounds
        // unless the id is "-1".
        thread {
            if (!start()) {
                if (id != "-1") {
                    @Suppress("UNCHECKED_CAST")
                    (sounds as MutableMap<Any?, Any?>).remove(id)
                }
            }
        }
    }

    override fun start(): Boolean {
        // Only a READY or STOPPED track may start; closeLine() resets status to STOPPED, so a
        // finished track can be started again.
        if (status != TrackStatus.STOPPED && status != TrackStatus.READY) {
            return false
        }
        if (!createLine()) {
            return false
        }
        // Reassigning gain runs the setter against the newly opened line's control.
        gain = gain
        startLine()
        resetMute()
        return true
    }

    private fun startLine() {
        val thread = Thread(this)
        thread.start()
        line?.start()
    }

    override fun run() {
        status = TrackStatus.PLAYING
        runLoop()
        // drain() lets the buffered audio finish playing before the line is closed.
        line?.drain()
        closeLine()

        donePlaying()
    }

    private fun runLoop() {
        // Starts at 1 so the loop is entered; after end of stream checkLoop() sets 0 to keep
        // looping on the reopened stream or -1 to end it.
        var bytesRead = 1
        val buffer = ByteArray(EXTERNAL_BUFFER_SIZE)
        while (bytesRead != -1 && status != TrackStatus.STOPPED && line != null) {
            if (status != TrackStatus.PLAYING) {
                continue
            }
            try {
                bytesRead = audioInputStream!!.read(buffer, 0, buffer.size)
            } catch (xc: Exception) {
                status = TrackStatus.STOPPED
                return
            }
            when {
                bytesRead >= 0 -> {
                    // Checked again because stop() on another thread may have closed the line
                    // during the read.
                    if (line == null) {
                        return
                    }
                    line?.write(buffer, 0, bytesRead)
                }
                else -> bytesRead = if (checkLoop()) 0 else -1
            }
        }
    }

    /**
     * The count is decremented before the test: repeatCount 1 replays once and leaves 0, then the
     * next end of stream returns false and leaves -1.
     */
    private fun checkLoop(): Boolean {
        if (repeatCount != LOOP_CONTINUOUSLY) {
            val repeatsLeft = repeatCount
            repeatCount = repeatsLeft - 1
            if (repeatsLeft <= 0) {
                return false
            }
        }
        return repeat()
    }

    private fun repeat(): Boolean {
        return try {
            createAudioInputStream()
            true
        } catch (xc: Exception) {
            false
        }
    }

    private fun closeLine() {
        try {
            line?.apply {
                flush()
                stop()
                close()
            }
        } catch (t: Throwable) {
        } finally {
            // In finally so status becomes STOPPED and line null even if flush, stop or close
            // throws; this is what ends runLoop.
            status = TrackStatus.STOPPED
            line = null
        }
    }

    override var gain: Double
        get() = super.gain
        set(serverGain) {
            super.gain = serverGain
            appliedGain = adjustGlobalGain(serverGain)
            getGainControl()?.apply {
                val minimum = this@SampledTrack.getMinimum().toDouble()
                val maximum = this@SampledTrack.getMaximum().toDouble()
                val newGainLevel = (maximum - minimum) * appliedGain
                // For a MASTER_GAIN control, which is in decibels, the fraction maps
                // logarithmically: 0 gives the minimum, 1 the maximum. With range -80 to 6 and
                // appliedGain 0.5, exp(CSTE*86) is about 19953, 1 + 19952*0.5 is about 9977, its
                // ln over CSTE is about 80, so the value is about 0 dB.
                val newValue = if (getGainControlType() == FloatControl.Type.MASTER_GAIN) {
                    minimum + (1 / CSTE) *
                            ln(1 +
                                    (exp(CSTE * (maximum - minimum)) - 1) *
                                    appliedGain
                            )
                } else {
                    // A VOLUME control gets the range width times the fraction.
                    newGainLevel
                }

                this.value = newValue.toFloat()
                resetMute()
            }
        }

    private fun getGainControlType(): FloatControl.Type? =
            line?.run {
                when {
                    // MASTER_GAIN wins when the line supports both.
                    isControlSupported(FloatControl.Type.MASTER_GAIN) -> FloatControl.Type.MASTER_GAIN
                    isControlSupported(FloatControl.Type.VOLUME) -> FloatControl.Type.VOLUME
                    else -> null
                }
            }

    private fun getGainControl(): FloatControl? =
            getGainControlType()?.let {
                line?.getControl(it) as FloatControl?
            }

    private fun getMaximum(): Float = getGainControl()?.maximum ?: 0.toFloat()

    private fun getMinimum(): Float = getGainControl()?.minimum ?: 0.toFloat()

    override fun toString(): String {
        return "SampledTrack{$relPath} status=$status"
    }

    companion object {
        /**
         * Bytes requested from the stream on each pass of the copy loop.
         */
        private const val EXTERNAL_BUFFER_SIZE = 16000
        /**
         * Turns decibels into natural-log units: exp(CSTE * dB) equals 10^(dB/20).
         */
        private val CSTE = ln(10.0) / 20
    }
}
