/*
 * Plays whole sessions against the test game server on a loopback port. Each test connects through
 * Connect.tryConnecting or the Dev Connect dialog, then drives the client as a player would, with
 * typed lines, keys, mouse events posted to the event queue and button models pressed. It then
 * waits for the exact line the server receives and for what the window shows: output text, popups,
 * stats, toolbar titles or map pixels. Before and after each test, popups are dismissed and the
 * client disconnected, and the record of received lines is cleared before the test starts. Output
 * checks read the document only from a length mark taken before the action.
 */
package wyvern.client

import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.math.abs
import javax.swing.AbstractButton
import javax.swing.JCheckBox
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.TransferHandler
import javax.swing.text.StyleConstants
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import wyvern.client.TestClient.awaitSent
import wyvern.client.TestClient.waitFor
import wyvern.client.TestClient.waitUntil
import wyvern.client.dialogs.DevConnectDialog
import wyvern.client.oauth.Connect
import wyvern.rpc.client.ButtonInfo
import wyvern.rpc.client.ButtonUpdate
import wyvern.rpc.client.InvDisplay
import wyvern.rpc.client.StringMap

/** Playing on the game server: the client against the game server stand-in on a loopback port. */
class PlayTest {
    /**
     * The shared server and window come from TestClient, so every test here works on the same
     * instances.
     */
    private val server = TestClient.gameServer
    private val window = TestClient.window

    @BeforeEach
    fun startDisconnected() {
        // The teardown also runs first, so a session or popup left by another class or a failed
        // test does not carry over.
        endSession()
        server.received.clear()
    }

    @AfterEach
    fun endSession() {
        TestClient.onEdt { window.dismissAllPopups() }
        TestClient.disconnect()
    }

    @Test
    fun devConnectReachesTheGameServerAndTheWorldShows() {
        val mark = outputLength()
        // Posted with invokeLater so the test thread does not wait on the dialog; waitFor then
        // picks it up once it shows.
        SwingUtilities.invokeLater { window.showDevConnectDialog("Tester") }
        val dialog = waitFor("the Dev Connect dialog") { shown<DevConnectDialog>().firstOrNull() }
        TestClient.onEdt {
            // Takes the dialog's first two text fields in component order: the name, then the
            // host, which is typed as address and port separated by a space.
            val (name, host) = TestClient.find<JTextField>(dialog.contentPane)
            assertEquals("Tester", name.text)
            host.text = "127.0.0.1 ${server.port}"
            press(button(dialog, "Connect"))
        }
        // The first line beginning with "{" must carry the name from the dialog as a JSON field.
        assertTrue(awaitSent { it.startsWith("{") }.contains("\"name\":\"Tester\""))
        awaitOutput(mark, "Connected to server.")
        awaitOutput(mark, "Welcome to Wyvern, Tester.")
        waitUntil("the mission's compass") { window.compass.isVisible }
        TestClient.onEdt {
            // The expected values come from the server's world: four carried items, two on the
            // ground, two spells, level 12, 1250 gp, x2, 80 of 100 hit points, and button 1 titled
            // "L".
            assertEquals(4, inventory().model.size)
            assertEquals(2, ground().model.size)
            assertEquals(2, TestClient.find<SpellView>(window.contentPane).single().model.size)
            val stats = labels(window.statDisplay!!)
            assertTrue("Tester (Level 12)" in stats, stats.toString())
            assertTrue("1250 gp" in stats && "x2" in stats && "a short bow" in stats, stats.toString())
            assertEquals(80 to 100, window.statDisplay!!.getHp())
            assertEquals("L", toolbarButton(1).text)
        }
        // The map counts as drawn once the player's cell paints a different middle colour from its
        // left neighbour.
        waitUntil("the map drawn") { val (x, y) = player(); cell(x, y) != cell(x - 1, y) }
    }

