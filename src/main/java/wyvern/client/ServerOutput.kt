/*
 * A read-only styled text pane shows server output by appending text runs and decoded pictures to
 * the end of a DefaultStyledDocument, each starting on a new line. It uses named styles built at
 * construction from settings keys of the form "style.<name>.<attr>". getStyle maps each TextStyle
 * to one of those names, and Appender and appendImage both rely on it, so the map must be filled
 * before output arrives. Text appends are queued to the Swing event thread. A mouse listener
 * copies any selection on release and opens a ctrl-click popup for select-all and clear.
 */
package wyvern.client

import java.awt.Color
import java.awt.Dimension
import java.awt.Image
import java.awt.event.InputEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.io.ByteArrayInputStream
import java.util.HashMap
import java.util.StringTokenizer
import javax.imageio.ImageIO
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JTextPane
import javax.swing.SwingUtilities
import javax.swing.text.DefaultCaret
import javax.swing.text.DefaultStyledDocument
import javax.swing.text.Document
import javax.swing.text.Style
import javax.swing.text.StyleConstants
import javax.swing.text.StyleContext
import wyvern.common.util.Toast
import wyvern.rpc.client.ClientImage
import wyvern.rpc.client.ImageAlign
import wyvern.rpc.client.ImageFormat
import wyvern.rpc.client.StyleRun
import wyvern.rpc.client.TextStyle

class ServerOutput(val gameWin: GameWindow) : JTextPane(), MessageTarget {

    private val context : StyleContext = StyleContext()
    /**
     * The document is built on context, so styles that loadStylesFromClientIni and appendImage add
     * to context can be used in it.
     */
    internal var doc : Document = DefaultStyledDocument(context)
    /**
     * Keyed by the middle part of a settings key, so "style.tell.fg" fills the "tell" entry; only
     * names that appear in settings are present.
     */
    private lateinit var styles : MutableMap<String, Style>

    init {

        // This replaces the pane's default document with the one built on context.
        document = doc
        // This must run before any message, since getStyle reads the map it fills.
        loadStylesFromClientIni()
        addMouseListener(ConsoleMouseListener())
        isEditable = false
        isOpaque = false
        border = null
        putClientProperty("name", "ServerOutput")

        (caret as DefaultCaret).updatePolicy = DefaultCaret.NEVER_UPDATE
    }

    override fun getMinimumSize(): Dimension {
        val dim = super.getMinimumSize()
        dim.height = 0    // allow it to shrink down to nothing
        return dim
    }

    /**
     * The string is wrapped as a single run; a null message is dropped without adding a blank
     * line.
     */
    fun message(msg:String?, style: TextStyle) {
        msg ?: return
        val chunk = StyleRun()
        chunk.text = msg
        chunk.style = style
        Appender(listOf(chunk))
    }

    override fun message(chunks: List<StyleRun>) {
        Appender(chunks)
    }

    /**
     * A name with no entry in styles makes the cast throw, so TEXT_PLAIN needs at least one
     * "style.none.*" key and TEXT_TELL needs a "style.tell.*" key.
     */
    fun getStyle(style: TextStyle) : Style {
        val styleName = when (style) {
            TextStyle.TEXT_PLAIN -> "none"
            TextStyle.TEXT_ECHO -> "echo"
            TextStyle.TEXT_HIT -> "hit"
            TextStyle.TEXT_DAMAGE -> "damage"
            TextStyle.TEXT_TELL -> "tell"
            TextStyle.TEXT_SHOUT -> "shout"
            TextStyle.TEXT_IAP -> "iap"
            TextStyle.TEXT_FIXED -> "fixed"
            TextStyle.TEXT_WHISPER -> "whisper"
            TextStyle.TEXT_TALK -> "talk"
            TextStyle.TEXT_INFO -> "info"
            TextStyle.TEXT_WIZ -> "wiz"
            TextStyle.TEXT_SYSTEM -> "system"
            TextStyle.TEXT_WARNING -> "warning"
            else -> "none"
        }
        return styles[styleName] as Style
    }

