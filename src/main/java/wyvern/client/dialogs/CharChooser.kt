/*
 * Shows a scrollable list of the signed-in user's characters inside a connect dialog, fetched from
 * a remote service and kept in a cache shared by every instance. fetchCharsFromApiService either
 * reuses that cache or, when stored credentials exist, posts a request on a background thread and
 * hands the parsed characters back to the Swing event thread. There populateCharList stores them,
 * sorts them by the dialog's sort choice and refills the list model. Each list item starts with a
 * bundled placeholder icon and, if its portrait isn't cached, downloads it and repaints its row;
 * signing out empties the cache.
 */
package wyvern.client.dialogs

import com.google.gson.Gson
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.Image
import java.io.ByteArrayOutputStream
import java.io.InputStream
import javax.imageio.ImageIO
import javax.swing.BorderFactory
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ListSelectionModel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import kong.unirest.ObjectMapper
import kong.unirest.RawResponse
import kong.unirest.Unirest
import kotlin.concurrent.thread
import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.ImageEffects
import wyvern.client.ImageLoader
import wyvern.client.oauth.SignIn
import wyvern.client.oauth.SignInWithGoogle
import wyvern.client.util.capitalized

/**
 * A panel holding one character list inside a transparent scroll pane; the owning dialog supplies
 * the game window and the sort selector.
 */
class CharChooser(private val dialog: ConnectDialog) : JPanel() {

    /**
     * Set once by makeCharList during init, so it is non-null after construction.
     */
    private var charList: CharList? = null

    init {
        layout = BorderLayout()
        isOpaque = false
        makeCharList()
    }

    /**
     * defaultOrder is a var because callApiService overwrites it with the character's position in
     * the service response, which is the fallback sort key.
     */
    data class Character(
        val name: String,
        val race: String,
        val level: Int,
        val image: String,
        val daysToDeletion: Int?,
        var defaultOrder: Int
    )

    /**
     * With no credentials this only prompts and leaves the list as it is; a null result from the
     * service also leaves the list untouched.
     */
    fun fetchCharsFromApiService() {
        val chars = cachedChars
        if (chars == null) {
            val user = SignIn(dialog.gameWindow)
            val creds = user.getCredentials()
            if (creds != null) {
                thread {
                    val chars = callApiService(
                        creds.email,
                        Credentials(creds.provider, creds.authToken)
                    )
                    // List models must only be changed on the event thread, so the result is
                    // posted back there.
                    SwingUtilities.invokeLater {
                        chars?.let { populateCharList(it) }
                    }
                }
            } else {
                user.promptForCredentials()
            }
        } else {
            populateCharList(chars)
        }
    }

    /**
     * Returns null when the service reports an errorMessage (after showing the sign-in UI) or when
     * the request throws. A character that fails to parse is logged and skipped, so orders can
     * have gaps: if entry 1 of 3 fails, the list holds orders 0 and 2.
     */
    private fun callApiService(email: String, creds: Credentials): List<Character>? {
        val chars = mutableListOf<Character>()
        try {
            val req = ListCharactersRequest(email, creds)
            val resp =
                Unirest.post(API_SERVICE_URL + "/listCharacters")
                    .header("content-type", "application/json")
                    .body(req)
                    .asJson()
            val json = resp.body.`object`
            if (json.has("errorMessage") && json.get("errorMessage") != null) {
                dialog.gameWindow.showGoogleSignInUI()
                return null
            } else {
                val jsonArray = json.getJSONArray("characters")
                jsonArray.forEachIndexed { i, j ->
                    try {
                        val c = Gson().fromJson(j.toString(), Character::class.java).apply {
                            defaultOrder = i
                        }
                        chars += c
                    } catch (x: Exception) {
                        x.printStackTrace()
                    }
                }
            }
        } catch (t: Throwable) {
            println("Error contacting $API_SERVICE_URL/listCharacters: $t")
            return null
        }
        return chars
    }

