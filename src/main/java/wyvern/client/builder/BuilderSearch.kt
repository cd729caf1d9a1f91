/*
 * Builds an undecorated search dialog that queries the file service's /search endpoint and lists
 * the hits as labeled icons. Edits to the text field and moves of the strictness slider both
 * restart one single-shot Swing timer, so only the last change within the delay runs
 * updateResults. A search is served from a shared cache or sent on a background thread, and its
 * answer is handed back to the Swing thread. There the answer is dropped if the query has since
 * changed; otherwise it is parsed into SearchResult rows, cached and shown. Selecting a row sends
 * a JSON description of the item to the builder's preview.
 */
package wyvern.client.builder

import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.Image
import javax.swing.BorderFactory.createEmptyBorder
import javax.swing.Box.createHorizontalGlue
import javax.swing.BoxLayout
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSlider
import javax.swing.JTextField
import javax.swing.ListSelectionModel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import javax.swing.Timer
import javax.swing.event.ListSelectionEvent
import kong.unirest.HttpResponse
import kong.unirest.JsonNode
import kong.unirest.Unirest
import kong.unirest.json.JSONArray
import kong.unirest.json.JSONObject
import kotlin.concurrent.thread
import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils.Flow
import wyvern.client.util.SwingUtils.ImageContentPane
import wyvern.client.util.SwingUtils.XBox
import wyvern.client.util.SwingUtils.makeCloseableTitleBar
import wyvern.client.util.SwingUtils.makeLabel
import wyvern.client.util.addChangeListener

/**
 * Popup search dialog for the builder to find items
 */
class BuilderSearch(val builder: BuilderDialog) : EscapeDialog(builder.gameWindow) {
    private val searchField: JTextField
    internal val resultsList: ResultsList
    private val strictness: JSlider
    /**
     * Pending debounce timer, null until the first change; each new change stops it and replaces
     * it.
     */
    private var timer: Timer? = null

    /**
     * Packs before centering so setLocationRelativeTo works with the final size; the focus request
     * is queued with invokeLater so it runs after the visibility change has been processed.
     */
    private fun showDialog() {
        pack()
        setLocationRelativeTo(builder.gameWindow)
        isVisible = true
        SwingUtilities.invokeLater { searchField.requestFocusInWindow() }
    }

    private fun addUI(root: JPanel) {
        root.add(Flow(searchField))
        addResultsList(root)
        addStrictness(root)
    }

    private fun addResultsList(root: JPanel) {
        val sp = JScrollPane(resultsList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED)
        // The width is read from the dialog's preferred size before the scroll pane is added, so
        // the pane takes the width of the title bar and search field, with a fixed height of 500.
        val width = super.getPreferredSize().width
        // Both the scroll pane and its viewport are made non-opaque so the image content pane
        // shows behind the list.
        sp.isOpaque = false
        sp.viewport.isOpaque = false
        sp.preferredSize = Dimension(width, 500)
        root.add(sp)
    }

    private fun addStrictness(root: JPanel) {
        val xb = XBox().apply {
            border = createEmptyBorder(5, 0, 5, 0)
            add(createHorizontalGlue())
            add(makeLabel("Fuzzy"))
            add(strictness)
            add(makeLabel("Strict"))
            add(createHorizontalGlue())
        }
        root.add(xb)
    }

    /**
     * Whitespace-only input clears the list without sending any request.
     */
    private fun updateResults() {
        val searchTerms = searchField.text.trim()
        if (searchTerms.isEmpty()) {
            clearResultsList()
            return
        }
        search(searchTerms)
    }

    private fun clearResultsList() {
        resultsList.listModel.clear()
    }

    /**
     * The cache key is the parameter map's toString, so strictness is part of it: "sword" gives
     * "{match=sword}" at level 3 and "{match=sword, exact=true}" at level 4, which are cached
     * apart. A cache hit is displayed at once on the calling thread.
     */
    private fun search(searchTerms: String) {
        val queryStr = queryParams(searchTerms).toString()
        val r = if (USE_CACHE) resultsCache[queryStr] else null
        if (r != null) {
            displayResults(r)
            return
        }
        thread { searchAsync(searchTerms) }
    }

    /**
     * Runs off the Swing thread. Success goes back through invokeLater with params.toString() so
     * processResults can match it against the current query; failure only shows a warning.
     */
    private fun searchAsync(searchTerms: String) {
        val params = queryParams(searchTerms)
        Unirest.get(ImageCache.FILE_SERVICE_URL + "/search")
                .header("Accept", "application/json")
                .queryString(params)
                .asJson()
                .ifSuccess { response ->
                    SwingUtilities.invokeLater { processResults(params.toString(), response) }
                }
                .ifFailure { handleError() }
    }

