/*
 * Fetches leaderboard data from a web API and shows it as a chain of popups: first the boards,
 * then the top players of the chosen board, then a detail dialog for the chosen player.
 * Construction schedules the first step on the Swing event thread, and each step's selection
 * listener disposes its popup and calls the next step, carrying the board label and the player's
 * zero-based index forward. Board definitions are kept in a companion-level list shared by all
 * instances, so later instances skip that request. Player images come from ImageCache, with a
 * placeholder shown while a missing image is requested.
 */
package wyvern.client

import com.google.gson.Gson
import java.awt.Color
import java.awt.Component
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridLayout
import java.awt.Image
import java.net.URLEncoder
import java.text.DecimalFormat
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import kong.unirest.HttpResponse
import kong.unirest.JsonNode
import kong.unirest.Unirest
import wyvern.client.dialogs.API_SERVICE_URL
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.SwingUtils
import wyvern.client.util.capitalized

class ScoreLists(val gameWin: GameWindow) {

    /**
     * name is what the server is queried with, while label is what the popups and the detail
     * heading display.
     */
    data class ScoreList(val name: String, val label: String, val image: String)
    data class TopPlayerSummary(val name: String, val image: String, val level: Int, val race: String, val sex: String)
    /**
     * desc may be null and is replaced with placeholder text, and xp and gold are Long values
     * shown with thousands grouping.
     */
    data class TopPlayerDetails(val name: String, val image: String, val xp: Long, val level: Int, val qp: Int,
                                val gold: Long, val race: String, val sex: String, val guild: String,
                                val desc: String?, val age: String, val bday: String)

    /**
     * Deferring to invokeLater lets the constructor return at once, so the first request and popup
     * happen on a later event-thread pass.
     */
    init {
        SwingUtilities.invokeLater { showLeaderboards() }
    }

    private fun showLeaderboards() {
        // Only a non-empty cache counts as loaded, so an empty server reply leaves the list empty
        // and the next instance asks again.
        if (cachedScoreLists.isNotEmpty()) {
            displayBoards(cachedScoreLists)
        } else {
            val jNode = apiCall("$API_SERVICE_URL/scoreLists")
            // Each array element is turned back into a JSON string and parsed by Gson, keeping
            // server order so a list position maps back to the same ScoreList.
            val scoreLists: List<ScoreList> = jNode.body.array.map { Gson().fromJson(it.toString(), ScoreList::class.java) }
            cachedScoreLists.addAll(scoreLists)
            displayBoards(scoreLists)
        }
    }

    private fun displayBoards(scoreLists: List<ScoreList>) {
        val list = ImageList(10)
        list.noClip = true
        // The value stored with each item is its position in scoreLists, so selectedIndex can
        // index the list directly.
        scoreLists.forEachIndexed { index, scoreList -> list.add(scoreList.label,index) }
        val popup = PopupList(gameWin, "Wyvern Leaderboards", list)
        list.addListSelectionListener {
            // Skipping adjusting events makes the popup close and the next request fire once per
            // finished selection, not once per intermediate change.
            if (!it.valueIsAdjusting) {
                popup.dispose()
                scoreListSelected(scoreLists[list.selectedIndex])
            }
        }
    }

    private fun scoreListSelected(list: ScoreList) {
        // Encoding keeps spaces and symbols in the name from breaking the query, for example a
        // space becomes "+".
        val jNode = apiCall("$API_SERVICE_URL/listScoreList?name=${URLEncoder.encode(list.name, "UTF-8")}")
        val topPlayers: List<TopPlayerSummary> = jNode.body.array.map { Gson().fromJson(it.toString(), TopPlayerSummary::class.java) }
        displayScoreList(list, topPlayers)
    }

