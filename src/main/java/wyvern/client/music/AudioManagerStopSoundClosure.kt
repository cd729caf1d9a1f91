package wyvern.client.music

internal class AudioManagerStopSoundClosure(private val t: Track) : () -> Unit {
    override fun invoke() {
        t.stop()
    }
}