    /**
     * Maps slider levels to query parameters: 1 is a fuzzy match, 2 a wildcard query, 3 a plain
     * match and 4 an exact match, and any other value falls back to a plain match. For example,
     * "axe" at level 2 gives {query=*axe*}. LinkedHashMap keeps the insertion order, so the same
     * input always yields the same key string.
     */
    private fun queryParams(searchTerms: String): Map<String, String> {
        val params: MutableMap<String, String> = LinkedHashMap()
        val encoded = searchTerms // queryString encodes the values
        when (strictness.value) {
            1 -> {
                params["match"] = encoded
                params["fuzzy"] = "true"
            }
            2 -> params["query"] = "*$encoded*"
            3 -> params["match"] = encoded
            4 -> {
                params["match"] = encoded
                params["exact"] = "true"
            }
            else -> params["match"] = encoded
        }
        return params
    }

    /**
     * The checks run in a fixed order: stale answer, timeout, then count. A count of zero clears
     * the list, and a missing "hits" array, like any exception such as an absent "count", is
     * reported as a malformed response.
     */
    private fun processResults(query: String, response: HttpResponse<JsonNode>) {
        if (query != queryParams(searchField.text.trim()).toString()) return // an earlier search's late answer
        val json = response.body.`object`
        if (timedOut(json)) return
        try {
            val count = json.getInt("count")
            if (count == 0) {
                clearResultsList()
                return
            }
            if (!json.has("hits")) {
                malformed(json)
                return
            }
            val jsonArray = json.getJSONArray("hits")
            convertAndDisplayResults(query, jsonArray)
        } catch (x: Exception) {
            malformed(json)
        }
    }

    /**
     * Entries that are not objects, and hits that toResult rejects, are skipped. The filtered list
     * is cached before display, so repeating the same query and strictness skips the network.
     */
    private fun convertAndDisplayResults(query: String, jsonList: JSONArray) {
        val resultList: MutableList<SearchResult> = ArrayList()
        for (any in jsonList) {
            val hit = any as? JSONObject ?: continue
            val r = toResult(hit) ?: continue
            resultList.add(r)
        }
        resultsCache[query] = resultList
        displayResults(resultList)
    }

    /**
     * Rebuilds the model from empty and scrolls back to the first row.
     */
    private fun displayResults(resultList: List<SearchResult>) {
        clearResultsList()
        resultList.forEachIndexed { index, result -> addResult(index, result) }
        resultsList.ensureIndexIsVisible(0)
    }

    /**
     * When the image is not cached yet, the row is added without an icon and
     * SearchResultImageCallback is given both the row and this dialog.
     */
    private fun addResult(index: Int, result: SearchResult) {
        val image = ImageCache.getImageForPath(result.image)
        val resultListItem = ResultListItem(result, image, textFor(result))
        resultsList.listModel.add(index, resultListItem)
        if (image == null) ImageCache.requestImage(result.image, SearchResultImageCallback(resultListItem, this))
    }

    /**
     * Fallback order is id, then short, then path; a blank id with short "Iron Sword" gives "Iron
     * Sword".
     */
    private fun textFor(result: SearchResult): String {
        return if (!result.id.isBlank()) result.id else if (!result.short.isBlank()) result.short else result.path
    }

    /**
     * Missing fields take defaults: score 0.0, empty strings and price 1.
     */
    private fun toResult(json: JSONObject): SearchResult? {
        return try {
            val score = json.optDouble("score", 0.0)
            val path = json.optString("path", "")
            val folder = json.optString("builder-dir", "")
            val image = json.optString("image", "")
            val short = json.optString("short", "")
            val id = json.optString("id", "")
            val desc = json.optString("desc", "")
            val cost = json.optInt("price", 1)
            SearchResult(score, path, folder, image, short, id, desc, cost)
        } catch (x: Exception) {
            malformed(json)
            null
        }
    }

    /**
     * An absent "timed_out" key counts as not timed out.
     */
    private fun timedOut(json: JSONObject): Boolean {
        val timedOut = json.has("timed_out") && json.getBoolean("timed_out")
        if (timedOut) messageWarning("Search request timed out")
        return timedOut
    }

    private fun handleError() {
        messageWarning("Error contacting Search service")
    }