    private fun displayScoreList(scoreList: ScoreList, topPlayers: List<TopPlayerSummary>) {
        val list = ImageList(10)
        list.noClip = true
        // The display number is one-based while the stored value stays zero-based, so the third
        // player reads "3. Name" and carries index 2.
        topPlayers.forEachIndexed { index, player ->
            val item = list.add("${index + 1}. ${player.name.capitalized()}", index)
            val image = ImageCache.getImageForPath(player.image)
            if (image != null) {
                item.icon = ImageIcon(image)
            } else {
                // The question-mark icon stands in until the requested image arrives, and the item
                // is handed to the callback so the request can refer back to it.
                item.icon = ImageIcon(ImageCache.qmark)
                ImageCache.requestImage(player.image, ListItemIconCallback(item))
            }
        }

        val popup = PopupList(gameWin, scoreList.label, list)

        list.selectionModel.addListSelectionListener {
            Client.print("${list.model.size} on selection")
            if (!it.valueIsAdjusting) {
                popup.dispose()
                // The same zero-based index picks the player from topPlayers and is passed on for
                // the "Player #" heading.
                list.selectedIndex.let { index ->
                    playerSelected(index, scoreList.label, topPlayers[index])
                }
            }
        }
    }

    private fun playerSelected(index: Int, listName: String, player: TopPlayerSummary) {
        val url = "$API_SERVICE_URL/showTopPlayer?name=${URLEncoder.encode(player.name, "UTF-8")}"
        // This endpoint answers with one JSON object, not an array, so the body is read as an
        // object and mapped directly.
        val details = Gson().fromJson(apiCall(url).body.`object`.toString(), TopPlayerDetails::class.java)
        displayPlayerDetails(index, listName, details)
    }

    /**
     * Scales by a factor of 2 for the large portrait in the detail dialog.
     */
    internal fun createBigIcon(image: Image): ImageIcon {
        return ImageIcon(ImageCache.getScaledImage(image, 2f))
    }

    private fun displayPlayerDetails(index: Int, listName: String, player: TopPlayerDetails) {
        // The dialog is non-modal and undecorated, so addCloseableTitle supplies the close control
        // and roundCorners shapes the window.
        val dialog = EscapeDialog(gameWin, player.name.capitalized(), false)
        dialog.isUndecorated = true

        val root = SwingUtils.ImageContentPane()
        dialog.contentPane = root
        root.layout = BoxLayout(root, BoxLayout.Y_AXIS)
        root.border = BorderFactory.createEmptyBorder(30, 10, 30, 10)
        root.alignmentX = Component.CENTER_ALIGNMENT
        dialog.defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
        SwingUtils.addCloseableTitle(root, player.name)

        // Children are added before sizing and showing so the first layout includes them.
        populatePlayerDetails(index, listName, player, root)

        SwingUtils.roundCorners(dialog)
        dialog.setSize(380, 550)
        dialog.setLocationRelativeTo(gameWin)
        dialog.isVisible = true
    }

    private fun populatePlayerDetails(index: Int, listName: String, player: TopPlayerDetails, root: JPanel) {
        // centerLabel adds its first argument to the base font size, giving 7 here, 5 for the
        // name, 2 for the level and 1 for the description; index 2 yields "Player #3". The
        // vertical glue spreads spare height of the fixed 550-pixel dialog between sections.
        root.add(centerLabel(7, "$listName \u2014 Player #${index + 1}"))
        addPlayerImage(root, player)
        root.add(Box.createVerticalGlue())
        root.add(centerLabel(5, "${player.name.capitalized()} the ${player.guild}"))
        root.add(Box.createVerticalGlue())
        root.add(centerLabel(2, "Level ${player.level}"))
        root.add(Box.createVerticalGlue())
        addPlayerStats(root, player)
        root.add(Box.createVerticalGlue())
        addPlayerDescription(root, player)
        root.add(Box.createVerticalGlue())
    }

    private fun addPlayerImage(root: JPanel, player: TopPlayerDetails) {
        val label = JLabel()
        label.isOpaque = false
        label.alignmentX = Component.CENTER_ALIGNMENT
        label.horizontalAlignment = SwingConstants.CENTER
        val img = ImageCache.getImageForPath(player.image)
        // When the image is not cached, the label and this instance go to the callback, and
        // babyWyvern is shown at double size meanwhile.
        if(img == null) {
            ImageCache.requestImage(player.image, PlayerImageCallback(label, this))
        }
        label.icon = createBigIcon(img ?: babyWyvern)
        label.horizontalAlignment = SwingConstants.CENTER
        label.border = BorderFactory.createEmptyBorder(10, 10, 10, 10)
        root.add(label)
    }

