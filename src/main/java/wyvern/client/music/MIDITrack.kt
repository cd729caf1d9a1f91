/*
 * Plays a MIDI stream through a sequencer wired to a synthesizer, both held in companion fields
 * shared by every MIDITrack. start() rebuilds that pair, loads the track's input stream as a
 * sequence, registers an end-of-track listener and starts playback. The listener rewinds for
 * repeats or calls stop(), which closes both devices and signals donePlaying(). Mute state is kept
 * in isMuted and applied to each synthesizer channel, including right after playback starts.
 */
package wyvern.client.music

import java.io.InputStream

import javax.sound.midi.MetaEventListener
import javax.sound.midi.MetaMessage
import javax.sound.midi.MidiChannel
import javax.sound.midi.MidiSystem
import javax.sound.midi.Sequencer
import javax.sound.midi.Synthesizer

/**
 *
 * MIDITracks play synthesized music via the Java sequencer
 *
 */

class MIDITrack(type: String, path: String, id: String?, repeats: Int, gain: Double) :
        Track(type, path, id, repeats, gain) {

    /**
     * getSequencer(false) returns a sequencer not tied to the default device, so its transmitter
     * is wired to the synthesizer's receiver by hand. On any failure both shared fields are
     * cleared, which later makes canUseSynth() return false.
     */
    private fun initSynthesizer() {
        try {
            val seq = MidiSystem.getSequencer(false).apply { sequencer = this; open() }
            val synth = MidiSystem.getSynthesizer().apply { open(); synthesizer = this }
            seq.transmitter.receiver = synth.receiver
        } catch (x: Exception) {
            sequencer?.close()
            sequencer = null
            synthesizer = null
        }
    }

    /**
     * Begin playback
     *
     */
    override fun start(): Boolean {
        initSynthesizer()
        return playStream(inputStream)
    }

    /**
     * stop the track
     * this method stops and closes the sequencer and the synthesizer
     */
    override fun stop() {
        // Returning when no open sequencer exists makes a second stop() a no-op, so donePlaying()
        // is not signalled twice.
        val seq = sequencer ?: return
        if (!seq.isOpen)
            return

        seq.stop()
        seq.close()
        try {
            if (synthesizer!!.isOpen)
                synthesizer!!.close()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        isPlaying = false
        donePlaying()
    }

    /**
     * mute this track
     *
     * @param mute - whether to mute or unmute
     *
     * mutes or unmutes each of the channels of the synthesizer
     */
    override fun setMute(mute: Boolean) {
        isMuted = mute
        getChannels()?.forEach { channel ->
            channel.setMute(mute)
        }
    }

    override fun isSampled(): Boolean {
        return false
    }

    private fun canUseSynth(): Boolean {
        if (sequencer == null) {
            return false
        }
        // A running sequencer counts as busy, so playStream declines to replace its sequence.
        return !sequencer!!.isRunning
    }

    private fun playStream(stream: InputStream?): Boolean {
        if (stream == null) {
            return false
        }
        return try {
            if (!canUseSynth()) {
                return false
            }
            sequencer!!.sequence = MidiSystem.getSequence(stream)
            sequencer!!.addMetaEventListener(MIDIEventListener())
            sequencer!!.start()
            // If we're set to mute, mute.
            if (isMuted || AudioManager.instance.isMuted()) {
                setMute(true)
            }
            isPlaying = true
            true
        } catch (xc: Exception) {
            debug(xc)
            false
        }
    }

    private inner class MIDIEventListener : MetaEventListener {
        override fun meta(event: MetaMessage) {
            // 47 is the MIDI end-of-track meta event
            if (event.type == 47) {
                if (repeatCount == LOOP_CONTINUOUSLY) {
                    // Repeat infinitely
                    startAgain()
                } else {
                    // Repeat n times
                    repeatCount--
                    if (repeatCount > 0) {
                        startAgain()
                    } else {
                        stop()
                    }
                }
            }
        }

        private fun startAgain() {
            // The sequencer halts at end of track, so it is rewound to tick 0 before restarting.
            sequencer!!.tickPosition = 0
            sequencer!!.start()
        }
    }

    override fun toString(): String {
        return "MIDITrack: $relPath, id=$id"
    }

    fun getChannels(): Array<MidiChannel>? {
        return synthesizer?.channels
    }

    companion object {
        private var sequencer: Sequencer? = null
        private var synthesizer: Synthesizer? = null
    }
}
