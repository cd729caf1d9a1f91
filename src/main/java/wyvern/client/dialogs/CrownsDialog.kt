/*
 * Shows an undecorated Swing dialog listing six Crown packs and lets the user buy one through
 * Steam. The constructor builds the UI and shows the dialog immediately. The list's selection
 * enables the Purchase button. Pressing it runs maybePurchaseCrowns, which checks for a pending
 * transaction, confirms with the user, closes the dialog and then hands the chosen item to
 * purchaseCrowns. A row's position in the list equals its position in DATA, so the selected index
 * doubles as the DATA index.
 */
package wyvern.client.dialogs

import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.Image

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultListModel
import javax.swing.ImageIcon
import javax.swing.JList
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder

import org.apache.commons.lang3.SystemUtils

import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.Steam
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import wyvern.common.util.SwingListCellRenderer

class CrownsDialog(val gameWindow: GameWindow) : EscapeDialog(gameWindow, "Buy Crowns", false) {
    /**
     * Filled in by addButtons during addUI, so it stays null until the init block has called
     * addUI.
     */
    private var purchaseButton: WyvernUIButton? = null
    private var crownList: CrownList? = null

    init {
        isUndecorated = true
        background = Color.black
        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        pane.putClientProperty("name", "Crowns content pane")
        val panel = JPanel()
        panel.border = EmptyBorder(10, 30, 10, 30)
        panel.isOpaque = false
        panel.putClientProperty("name", "outerMostChildOfContentPane")
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        pane.add(panel)
        addUI(panel)
        SwingUtils.roundCorners(this)
        // This must come after addUI, because before that purchaseButton is still null.
        rootPane.defaultButton = purchaseButton
        // Showing the dialog from the init block means that constructing a CrownsDialog also
        // displays it.
        showDialog()
    }

    private fun addUI(pane: JPanel) {
        addVerticalSpacer(pane)
        SwingUtils.addTitle(pane, "Buy Crowns")
        addVerticalSpacer(pane)
        addCrownList(pane)
        addVerticalSpacer(pane)
        addVerticalSpacer(pane)
        addVerticalSpacer(pane)
        addButtons(pane)
        addVerticalSpacer(pane)
    }

    private fun addVerticalSpacer(pane: JPanel) {
        val spacer = 9
        pane.add(Box.createRigidArea(Dimension(0, spacer)))
    }

    private fun addCrownList(pane: JPanel) {
        val list = CrownList()
        crownList = list
        val scrollPane = JScrollPane(
                list, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)
        scrollPane.isOpaque = false
        scrollPane.viewport.isOpaque = false
        scrollPane.putClientProperty("name", "Crowns JScrollPane")
        // The height is capped at 500, and the width may grow no wider than the game window is at
        // construction time.
        scrollPane.maximumSize = Dimension(gameWindow.width, 500)
        scrollPane.preferredSize = Dimension(350, 500)
        pane.add(scrollPane)
    }

    private fun addButtons(pane: JPanel) {
        val button = WyvernUIButton("Purchase")
        // The click handler is deferred to a later event-queue turn, so the purchase flow and its
        // modal prompts run after the button's own event handling has finished.
        button.addActionListener { SwingUtilities.invokeLater { maybePurchaseCrowns() } }
        // The button starts disabled; only the list's selection listener enables it.
        button.isEnabled = false
        addOKCancelButtons(pane, button)
        purchaseButton = button
    }

    private fun showDialog() {
        SwingUtils.roundCorners(this)
        pack()
        setLocationRelativeTo(parent)
        isVisible = true
    }

    private fun maybePurchaseCrowns() {
        if (Steam.hasPendingTransaction()) {
            WOptionPane.showMessageDialog(
                    gameWindow, "You have a pending transaction that needs to clear.", "Unable to Purchase",
                    JOptionPane.INFORMATION_MESSAGE)
            return
        }

        // crownList is copied into a local val so Kotlin can smart-cast it after the null check.
        val list = crownList
        if (list==null) {
            gameWindow.message("Unable to purchase Crowns")
            return
        }

        // The index comes straight from the list into DATA. This works because addRows inserts the
        // items in DATA order, and the button only becomes enabled after a selection event.
        val index = list.selectedIndex
        val item = DATA[index]
        val title = "Purchase Wyvern Crowns"
        // For example, a price of 3.99 is formatted as "$3.99", with two decimals.
        val price1 = String.format("$%.2f", item.price)
        val message = "Buy ${item.numCrows} Crowns for $price1?"
        val result = WOptionPane.showConfirmDialog(
                gameWindow, message, title, JOptionPane.QUESTION_MESSAGE)
        // The dialog closes whatever the answer is, so a cancelled purchase needs a new dialog to
        // try again.
        closeDialog()
        if (result==JOptionPane.YES_OPTION) purchaseCrowns(item)
        else gameWindow.message("Crown purchase cancelled.")
    }

