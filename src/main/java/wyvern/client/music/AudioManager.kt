/*
 * Plays the client's music, sound effects and alerts in response to server audio events and
 * pub/sub messages, through one shared instance. Server commands reach message, which routes them
 * to the play, stop and gain helpers that manage the single music track in soundtrack and the
 * sound effects in sounds. A small integer state in state coordinates background music with the
 * server: the client sends "#endmusic <id>" when ready for the next track, "#endsound <path>" when
 * a sound ends and "#noaudio" when audio is off. Tracks that are not yet local are copied from the
 * jar or downloaded on a separate thread into the file cache, and fileRequests holds the track to
 * start when a download finishes. Gains and the mute flag are stored as user properties in Config.
 */
package wyvern.client.music

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import org.apache.commons.lang3.StringUtils
import wyvern.client.Client
import wyvern.client.ClientInput
import wyvern.client.Config
import wyvern.client.DebugManager
import wyvern.client.ImageCache
import wyvern.client.Strings
import wyvern.client.util.PubSubMessage
import wyvern.client.util.SimplePubSub
import wyvern.client.util.Subscriber
import wyvern.common.net.RemoteAudioState
import wyvern.common.util.FileCache
import wyvern.rpc.client.AudioEvent
import wyvern.rpc.client.AudioOp
import wyvern.rpc.client.AudioType

/**
 * Only the companion's instance is ever built, and building it subscribes that instance to every
 * topic below.
 */
class AudioManager private constructor() : RemoteAudioState, Subscriber {

  /**
   * Holds the one current music track; switchBackgroundMusic replaces it and stopMusic clears it.
   */
  internal var soundtrack: Track? = null
  /**
   * Keyed by event id. Because this is a ConcurrentHashMap, stopAllSounds can walk the keys while
   * stopSound removes entries without a ConcurrentModificationException.
   */
  private var sounds: MutableMap<String, Track> = ConcurrentHashMap()
  /**
   * Stays null until connect, so commands sent earlier through input?. are dropped.
   */
  private var input: ClientInput? = null
  /**
   * Music handshake state from 0 to 5. Playing the title track from 0 or 2 gives 2, and connecting
   * then gives 3. Notifying the server gives 4, other music gives 5, and 1 means no music is
   * pending.
   */
  private var state: Int = 0
  /**
   * Maps a requested relative path to the track to start once it is fetched, and the value may be
   * null. A path already present is never requested again.
   */
  private val fileRequests = mutableMapOf<String, Track?>()

  init {
    SimplePubSub.subscribe(this, "server.audio.command")
    SimplePubSub.subscribe(this, "client.created")
    SimplePubSub.subscribe(this, "client.connected")
    SimplePubSub.subscribe(this, "client.disconnected")
    SimplePubSub.subscribe(this, "sound.mute")
    // Of the settings topics, message acts only on "settings.audio".
    SimplePubSub.subscribe(this, "settings.")
  }

  /**
   * A fraction from 0.0 to 1.0 that only setGlobalMusicGain changes.
   */
  var globalMusicGain = DEFAULT_GAIN
    private set
  var globalSoundGain = DEFAULT_GAIN


  /**
   * Saves the choice, then publishes settings.audio, which this same object handles in
   * handleAudioSetting.
   */
  fun setSoundOption(soundIsOn: Boolean) {
    Config.setBooleanUserProperty("audio", soundIsOn)
    Config.saveUserSettings()
    SimplePubSub.publishBody("settings.audio", if (soundIsOn) "true" else "false")
  }

  /**
   * Each body is cast to the type its subject expects, so a body of the wrong type throws
   * ClassCastException here.
   */
  override fun message(message: PubSubMessage) {
    when (message.subject) {
      "server.audio.command" -> handleAudioEvent(message.body as AudioEvent)
      "client.created" -> initialize()
      "client.connected" -> connect()
      "client.disconnected" -> disconnect()
      "sound.mute" -> handleMute(message.body as String)
      "settings.audio" -> handleAudioSetting(message.subject, message.body as String)
    }
  }

  /**
   * Runs on client.created, before connect, so the title track can be playing when the server
   * connection arrives.
   */
  private fun initialize() {
    setInitialGain()
    playTitleTrack()
  }