    private fun malformed(json: JSONObject) {
        messageWarning("Malformed response:\n$json")
    }

    private fun sliderChanged() {
        resetTimer()
    }

    /**
     * The timer is single-shot with an initial delay of TIMER_DELAY, so a burst of typing sends
     * one search 500 ms after the last keystroke.
     */
    private fun resetTimer() {
        try {
            timer?.stop()
        } catch (ex: Exception) {
        }
        timer = Timer(TIMER_DELAY) { updateResults() }
        timer!!.apply {
            initialDelay = TIMER_DELAY
            isRepeats = false
            start()
        }
    }

    private fun messageWarning(msg: String) {
        builder.gameWindow.messageWarning(msg)
    }

    /**
     * Holds its own DefaultListModel, which is exposed as listModel so the dialog can fill it
     * directly; the font is three points larger than the default.
     */
    class ResultsList : JList<ResultListItem>() {
        val listModel = DefaultListModel<ResultListItem>()

        init {
            selectionMode = ListSelectionModel.SINGLE_SELECTION
            font = Font(font.fontName, font.style, font.size + 3)
            cellRenderer = ResultsListCellRenderer()
            visibleRowCount = 10
            model = listModel
            isOpaque = false
        }
    }

    /**
     * image is a var so an icon can be attached to a row that has already been added.
     */
    data class ResultListItem(val result: SearchResult, var image: Image?, val text: String)

    /**
     * Selected rows are drawn bold in ARTIFACT, and all others plain in GOLD. The label shows the
     * short name, or the precomputed text when that is blank, with the description as tooltip.
     */
    class ResultsListCellRenderer : DefaultListCellRenderer() {
        override fun getListCellRendererComponent(list: JList<*>?, value: Any, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
            val lbl = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus) as JLabel
            lbl.isOpaque = false
            val resultListItem = value as ResultListItem
            if (resultListItem.image != null) lbl.icon = ImageIcon(resultListItem.image)
            lbl.text = resultListItem.result.short.ifBlank { resultListItem.text }
            lbl.foreground = if (isSelected) GameWindow.ARTIFACT else GameWindow.GOLD
            // font here is the renderer label's own font, not the list's.
            lbl.font = Font(font.name, if (isSelected) Font.BOLD else Font.PLAIN, font.size)
            lbl.border = createEmptyBorder(5, 5, 5, 5)
            lbl.toolTipText = resultListItem.result.desc
            return lbl
        }
    }

    /**
     * Adjusting events are ignored. The preview JSON renames short to "name" and price to "cost".
     * When the selection is cleared, selectedIndex is -1, the lookup throws and the catch absorbs
     * it.
     */
    private fun resultSelected(e: ListSelectionEvent) {
        if (e.valueIsAdjusting) return
        try {
            // Destructuring follows the SearchResult order, so the underscores skip score, id and
            // desc.
            val (_, path, folder, image, short, _, _, price) = resultsList.listModel[resultsList.selectedIndex].result
            val json = JSONObject()
            json.put("path", path)
            json.put("folder", folder)
            json.put("image", image)
            json.put("name", short)
            json.put("cost", price)
            builder.preview.setItem(json)
        } catch (ex: Exception) {
        }
    }

    data class SearchResult(
        val score: Double, val path: String, val folder: String, val image: String,
        val short: String, val id: String, val desc: String, val price: Int
    )

    companion object {
        const val TIMER_DELAY = 500
        const val USE_CACHE = true
        /**
         * Lives in the companion object, so it is shared by every BuilderSearch instance.
         */
        private val resultsCache: MutableMap<String, List<SearchResult>> = LinkedHashMap()
    }

    /**
     * The fields must be created before addUI, because the layout methods add them, and showDialog
     * comes last.
     */
    init {
        searchField = JTextField(30).apply {
            isOpaque = false
            addChangeListener { resetTimer() }
            font = Font(font.fontName, font.style, font.size + 3)
            foreground = GameWindow.GOLD
        }
        resultsList = ResultsList().apply { selectionModel.addListSelectionListener { resultSelected(it) } }
        // Range 1 to 4, starting at 3, the plain match.
        strictness = JSlider(1, 4, 3).apply {
            isFocusable = false
            isOpaque = false
            addChangeListener { sliderChanged() }
        }
        isUndecorated = true
        val root = ImageContentPane()
        contentPane = root
        root.layout = BoxLayout(root, BoxLayout.Y_AXIS)
        root.add(makeCloseableTitleBar("Builder Search"))
        addUI(root)
        showDialog()
    }
}