    /**
     * The cache is written first so that sortCharacters can rebuild the list later; selecting the
     * first row is skipped on an empty list, and errors from selection are swallowed.
     */
    private fun populateCharList(chars: List<Character>) {
        cachedChars = chars
        charList?.let { charList ->
            charList.listModel.clear()
            sortedChars(chars).forEach { charList.add(it) }
            try {
                if (!charList.listModel.isEmpty) {
                    charList.selectedIndex = 0
                }
            } catch (e: Throwable) {
                /* ignore */
            }
        }
    }
    /**
     * sortedWith is stable, so characters that compare equal, such as two of the same race, keep
     * the order they arrived in.
     */
    private fun sortedChars(chars: List<Character>): List<Character> {
        val option = dialog.sortType.selectedItem
        return chars.sortedWith(Comparator { a, b ->
            compareChars(option, a, b)
        })
    }

    /**
     * Does nothing until characters have been fetched at least once.
     */
    fun sortCharacters() {
        cachedChars?.let {
            populateCharList(it)
        }
    }

    private fun makeCharList() {
        val cl = CharList()
        charList = cl
        add(MyScrollPane(cl), BorderLayout.CENTER)
    }

    /**
     * Returns an empty string when there is no list or no selection, since index -1 makes
     * getElementAt throw.
     */
    fun getSelectedCharacter(): String = charList?.let {
        try {
            it.model.getElementAt(it.selectedIndex).name
        } catch (x: Exception) {
            ""
        }
    } ?: ""

    internal class CharList : JList<CharList.CharListItem>() {

        val listModel = DefaultListModel<CharListItem>()

        init {
            model = listModel
            cellRenderer = CharListCellRenderer()
            isOpaque = false
            selectionMode = ListSelectionModel.SINGLE_SELECTION
        }

        /**
         * The index is the row the item lands in, which updateImage later uses to find it again.
         */
        fun add(c: Character) {
            listModel.addElement(CharListItem(c, listModel.size))
        }