  private fun setInitialGain() {
    val musicGainProperty = Config.getProperty("music.gain")
    // A missing or non-numeric property falls back to the default. For example, "abc" gives 50,
    // which setGlobalMusicGain turns into 0.5.
    val musicGain = if (musicGainProperty == null) DEFAULT_MUSIC_GAIN else musicGainProperty.toIntOrNull() ?: DEFAULT_MUSIC_GAIN
    setGlobalMusicGain(musicGain)

    val soundGainProperty = Config.getProperty("sound.gain")
    val soundGain = if (soundGainProperty == null) DEFAULT_SOUND_GAIN else soundGainProperty.toIntOrNull() ?: DEFAULT_SOUND_GAIN
    setGlobalSoundGain(soundGain)
  }

  /**
   * The !! throws if no game window exists yet. In state 1 the server is told at once that the
   * title track is over, and in state 2 the title track is still playing, so the move to 3 defers
   * that notice to donePlayingMusic.
   */
  fun connect() {
    input = Config.getGameWindow()!!.clientInput
    if (!audioEnabled()) {
      input!!.sendCommand("#noaudio")
      return
    }
    when (state) {
      1 -> notifyServerReady(TITLE_TRACK_ID)
      2 -> setState(3)
      else -> showBadState("connect")
    }
  }

  /**
   * Sounds always stop. Music stops only from state 5, and the other states fall back to 1 or, if
   * the title track is still playing, to 2.
   */
  fun disconnect() {
    if (!audioEnabled()) {
      return
    }
    stopAllSounds()
    when (state) {
      0, 1, 4 -> setState(1)
      2, 3 -> setState(2)
      5 -> {
        setState(1)
        stopMusic()
      }
    }
  }

  /**
   * A sound STOP is ignored in state 3. Ops not listed for a type are ignored.
   */
  private fun handleAudioEvent(e: AudioEvent) {
    when (e.type) {
      AudioType.SOUND -> when (e.op) {
        AudioOp.PLAY -> playSound(e)
        AudioOp.STOP -> if (state != 3) stopSound(e.id)
        AudioOp.STOP_ALL -> stopAllSounds()
        AudioOp.SET_GAIN -> setSoundGain(e.id, e.gain)
        else -> {}
      }
      AudioType.ALERT -> if (e.op == AudioOp.PLAY) {
        playAlert(e)
      }
      AudioType.MUSIC -> when (e.op) {
        AudioOp.PLAY -> playMusic(e)
        AudioOp.STOP -> stopMusic()
        AudioOp.SET_GAIN -> setMusicGain(e.gain)
        else -> {}
      }
      else -> println("Unknown enum: " + e.type)
    }
  }

  /**
   * Reports a finished track. A music track must have a non-null id. A sound is reported to the
   * server by its relative path and then dropped from sounds.
   */
  fun donePlaying(track: Track) {
    when (track.type) {
      MUSIC_EVENT -> donePlayingMusic(track.id!!)
      ALERT_EVENT -> {}
      SOUND_EVENT -> {
        val cmd = CLIENT_END_SOUND_COMMAND + " " + track.relPath
        input?.sendCommand(cmd)
        if (track.id != null) {
          sounds.remove(track.id)
        }
      }
    }
  }

  /**
   * In states 1 and 2 no server is waiting, so the state drops to 1. In states 3 and 5 the server
   * gets "#endmusic". States 0 and 4 are reported as invalid, and the client recovers only while
   * disconnected.
   */
  private fun donePlayingMusic(id: String) {
    when (state) {
      1, 2 -> setState(1)
      3, 5 -> notifyServerReady(id)
      else -> {
        showBadState("donePlayingMusic")
        if (!Client.instance.connected()) {
          revertToReadyState(id)
        }
      }
    }
  }