    @Test
    fun typedCommandsAndMacroKeysReachTheServerAndItsAnswersShow() {
        connect()
        var mark = outputLength()
        type("look")
        receive("look")
        awaitOutput(mark, "You stand in a small walled village.")
        type("who")
        awaitOutput(mark, "Players online: Tester, Merlin (wizard), Grok (away)")
        type("score")
        awaitOutput(mark, "Gold 1250  XP 5400/8000")

        // The up arrow walks north, and the map redraws both cells. The server answers in order, so once the text of
        // a "look" sent after a command shows, the map has drawn that command's answer.
        waitUntil("the map's images") { listOf(1, 2, 3, 4, 5, 6, 12, 15, 16, 17, 18).all { ImageCache.getImage(it) != null } }
        // A refresh followed by a look, awaited in the output, makes the map current before any
        // pixels are read.
        window.requestRefresh()
        mark = outputLength()
        window.clientCommand("look")
        awaitOutput(mark, "You stand in")
        // The middle tile: for a view 15 tiles wide, x is 7, since 15 / 2 rounds down.
        val (x, y) = TestClient.onEdt { player() }
        // The torch's light, centred on its cell two rows from the top, falls alike to its left and right
        val (left, right) = TestClient.onEdt { Color(cell(x - 1, 3)) to Color(cell(x + 1, 3)) }
        // The red, green and blue sums on the two sides must differ by less than 24: 300 against
        // 310 passes, 300 against 330 fails.
        assertTrue(abs(left.red + left.green + left.blue - right.red - right.green - right.blue) < 24, "$left $right")
        // The cell north of the player and the player's own cell are sampled before and after the
        // move, and both must change.
        val before = TestClient.onEdt { cell(x, y - 1) to cell(x, y) }
        // In macro mode the up arrow, pressed on the output pane, must send "north".
        key(KeyEvent.VK_UP)
        receive("north")
        mark = outputLength()
        window.clientCommand("look")
        awaitOutput(mark, "You stand in")
        val after = TestClient.onEdt { cell(x, y - 1) to cell(x, y) }
        assertNotEquals(before.first, after.first)
        assertNotEquals(before.second, after.second)

        key(KeyEvent.VK_F1)
        receive("#key f1")
    }

    @Test
    fun itemListsSpellActionsAndBagsPopUpAndAnswer() {
        connect()
        val mark = outputLength()
        window.clientCommand("list")
        val shop = waitFor("the item list") { popup("For sale") }
        // clickSelect picks row 1, which reaches the server as "buy 402", and the list then closes
        // without further action.
        TestClient.onEdt { clickSelect(shop.list, 1) }
        receive("buy 402")
        awaitOutput(mark, "You buy item 402.")
        waitUntil("the item list closes") { !shop.isDisplayable }
        window.clientCommand("look")
        // Expecting "look" rather than another buy checks that the one selection did not purchase
        // twice.
        assertEquals("look", awaitSent { it == "look" || it.startsWith("buy") }) // bought once

        val picked = mutableListOf<Int>()
        // Called directly rather than from a server message; the callback gets the chosen row's
        // index, so row 1 gives 1, not the entry's second value 2.
        Prompter(window).showTileMenu("Teleporters", listOf(Prompter.TileEntry("a tower", 1), Prompter.TileEntry("a cave", 2))) { picked.add(it) }
        val teleporters = waitFor("the tile menu") { popup("Teleporters") }
        TestClient.onEdt { clickSelect(teleporters.list, 1) }
        assertEquals(listOf(1), TestClient.onEdt { picked.toList() })
        // Ok with nothing selected: the list dialog has no selection to give
        assertNull(TestClient.onEdt { ListDialog("Pick one", JList(arrayOf("a tower"))).selectedItem })

        val spells = TestClient.find<SpellView>(window.contentPane).single()
        // A press 5 pixels inside the first spell's cell asks the server for that spell's actions.
        TestClient.onEdt { post(spells, spells.getCellBounds(0, 0).location.apply { translate(5, 5) }, MouseEvent.MOUSE_PRESSED) }
        receive("#spell-actions Fireball")
        val actions = waitFor("the spell's actions") { popup("Fireball") }
        // Here a plain selection, without the adjusting flag used for the shop list, is enough to
        // send the action.
        TestClient.onEdt { actions.list.selectedIndex = 0 }
        receive("cast Fireball")
        awaitOutput(mark, "You cast Fireball!")

        window.clientCommand("bag")
        // The bag is told apart from any other showing BagPopupList by its item count of two.
        val bag = waitFor("the bag") { shown<BagPopupList>().firstOrNull { it.invDisplay.model.size == 2 } }
        window.clientCommand("dismiss")
        // Only visibility is checked: the server's dismiss must hide the bag.
        waitUntil("the server's dismiss closes the bag") { !bag.isVisible }
    }

