/*
 * Receives the file service's reply for one image path and reports it to ImageCache.sendImage. On
 * success it passes the decoded data; on any failure it passes nulls, so the cache substitutes its
 * no-image picture.
 */
package wyvern.client

import org.asynchttpclient.AsyncCompletionHandler
import org.asynchttpclient.Response

/**
 * Hands the downloaded image for the given path to the image cache.
 */
class FileServiceImageHandler internal constructor(private val path: String) : AsyncCompletionHandler<Response>() {
    /**
     * A null response or a body that can't be decoded ends in the same null report.
     */
    override fun onCompleted(response: Response?): Response? {
        try {
            val data = response!!.responseBodyAsBytes
            val image = ImageCache.byteArrayToImage(data)
            if (image == null) ImageCache.sendImage(path, null, null)
            else ImageCache.sendImage(path, data, image)
        } catch (t: Throwable) {
            ImageCache.sendImage(path, null, null)
        }
        return response
    }

    override fun onThrowable(t: Throwable) {
        ImageCache.sendImage(path, null, null)
    }
}