  /**
   * Alerts use the id "-1", are never kept in sounds, and are skipped entirely while muted instead
   * of being started muted.
   */
  private fun playAlert(e: AudioEvent) {
    if (!audioEnabled()) {
      return
    }
    if (!alertsEnabled()) {
      return
    }
    if (isMuted()) {
      return
    }
    val path = e.path
    val id = "-1"
    // Alerts default to 0 repeats, while sounds and music default to -1.
    val repeats = if (e.isSetRepeats) e.repeats else DEFAULT_ALERT_REPEATS
    val gain = if (e.isSetGain) e.gain else DEFAULT_ALERT_GAIN
    try {
      val track = Track.createTrack(ALERT_EVENT, path, id, repeats, gain) ?: return
      track.start()
    } catch (x: Exception) {
      x.printStackTrace()
    }
  }

  private fun playMusic(e: AudioEvent) {
    if (!audioEnabled()) {
      return
    }
    if (!musicEnabled()) {
      return
    }
    val path = e.path
    val id = e.id
    val repeats = if (e.isSetRepeats) e.repeats else DEFAULT_REPEATS
    val gain = if (e.isSetGain) e.gain else DEFAULT_GAIN
    // The old track stops before the new one is created, so even a track still being downloaded
    // leaves no old music playing.
    stopMusic()
    switchBackgroundMusic(path, id, repeats, gain)
  }

  /**
   * Exceptions from stop are swallowed. soundtrack is cleared only if stop returns normally.
   */
  private fun stopMusic() {
    if (soundtrack == null) {
      return
    }
    try {
      soundtrack?.stop()
      soundtrack = null
    } catch (e: Exception) {}

  }

  fun setMusicGain(gain: Double) {
    soundtrack?.gain = checkGainInRange(gain)
  }

  fun setGlobalMusicGain(value: Int) {
    // The integer is a percentage. For example, 50 gives 0.5 and -10 is clamped to 0.0, while the
    // property keeps the integer as given.
    var mgain = (value / 100f).toDouble()
    mgain = checkGainInRange(mgain)
    globalMusicGain = mgain
    soundtrack?.let { it.gain = it.gain } // its own gain, under the new global gain
    Config.setUserProperty("music.gain", value.toString())
  }

  private fun playSound(e: AudioEvent) {
    if (!audioEnabled()) {
      return
    }
    if (!soundEnabled()) {
      return
    }
    val path = e.path
    val repeats = if (e.isSetRepeats) e.repeats else DEFAULT_REPEATS
    val gain = if (e.isSetGain) e.gain else DEFAULT_GAIN
    try {
      val track = Track.createTrack(SOUND_EVENT, path, e.id, repeats, gain) ?: return
      startSound(track)
    } catch (xc: Throwable) {
      this.debug("AudioManager.playSound: " + Strings.captureStackTrace(xc))
    }
  }

  /**
   * The track is registered before start so donePlaying can find and remove it. If start returns
   * false the entry is removed again. Id "-1" is never registered.
   */
  private fun startSound(track: Track) {
    val id = track.id
    val alert : Boolean = id.equals("-1")
    if (!alert && id != null) {
      sounds[id] = track
    }
    if (!track.start() && !alert) {
      sounds.remove(id)
    }
  }

  private fun stopSound(id: String) {
    val track = sounds.remove(id) ?: return
    // Stopping runs on its own thread so the caller is not blocked by the track.
    thread(block = TrackStopper(track))
  }

  private fun stopAllSounds() {
    for (id in sounds.keys) {
      stopSound(id)
    }
    sounds.clear()
  }

  /**
   * An unknown id is ignored after the gain has been clamped.
   */
  private fun setSoundGain(id: String, gain: Double) {
    val gainVal = checkGainInRange(gain)
    val trk = sounds[id] ?: return
    trk.gain = gainVal
  }

  fun setGlobalSoundGain(value: Int) {
    // Same percentage conversion as setGlobalMusicGain, for example 30 gives 0.3.
    var sgain = (value / 100f).toDouble()
    sgain = checkGainInRange(sgain)
    globalSoundGain = sgain
    for (track in sounds.values) {
      track.gain = track.gain // its own gain, under the new global gain
    }
    Config.setUserProperty("sound.gain", value.toString())
  }

  private fun setState(newState: Int) {
    state = newState
  }

