// Stands in for the machine's sound device, as Java Sound sees it: a mixer provider (registered in
// src/test/resources/META-INF/services) whose one mixer gives out the lines the client plays through, SourceDataLines
// of 16-bit signed little-endian PCM. A line takes the samples and discards them, at the format's frame rate, so
// that playback takes real time; it counts the frames written to it, and has the gain and mute controls of a device.
package wyvern.stubs

import java.util.concurrent.CopyOnWriteArrayList
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.BooleanControl
import javax.sound.sampled.Control
import javax.sound.sampled.DataLine
import javax.sound.sampled.FloatControl
import javax.sound.sampled.Line
import javax.sound.sampled.LineListener
import javax.sound.sampled.LineUnavailableException
import javax.sound.sampled.Mixer
import javax.sound.sampled.SourceDataLine
import javax.sound.sampled.spi.MixerProvider

/** Java Sound's provider of the stand-in device's mixer. */
class SoundDeviceStandIn : MixerProvider() {
    override fun getMixerInfo(): Array<Mixer.Info> = arrayOf(INFO)

    override fun getMixer(info: Mixer.Info?): Mixer {
        require(info == null || info == INFO) { "Not this provider's mixer: $info" }
        return DeviceMixer
    }

    companion object {
        val INFO = object : Mixer.Info("Sound device stand-in", "wyvern.stubs", "Takes the samples and discards them", "1.0") {}

        /** Every line opened on the device, in order. */
        val lines: MutableList<StandInLine> = CopyOnWriteArrayList()

        private val FORMAT = AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED.toFloat(), 16,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED.toFloat(), false)
        private val SOURCE_INFO = DataLine.Info(SourceDataLine::class.java, arrayOf(FORMAT), AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED)
    }

    private object DeviceMixer : Mixer {
        override fun getMixerInfo() = INFO
        override fun getSourceLineInfo(): Array<Line.Info> = arrayOf(SOURCE_INFO)
        override fun getTargetLineInfo(): Array<Line.Info> = arrayOf()
        override fun getSourceLineInfo(info: Line.Info): Array<Line.Info> = if (isLineSupported(info)) arrayOf(SOURCE_INFO) else arrayOf()
        override fun getTargetLineInfo(info: Line.Info): Array<Line.Info> = arrayOf()
        override fun isLineSupported(info: Line.Info) = info.matches(SOURCE_INFO)

        override fun getLine(info: Line.Info): Line {
            require(isLineSupported(info)) { "Line not supported: $info" }
            val format = (info as? DataLine.Info)?.formats?.firstOrNull { it.sampleRate > 0 && it.channels > 0 }
            return StandInLine(format)
        }

        /** Any number of lines at once: a mixing device. */
        override fun getMaxLines(info: Line.Info) = if (isLineSupported(info)) AudioSystem.NOT_SPECIFIED else 0
        override fun getSourceLines(): Array<Line> = lines.filter { it.isOpen }.toTypedArray()
        override fun getTargetLines(): Array<Line> = arrayOf()
        override fun synchronize(lines: Array<out Line>, maintainSync: Boolean) = throw IllegalArgumentException("Not supported")
        override fun unsynchronize(lines: Array<out Line>) = throw IllegalArgumentException("Not supported")
        override fun isSynchronizationSupported(lines: Array<out Line>, maintainSync: Boolean) = false
        override fun getLineInfo(): Line.Info = Line.Info(Mixer::class.java)
        /**
         * This mixer ignores open and close and reports itself open at all times, whereas a Java
         * Sound mixer reports false until it is opened.
         */
        override fun open() {}
        override fun close() {}
        override fun isOpen() = true
        override fun getControls(): Array<Control> = arrayOf()
        override fun isControlSupported(control: Control.Type) = false
        override fun getControl(control: Control.Type): Control = throw IllegalArgumentException("Not supported: $control")
        override fun addLineListener(listener: LineListener) {}
        override fun removeLineListener(listener: LineListener) {}
    }

    /** A line of the device. Its play position runs at the format's frame rate while it is started. */
    class StandInLine(private val defaultFormat: AudioFormat?) : SourceDataLine {
        private val lock = Object()
        private var format: AudioFormat? = null
        private var bufferFrames = 0L
        @Volatile private var open = false
        @Volatile private var running = false
        /** Changes on stop, flush and close, which end a blocked write. */
        private var breaks = 0
        private var written = 0L
        private var playedAtMark = 0L
        private var markNanos = 0L

        /** Frames written to this line; its frame position counts those played out. */
        @Volatile var frames = 0L
            private set

        val gain = object : FloatControl(Type.MASTER_GAIN, -80f, 6.0206f, 0.625f, -1, 0f, "dB", "Minimum", "", "Maximum") {}
        val mute = object : BooleanControl(Type.MUTE, false, "True", "False") {}

        private fun played(): Long {
            if (!running) return playedAtMark
            val rate = format!!.frameRate.toDouble()
            return minOf(written, playedAtMark + ((System.nanoTime() - markNanos) * rate / 1e9).toLong())
        }

        private fun mark() {
            playedAtMark = played()
            markNanos = System.nanoTime()
        }

        override fun open(format: AudioFormat, bufferSize: Int) {
            synchronized(lock) {
                if (open) return
                // An unsupported format gives LineUnavailableException here, and a buffer size
                // that is not a whole number of frames is rounded down, where the SourceDataLine
                // contract calls for IllegalArgumentException in both cases.
                if (format.frameRate <= 0 || format.frameSize <= 0) throw LineUnavailableException("Format not supported: $format")
                this.format = format
                bufferFrames = if (bufferSize > 0) maxOf(1L, bufferSize.toLong() / format.frameSize) else (format.frameRate / 2).toLong()
                written = 0
                playedAtMark = 0
                open = true
                lines.add(this)
            }
        }

        override fun open(format: AudioFormat) = open(format, AudioSystem.NOT_SPECIFIED)

        override fun open() = open(defaultFormat ?: throw LineUnavailableException("No format given"))

        override fun close() {
            synchronized(lock) {
                if (running) mark()
                open = false
                running = false
                breaks++
                lock.notifyAll()
            }
        }

        override fun write(b: ByteArray, off: Int, len: Int): Int {
            synchronized(lock) {
                if (!open) return 0
                val frameSize = format!!.frameSize
                require(len % frameSize == 0) { "Not a whole number of frames: $len bytes" }
                val breaksAtStart = breaks
                var left = len / frameSize.toLong()
                while (left > 0 && open && breaks == breaksAtStart) {
                    if (running && played() == written) mark() // the line ran dry: play on from now
                    val room = bufferFrames - (written - played())
                    if (room > 0) {
                        val n = minOf(room, left)
                        written += n
                        frames += n
                        left -= n
                    } else {
                        val wait = if (running) maxOf(1L, (1000 * minOf(left, bufferFrames / 4 + 1) / format!!.frameRate).toLong()) else 0L
                        lock.wait(wait)
                    }
                }
                return len - (left * frameSize).toInt()
            }
        }

        /**
         * Returns at once on a stopped line and ends when the line is stopped, whereas DataLine's
         * drain on a stopped line with queued data blocks until the line is started and its queue
         * empties.
         */
        override fun drain() {
            synchronized(lock) {
                while (open && running && played() < written) lock.wait(maxOf(1L, ((written - played()) * 1000 / format!!.frameRate).toLong()))
            }
        }

        override fun flush() {
            synchronized(lock) {
                mark()
                written = playedAtMark
                breaks++
                lock.notifyAll()
            }
        }

        override fun start() {
            synchronized(lock) {
                if (!open || running) return
                markNanos = System.nanoTime()
                running = true
                lock.notifyAll()
            }
        }

        override fun stop() {
            synchronized(lock) {
                if (!running) return
                mark()
                running = false
                breaks++
                lock.notifyAll()
            }
        }

        override fun isRunning() = running
        override fun isActive() = synchronized(lock) { running && played() < written }
        override fun getFormat(): AudioFormat = format ?: defaultFormat ?: FORMAT
        override fun getBufferSize() = if (open) (bufferFrames * format!!.frameSize).toInt() else AudioSystem.NOT_SPECIFIED
        override fun available() = synchronized(lock) { if (open) ((bufferFrames - (written - played())) * format!!.frameSize).toInt() else 0 }
        override fun getFramePosition() = longFramePosition.toInt()
        override fun getLongFramePosition() = synchronized(lock) { played() }
        override fun getMicrosecondPosition() = format?.let { (longFramePosition * 1_000_000 / it.frameRate).toLong() } ?: 0L
        override fun getLevel() = AudioSystem.NOT_SPECIFIED.toFloat()
        override fun getLineInfo(): Line.Info = DataLine.Info(SourceDataLine::class.java, getFormat())
        override fun isOpen() = open
        override fun getControls(): Array<Control> = arrayOf(gain, mute)
        override fun isControlSupported(control: Control.Type) = control == FloatControl.Type.MASTER_GAIN || control == BooleanControl.Type.MUTE
        override fun getControl(control: Control.Type): Control = when (control) {
            FloatControl.Type.MASTER_GAIN -> gain
            BooleanControl.Type.MUTE -> mute
            else -> throw IllegalArgumentException("Not supported: $control")
        }
        /**
         * Listeners are dropped, so no OPEN, CLOSE, START or STOP LineEvents are ever sent, unlike
         * a Java Sound line.
         */
        override fun addLineListener(listener: LineListener) {}
        override fun removeLineListener(listener: LineListener) {}
    }
}
