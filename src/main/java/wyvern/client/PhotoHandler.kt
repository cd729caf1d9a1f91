package wyvern.client

import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File

import javax.imageio.ImageIO
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

import org.apache.commons.io.FilenameUtils

import wyvern.rpc.client.ImageAlign
import wyvern.rpc.client.ImageFormat
import wyvern.rpc.client.OutputView
import wyvern.rpc.client.TextStyle

/**
 * Routes pictures to an output view, or saves them to disk.
 */
class PhotoHandler(val gameWin: GameWindow) {
    /**
     * Processes an image previously taken.
     *
     * @param data image data
     * @param text description text
     * @param format format of image
     * @param align alignment of photo
     * @param view location to which to send image
     */
    fun sendPicture(
        data: ByteArray, text: String, format: ImageFormat,
        align: ImageAlign, view: OutputView?
    ) {
        // special case: we can't actually send the image as a photo, so save it to disk
        if (view == OutputView.CAMERA_ROLL) {
            // CAMERA_ROLL images are never sent to serverOutput; the user is offered a save dialog
            // instead.
            saveToPhotos(data, text, format)
            return

            // send image via the specified output mechanism
        } else {
            // Every other view, including null, goes to serverOutput, which must be non-null here.
            gameWin.serverOutput!!.sendPicture(data, text, format, align)
        }
    }

    /**
     * Displays a dialog for choosing the location to which
     * to save the picture.
     *
     * @param data image data
     * @param desc description text
     * @param format format of picture
     */
    private fun saveToPhotos(data: ByteArray, desc: String, format: ImageFormat) {
        // While JPEG_SUPPORT is false this always yields "png".
        val extension = if (JPEG_SUPPORT && format == ImageFormat.JPG) {
            "jpg"
        } else {
            // default to PNG
            "png"
        }

        val chooser = JFileChooser()
        chooser.dialogTitle = "Save Picture"
        // The suggested name comes from the description, e.g. "sunset" becomes "sunset.png".
        chooser.selectedFile = File("$desc.$extension")

        val extensions: Array<String?> = if (JPEG_SUPPORT) {
            arrayOf("png", "jpg")
        } else {
            arrayOf("png")
        }
        chooser.fileFilter = FileNameExtensionFilter("PNG Files", *extensions)

        val result = chooser.showSaveDialog(gameWin)
        if (result == JFileChooser.APPROVE_OPTION) {
            val fileToSave = chooser.selectedFile
            try {
                // Any failure while writing is reported to the user as a warning instead of
                // propagating.
                saveToDisk(data, fileToSave, extension)
            } catch (x: Exception) {
                gameWin.message(
                    "Unable to save picture: $x",
                    TextStyle.TEXT_WARNING
                )
            }
        } else {
            gameWin.message("Operation cancelled.")
        }
    }

    /**
     * Saves the data to a file corresponding to the specified path.
     *
     * @param data image data
     * @param path destination file
     * @param extension the file extension (either jpg or png)
     *
     * @throws IOException if there is a problem writing the image
     */
    private fun saveToDisk(
        data: ByteArray,
        path: File,
        extension: String
    ) {
        // readImage has already reported the failure, so stop without writing a file.
        val img = readImage(data) ?: return

        // Whatever extension the user typed is replaced, so "shot.jpg" is written as "shot.png".
        val pathSansExtension = FilenameUtils.removeExtension(path.absolutePath)
        val fileExt = FilenameUtils.getExtension(path.absolutePath)
        val userExt = fileExt ?: extension // use user-specified extension, if it exists

        // only PNG is supported
        val realExt = "png"

        val outPath = File("$pathSansExtension.$realExt")
        // ImageIO.write returns false when no writer exists for the format.
        val result = ImageIO.write(ImageEffects.toBufferedImage(img), realExt, outPath)
        if (result) {
            gameWin.message("Picture saved to $outPath.")
        } else {
            gameWin.message("Unable to save the picture.")
        }
    }

    /**
     * Reads the array of bytes as an image of some arbitrary format.
     *
     * @param data bytes to read
     * @return the image in the data
     */
    private fun readImage(data: ByteArray): BufferedImage? {
        val img = ImageIO.read(ByteArrayInputStream(data))
        if (img == null) {
            gameWin.message("Error processing photo!", TextStyle.TEXT_WARNING)
            return null
        }

        // copy into an RGB image
        val copy = BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB)
        val g2d: Graphics2D = copy.createGraphics()
        val result: Boolean = g2d.drawImage(img, 0, 0, null)
        g2d.dispose()
        // Returns null if drawImage reports that the image was not fully drawn.
        return if (result) {
            copy
        } else {
            null
        }
    }

    companion object {
        /** Whether JPEG saving is enabled. */
        const val JPEG_SUPPORT = false
    }
}