  /**
   * Needs the "music.title" property and plays the track once, with 0 repeats.
   */
  private fun playTitleTrack(): Boolean {
    if (!audioEnabled()) {
      return false
    }
    if (!musicEnabled()) {
      return false
    }
    val path = Config.getProperty("music.title") ?: return false

    return switchBackgroundMusic(path, TITLE_TRACK_ID, 0, DEFAULT_GAIN)
  }

  /**
   * Immediately switch to the given music track.
   * If the track isn't available yet, it will be started
   * once it has been downloaded.
   * @param path  The path of the music to play.
   * @return false if the track failed to start.
   */
  private fun switchBackgroundMusic(path: String, id: String, repeats: Int, gain: Double): Boolean {
    // A null track is taken to mean the file is not local yet, so success stays true and
    // removeAndMaybePlayTrack starts it later.
    val t = Track.createTrack(MUSIC_EVENT, path, id, repeats, gain)
    var success : Boolean
    if (t == null) {
      success = true
      // Assume that downloadTrack() will play this when it is ready.
    } else {
      soundtrack?.stop()
      soundtrack = t
      success = t.start()
      if (!success) {
        revertToReadyState(id)
        return false
      }
      // The gain is reapplied after start with the same value the track was created with.
      soundtrack?.gain = gain
    }
    // Only states 0 and 2 treat this as title music. Any other state means the server requested it
    // during play, so the state becomes 5.
    if (state == 0 || state == 2) {
      // If this is the first track, play it as the title music.
      if (success) {
        setState(2) // play title track
      } else {
        setState(1) // notify server ready
      }
    } else {
      // normal gameplay.
      setState(5)
    }
    return success
  }

  /**
   * Without a server connection, the state becomes 1 and no command is sent.
   */
  internal fun revertToReadyState(id: String) {
    stopMusic()
    if (Client.instance.connected()) {
      notifyServerReady(id)
    } else {
      setState(1)
    }
  }

  /**
   * The state becomes 4 before the audio check, so it changes even when no command can be sent.
   */
  internal fun notifyServerReady(id: String) {
    setState(4)
    if (!audioEnabled()) {
      return
    }
    val cmd = "#endmusic " + id
    input?.sendCommand(cmd)
  }

  private fun showBadState(method: String) {
    val msg: String = method + ": Warning:  invalid background music state: " + state
    System.err.println(msg)
    debug(msg)
  }

  private fun checkGainInRange(gain: Double): Double {
    return gain.coerceIn(0.0, 1.0)
  }

  private fun handleMute(op: String) {
    // Only the body "on" mutes, and any other body unmutes.
    val mute = op == "on"
    Config.setUserProperty("muted", if (mute) "true" else "false")
    muteTracks(mute)
  }

  private fun muteTracks(mute: Boolean) {
    soundtrack?.setMute(mute)
    for (track in sounds.values) {
      track.setMute(mute)
    }
  }

  fun isMuted(): Boolean {
    return Config.isPropertySet("muted")
  }

  /**
   * Example: "music/a.ogg" maps to application/ogg. Other extensions and paths that resolve
   * outside the cache directory are refused before any thread starts.
   */
  fun downloadTrack(path: String, track: Track?) {
    if (fileRequests.containsKey(path)) return
    fileRequests[path] = track
    val url = ImageCache.FILE_SERVICE_URL + '/' + path
    var contentType: String
    when (File(path).extension) {
      "ogg" -> contentType = "application/ogg"
      "mp3" -> contentType = "audio/mpeg"
      "mid" -> contentType = "audio/midi"
      else -> {
        println("Unknown music extension for $path")
        return
      }
    }
    val destPath: File = File(FileCache.cacheDir, path)
    if (!isInsideCacheDir(destPath)) {
      println("Music track path outside cache directory: $path")
      return
    }
    println("Downloading music track: $path")
    destPath.parentFile.mkdirs()

    // Do this in a thread, so as to not block the whole client engine.
    thread(block = TrackDownloader(url, contentType, destPath, this, path))
  }


  /**
   * Reads the whole file and compares it byte for byte with the bundled placeholder.
   */
  internal fun isMissingTrackMarker(result: File): Boolean = result.readBytes().contentEquals(missingTrackMarker)