    /**
     * Checks the conditions in order and stops at the first one that fails: first the operating
     * system, then the Steam connection. Only when both pass does it start the purchase with the
     * item.
     */
    private fun purchaseCrowns(item: CrownListItem) {
        if (!SystemUtils.IS_OS_WINDOWS) {
            WOptionPane.showMessageDialog(
                    gameWindow,
                    "Crown purchases are not yet supported on Mac or Linux/SteamOS. Coming soon!",
                    "Crown Purchases Not Supported",
                    JOptionPane.INFORMATION_MESSAGE)

            return
        }

        if (!Steam.isSteamConfigured) {
            gameWindow.message("Crown purchases unavailable - not connected to Steam.")
            return
        }

        Steam.startCrownPurchase(item)
    }

    /**
     * The HTML text is built here and passed to the superclass as the value. The colour and font
     * are then set on whatever component the superclass returns.
     */
    class CrownCellRenderer : SwingListCellRenderer() {
        override fun getListCellRendererComponent(
                list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
            isOpaque = false
            val item = value as CrownListItem
            icon = ImageIcon(item.image)
            // A savings of 0 adds no line at all; 19, for example, adds "Savings: 19%".
            val discount =
                    if (item.savings==0) ""
                    else "<p><em>Savings: " + item.savings + "%</em></p>"
            val text =
                    """
                <html>
                  <body>
                    <p>${item.title}</p>
                    <p>$${item.price}</p>
                    ${discount}
                  </body>
                </html>
            """.trimIndent()
            val result = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus)
            // The foreground is set after the super call so it overrides any colour the superclass
            // applied. The font size is also raised by one point.
            result.foreground = if (isSelected) GameWindow.ARTIFACT else GameWindow.GOLD
            result.font = Font(result.font.name, result.font.style, result.font.size + 1)
            putClientProperty("name", "CrownListItem cell")
            return result
        }
    }

    /**
     * CrownList is an inner class so its selection listener can reach the dialog's purchaseButton.
     */
    inner class CrownList : JList<CrownListItem>() {
        private val listModel = DefaultListModel<CrownListItem>()

        init {
            model = listModel
            // With six DATA entries, the list asks for room to show six rows.
            visibleRowCount = DATA.size
            cellRenderer = CrownCellRenderer()
            addRows()
            isOpaque = false
            // Any selection change enables the button; nothing here disables it again.
            addListSelectionListener { purchaseButton?.isEnabled = true }
            putClientProperty("name", "CrownList (JList)")
        }

        private fun addRows() {
            for (item in DATA) listModel.addElement(item)
        }
    }

    /**
     * The price is shown to the user, and the sku is the identifier passed on to Steam through
     * startCrownPurchase.
     */
    data class CrownListItem(
            val image: Image,
            val title: String,
            val price: Double,
            val savings: Int,
            val numCrows: Int,
            val sku: String)

    companion object {
        private val CROWN1 = ImageLoader.loadImage("/wyvern_crown.png")!!

        private val CROWN2 = ImageLoader.loadImage("/wyvern_crown2.png")!!

        private val CROWN3 = ImageLoader.loadImage("/wyvern_crown3.png")!!

        private val CROWN4 = ImageLoader.loadImage("/wyvern_crown4.png")!!

        private val CROWN5 = ImageLoader.loadImage("/wyvern_crown5.png")!!

        private val CROWN6 = ImageLoader.loadImage("/wyvern_crown6.png")!!

        private val CROWNS_10_PACK = "dalrodor.wyvern.crowns10pack"

        private val CROWNS_50_PACK = "dalrodor.wyvern.crowns50pack"

        private val CROWNS_150_PACK = "dalrodor.wyvern.crowns150pack"

        private val CROWNS_400_PACK = "dalrodor.wyvern.crowns400pack"

        private val CROWNS_1000_PACK = "dalrodor.wyvern.crowns1000pack"

        private val CROWNS_2500_PACK = "dalrodor.wyvern.crowns2500pack"

        /**
         * The order of these entries defines both the display order and the index lookup in
         * maybePurchaseCrowns.
         */
        val DATA = listOf(
                CrownListItem(CROWN1, "10 Wyvern Crowns", 0.99, 0, 10, CROWNS_10_PACK),
                CrownListItem(CROWN2, "50 Wyvern Crowns", 3.99, 19, 50, CROWNS_50_PACK),
                CrownListItem(CROWN3, "150 Wyvern Crowns", 9.99, 33, 150, CROWNS_150_PACK),
                CrownListItem(CROWN4, "400 Wyvern Crowns", 24.99, 37, 400, CROWNS_400_PACK),
                CrownListItem(CROWN5, "1000 Wyvern Crowns", 49.99, 50, 1000, CROWNS_1000_PACK),
                CrownListItem(CROWN6, "2500 Wyvern Crowns", 99.99, 60, 2500, CROWNS_2500_PACK))
    }
}