        inner class CharListItem(val c: Character, val index: Int) {
            val name = c.name
            /**
             * Placeholder shown until a cached or downloaded portrait replaces it.
             */
            var image: Image = ImageLoader.loadImage("wyvern_small.png")!!

            init {
                val img = ImageCache.getImageForPath(charImage(c))
                if (img != null) {
                    image = img
                } else {
                    // A cache miss starts a background thread running CharImageFetch for this
                    // item.
                    thread(block = CharImageFetch(this))
                }
            }

            // Small portraits use the ".S" / ".S1" variants of the character image.
            private fun charImage(c: Character) =
                if (c.image.endsWith(".S") || c.image.endsWith(".S1")) c.image + ".png" else c.image + ".S.png"

            /**
             * The path comes from charImage, e.g. image "hero" gives "hero.S.png" and "hero.S1"
             * gives "hero.S1.png". The response is handled asynchronously and dropped if the list
             * is hidden by then.
             */
            internal fun fetchImage() {
                val path = charImage(c)
                Unirest.get("${ImageCache.FILE_SERVICE_URL}/$path").thenConsumeAsync { r: RawResponse ->
                    if (this@CharList.isVisible) {
                        try {
                            readAndCacheImage(path, r.content)
                            SwingUtilities.invokeLater {
                                updateImage()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            /**
             * The item shows the decoded image at once; if it matches the missing-image
             * placeholder byte for byte it goes to storeImageInCache, otherwise to
             * saveImageForPath.
             */
            private fun readAndCacheImage(path: String, content: InputStream) {
                val img = ImageIO.read(content).also { image = it }
                if (img.isMissingImage()) ImageCache.storeImageInCache(img, path)
                else ImageCache.saveImageForPath(path, img)
            }

            /**
             * Setting the same item again makes DefaultListModel fire a change event, so the JList
             * repaints that row with the new image.
             */
            private fun updateImage() {
                with(listModel) {
                    // once the list is sorted again it holds new items, and this one is no longer shown
                    if (index < size && get(index) === this@CharListItem) {
                        set(index, this@CharListItem)
                    }
                }
            }
        }

        /**
         * Each space-separated race word passes through CapitalizeRaceWord; selected rows are
         * drawn bold in ARTIFACT, the others plain in GOLD.
         */
        class CharListCellRenderer : DefaultListCellRenderer() {
            override fun getListCellRendererComponent(
                list: JList<*>?,
                value: Any,
                index: Int,
                isSelected: Boolean,
                cellHasFocus: Boolean,
            ): Component {
                val item = value as CharListItem
                val name = item.name.capitalized()
                val race = item.c.race.split(" ").joinToString(
                    " ",
                    transform = CapitalizeRaceWord
                )
                val text = "<html>&nbsp;<b>$name</b> — level ${item.c.level} $race</html>"
                // The superclass call sets up the label for selection and focus; isOpaque is then
                // turned off so no selection background is painted.
                val r = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus) as JLabel
                try {
                    r.icon = ImageIcon(item.image)
                } catch (e: Exception) {
                    // do nothing
                }
                r.isOpaque = false
                r.foreground = if (isSelected) GameWindow.ARTIFACT else GameWindow.GOLD
                r.horizontalTextPosition = SwingConstants.RIGHT
                r.font = Font(font.name, if (isSelected) Font.BOLD else Font.PLAIN, font.size)
                r.border = BorderFactory.createEmptyBorder(5, 2, 5, 0)
                return r
            }
        }
    }

    /**
     * Horizontal scrolling is off; preferred height is 8 × 35 = 280 pixels and minimum size is 200
     * × 175.
     */
    class MyScrollPane(target: JComponent) :
        JScrollPane(
            target,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        ) {

        private val rowHeight = 35

        init {
            isOpaque = false
            viewport.isOpaque = false
        }

        override fun getPreferredSize(): Dimension {
            return Dimension(super.getPreferredSize().width, 8 * rowHeight)
        }

        override fun getMinimumSize(): Dimension {
            return Dimension(200, 5 * rowHeight)
        }
    }

    companion object {
        /**
         * Shared by all instances, so a new chooser shows earlier results without a request until
         * clearCache runs or the user signs out.
         */
        var cachedChars: List<Character>? = null

        fun clearCache() {
            cachedChars = null
        }

        private val missingImage = ImageLoader.loadImage("special/missing-image.png")!!
        /**
         * Computed once so each downloaded portrait can be compared against the placeholder.
         */
        private val missingBytes = missingImage.extractBytes()

        private val signOutListener = object : SignInWithGoogle.GoogleSignOutListener {
            override fun signedOut() {
                clearCache()
            }
        }

        /**
         * Unirest's object mapper is set globally to Jackson, which is how .body(req) turns
         * request objects into JSON for every Unirest call in the process.
         */
        init {
            SwingUtilities.invokeLater { SignInWithGoogle.addSignOutListener(signOutListener) }
            Unirest.config().setObjectMapper(object : ObjectMapper {
                var mapper: com.fasterxml.jackson.databind.ObjectMapper = com.fasterxml.jackson.databind.ObjectMapper()

                override fun <T> readValue(value: String?, valueType: Class<T>?): T =
                    mapper.readValue(value, valueType)

                override fun writeValue(value: Any?): String? = mapper.writeValueAsString(value)
            })

        }

        /**
         * Compares by re-encoding both images as PNG; a failed encoding yields an empty array, so
         * two failures count as equal.
         */
        private fun Image.isMissingImage() = extractBytes().contentEquals(missingBytes)

        private fun Image.extractBytes() =
            try {
                ByteArrayOutputStream().apply {
                    ImageIO.write(ImageEffects.toBufferedImage(this@extractBytes), "png", this)
                }.toByteArray()
            } catch (x: Exception) {
                x.printStackTrace()
                ByteArray(0)
            }

        /**
         * Names and races sort ascending and levels descending, e.g. levels 5 and 12 put 12 first;
         * any other option keeps response order.
         */
        private fun compareChars(option: Any?, a: Character, b: Character): Int = when {
            option == "alphabetical" -> a.name.compareTo(b.name)
            option == "race" -> a.race.compareTo(b.race)
            option == "level" -> b.level.compareTo(a.level)
            else -> a.defaultOrder.compareTo(b.defaultOrder)
        }
    }
}
