/*
 * Wraps a track's stop call as a no-argument function value.
 */
package wyvern.client.music

internal class TrackStopper(private val t: Track) : () -> Unit {
    override fun invoke() {
        t.stop()
    }
}