    private fun addPlayerStats(root: JPanel, player: TopPlayerDetails) {
        val stats = JPanel()
        stats.isOpaque = false
        val hGap = 10
        val vGap = 10
        // Five rows by two columns match the five label pairs added below, filled row by row with
        // the gold caption on the left and the white value on the right.
        stats.layout = GridLayout(5, 2, hGap, vGap)

        val size = 2
        stats.add(leftLabel(size, "XP:"))
        stats.add(rightLabel(size, formatNumber(player.xp)))

        stats.add(leftLabel(size, "Gold:"))
        stats.add(rightLabel(size, formatNumber(player.gold)))

        stats.add(leftLabel(size, "Quest Points:"))
        stats.add(rightLabel(size, player.qp.toString()))

        stats.add(leftLabel(size, "Age:"))
        stats.add(rightLabel(size, player.age))

        stats.add(leftLabel(size, "Created:"))
        stats.add(rightLabel(size, player.bday))

        // The wrapper's default FlowLayout keeps the grid at its preferred size instead of letting
        // the vertical BoxLayout stretch it.
        val wrapper = JPanel()
        wrapper.isOpaque = false
        wrapper.add(stats)
        root.add(wrapper)
    }

    /**
     * Converts to Double and groups by thousands with the default locale's separator, so 1234567
     * becomes "1,234,567".
     */
    private fun formatNumber(xp: Long): String = DecimalFormat("#,###").format(xp.toDouble())

    private fun addPlayerDescription(root: JPanel, player: TopPlayerDetails) {
        val desc = player.desc ?: "No description set"
        val component = centerLabel(1, desc)
        component.font = Font(component.font.name, Font.ITALIC, component.font.size)
        root.add(component)
    }

    /**
     * The label is wrapped in a transparent FlowLayout panel so it stays centred within the
     * vertical BoxLayout column.
     */
    private fun centerLabel(addSize: Int, text: String): JComponent {
        val label = JLabel(text)
        label.isOpaque = false
        label.font = Font(label.font.name, Font.BOLD, label.font.size + addSize)
        label.foreground = GameWindow.GOLD
        label.horizontalAlignment = SwingConstants.CENTER
        label.alignmentX = Component.CENTER_ALIGNMENT
        val panel = JPanel(FlowLayout())
        panel.isOpaque = false
        panel.add(label)
        return panel
    }

    private fun rightLabel(addSize: Int, text: String): JLabel {
        val label = JLabel(text)
        label.isOpaque = false
        label.font = Font(label.font.name, Font.BOLD, label.font.size + addSize)
        label.foreground = Color.WHITE
        return label
    }

    private fun leftLabel(addSize: Int, text: String): JLabel {
        val label = JLabel(text)
        label.isOpaque = false
        label.font = Font(label.font.name, Font.BOLD, label.font.size + addSize)
        label.foreground = GameWindow.GOLD
        label.horizontalAlignment = SwingConstants.RIGHT
        label.alignmentX = Component.RIGHT_ALIGNMENT
        return label
    }

    /**
     * Sends a blocking GET with fixed headers and returns once the response has been parsed as
     * JSON.
     */
    private fun apiCall(url: String): HttpResponse<JsonNode> {
        return Unirest.get(url)
            .header("Content-Type", CONTENT_TYPE)
            .header("Accept", ACCEPT_HEADER)
            .asJson()
    }

    companion object {
        private const val CONTENT_TYPE = "application/x-www-form-urlencoded"
        private const val ACCEPT_HEADER = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"

        /**
         * Companion state is shared by every ScoreLists instance and is only ever appended to, by
         * showLeaderboards.
         */
        private val cachedScoreLists: MutableList<ScoreList> = mutableListOf()
        /**
         * Loaded when the companion is initialised, and the non-null assertion throws there if the
         * image cannot be loaded.
         */
        val babyWyvern: Image = ImageLoader.loadImage("wyvern_small.png")!!

    }
}