  /**
   * A finished download is played only if it was a music request and either no music is playing or
   * the current track has the same path.
   */
  internal fun removeAndMaybePlayTrack(path: String) {
    val track = fileRequests.remove(path)
    if (track != null && track.type == MUSIC_EVENT) {
      val curTrack = soundtrack
      if (curTrack == null || curTrack.relPath == path) {
        switchBackgroundMusic(path, track.id!!, track.repeats, track.gain)
      }
    }
  }

  /**
   * Returns true if the file is already cached, without copying it. The resource name gets a
   * leading slash, so "music/x.ogg" is looked up as "/music/x.ogg" at the classpath root.
   */
  internal fun tryCopyTrackFromJar(path: String): Boolean {
    try {
      val dest: File = File(FileCache.cacheDir, path)
      if (!isInsideCacheDir(dest)) {
        return false
      }
      if (dest.exists()) {
        return true
      }
      val stream: InputStream = AudioManager::class.java.getResourceAsStream(StringUtils.prependIfMissing(path, "/")) ?: return false

      dest.getParentFile().mkdirs()
      val destPath = Paths.get(dest.toURI())
      stream.use { Files.copy(it, destPath, StandardCopyOption.REPLACE_EXISTING) }

      return true
    } catch (x: Exception) {
      debug(x)
      return false
    }
  }

  /**
   * Canonical paths resolve ".." and links, so "../x" under the cache directory fails the prefix
   * test. An IOException also counts as outside.
   */
  private fun isInsideCacheDir(file: File): Boolean {
    return try {
      val base = File(FileCache.cacheDir.toString()).canonicalFile.toPath()
      file.canonicalFile.toPath().startsWith(base)
    } catch (x: IOException) {
      false
    }
  }

  private fun audioEnabled(): Boolean {
    return Config.isPropertySet("audio")
  }

  private fun alertsEnabled(): Boolean {
    return Config.isPropertySet("alerts")
  }

  private fun musicEnabled(): Boolean {
    return Config.isPropertySet("music")
  }

  private fun soundEnabled(): Boolean {
    return Config.isPropertySet("sound")
  }

  /**
   * Turning audio on restarts the music handshake with the current track's id, or with "0" if no
   * music is playing.
   */
  private fun handleAudioSetting(subject: String, body: String) {
    val on = "true" == body
    if (subject == "settings.audio") {
      if (on) {
        revertToReadyState(soundtrack?.id ?:"0")
      } else {
        input?.sendCommand("#noaudio")
        stopMusic()
        stopAllSounds()
      }
    }
  }

  /**
   * Output appears only while DEBUG is true.
   */
  fun debug(msg: String) {
    if (DEBUG) {
      println(msg)
      DebugManager.message(msg)
    }
  }

  fun debug(xc: Exception) {
    if (DEBUG) {
      val msg = Strings.captureStackTrace(xc)
      println(msg)
      DebugManager.message(msg)
    }
  }

  companion object {

    /**
     * Public because other code checks track.type against it, as removeAndMaybePlayTrack does
     * here.
     */
    const val MUSIC_EVENT: String = "MUSIC_EVENT"

    private const val ALERT_EVENT: String = "ALERT_EVENT"
    private const val SOUND_EVENT: String = "SOUND_EVENT"
    private const val CLIENT_END_SOUND_COMMAND: String = "#endsound"
    private const val TITLE_TRACK_ID: String = "0"


    private const val DEFAULT_REPEATS: Int = -1
    private const val DEFAULT_GAIN: Double = 1.0

    private const val DEFAULT_ALERT_REPEATS: Int = 0
    private const val DEFAULT_ALERT_GAIN: Double = 1.0

    const val DEFAULT_MUSIC_GAIN: Int = 50
    const val DEFAULT_SOUND_GAIN: Int = 30

    var DEBUG: Boolean = false

    /**
     * Created during companion initialization, before missingTrackMarker, so the constructor must
     * not rely on that marker.
     */
    val instance = AudioManager()

    private const val MISSING_TRACK: String = "/special/missing-sound.mp3"

    /**
     * Loaded once from the classpath. If the resource is missing, the !! throws and companion
     * initialization fails.
     */
    val missingTrackMarker =  AudioManager::class.java.getResourceAsStream(MISSING_TRACK)!!.readBytes()
  }

}
