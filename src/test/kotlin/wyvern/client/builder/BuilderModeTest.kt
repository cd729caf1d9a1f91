package wyvern.client.builder

import java.awt.Container
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.text.ParseException
import javax.swing.AbstractButton
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.RootPaneContainer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows
import wyvern.client.ImageList
import wyvern.client.PopupList
import wyvern.client.TestClient
import wyvern.client.TestClient.find
import wyvern.client.TestClient.onEdt
import wyvern.client.TestClient.waitFor
import wyvern.rpc.client.BuilderObject
import wyvern.rpc.client.ItemView

/** Builder mode in the running client, connected to the stand-in game server, with the file service's stand-in. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BuilderModeTest {
    private val window = TestClient.window
    /**
     * A getter, so each use reads window.builder afresh; it is null until builder mode is first
     * opened, and the !! then fails.
     */
    private val builder get() = window.builder!!

    @BeforeAll
    fun connect() {
        TestClient.connect("Mason")
        // Matching the JSON line that names the player drains it, so the tests' expectations start
        // after the connection's opening lines.
        expect(Regex("\\{.*\"name\":\"Mason\".*"))
    }

    @AfterAll
    fun disconnect() = TestClient.disconnect()

    @AfterEach
    fun closeBuilder() = onEdt {
        // Only showing PopupLists and windows whose class is in the builder package are disposed;
        // the builder dialog is excluded and hidden below, so the next test reuses it.
        Window.getWindows().filter { it.isShowing && it !is BuilderDialog && (it is PopupList || it.javaClass.packageName == "wyvern.client.builder") }
            .forEach { it.dispose() }
        window.builder?.isVisible = false
    }

    @Test
    fun browsePlaceAndEditTheMapFromTheToolbarsBuilderButton() {
        onEdt { find<AbstractButton>(window.contentPane).single { it.toolTipText == "Builder Mode (Ctrl-b)" }.doClick() }
        expect("#builder on")

        // The folder is looked up by the path in the JSON behind each browser item, not by
        // position, and polled until the server's listing arrives.
        val floors = waitFor("the archetype folders") { onEdt { items().firstOrNull { it.json.optString("path") == "arch/floors/" } } }
        // handleMouse opens a folder item; on an archetype item it picks it, which selects the
        // pencil tool, as the asserts below check.
        onEdt { floors.handleMouse() }
        val grass = waitFor("the floors") { onEdt { items().firstOrNull { it.json.optString("path") == "floors/grass" } } }
        onEdt {
            assertEquals(listOf("builder", "floors"), builder.breadcrumbs.path)
            grass.handleMouse()
            assertTrue(builder.isToolSelected("pencil"))
            val map = window.mapDisplay!!
            // One tile's width in pixels is the map's preferred width over its width in tiles; the
            // press lands 2 pixels inside tile (3,4) and the drag inside (4,4), e.g. 600 / 15 = 40
            // gives x = 122 then 162.
            val cell = map.preferredSize.width / map.tileWidth
            map.dispatchEvent(MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, 0, 3 * cell + 2, 4 * cell + 2, 1, false, MouseEvent.BUTTON1))
            // A drag with button 1 held paints the tile it reaches, so the server gets one pencil
            // command per tile.
            map.dispatchEvent(MouseEvent(map, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 4 * cell + 2, 4 * cell + 2, 1, false))
        }
        expect("#builder pencil 3 4 floors/grass")
        expect("#builder pencil 4 4 floors/grass")

        onEdt { builder.tools.selectTool("settings") }
        expect("#builder menu")
        choose("Create a new map...")
        val create = shown<CreateMap>()
        onEdt {
            // Destructuring takes the first two text fields, in depth-first order, as name then
            // path.
            val (name, path) = find<JTextField>(create.contentPane as Container)
            name.text = "Elm Hollow"
            path.text = "elmhollow"
            button(create, "Create").doClick()
        }
        // Width 15, height 12 and terrain/brick3 come from the dialog's own values, since only
        // name and path were set.
        expect("#map create elmhollow 15 12 terrain/brick3 Elm Hollow")

        onEdt { builder.tools.selectTool("settings") }
        choose("Map properties...")
        val props = shown<MapPropsEditor>()
        onEdt { button(props, "Set Props").doClick() }
        // The properties come prefilled from the current map; \d+ allows any width and height.
        expect(Regex("#map setProps maps/village \\d+ \\d+ outdoor 6 Stand-in Village"))

        // The builder's first content component holds exactly one button, clicked here to leave
        // builder mode.
        onEdt { find<AbstractButton>(builder.contentPane.getComponent(0) as Container).single().doClick() }
        expect("#builder off")
    }

    @Test
    fun eachEditorOpensFromTheServersMessageAndSavesItsCommand() {
        onEdt { window.showBuilderDialog() }
        expect("#builder on")

        window.clientCommand("#builder editExit")
        val exit = shown<ExitEditor>()
        onEdt { button(exit, "Choose Destination...").doClick() }
        expect("#builder destinationMaps")
        val destinations = shownList<ImageList>()
        // Row 1 of the destinations is picked; OK is clicked only once it becomes enabled.
        onEdt { destinations.selectedIndex = 1 }
        clickWhenEnabled(exit, "OK")
        expect(Regex("#builder setExit maps/village \\d+ \\d+ maps/tower 9 3"))

        window.clientCommand("#builder exitProps")
        val exitProps = shown<ExitProperties>()
        onEdt {
            find<JCheckBox>(exitProps.contentPane as Container)[1].isSelected = true // invisible
            button(exitProps, "OK").doClick()
        }
        expect(Regex("#builder setExitPropsXY \\d+ \\d+ \\d+ true true false The world spins around you."))
        onEdt { // a teleporter whose properties were never set
            // Builds the editor directly for an object at 7,2 with item 15702; only the automatic
            // box is checked, and the expected line's trailing "false ?" allows no message after
            // it.
            val fresh = ExitProperties(window).apply { editExit(BuilderObject(7, 2).setShortDesc("a new teleporter").setItem(ItemView().setItemId("15702"))) }
            find<JCheckBox>(fresh.contentPane as Container)[0].isSelected = true // automatic
            button(fresh, "OK").doClick()
        }
        expect(Regex("#builder setExitPropsXY 7 2 15702 true false false ?"))

        window.clientCommand("#builder desc")
        val desc = shown<DescEditor>()
        onEdt {
            val short = find<JTextField>(desc.contentPane as Container).single()
            short.text = null // cleared through the field's filter
            // The field is then given text and a typed 'k', so the short description sent must
            // read "an ancient oak".
            short.text = "an ancient oa"
            short.dispatchEvent(KeyEvent(short, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'k'))
        }
        clickWhenEnabled(desc, "OK")
        // The short and long descriptions go as two commands, short first.
        expect(Regex("#builder setShortXY \\d+ \\d+ \\d+ an ancient oak"))
        expect(Regex("#builder setDescXY \\d+ \\d+ \\d+ An old oak, its bark carved with runes."))

        window.clientCommand("#builder lever")
        val lever = shown<LeverEditor>()
        onEdt {
            find<JCheckBox>(lever.contentPane as Container)[1].isSelected = true // wire the portcullis as well
            button(lever, "OK").doClick()
        }
        // Nine numbers are expected, and the trailing " ?" allows no further text.
        expect(Regex("#builder setLeverTargets \\d+ \\d+ \\d+ \\d+ \\d+ \\d+ \\d+ \\d+ \\d+ ?"))

        window.clientCommand("#map size")
        val resize = shown<ResizeMapDialog>()
        onEdt {
            // Width 16 goes in the first spinner; height 13 and offsets 0 0 come from the dialog's
            // prefilled values.
            find<JSpinner>(resize.contentPane as Container).first().value = 16
            button(resize, "Resize").doClick()
        }
        expect("#map resize maps/village 16 13 0 0")

        window.clientCommand("#builder arch")
        // The server's archetype reply must reach the preview and select the pencil; deselect then
        // must select the walk tool.
        waitFor("the server's archetype") { onEdt { builder.preview.archPath()?.takeIf { it == "objects/oak_tree" } } }
        onEdt { assertTrue(builder.isToolSelected("pencil")) }
        window.clientCommand("#builder deselect")
        waitFor("the tools deselected") { onEdt { builder.isToolSelected("walk").takeIf { it } } }
    }

    @Test
    fun searchFindsArchetypesForThePencil() {
        onEdt { window.showBuilderDialog() }
        onEdt { builder.tools.selectTool("search") }
        val search = shown<BuilderSearch>()
        onEdt { find<JTextField>(search.contentPane as Container).single().text = "giant rat" }
        // waitFor needs a non-null answer, so takeIf turns any count but 1 into null and polling
        // goes on.
        waitFor("the search's hits") { onEdt { search.resultsList.model.size.takeIf { it == 1 } } }
        onEdt {
            assertEquals("monsters/animals/giant_rat", search.resultsList.model.getElementAt(0).result.path)
            search.resultsList.selectedIndex = 0
            assertEquals("monsters/animals/giant_rat", builder.preview.archPath())
            assertTrue(builder.isToolSelected("pencil"))
        }
        window.clientCommand("#builder dropper 0 5")
        waitFor("the dropper's archetype") { onEdt { builder.preview.archPath()?.takeIf { it == "walls/stone_wall" } } }
        // Copied before visiting the folder so back() can be checked to restore exactly this path.
        val shown = onEdt { builder.breadcrumbs.path.toList() }
        onEdt {
            val name = find<JLabel>(builder.preview).first()
            // The label's mouse listeners are called directly with a click, which opens a popup
            // menu; its item is then searched in every window and must be the only showing "Visit
            // folder".
            name.mouseListeners.forEach { it.mouseClicked(MouseEvent(name, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)) }
            Window.getWindows().flatMap { find<JMenuItem>(it) }.single { it.text == "Visit folder" && it.isShowing }.doClick()
        }
        waitFor("the archetype's folder") { onEdt { builder.breadcrumbs.path.takeIf { it == listOf("builder", "walls") } } }
        onEdt {
            builder.browser.back()
            assertEquals(shown, builder.breadcrumbs.path)
        }
    }

    @Test
    fun serverActionAndShortcutsOpenBuilderModeAndSelectTools() {
        window.clientCommand("builder-mode") // the server answers with client action 7, "#builder-mode"
        expect("#builder on")
        waitFor("the builder dialog") { onEdt { window.builder?.takeIf { it.isShowing } } }
        // Hiding the builder dialog alone must send #builder off.
        onEdt { builder.isVisible = false }
        expect("#builder off")

        val router = window.inputRouter!!
        onEdt {
            // Key presses go straight to the input router: Ctrl-B opens the builder, a plain E
            // picks the eraser and Ctrl-Z sends undo; the on and undo lines are expected in that
            // order.
            router.keyPressed(KeyEvent(window, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B, KeyEvent.CHAR_UNDEFINED))
            assertTrue(builder.isShowing)
            router.keyPressed(KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_E, 'e'))
            assertTrue(builder.isToolSelected("eraser"))
            router.keyPressed(KeyEvent(window, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED))
        }
        expect("#builder on")
        expect("#builder undo")
    }

    @Test
    fun editorsRefuseAnEmptyMapNameAndABadSize() {
        onEdt { window.showBuilderDialog() }
        onEdt { builder.tools.selectTool("settings") }
        choose("Create a new map...")
        val create = shown<CreateMap>()
        onEdt {
            val width = find<JSpinner>(create.contentPane as Container).first().editor as JSpinner.DefaultEditor
            width.textField.text = "99"
            // A width of 99 is outside the spinner's range, so commitEdit throws and the value
            // stays the default.
            assertThrows<ParseException> { width.textField.commitEdit() }
            assertEquals(CreateMap.DEFAULT_WIDTH, width.spinner.value)
            // doClick on the event thread runs the listener on this same thread, so its
            // IllegalStateException reaches assertThrows here.
            assertEquals("Invalid map name", assertThrows<IllegalStateException> { button(create, "Create").doClick() }.message)
            assertTrue(create.isShowing)
        }

        onEdt { builder.tools.selectTool("settings") }
        choose("Map properties...")
        val props = shown<MapPropsEditor>()
        onEdt {
            find<JTextField>(props.contentPane as Container).first().text = ""
            assertEquals("Invalid map name", assertThrows<IllegalStateException> { button(props, "Set Props").doClick() }.message)
            assertTrue(props.isShowing)
            button(props, "Cancel").doClick()
        }
        // Sending #builder lights gives a known last line: every line received before it is
        // collected, and none may be a create or setProps command.
        window.clientCommand("#builder lights")
        val lines = mutableListOf<String>()
        expect(Regex("#builder lights")) { lines.add(it) }
        assertFalse(lines.any { it.startsWith("#map create") || it.startsWith("#map setProps") }, "$lines")
    }

    /**
     * The probe clicks and returns the button once enabled; while it is disabled the probe gives
     * null and waitFor polls again.
     */
    private fun clickWhenEnabled(dialog: Window, text: String) =
        waitFor("$text enabled") { onEdt { button(dialog, text).takeIf { it.isEnabled }?.apply { doClick() } } }

    private fun items() = find<ArchBrowser.Item>(builder.browser)

    /**
     * The button must be the only one with that text in the dialog's content pane.
     */
    private fun button(dialog: Window, text: String) =
        find<AbstractButton>((dialog as RootPaneContainer).contentPane).single { it.text == text }

    /** Picks [entry] in the builder menu that the server sent. */
    private fun choose(entry: String) {
        val menu = shownList<JList<*>>()
        // first throws NoSuchElementException when no row equals the entry.
        onEdt { menu.selectedIndex = (0 until menu.model.size).first { menu.model.getElementAt(it) == entry } }
    }

    /**
     * Answers the list of the first showing PopupList whose list is a T; the cast to T? follows
     * that check.
     */
    private inline fun <reified T : JList<*>> shownList(): T =
        waitFor("a menu") { onEdt { Window.getWindows().filterIsInstance<PopupList>().firstOrNull { it.isShowing && it.list is T }?.list as T? } }

    private inline fun <reified T : Window> shown(): T =
        waitFor("${T::class.simpleName}") { onEdt { Window.getWindows().filterIsInstance<T>().firstOrNull { it.isShowing } } }

    /**
     * The text is escaped to match literally, and Regex.matches needs the whole line to match.
     */
    private fun expect(line: String) = expect(Regex(Regex.escape(line)))

    /** Takes the lines the server received until one matches [line], handing the others to [skipped]. */
    private fun expect(line: Regex, skipped: (String) -> Unit = {}) {
        // awaitSent hands each received line to the lambda; lines that do not match go to skipped
        // and are consumed, so a later expect never sees them.
        TestClient.awaitSent { line.matches(it).also { matched -> if (!matched) skipped(it) } }
    }
}