    // appends the given runs on a new line, on the Swing event thread
    private inner class Appender(
            var chunks: List<StyleRun>) : Runnable {

        /**
         * Constructing an Appender is what schedules it; callers do not keep the object.
         */
        init {
            SwingUtilities.invokeLater(this)
        }

        override fun run() {
            try {
                // The leading newline puts each batch on its own line, so the first message into
                // an empty document leaves an empty first line.
                doc.insertString(doc.length, "\n", getStyle(TextStyle.TEXT_PLAIN))
                for (s in chunks) {
                    doc.insertString(doc.length, s.text, getStyle(s.style))
                }
            } catch (x: Exception) {
                // A failure such as a missing style stops the rest of the batch, and runs already
                // inserted stay.
                x.printStackTrace()
            }

        }
    }

    /**
     * The image is added as a one-space run whose style carries an icon, so the pane draws the
     * picture in place of the space; the alignment is set on that same style.
     */
    private fun appendImage(img: Image?, align: ImageAlign) {
        if (img == null) return

        // Each image gets a fresh unnamed style, so icons do not overwrite each other.
        val s = context.addStyle(null, null)
        val style = when (align) {
            ImageAlign.LEFT -> StyleConstants.ALIGN_LEFT
            ImageAlign.RIGHT -> StyleConstants.ALIGN_RIGHT
            ImageAlign.CENTER -> StyleConstants.ALIGN_CENTER
        }
        StyleConstants.setIcon(s, ImageIcon(img))
        StyleConstants.setAlignment(s, style)
        try {
            doc.insertString(doc.length, "\n", getStyle(TextStyle.TEXT_PLAIN))
            doc.insertString(doc.length, " ", s)
        } catch (x: Exception) {
            x.printStackTrace()
        }
    }

    /**
     * Attributes fg, font, size and style are applied to the named style, which is created the
     * first time its name is seen; other keys are reported and skipped.
     */
    fun loadStylesFromClientIni() {

        // create all the app styles
        styles = HashMap()

        // read in the style overrides from the ini file.
        val props = Config.getSettings()
        val e = props.keys()
        while (e.hasMoreElements()) {
            val key = e.nextElement() as String
            if (!key.startsWith("style.")) continue
            // This drops the six-character "style." prefix, so "style.tell.fg" leaves "tell.fg".
            val config = key.substring(6)
            val st = StringTokenizer(config, ".", false)
            val numTokens = st.countTokens()
            // Exactly a name and an attribute are required, so "style.fg" and "style.a.b.fg" are
            // rejected; empty tokens are skipped, so "style.tell..fg" still counts as two.
            if (numTokens != 2) {
                println("invalid style specifier: $key")
                continue
            }
            val styleName = st.nextToken()
            val attr = st.nextToken()

            var style = styles[styleName]
            if (style == null) {
                // The style is created before the attribute is checked, so a key with an unknown
                // attribute still adds an empty style under that name.
                style = context.addStyle(null, null)
                styles[styleName] = style
            }

            val propValue : String = props[key] as String
            val value = propValue.trim()

            when (attr) {
                "fg" -> {
                    // An unparsable colour skips only this key, and the style stays in the map.
                    val color = parseColor(value) ?: continue
                    StyleConstants.setForeground(style, color)
                }
                "font" -> parseFont(style, value)
                "size" -> parseSize(style, value)
                "style" -> parseStyle(style, value)
                else -> println("Invalid style specifier: $key")
            }
        }
    }

    /**
     * A non-integer size such as "12pt" makes toInt throw and is reported, leaving the size unset.
     */
    private fun parseSize(style: Style, value: String) {

        try {
            StyleConstants.setFontSize(style, value.toInt())

        } catch ( xc : Exception) {
            println("invalid font size specifier: $value")
        }
    }

    private fun parseFont(style: Style, value: String) {

        try {
            StyleConstants.setFontFamily(style, value)

        } catch ( xc : RuntimeException) {
            println("invalid font name specifier: $value")
        }
    }