    @Test
    fun serverPromptsAskAndSendTheAnswers() {
        connect()
        window.clientCommand("prompt")
        val question = waitFor("the text prompt") { dialogWith("What is your quest?") }
        TestClient.onEdt {
            TestClient.find<JTextField>(question.contentPane).single().text = "the grail"
            press(button(question, "OK"))
        }
        // The typed text follows the word "answer" unchanged.
        receive("answer the grail")

        window.clientCommand("yesno")
        val yesNo = waitFor("the yes/no prompt") { dialogWith("Do you want to enter the tower?") }
        // The prompt's yes button is titled "Enter", and pressing it sends "answer yes".
        TestClient.onEdt { press(button(yesNo, "Enter")) }
        receive("answer yes")

        window.clientCommand("options")
        val options = waitFor("the options prompt") { shown<OptionsPrompter>().firstOrNull() }
        TestClient.onEdt {
            val list = TestClient.find<JList<*>>(options.contentPane).single()
            (list.model.getElementAt(2) as JCheckBox).isSelected = false
            press(button(options, "Change"))
        }
        receive("set-options damage")

        window.clientCommand("alert")
        val alert = waitFor("the alert") { dialogWith("The server will restart in 10 minutes.") }
        TestClient.onEdt { press(button(alert, "OK")) }
        waitUntil("the alert closes") { !alert.isVisible }
    }

    @Test
    fun inventoryClicksMenusAndDragsSendItemCommands() {
        connect()
        val mark = outputLength()
        val inv = inventory()
        // A click on row 0 asks for that item's commands by its id, 101.
        TestClient.onEdt { click(inv, 0) }
        receive("#commands inv 101")
        // The commands show as a popup menu held by the inventory display; waitFor keeps asking
        // until it is showing.
        val menu = waitFor("the item's commands") { inv.menu?.takeIf { it.isShowing } }
        TestClient.onEdt { press(menu.components.filterIsInstance<JMenuItem>().single { it.text == "wield" }) }
        receive("sel inv id=101 wield")
        waitUntil("the item modified") { inv.getTextValueAt(0) == "a long sword (wielded)" }

        TestClient.onEdt { click(inv, 1) }
        receive("#commands inv 102")
        // The second menu must differ from the first, so an earlier menu still showing is not
        // taken for the new one.
        val menu2 = waitFor("the item's commands") { inv.menu?.takeIf { it.isShowing && it != menu } }
        TestClient.onEdt { press(menu2.components.filterIsInstance<JMenuItem>().single { it.text == "drop" }) }
        receive("sel inv id=102 drop")
        // Dropping moves the shield: the inventory shrinks from 4 items to 3 and the ground shows
        // it at row 2, after its first two items.
        waitUntil("the shield moved to the ground") { inv.model.size == 3 && ground().getTextValueAt(2) == "a wooden shield" }
        awaitOutput(mark, "You drop a wooden shield.")

        // Dropping the first ground item on the inventory picks it up
        val gold = InvTransferHandler.InvTransferable(0, "12 gold coins", InvDisplay.GROUND.value)
        // Hands the transfer handler a transferable for ground row 0 as a drop would; the server
        // must get "get #1", so row 0 goes out as #1.
        TestClient.onEdt { inv.transferHandler.importData(TransferHandler.TransferSupport(inv, gold)) }
        receive("get #1")
        // The gold joins the inventory at row 3 and the ground drops back to two items.
        waitUntil("the gold picked up") { inv.getTextValueAt(3) == "12 gold coins" && ground().model.size == 2 }
    }

    @Test
    fun picturesShowInlineOrSaveToTheChosenFile() {
        connect()
        // Counts characters in the output whose style carries an icon, so one inline picture adds
        // exactly one.
        val icons = { icons(window.serverOutput!!) }
        val before = TestClient.onEdt(icons)
        window.clientCommand("picture")
        waitUntil("the picture in the output") { icons() == before + 1 }

        // A name that changes each run, in the temporary directory.
        val file = File(System.getProperty("java.io.tmpdir"), "wyvern-photo-${System.nanoTime()}.png")
        val mark = outputLength()
        window.clientCommand("photo")
        // The file chooser may sit inside any showing window, so each one is searched.
        val chooser = waitFor("the save dialog") { shownWindows().flatMap { TestClient.find<JFileChooser>(it) }.firstOrNull() }
        TestClient.onEdt {
            // The chooser first offers "village.png"; the test then replaces it with its own file
            // and approves.
            assertEquals("village.png", chooser.selectedFile.name)
            chooser.selectedFile = file
            chooser.approveSelection()
        }
        awaitOutput(mark, "Picture saved to $file.")
        // The saved file must read back as an image 96 pixels wide.
        assertEquals(96, ImageIO.read(file).width)
        file.delete()
    }

