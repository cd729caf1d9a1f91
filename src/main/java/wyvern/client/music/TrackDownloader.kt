package wyvern.client.music

import java.io.File

import kong.unirest.Unirest

/**
 * Downloads a track and tells the AudioManager once it is available
 */
internal class TrackDownloader(
    private val url: String,
    private val contentType: String,
    private val destPath: File,
    private val receiver: AudioManager,
    private val path: String
) : () -> Unit {
    /**
     * download the track from the server and tell the receiver that we're ready
     */
    override fun invoke() {
        // No failure escapes this method. Both failure paths end the same way.
        try {
            // The body is written to destPath and then checked before the receiver is told.
            val res = Unirest.get(url)
                    .header("Content-Type", "text/plain")
                    .header("Accept", contentType)
                    .asFile(destPath.absolutePath).body

            // A file that exists but is the missing-track marker counts as a failed download.
            if (res?.exists() == true && !receiver.isMissingTrackMarker(res)) {
                receiver.removeAndMaybePlayTrack(path)
            } else {
                // If we don't have a soundtrack ready to go, we need to tell the server we're ready for media
                if (receiver.soundtrack == null) {
                    receiver.revertToReadyState("0")
                }
            }
        } catch (x: Exception) {
            // A thrown download is logged and then handled like a missing file.
            println("Unable to download $path: ${x.localizedMessage}")
            if (receiver.soundtrack == null) {
                receiver.revertToReadyState("0")
            }
        }
    }
}
