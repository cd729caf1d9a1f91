/*
 * Draws a fixed-size compass whose picture depends on the mission state and a heading from the
 * server. sendMission stores the heading as a negated angle. It then picks a drawing style:
 * rotated needle, rotated dotted base, or nothing rotated, with an icon that depends on the state.
 * Those helpers set the background and needle images that paintComponent layers on each repaint.
 * All eight images are loaded at construction, and failing to load any one of them ends the
 * process.
 */
package wyvern.client

import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import javax.swing.JPanel
import kotlin.system.exitProcess
import wyvern.rpc.client.MissionState

class Compass
/**
 *Creates the compass.
 */
    : JPanel(true) {

    private var angle = 0.0

    // Preferred, minimum and maximum size are all set from this value, so layouts can't stretch
    // the compass.
    private val size = 72
    // These record the last heading and state applied, and they are updated only if the whole
    // update succeeds.
    private var compassAngle = 0.0
    private var compassMission = MissionState.UNKNOWN

    private val compassBase: BufferedImage
    private val compassBaseDot: BufferedImage
    private val compassNeedle: BufferedImage
    private val compassPin: BufferedImage
    private val compassSword: BufferedImage
    private val compassTalk: BufferedImage
    private val compassEye: BufferedImage
    private val compassQuestion: BufferedImage

    private var currentBackground: BufferedImage
    private var currentNeedle: BufferedImage

    init {
        compassBase = loadOrDie("compass/compass_base")
        compassBaseDot = loadOrDie("compass/compass_base_dot")
        compassNeedle = loadOrDie("compass/compass")
        compassPin = loadOrDie("compass/compass_pin")
        compassSword = loadOrDie("compass/compass_sword")
        compassTalk = loadOrDie("compass/compass_figure")
        compassEye = loadOrDie("compass/compass_seek")
        compassQuestion = loadOrDie("compass/compass_qmark")

        currentBackground = compassBase
        currentNeedle = compassNeedle

        preferredSize = Dimension(size, size)
        minimumSize = preferredSize
        maximumSize = preferredSize

        isOpaque = false
        // Stays hidden until the first state other than DISABLED arrives.
        isVisible = false

        toolTipText = "Compass - points towards your next destination"
    }

    /**
     * Receives information about the mission state and updates the compass graphic accordingly
     *
     * @param newAngle New angle for the compass to point at
     * @param state Mission state for the client
     */
    fun sendMission(newAngle: Short, state: MissionState) {
        //Any error while updating the compass is ignored
        try {
            setDirection(newAngle)

            when (state) {
                MissionState.DISABLED -> hideCompass()
                // Directional states turn the needle. ARRIVED, UNKNOWN and VICINITY show a fixed
                // icon on a still base. TALK turns the dotted base and keeps the figure upright.
                MissionState.ATTACK -> rotateNeedle(compassSword)
                MissionState.ARRIVED -> rotateNone(compassPin)
                MissionState.OFFSCREEN -> rotateNeedle(compassNeedle)
                MissionState.TALK -> rotateBase(compassTalk)
                MissionState.UNKNOWN -> rotateNone(compassQuestion)
                MissionState.VICINITY -> rotateNone(compassEye)
                MissionState.VISIBLE -> rotateNeedle(compassNeedle)
                else -> rotateNeedle(compassNeedle)
            }
            compassAngle = angle
            compassMission = state

        } catch (ignored: Throwable) {
        }

    }

    /** {@inheritDoc}  */
    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        // The needle is drawn over the background, and both are shifted 4 pixels up.
        g.drawImage(currentBackground, 0, -4, this)
        g.drawImage(currentNeedle, 0, -4, this)
    }


    private fun hideCompass() {
        isVisible = false
    }

    /**
     * Make the compass visible
     */
    fun showCompass() {
        isVisible = true
    }


    private fun rotateBase(needle: BufferedImage) {
        setBaseImage(rotate(compassBaseDot, angle))
        setNeedleImage(needle)
        showCompass()
    }

    private fun rotateNeedle(needle: BufferedImage) {
        setBaseImage(compassBase)
        setNeedleImage(rotate(needle, angle))
        showCompass()
    }

    private fun rotateNone(needle: BufferedImage) {
        setBaseImage(compassBase)
        setNeedleImage(needle)
        showCompass()
    }


    private fun setBaseImage(base: BufferedImage) {
        currentBackground = base
        repaint()
    }

    private fun setNeedleImage(needle: BufferedImage) {
        currentNeedle = needle
        repaint()
    }

    private fun setDirection(newAngle: Short) {
        var newAngle = newAngle
        // Headings outside 0 to 360 fall back to 90, so 400 is treated as 90. Graphics2D turns
        // positive angles clockwise on screen, so the negation turns a heading of 90 into a
        // 90-degree counterclockwise rotation.
        if (newAngle < 0 || newAngle > 360)
            newAngle = 90
        angle = -newAngle.toDouble()
    }


    /**
     * Rotates an image by degrees into a new image large enough to hold the rotated bounds.
     */
    fun rotateImageByDegrees(img: BufferedImage, angle: Double): BufferedImage {

        val rads = Math.toRadians(angle)
        val sin = Math.abs(Math.sin(rads))
        val cos = Math.abs(Math.cos(rads))
        val w = img.width
        val h = img.height
        // The canvas grows to hold the rotated corners. A 72×72 image at 45 degrees gives
        // floor(72×0.7071 + 72×0.7071) = 101 per side, shifted by (101 − 72) / 2 = 14.5 so it
        // stays centred.
        val newWidth = Math.floor(w * cos + h * sin).toInt()
        val newHeight = Math.floor(h * cos + w * sin).toInt()

        val rotated = BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB)
        val g2d = rotated.createGraphics()

        val at = AffineTransform()
        at.translate((newWidth - w) / 2.0, (newHeight - h) / 2.0)

        val x = w / 2
        val y = h / 2

        at.rotate(rads, x.toDouble(), y.toDouble())
        g2d.transform = at
        g2d.drawImage(img, 0, 0, this)
        g2d.color = Color.RED
        g2d.drawRect(0, 0, newWidth - 1, newHeight - 1)
        g2d.dispose()

        return rotated
    }


    /**
     * Rotates an entire Bufferred Image by an angle provided by the user.
     * @param img Image to rotate
     * @param angle Angle in degrees
     */
    fun rotate(img: BufferedImage, angle: Double): BufferedImage {
        val w = img.width
        val h = img.height

        // Keeps the original size, so at angles that aren't multiples of 90 the source corners are
        // cut off.
        val rotated = BufferedImage(w, h, img.type)
        val g = rotated.createGraphics()
        g.rotate(Math.toRadians(angle), w / 2.0, h / 2.0)
        g.drawImage(img, null, 0, 0)
        g.dispose()
        return rotated
    }


    /**
     * Tries to load specified image, exiting the program if it fails.
     *
     * @param image Image to load
     */
    fun loadOrDie(image: String): BufferedImage {
        try {
            // A null result fails the non-null assertion and is handled like any other load error.
            val loaded = ImageLoader.loadImage(image)!!
            return ImageEffects.toBufferedImage(loaded)
        } catch (x: Exception) {
            x.printStackTrace()
            exitProcess(1)
        }

    }

}