    @Test
    fun imagesStaleOrUncachedAreDroppedAndFetchedAgain() {
        // The path changes each run, so no copy cached by an earlier run can answer for it.
        val path = "terrain/testBorder${System.nanoTime()}"
        // An image kept by name, with no tile number, that the server's MD5 list reports outdated
        TestClient.onEdt { ImageCache.saveImageForPath(path, BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB)) }
        // The listed checksum does not match the image saved above, so the entry must be dropped
        // as outdated.
        ImageCache.processMD5List(StringMap().setMappings(mapOf(path to "0")))
        waitUntil("the outdated image dropped") { ImageCache.getImageForPath(path) == null }
        // Twice: the first request fetches the dropped image, then uncacheImage removes it, so the
        // second request must fetch it again.
        repeat(2) {
            val fetched = CompletableFuture<java.awt.Image>()
            TestClient.onEdt { ImageCache.requestImage(path) { fetched.complete(it) } }
            // get waits at most 10 seconds for the callback and throws TimeoutException if it
            // never comes.
            assertEquals(32, fetched.get(10, TimeUnit.SECONDS).getWidth(null))
            TestClient.onEdt { ImageCache.uncacheImage(path) }
        }
    }

    @Test
    fun statusAndMissionChangesShowInTheStatsAndCompass() {
        connect()
        waitUntil("the mission's compass") { window.compass.isVisible }
        window.clientCommand("hurt")
        // The hurt command takes hit points from the 80 shown at sign-in down to 55.
        waitUntil("the hit taken") { window.statDisplay!!.getHp().first == 55 }
        window.clientCommand("vip 5")
        waitUntil("the VIP level") { "x5" in labels(window.statDisplay!!) }
        window.clientCommand("berserk")
        waitUntil("the berserk client action") { window.statDisplay!!.berserk }
        // Abandoning the mission hides the compass, and listing missions brings it back.
        window.clientCommand("abandon")
        waitUntil("the compass hidden") { !window.compass.isVisible }
        window.clientCommand("missions")
        waitUntil("the compass shown") { window.compass.isVisible }
    }

    @Test
    fun toolbarButtonsRunAndConfigureTheirCommands() {
        connect()
        val mark = outputLength()
        // Button 1 sends "button-bar-1", which the server answers with the look text.
        TestClient.onEdt { press(toolbarButton(1)) }
        receive("button-bar-1")
        awaitOutput(mark, "You stand in a small walled village.")

        val six = toolbarButton(6)
        // A press and release with Ctrl held on button 6 asks to configure it instead of running
        // it.
        TestClient.onEdt { post(six, six.visibleRect.location.apply { translate(5, 5) }, MouseEvent.MOUSE_PRESSED, InputEvent.CTRL_DOWN_MASK) }
        TestClient.onEdt { post(six, six.visibleRect.location.apply { translate(5, 5) }, MouseEvent.MOUSE_RELEASED, InputEvent.CTRL_DOWN_MASK) }
        receive("button-bar config 6")
        val prompt = waitFor("the button's prompt") { dialogWith("Command for button 6:") }
        TestClient.onEdt {
            TestClient.find<JTextField>(prompt.contentPane).single().text = "say hi"
            press(button(prompt, "OK"))
        }
        receive("button-bar set 6 say hi")
        // After its command becomes "say hi", the button's title changes to "S".
        waitUntil("the button's new title") { six.text == "S" }
        TestClient.onEdt { press(six) }
        receive("button-bar-6")
        awaitOutput(mark, "You say: hi")

        // Button 7's icon is the reference for a button showing no icon.
        val noIcon = TestClient.onEdt { toolbarButton(7).icon }
        waitUntil("the spell icons") { toolbarButton(3).icon != noIcon && toolbarButton(4).icon != noIcon }
        TestClient.onEdt {
            // A blank ButtonInfo for button 4 empties its text and removes its icon at once,
            // within the same Swing task.
            window.sendButtons(ButtonUpdate(listOf(ButtonInfo("").setNumber(4).setBlank(true))))
            assertEquals("" to noIcon, toolbarButton(4).text to toolbarButton(4).icon)
        }
        window.clientCommand("button-bar clear 4")
        window.clientCommand("button-bar set 3 look")
        // Clearing button 4 brings back its number as its title; setting 3 to look titles it "L".
        waitUntil("button 4 cleared and button 3 retitled") { toolbarButton(4).text == "4" && toolbarButton(3).text == "L" }
        // After either change, neither button keeps its spell icon.
        TestClient.onEdt { assertEquals(listOf(noIcon, noIcon), listOf(toolbarButton(3).icon, toolbarButton(4).icon)) }
    }

    @Test
    fun toolbarButtonsTakeTheIconSize() {
        val toolbar = TestClient.find<ToolBar>(window.contentPane).single()
        TestClient.onEdt {
            // 40 gives a 40 by 40 button; the default size is put back because later tests share
            // the window.
            toolbar.setIconSize(40)
            assertEquals(Dimension(40, 40), toolbarButton(1).preferredSize)
            toolbar.setIconSize(ToolBar.DEFAULT_SIZE)
        }
    }

    @Test
    fun sessionEndsOnDisconnectOnTheServersQuitAndWhenItHangsUpButNotOnACancelledQuit() {
        connect()
        var mark = outputLength()
        // Disconnect sends "quit"; once disconnected, the inventory is empty and button 1 shows
        // its number "1" again.
        TestClient.onEdt { press(gameMenuItem("disconnect")) }
        receive("quit")
        awaitOutput(mark, "Goodbye, Tester.")
        waitUntil("disconnected") { !Client.connected && inventory().model.size == 0 && toolbarButton(1).text == "1" }

        connect()
        assertTrue(Client.connected) // else Quit ends the program at once
        // Quit's confirmation is modal, so the press is posted and the dialog answered from the
        // test thread.
        SwingUtilities.invokeLater { press(gameMenuItem("quit")) }
        val confirm = waitFor("the quit confirmation") { dialogWith("Are you sure you want to leave?") }
        TestClient.onEdt { press(button(confirm, "No")) }
        mark = outputLength()
        // A look still answered after No shows that the session survived.
        window.clientCommand("look")
        awaitOutput(mark, "You stand in a small walled village.")
        assertTrue(Client.connected)

        window.clientCommand("kick")
        awaitOutput(mark, "The server has ended your session.")
        waitUntil("disconnected by the server") { !Client.connected }

        connect()
        mark = outputLength()
        window.clientCommand("hangup")
        awaitOutput(mark, "Connection closed by server.")
        waitUntil("disconnected when the server hangs up") { !Client.connected }
        // After the server hangs up, the Game menu hides Disconnect, as it does after the player
        // disconnects.
        assertFalse(TestClient.onEdt { gameMenuItem("disconnect").isVisible })
    }

    // ---- The user's ways in

    /** Connects the way Dev Connect does with a typed host, and waits for the world. */
    private fun connect(name: String = "Tester") {
        val mark = outputLength()
        // The host is given as address and port separated by a space, the same form the Dev
        // Connect host field takes.
        TestClient.onEdt { Connect(window).tryConnecting("127.0.0.1 ${server.port}", name) }
        awaitOutput(mark, "Welcome to Wyvern, $name.")
        // The world counts as loaded once the inventory has 4 items and the ground 2.
        waitUntil("the inventory") { inventory().model.size == 4 && ground().model.size == 2 }
        // The client's own "#spells" request after connecting must arrive before the test goes on.
        receive("#spells")
    }

    /** Types a command as the player does: Enter, the command, Enter. */
    private fun type(command: String) {
        // The first Enter opens the input line in macro mode; the Enter dispatched to the field
        // itself then sends its text.
        key(KeyEvent.VK_ENTER)
        waitUntil("the input line") { window.clientInput!!.isVisible }
        TestClient.onEdt {
            val input = window.clientInput!!
            input.text = command
            input.dispatchEvent(KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'))
        }
    }

    /** A key pressed while the output pane, where the keyboard rests in macro mode, has the focus. */
    private fun key(code: Int) = TestClient.onEdt {
        val output = window.serverOutput!!
        // CHAR_UNDEFINED because a KEY_PRESSED for an arrow or function key carries no character.
        output.dispatchEvent(KeyEvent(output, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED))
    }

    private fun post(target: Component, at: java.awt.Point, id: Int, mods: Int = 0) {
        // Only a press carries BUTTON1_DOWN_MASK; on a release the button is already up, so its
        // modifiers are just mods.
        val button = if (id == MouseEvent.MOUSE_PRESSED) InputEvent.BUTTON1_DOWN_MASK else 0
        // postEvent queues the event, so it is handled later on the Swing thread like a real
        // click, and a caller inside onEdt returns before it is handled.
        Toolkit.getDefaultToolkit().systemEventQueue.postEvent(
            MouseEvent(target, id, System.currentTimeMillis(), mods or button, at.x, at.y, 1, false, MouseEvent.BUTTON1))
    }

    /** Selects a row as a click does: the selection adjusts while the button is down. */
    private fun clickSelect(list: JList<*>, index: Int) {
        // Selecting while valueIsAdjusting is true and then clearing the flag gives listeners an
        // adjusting selection event followed by a final one, as a press and release do.
        list.valueIsAdjusting = true
        list.selectedIndex = index
        list.valueIsAdjusting = false
    }

    /** A click on an item, pressed and released in place. */
    private fun click(list: InventoryDisplay, index: Int) {
        // Aims 5 pixels inside the row's top-left corner so the point falls within the cell.
        val at = list.getCellBounds(index, index).location.apply { translate(5, 5) }
        post(list, at, MouseEvent.MOUSE_PRESSED)
        post(list, at, MouseEvent.MOUSE_RELEASED)
    }

    /** Presses and releases a button or menu item, as a click does. */
    private fun press(button: AbstractButton) = button.model.run {
        // Arming the model, then pressing and releasing it, fires the button's action as a mouse
        // click does, without calling doClick.
        isArmed = true
        isPressed = true
        isPressed = false
        isArmed = false
    }

    private fun gameMenuItem(command: String): JMenuItem {
        val game = window.jMenuBar.getMenu(0)
        // Matches by action command, such as "disconnect" or "quit", not by text; single() throws
        // if none or more than one item matches.
        return (0 until game.itemCount).mapNotNull { game.getItem(it) }.single { it.actionCommand == command }
    }

    // ---- What the window shows

    private fun inventory() = window.inventoryDisplay as InventoryDisplay

    private fun ground() = window.groundDisplay as InventoryDisplay

    /**
     * Buttons count from 1: toolbarButton(1) is the toolbar's first AbstractButton.
     */
    private fun toolbarButton(n: Int) =
        TestClient.find<ToolBar>(window.contentPane).single().components.filterIsInstance<AbstractButton>()[n - 1]

    /**
     * Labels with no text are left out, and the rest are trimmed, so padded labels still match.
     */
    private fun labels(root: java.awt.Container) = TestClient.find<JLabel>(root).mapNotNull { it.text?.trim() }

    private fun icons(output: ServerOutput): Int {
        val doc = output.styledDocument
        // Walks the document one character at a time, counting each character whose attributes
        // hold an icon.
        return (0 until doc.length).count { StyleConstants.getIcon(doc.getCharacterElement(it).attributes) != null }
    }

    /** Where the server places the player: the middle of the view. */
    private fun player() = window.mapDisplay!!.let { it.tileWidth / 2 to it.tileHeight / 2 }

    /** The colour at the middle of a map cell, as the map display paints it (on the Swing thread). */
    private fun cell(x: Int, y: Int): Int {
        val map = window.mapDisplay!!
        // Paints the map into an offscreen image instead of reading the screen, so the colour does
        // not depend on the window being uncovered.
        val image = BufferedImage(map.width, map.height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { map.paint(this); dispose() }
        // The same size is used for rows: a map 480 pixels wide with 15 tiles gives 32, and cell
        // (7, 3) is sampled at (240, 112).
        val size = map.width / map.tileWidth
        return image.getRGB(x * size + size / 2, y * size + size / 2)
    }

    private fun shownWindows() = Window.getWindows().filter { it.isShowing }

    private inline fun <reified T : Window> shown() = shownWindows().filterIsInstance<T>()

    private fun popup(title: String) = shown<PopupList>().firstOrNull { title in labels(it) }

    private fun dialogWith(text: String) =
        shown<javax.swing.JDialog>().firstOrNull { d -> labels(d).any { text in it } }

    /**
     * single() requires exactly one button with that text in the window.
     */
    private fun button(window: Window, text: String) =
        TestClient.find<AbstractButton>(window).single { it.text == text }

    private fun outputLength() = TestClient.onEdt { window.serverOutput!!.document.length }

    private fun awaitOutput(mark: Int, text: String) = waitUntil("\"$text\" in the output") {
        val doc = window.serverOutput!!.document
        // With a mark of 100 and a document 160 characters long, only the last 60 characters are
        // searched.
        doc.getText(mark, doc.length - mark).contains(text)
    }

    // ---- Waiting

    /** Waits for the server to receive [line]. */
    private fun receive(line: String) {
        // The matched line is discarded; only its arrival matters here.
        awaitSent { it == line }
    }
}
