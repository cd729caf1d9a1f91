package wyvern.client.music

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import wyvern.client.DebugManager
import wyvern.client.Strings
import wyvern.common.util.FileCache

/** Abstract base class for Music and Sound Effects Tracks, see MIDITrack and SampledTrack. */
abstract class Track
/**
 * Subclasses should call this constructor.
 * @param type event type, e.g. "MUSIC_EVENT"
 * @param relPath full relative path and filename of the file to play
 * @param id id of track
 * @param repeats looping amount, or [LOOP_CONTINUOUSLY].
 * @param gain relative gain, will be multiplied by the global gain.
 */
protected constructor(type: String, relPath: String, id: String?, repeats: Int, gain: Double) {
	var type: String = type
	var relPath: String = relPath
	var id: String? = id
	var repeats: Int = repeats
	open var gain: Double = gain
	var inputStream: InputStream? = null
	var name: String? = null // track name for GAME_EVENT
	var repeatCount = 1

	// store the bytes read once for each track so no more IO latency
	private var cachedBytes: ByteArray? = null
	private var attemptedDiskRead = false

	// Property initializers run in declaration order, so cachedBytes and attemptedDiskRead must
	// stay above this block; declared below it, they would wipe the read done by setSource. This
	// also runs before any subclass property is initialized.
	init {
		this.repeatCount = 1
		setSource(this.relPath)
		repeatCount = repeats
	}

	protected open var isPlaying = false // has run start()

	protected open fun isSampled(): Boolean = false

	/** Start the track. */
	abstract fun start(): Boolean

	/** Stop the track. */
	abstract fun stop()
	protected var isMuted = false

	/** Mute or unmute the track. */
	abstract fun setMute(mute: Boolean)

	/** Scales `gain` by the global music or sound gain, depending on [type]. */
	fun adjustGlobalGain(gain: Double): Double {
		// Any type other than MUSIC_EVENT uses the sound gain; e.g. global 0.5 times gain 0.8
		// gives 0.4.
		val adjust = if (AudioManager.MUSIC_EVENT == type) audioManager.globalMusicGain else audioManager.globalSoundGain
		return adjust * gain
	}

	/** Run when this track is finished playing. */
	fun donePlaying() {
		audioManager.donePlaying(this)

		try {
			inputStream?.close()
			inputStream = null
		} catch (e: Exception) {
			// ignored
		}

	}

	private fun setSource(
			relPath: String) {
		this.relPath = relPath
		getNewInputStream()
	}

	fun getNewInputStream() {
		inputStream = getTrackAsStream()
	}

	private fun getTrackAsStream(): InputStream? {

		readBytesFromDiskIfNecessary()

		
		// Each call wraps the same cached bytes in a fresh stream, so a replay needs no disk IO.
		val cachedBytes = this.cachedBytes ?: return null

		return BufferedInputStream(ByteArrayInputStream(cachedBytes))
	}

	private fun readBytesFromDiskIfNecessary() {
		if (attemptedDiskRead) return
		// Set before reading, so a missing or failed file is never retried and this track's stream
		// stays null.
		attemptedDiskRead = true

		try {
			val cachedFile = Track.toDiskPath(relPath)
			if (!cachedFile.exists()) {
				audioManager.tryCopyTrackFromJar(relPath)
			}

			if (cachedFile.exists()) {

				cachedBytes = cachedFile.readBytes()
			}
		} catch (x: Exception) {
			debug(x)
		}
	}

	companion object {
		val audioManager: AudioManager = AudioManager.instance
		const val LOOP_CONTINUOUSLY = -1
		var DEBUG = false // can toggle

		fun toDiskPath(path: String): File {
			return File( FileCache.cacheDir, path)
		}

		/** Create a Track from `path`. Defers to [MIDITrack] and [SampledTrack]. */
		fun createTrack(type:String, path: String, id: String?, repeats: Int, gain: Double): Track? {
			val track = try {
				if (path.endsWith(".mid"))
					MIDITrack(type, path, id, repeats, gain)
				else
					SampledTrack(type, path, id, repeats, gain)
			} catch (xc: Exception) {
				debug(xc)
				return null
			}

			// A null stream means no bytes were found on disk or in the jar; the caller gets null,
			// as on a construction failure.
			if (track.inputStream == null) {// download the file if necessary
				audioManager.downloadTrack(path, track)
				return null // wait for download
			}

			return track
		}

		/**
		 * Only prints and forwards to DebugManager while DEBUG is set.
		 */
		fun debug(msg: String) {
            if (DEBUG) {
				println(msg)
				DebugManager.message(msg)
			}
		}

		fun debug(t: Throwable) {
            if (DEBUG) {
				val msg = Strings.captureStackTrace(t)
				println(msg)
				DebugManager.message(msg)
			}
		}
	}

}