    private fun parseStyle(style: Style, value: String) {

        // Words are matched as substrings of the lowercased value, so "Bold Italic" sets both
        // flags and "plain" sets nothing; flags are only ever turned on.
        val it = value.lowercase()
        if (it == "plain") return
        if (it.indexOf("bold") != -1) {
            StyleConstants.setBold(style, true)
        }
        if (it.indexOf("italic") != -1) {
            StyleConstants.setItalic(style, true)
        }
        if (it.indexOf("underline") != -1) {
            StyleConstants.setUnderline(style, true)
        }
    }

    /**
     * The text is inserted at offset 0, so it lands before anything already shown. Unlike
     * Appender, this runs on the caller's thread and adds no newline.
     */
    fun showWelcomeMessage(msg: String, style: TextStyle) {
        val attrs = getStyle(style)
        try {
            doc.insertString(0, msg, attrs)
        } catch (x: Exception) {
            x.printStackTrace()
        }
    }

    // -----------------------------------------------------------------
    // Inner Classes
    // -----------------------------------------------------------------

    inner class ConsoleMouseListener : MouseAdapter() {

        /**
         * Only a ctrl-press with the left button held opens the menu, and the menu shows itself
         * from its constructor.
         */
        override fun mousePressed(e: MouseEvent) {

            if (e.isControlDown && ((e.modifiersEx and InputEvent.BUTTON1_DOWN_MASK) != 0)) {

                // ctrl-click on the main window opens a popup menu
                OutputPopupMenu(this@ServerOutput, e.x, e.y)
            }
        }

        /**
         * On a release without ctrl, a non-empty selection is copied to the clipboard with a
         * toast, and the window's copy item stays enabled only while a selection exists.
         */
        override fun mouseReleased(e: MouseEvent) {

            if (!e.isControlDown) {
                // did they make a selection?
                if (selectionStart != selectionEnd) {
                    // got a selection - copy it.
                    copy()
                    Toast.makeToast(this@ServerOutput, "Copied text", 2)
                    gameWin.copyMenuItem?.isEnabled = true
                } else {
                    gameWin.copyMenuItem?.isEnabled = false
                }
            }
        }
    }

    fun sendPicture(data: ByteArray, text:String, format: ImageFormat, align: ImageAlign) {

        try{
            val input = ByteArrayInputStream(data)
            // ImageIO returns null when no registered reader accepts the bytes; the caption is
            // then shown as a "[picture: text]" line instead.
            val img  = ImageIO.read(input)
            if (img == null) {
                message("[picture: $text]", TextStyle.TEXT_PLAIN)
            } else {
                appendImage(img, align)
            }
        }
        catch (xc:Exception) {
            xc.printStackTrace()
        }
    }

    fun sendClientImage(image: ClientImage) {
    }

    // -----------------------------------------------------------------
    // Popup Menu
    // -----------------------------------------------------------------

    private inner class OutputPopupMenu (parent: JComponent, x:Int, y:Int) : JPopupMenu() {

        init {
            var mi = JMenuItem("Select All")
            mi.addActionListener {
                this@ServerOutput.grabFocus()
                this@ServerOutput.selectAll()
            }
            add(mi)

            mi = JMenuItem("Clear")
            mi.addActionListener {
                // Emptying text removes everything in doc, including any welcome message.
                this@ServerOutput.text = ""
            }
            add(mi)

            show(parent, x, y)
        }
    }

    override fun toString(): String {
        return "ServerOutput"
    }

    companion object {

        /**
         * The value must be three whitespace-separated integers such as "255 128 0"; a missing
         * token, a non-number or a value outside 0–255 throws, and null is returned.
         */
        internal fun parseColor(value: String) : Color? {

            try {
                val st = StringTokenizer(value)
                val r = st.nextToken().toInt()
                val g = st.nextToken().toInt()
                val b = st.nextToken().toInt()
                return Color(r,g,b)

            } catch (xc: Exception) {
                println("invalid font color specifier: $value")
                xc.printStackTrace()
                return null
            }
        }
    }
}
