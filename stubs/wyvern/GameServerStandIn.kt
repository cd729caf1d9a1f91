// Stands in for the Wyvern game server (TCP port 2222, reached by the client's ServerConnector): it takes the client's
// registration and command lines and answers with the server's messages, framed as the client's ServerReader reads them.
package wyvern.stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.zip.DeflaterOutputStream
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import kotlin.math.atan2
import org.apache.thrift.TBase
import org.apache.thrift.TSerializer
import org.apache.thrift.protocol.TCompactProtocol
import org.json.JSONObject
import wyvern.clientlib.RPCConstants
import wyvern.rpc.client.*

/**
 * A game server on this machine's loopback address. Each connection is a session: its first line is the client's
 * registration JSON, each later line a command, answered by [Session]. Every line received is put in [received],
 * in order, where a test (or [main], which prints them) takes them.
 */
class GameServerStandIn(private val requestedPort: Int = DEFAULT_PORT) : AutoCloseable {
    val received: BlockingQueue<String> = LinkedBlockingQueue()
    private val server = ServerSocket()
    private val sockets = ConcurrentHashMap.newKeySet<Socket>()

    /** The port listened on (the one asked for, or the one picked for port 0). */
    val port: Int
        get() = server.localPort

    fun start(): GameServerStandIn {
        server.reuseAddress = true
        server.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort))
        thread(isDaemon = true, name = "GameServerStandIn") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (x: IOException) { break }
                sockets.add(socket)
                thread(isDaemon = true, name = "GameServerStandIn session") {
                    try {
                        Session(socket, received).run()
                    } finally {
                        sockets.remove(socket)
                    }
                }
            }
        }
        return this
    }

    override fun close() {
        server.close()
        sockets.forEach { it.close() }
    }

    companion object {
        const val DEFAULT_PORT = 2222

        /** Args: [port]. Prints each line received. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = GameServerStandIn(args.firstOrNull()?.toInt() ?: DEFAULT_PORT).start()
            println("Game server stand-in listening on ${InetAddress.getLoopbackAddress().hostAddress}:${server.port}")
            while (true) println("<- " + server.received.take())
        }
    }

    /** One client's session: a small world of one view, a player in it, an inventory, the ground and a bag. */
    private class Session(private val socket: Socket, private val received: BlockingQueue<String>) {
        private val out = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
        private val serializer = TSerializer(TCompactProtocol.Factory())

        private class Item(
            val id: Int, var name: String, val tile: Int, val rarity: Rarity = Rarity.COMMON, val charm: Charm = Charm.NORMAL)

        private var name = "Adventurer"
        private var width = 15
        private var height = 13
        private var px = 7
        private var py = 6
        private var hp = 80
        private val objects = mutableMapOf<Pair<Int, Int>, Int>()
        private val inventory = mutableListOf(
            Item(101, "a long sword", SWORD, Rarity.UNCOMMON), Item(102, "a wooden shield", SHIELD),
            Item(103, "a healing potion", POTION, charm = Charm.BLESSED), Item(104, "a leather bag", BAG))
        private val ground = mutableListOf(Item(201, "12 gold coins", GOLD), Item(202, "a cursed potion", POTION, charm = Charm.CURSED))
        private val bag = mutableListOf(Item(301, "a ruby", GEM, Rarity.POWERFUL), Item(302, "a scroll of recall", SCROLL))
        private val buttons = mutableMapOf(1 to "look", 2 to "who", 3 to "cast fireball", 4 to "cast heal")
        private val placed = mutableMapOf<Int, String>() // archetypes placed with the pencil beyond TILES: tile to art path

        fun run() {
            try {
                socket.use {
                    val lines = socket.getInputStream().bufferedReader(Charsets.UTF_8)
                    val registration = lines.readLine() ?: return
                    received.put(registration)
                    if (!register(registration)) return
                    while (true) {
                        val line = lines.readLine() ?: return
                        received.put(line)
                        if (!command(line.trim())) return
                    }
                }
            } catch (x: IOException) {
                // the client went away
            }
        }

        // ---- Framing: int command code, int length of what follows, then the command's data

        private fun frame(code: Byte, write: DataOutputStream.() -> Unit = {}) {
            val data = ByteArrayOutputStream()
            DataOutputStream(data).apply(write).flush()
            out.writeInt(code.toInt())
            out.writeInt(data.size())
            data.writeTo(out)
            out.flush()
        }

        /** A Thrift struct as int length + bytes. */
        private fun plain(code: Byte, struct: TBase<*, *>) {
            val bytes = serializer.serialize(struct)
            frame(code) { writeInt(bytes.size); write(bytes) }
        }

        /** A Thrift struct zlib-compressed, as int compressed length + int plain length + compressed bytes. */
        private fun zipped(code: Byte, struct: TBase<*, *>) {
            val bytes = serializer.serialize(struct)
            val zipped = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(bytes) } }.toByteArray()
            frame(code) { writeInt(zipped.size); writeInt(bytes.size); write(zipped) }
        }

        private fun text(text: String, style: TextStyle = TextStyle.TEXT_PLAIN) = plain(RPCConstants.TEXT_OUT, StyleRun(text, style))

        private fun echo(line: String) = text("The server received: $line", TextStyle.TEXT_ECHO)

        // ---- Registration and the world sent after it

        private fun register(line: String): Boolean {
            val json = try { JSONObject(line) } catch (x: Exception) { null }
            val failure = when {
                json == null || !json.has("name") -> "Registration not understood."
                json.getString("name").equals("nobody", true) -> "There is no character by that name."
                else -> null
            }
            frame(RPCConstants.CONNECT_RESULT) {
                writeInt(RPCConstants.PROTOCOL_VERSION_MAJOR.toInt())
                if (failure == null) {
                    writeByte(RPCConstants.LOGIN_SUCCESS.toInt())
                } else {
                    writeByte(RPCConstants.LOGIN_FAILURE.toInt())
                    writeByte(TextStyle.TEXT_WARNING.value)
                    writeUTF(failure)
                }
            }
            if (failure != null) return false
            name = json!!.getString("name")
            width = json.optInt("width", width).coerceIn(MIN_VIEW, MAX_VIEW)
            height = json.optInt("height", height).coerceIn(MIN_VIEW, MAX_VIEW)
            placeWorld()
            val mappings = TILES.entries.associate { (tile, path) -> path to TileMapping(path).setTile(tile) }
            zipped(RPCConstants.SEND_TILE_MAPPINGS, TileMappings(mappings))
            zipped(RPCConstants.SEND_TRANSLATIONS, StringMap().setMappings(mapOf())) // the server's translations: none here
            text("Welcome to Wyvern, $name. Type help for the words this server knows.", TextStyle.TEXT_SYSTEM)
            fullScreen()
            sendStatus()
            resend(InvDisplay.INVENTORY, -1, "Inventory", inventory)
            resend(InvDisplay.GROUND, -1, "Ground", ground)
            zipped(RPCConstants.SEND_BUTTONS, ButtonUpdate(listOf(
                ButtonInfo(buttons[1]).setNumber(1).setTitle("L"),
                ButtonInfo(buttons[2]).setNumber(2).setTitle("9876"),
                ButtonInfo(buttons[3]).setNumber(3).setPath(TILES[FIREBALL]),
                ButtonInfo(buttons[4]).setNumber(4).setPath(TILES[HEAL]),
                ButtonInfo("").setNumber(5).setBlank(true))))
            mission()
            return true
        }

        private fun sendStatus() {
            plain(RPCConstants.STAT_UPDATE, StatUpdate().setHp(hp).setMaxHp(100).setSp(40).setMaxSp(60).setLevel(12)
                .setXp(5400).setXpForLevel(8000).setXpForCurrentLevel(4000).setFood(70).setMaxFood(100)
                .setShout(3).setMaxShout(5).setGold(1250))
            frame(RPCConstants.STAT_SET_NAME) { writeUTF(name) }
            plain(RPCConstants.STAT_SET_RANGE, RangeInfo(BOW, "a short bow"))
            plain(RPCConstants.STAT_SET_LOAD, LoadInfo(45, 100, 150, 200, 250, "Light load"))
            plain(RPCConstants.SET_VIP_STATUS, VipStatus(2))
        }

        private fun placeWorld() {
            px = width / 2
            py = height / 2
            objects.clear()
            objects[width - 3 to 2] = TREE
            objects[2 to height - 3] = TELEPORTER
            objects[width - 3 to height - 3] = LEVER
            objects[width - 5 to height - 3] = GATE
            objects[width / 2 + 3 to height / 2 - 2] = ORC
            objects[width / 2 to 2] = TORCH
        }

        private fun terrain(x: Int, y: Int): Int = when {
            x == 0 || y == 0 || x == width - 1 || y == height - 1 -> WALL
            x in 2..4 && y in 2..3 -> WATER
            y == height / 2 -> DIRT
            else -> GRASS
        }

        private fun terrainRecord(x: Int, y: Int): TerrainRecord {
            val rec = TerrainRecord(terrain(x, y))
            if (terrain(x, y) != GRASS) return rec
            val b = BorderRecord()
            if (terrain(x - 1, y) == WATER) b.setWestTopBorder(1).setWestNeighbor(WATER)
            if (terrain(x, y - 1) == WATER) b.setNorthLeftBorder(2).setNorthNeighbor(WATER)
            if (terrain(x + 1, y) == WATER) b.setEastTopBorder(3).setEastNeighbor(WATER)
            if (terrain(x, y + 1) == WATER) b.setSouthLeftBorder(4).setSouthNeighbor(WATER)
            val any = b.isSetWestNeighbor || b.isSetNorthNeighbor || b.isSetEastNeighbor || b.isSetSouthNeighbor
            return if (any) rec.setBorders(b) else rec
        }

        private fun objectRecord(x: Int, y: Int, tile: Int): ObjectRecord {
            val rec = ObjectRecord(x.toByte(), y.toByte(), tile)
            when (tile) {
                ORC -> rec.setEffect(ObjectEffect.BOSS_MONSTER)
                TELEPORTER -> rec.setEffect(ObjectEffect.DESTINATION)
                TREE -> rec.setAlpha(70)
            }
            return rec
        }

        private fun objectsAt(x: Int, y: Int): List<ObjectRecord> {
            val list = mutableListOf<ObjectRecord>()
            objects[x to y]?.let { list.add(objectRecord(x, y, it)) }
            if (x == px && y == py) list.add(ObjectRecord(x.toByte(), y.toByte(), PLAYER).setLayer(1))
            return list
        }

        private fun fullScreen() {
            val terrain = (0 until width).map { x -> (0 until height).map { y -> terrainRecord(x, y) } }
            val objs = objects.map { (pos, tile) -> objectRecord(pos.first, pos.second, tile) } +
                ObjectRecord(px.toByte(), py.toByte(), PLAYER).setLayer(1)
            val lights = listOf(Light(width / 2, 2, 4), Light(2, height - 3, 3), Light(width / 2 + 3, height / 2 - 2, (-2).toByte()))
            zipped(RPCConstants.ZIP_SCREEN, FullScreenUpdate(terrain, objs, lights, AmbientLight.DUSK))
        }

        /** Redraws the given cells: their terrain, then what stands on them. */
        private fun partialScreen(vararg cells: Pair<Int, Int>) {
            val objs = cells.flatMap { (x, y) -> objectsAt(x, y) }
            val inval = cells.map { (x, y) -> TilePosition(x, y) }.toSet()
            zipped(RPCConstants.ZIP_PARTIAL_SCREEN, PartialScreenUpdate(objs).setExtraInvalRegions(inval))
        }

        private fun moveTo(x: Int, y: Int) {
            val t = terrain(x, y)
            if (x !in 0 until width || y !in 0 until height || t == WALL || t == WATER) {
                text("You can't go that way.")
                return
            }
            val old = px to py
            px = x
            py = y
            partialScreen(old, x to y)
            if (objects[x to y] == TELEPORTER) text("The teleporter hums under your feet.", TextStyle.TEXT_INFO)
            mission()
        }

        private fun mission(state: MissionState = MissionState.VISIBLE) {
            val (ox, oy) = objects.entries.firstOrNull { it.value == ORC }?.key ?: (px to py)
            val angle = Math.toDegrees(atan2((py - oy).toDouble(), (ox - px).toDouble())).let { if (it < 0) it + 360 else it }
            val s = if (state == MissionState.VISIBLE && ox == px && oy == py) MissionState.ARRIVED else state
            plain(RPCConstants.SEND_MISSION, MissionUpdate(angle.toInt().toShort(), s))
        }

        // ---- Inventory, ground and bag

        private fun listFor(display: InvDisplay) = when (display) {
            InvDisplay.INVENTORY -> inventory
            InvDisplay.GROUND -> ground
            else -> bag
        }

        private fun resend(display: InvDisplay, bagId: Int, title: String, items: List<Item>) {
            val names = items.map { it.name }
            zipped(RPCConstants.INV_RESEND, InvResend(display, bagId, title, names, items.map { it.tile }, items.map { it.id })
                .setOffsets(items.map { TilePosition(0, 0) }).setRarities(items.map { it.rarity }).setCharms(items.map { it.charm }))
        }

        private fun add(display: InvDisplay, bagId: Int, index: Int, item: Item, replace: Boolean = false) {
            zipped(RPCConstants.INV_ADD, InvAddModify(display, bagId, replace, index.toShort(), item.name, item.id, item.tile)
                .setOffset(TilePosition(0, 0)).setRarity(item.rarity).setCharm(item.charm))
        }

        private fun remove(display: InvDisplay, bagId: Int, index: Int) = plain(RPCConstants.INV_REMOVE, InvRemove(display, bagId, index))

        /** Moves an item from one list to the end of another, telling the client of both changes. */
        private fun transfer(from: InvDisplay, fromBag: Int, index: Int, to: InvDisplay, toBag: Int, verb: String) {
            val source = listFor(from)
            if (index !in source.indices) {
                text("There is nothing there to $verb.")
                return
            }
            val item = source.removeAt(index)
            remove(from, fromBag, index)
            val dest = listFor(to)
            dest.add(item)
            add(to, toBag, dest.lastIndex, item)
            text("You $verb ${item.name}.")
        }

        private fun reorder(display: InvDisplay, bagId: Int, from: Int, to: Int) {
            val items = listFor(display)
            if (from !in items.indices) return
            val item = items.removeAt(from)
            items.add(to.coerceIn(0, items.size), item)
            resend(display, bagId, if (display == InvDisplay.BAG) "Bag contents" else display.name.lowercase(), items)
        }

        private fun itemCommands(args: List<String>) {
            val display = when (args.getOrNull(0)) { "gnd" -> InvDisplay.GROUND; "bag" -> InvDisplay.BAG; else -> InvDisplay.INVENTORY }
            val bagId = if (display == InvDisplay.BAG) args.getOrNull(1)?.toIntOrNull() ?: BAG_ID else -1
            val id = args.getOrNull(if (display == InvDisplay.BAG) 2 else 1)?.toIntOrNull() ?: return
            val item = listFor(display).firstOrNull { it.id == id } ?: return
            val commands = when (display) {
                InvDisplay.GROUND -> listOf("examine", "get")
                InvDisplay.BAG -> listOf("examine", "take out")
                else -> listOf("examine", "drop") + when (item.tile) {
                    SWORD -> listOf("wield"); SHIELD -> listOf("wear"); POTION -> listOf("drink"); BAG -> listOf("open"); else -> listOf()
                } + listOf("move up", "move down")
            }
            plain(RPCConstants.SEND_ITEM_COMMANDS, InvInfo(display, bagId, id, commands))
        }

        /** "sel inv id=N cmd", "sel gnd id=N cmd", "sel bag B id=N cmd", or the old "sel inv|gnd INDEX MODS". */
        private fun select(line: String, args: List<String>) {
            val display = when (args.getOrNull(0)) { "gnd" -> InvDisplay.GROUND; "bag" -> InvDisplay.BAG; else -> InvDisplay.INVENTORY }
            val at = if (display == InvDisplay.BAG) 2 else 1
            val idArg = args.getOrNull(at) ?: return echo(line)
            if (!idArg.startsWith("id=")) return text("You select item ${idArg.toIntOrNull()?.plus(1) ?: idArg} in your ${args[0]}.")
            val items = listFor(display)
            val index = items.indexOfFirst { it.id == idArg.removePrefix("id=").toIntOrNull() }
            if (index < 0) return text("That item is gone.")
            val item = items[index]
            when (args.drop(at + 1).joinToString(" ")) {
                "examine" -> text("It is ${item.name}. Its number is ${item.id}.", TextStyle.TEXT_INFO)
                "drop" -> transfer(InvDisplay.INVENTORY, -1, index, InvDisplay.GROUND, -1, "drop")
                "get" -> transfer(InvDisplay.GROUND, -1, index, InvDisplay.INVENTORY, -1, "get")
                "take out" -> transfer(InvDisplay.BAG, BAG_ID, index, InvDisplay.INVENTORY, -1, "take out")
                "wield", "wear" -> {
                    if (!item.name.endsWith(")")) item.name += if (item.tile == SWORD) " (wielded)" else " (worn)"
                    add(InvDisplay.INVENTORY, -1, index, item, replace = true)
                    text("You ready ${item.name}.")
                }
                "drink" -> {
                    inventory.removeAt(index)
                    remove(InvDisplay.INVENTORY, -1, index)
                    hp = 100
                    plain(RPCConstants.STAT_UPDATE, StatUpdate().setHp(hp))
                    text("You feel much better.", TextStyle.TEXT_HIT)
                }
                "open" -> resend(InvDisplay.BAG, BAG_ID, "Bag contents", bag)
                else -> echo(line)
            }
        }

        // ---- Builder mode

        private fun builderObject(x: Int, y: Int, tile: Int, short: String, long: String) =
            BuilderObject(x, y).setShortDesc(short)
                .setItem(ItemView().setItemId("${tile * 1000 + x * 100 + y}").setDesc(long).setTile(tile))

        private fun arch(tile: Int): BuilderArch {
            val path = TILES[tile]?.removePrefix("art/game/") ?: placed[tile]!!
            return BuilderArch(path).setName(path.substringAfterLast('/').replace('_', ' ')).setCost(tile * 5)
                .setImage(ClientImage("art/game/$path", tile))
        }

        private fun location(map: String, x: Int, y: Int) = BuilderLocation().setMapPath(map).setMapX(x).setMapY(y)

        private fun teleporter(x: Int, y: Int) = BuilderExit().setArch(arch(TELEPORTER)).setSrc(location(MAP_PATH, x, y))
            .setDest(location(TOWER_PATH, 5, 5)).setDestArch(arch(TELEPORTER))

        private fun builder(line: String, args: List<String>) {
            val x = args.getOrNull(1)?.toIntOrNull() ?: 0
            val y = args.getOrNull(2)?.toIntOrNull() ?: 0
            val (tx, ty) = objects.entries.firstOrNull { it.value == TELEPORTER }?.key ?: (2 to height - 3)
            when (args.getOrNull(0)) {
                "on" -> text("Builder mode on.", TextStyle.TEXT_WIZ)
                "off" -> text("Builder mode off.", TextStyle.TEXT_WIZ)
                "menu" -> plain(RPCConstants.SEND_BUILDER_MENU, ActionList("Builder Menu",
                    listOf("Create a new map...", "Map properties...", "Resize map...", "Edit teleporter...",
                        "Teleporter properties...", "Edit description...", "Wire the lever...", "Select an archetype", "Deselect tools"),
                ).setCommands(listOf("#map create", "#map props", "#map size", "#builder editExit", "#builder exitProps",
                    "#builder desc", "#builder lever", "#builder arch", "#builder deselect")))
                "arch" -> plain(RPCConstants.SELECT_ARCHETYPE, arch(TREE))
                "dropper" -> plain(RPCConstants.SELECT_ARCHETYPE, arch(objects[x to y] ?: terrain(x, y)))
                "destinationMaps" -> plain(RPCConstants.LIST_TELEPORTERS, ExitList("Teleporters in $TOWER_PATH", TOWER_PATH,
                    listOf(teleporter(5, 5).setSrc(location(TOWER_PATH, 5, 5)), teleporter(9, 3).setSrc(location(TOWER_PATH, 9, 3)))))
                "editExit" -> plain(RPCConstants.EDIT_TELEPORTER, teleporter(tx, ty))
                "exitProps" -> plain(RPCConstants.EDIT_EXIT_PROPS, builderObject(tx, ty, TELEPORTER, "a shimmering teleporter",
                    "A teleporter to the tower.").setExitProps(ExitProps().setAutomatic(true).setInvisible(false).setAskMap(false)
                    .setTeleportMsg("The world spins around you.")))
                "desc" -> plain(RPCConstants.EDIT_OBJ_DESC,
                    builderObject(width - 3, 2, TREE, "an old oak", "An old oak, its bark carved with runes."))
                "lever" -> lever()
                "deselect" -> frame(RPCConstants.DESELECT_ALL_TOOLS)
                "lookxy" -> when (objects[x to y]) {
                    TELEPORTER -> plain(RPCConstants.EDIT_TELEPORTER, teleporter(x, y))
                    LEVER -> lever()
                    null -> text("You see ${TILES[terrain(x, y)]!!.substringAfterLast('/')} at ($x, $y).", TextStyle.TEXT_WIZ)
                    else -> objects[x to y]!!.let { tile ->
                        plain(RPCConstants.EDIT_OBJ_DESC, builderObject(x, y, tile, "the ${arch(tile).name}", "Nothing special."))
                    }
                }
                "pencil" -> {
                    val path = args.getOrNull(3) ?: ""
                    val tile = TILES.entries.firstOrNull { it.value == "art/game/$path" }?.key
                        ?: placed.entries.firstOrNull { it.value == path }?.key
                        ?: (FIRST_PLACED + placed.size).also {
                            placed[it] = path
                            plain(RPCConstants.SEND_TILE, TileMapping(path).setTile(it).setMd5(FileStandIn.artMd5(path)))
                        }
                    objects[x to y] = tile
                    partialScreen(x to y)
                    text("Placed $path at ($x, $y).", TextStyle.TEXT_WIZ)
                }
                "eraser" -> {
                    objects.remove(x to y)
                    partialScreen(x to y)
                    text("Erased ($x, $y).", TextStyle.TEXT_WIZ)
                }
                else -> echo(line)
            }
        }

        private fun lever() {
            val (lx, ly) = objects.entries.firstOrNull { it.value == LEVER }?.key ?: (width - 3 to height - 3)
            val gates = listOf(builderObject(width - 5, height - 3, GATE, "an iron gate", "An iron gate."),
                builderObject(4, height - 2, GATE, "a portcullis", "A rusty portcullis."))
            val lever = builderObject(lx, ly, LEVER, "a lever", "A lever in the wall.")
            plain(RPCConstants.EDIT_LEVER, GateList(lever, gates, listOf(true, false))
                .setTerrain(gates.map { TerrainRecord(GRASS) }))
        }

        private fun mapEditors(line: String, args: List<String>) {
            when (args.getOrNull(0)) {
                "props" -> plain(RPCConstants.EDIT_MAP_PROPS, MapProperties(MAP_PATH, "Stand-in Village", true,
                    px.toShort(), py.toShort(), width, height))
                "size" -> plain(RPCConstants.RESIZE_MAP,
                    ResizeMapInfo(MAP_PATH, width, height, 10).setMapJpg(picture(width * 8, height * 8, "jpg")))
                else -> echo(line)
            }
        }

        // ---- Pictures

        private fun picture(w: Int, h: Int, format: String): ByteArray {
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            val g = img.createGraphics()
            g.color = Color(40, 90, 40)
            g.fillRect(0, 0, w, h)
            g.color = Color(200, 170, 60)
            g.fillOval(w / 4, h / 4, w / 2, h / 2)
            g.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(img, format, it) }.toByteArray()
        }

        // ---- Audio

        private fun audio(type: AudioType, op: AudioOp, id: String, path: String, repeats: Int? = null, gain: Double? = null) {
            val e = AudioEvent(type, op, id, path)
            repeats?.let { e.setRepeats(it) }
            gain?.let { e.setGain(it) }
            zipped(RPCConstants.AUDIO_COMMAND, e)
        }

        // ---- Commands

        /** Answers one command line; false ends the session. */
        private fun command(line: String): Boolean {
            val words = line.split(Regex("\\s+")).filter { it.isNotEmpty() }
            val word = words.firstOrNull()?.lowercase() ?: return true
            val args = words.drop(1)
            val rest = line.substringAfter(' ', "").trim()
            when (word) {
                in DIRECTIONS -> DIRECTIONS[word]!!.let { (dx, dy) -> moveTo(px + dx, py + dy) }
                "go", "walk", "run", "move" ->
                    DIRECTIONS[args.getOrNull(0)?.lowercase()]?.let { (dx, dy) -> moveTo(px + dx, py + dy) } ?: text("Go where?")
                "up", "down" -> text("There are no stairs here.")
                "mouse" -> moveTo(args.getOrNull(0)?.toIntOrNull() ?: px, args.getOrNull(1)?.toIntOrNull() ?: py)
                "#view" -> {
                    val w = (args.getOrNull(0)?.toIntOrNull() ?: width).coerceIn(MIN_VIEW, MAX_VIEW)
                    val h = (args.getOrNull(1)?.toIntOrNull() ?: height).coerceIn(MIN_VIEW, MAX_VIEW)
                    if (w != width || h != height) {
                        width = w
                        height = h
                        placeWorld()
                    }
                    plain(RPCConstants.RESIZE_MAP_VIEW, ResizeViewportInfo(width, height))
                    fullScreen()
                }
                "#refresh" -> fullScreen()
                "#tile" -> args.getOrNull(0)?.toIntOrNull()?.let { tile ->
                    (TILES[tile] ?: placed[tile])?.let { plain(RPCConstants.SEND_TILE, TileMapping(it).setTile(tile)) }
                }
                "#md5" -> zipped(RPCConstants.SEND_MD5_LIST, StringMap().setMappings(mapOf()))
                "#spells", "spells" -> zipped(RPCConstants.SEND_SPELLS, ItemListView("Spells", listOf(
                    ItemView().setItemId("fireball").setDesc("Fireball").setTile(FIREBALL),
                    ItemView().setItemId("heal").setDesc("Heal").setTile(HEAL))))
                "#spell-actions" -> plain(RPCConstants.SEND_ACTION_LIST, ActionList(rest, listOf("Cast", "Ready", "Put on button 6"))
                    .setCommands(listOf("cast $rest", "ready $rest", "button-bar set 6 cast $rest")))
                "cast" -> text("You cast $rest!", TextStyle.TEXT_HIT)
                "ready" -> plain(RPCConstants.STAT_SET_RANGE,
                    RangeInfo(if (rest.equals("heal", true)) HEAL else FIREBALL, "#spell $rest (readied)"))
                "#commands" -> itemCommands(args)
                "sel" -> select(line, args)
                "get", "drop" -> {
                    val index = (args.getOrNull(0)?.removePrefix("#")?.toIntOrNull() ?: 1) - 1
                    if (word == "get") transfer(InvDisplay.GROUND, -1, index, InvDisplay.INVENTORY, -1, "get")
                    else transfer(InvDisplay.INVENTORY, -1, index, InvDisplay.GROUND, -1, "drop")
                }
                "inv-drag" -> {
                    val display = if (args.getOrNull(0) == "gnd") InvDisplay.GROUND else InvDisplay.INVENTORY
                    reorder(display, -1, args.getOrNull(1)?.toIntOrNull() ?: -1, args.getOrNull(2)?.toIntOrNull() ?: 0)
                }
                "adjust" -> {
                    val inBag = args.getOrNull(0) == "#baghash"
                    val id = args.getOrNull(if (inBag) 3 else 1)?.toIntOrNull()
                    val display = if (inBag) InvDisplay.BAG else InvDisplay.INVENTORY
                    val index = listFor(display).indexOfFirst { it.id == id }
                    if (index < 0) text("That item is gone.")
                    else reorder(display, if (inBag) BAG_ID else -1, index, index + if (args.last() == "up") -1 else 1)
                }
                "inv", "i" -> resend(InvDisplay.INVENTORY, -1, "Inventory", inventory)
                "bag" -> resend(InvDisplay.BAG, BAG_ID, "Bag contents", bag)
                "look", "l" -> text("You stand in a small walled village. A pond lies to the northwest, an orc lurks nearby.")
                "who" -> zipped(RPCConstants.MIXED_TEXT_OUT, MixedStyleRuns(listOf(
                    StyleRun("Players online: ", TextStyle.TEXT_INFO), StyleRun(name, TextStyle.TEXT_SYSTEM),
                    StyleRun(", Merlin ", TextStyle.TEXT_PLAIN), StyleRun("(wizard)", TextStyle.TEXT_WIZ),
                    StyleRun(", Grok ", TextStyle.TEXT_PLAIN), StyleRun("(away)", TextStyle.TEXT_WARNING))))
                "score" -> zipped(RPCConstants.ZIP_TEXT_OUT, StyleRun(
                    "$name, level 12 adventurer\nHP $hp/100  SP 40/60  Food 70/100\nGold 1250  XP 5400/8000", TextStyle.TEXT_FIXED))
                "help" -> zipped(RPCConstants.ZIP_TEXT_OUT, StyleRun(HELP, TextStyle.TEXT_INFO))
                "say" -> text("You say: $rest", TextStyle.TEXT_TALK)
                "shout" -> text("You shout: $rest", TextStyle.TEXT_SHOUT)
                "tell" -> text("You tell ${args.getOrNull(0)}: ${rest.substringAfter(' ', "")}", TextStyle.TEXT_TELL)
                "whisper" -> text("You whisper: $rest", TextStyle.TEXT_WHISPER)
                "list" -> zipped(RPCConstants.SEND_ITEM_LIST, ItemListView("For sale", listOf(
                    ItemView().setItemId("401").setDesc("a long sword (100 gp)").setTile(SWORD),
                    ItemView().setItemId("402").setDesc("a healing potion (20 gp)").setTile(POTION),
                    ItemView().setItemId("403").setDesc("a short bow (80 gp)").setTile(BOW))).setSharedCommand("buy %1"))
                "buy" -> text("You buy item $rest.")
                "atmospheres", "actions" -> plain(RPCConstants.SEND_ACTION_LIST, ActionList("Body Language",
                    listOf("Hug", "Smile", "Frown", "Bow")).setCommands(listOf("hug", "smile", "frown", "bow")))
                "prompt" -> plain(RPCConstants.SEND_TEXT_PROMPT, TextPrompt("A Question", "What is your quest?", "answer %1"))
                "yesno" -> plain(RPCConstants.SEND_YES_NO_PROMPT,
                    YesNoPrompt("Are You Sure?", "Do you want to enter the tower?", "answer yes")
                    .setYesTitle("Enter").setNoTitle("Stay").setNoCommand("answer no"))
                "options" -> zipped(RPCConstants.SEND_OPTIONS_PROMPT, OptionsPrompt("Game Options",
                    listOf("Show damage numbers", "Auto-loot gold", "Brief room descriptions").map { ItemView().setDesc(it) },
                    listOf(true, false, true), "set-options").setInternalNames(listOf("damage", "autoloot", "brief")).setNoneItem("none"))
                "alert" -> plain(RPCConstants.SEND_ALERT_MESSAGE, AlertMessage("Server Notice", "The server will restart in 10 minutes."))
                "picture" -> zipped(RPCConstants.SEND_PICTURE, PictureInfo().setData(picture(96, 64, "png")).setTitle("The village")
                    .setFormat(ImageFormat.PNG).setAlign(ImageAlign.CENTER))
                "photo" -> zipped(RPCConstants.SEND_PICTURE, PictureInfo().setData(picture(96, 64, "png")).setTitle("village")
                    .setFormat(ImageFormat.PNG).setAlign(ImageAlign.CENTER).setView(OutputView.CAMERA_ROLL))
                "image" -> zipped(RPCConstants.SEND_IMAGE, ImageData().setPath(TILES[GEM]).setData(picture(32, 32, "png")))
                "uncache" -> frame(RPCConstants.UNCACHE_IMAGE) { writeUTF(TILES[GEM]!!) }
                "dismiss" -> frame(RPCConstants.DISMISS_ALL_POPUPS)
                "stats" -> sendStatus()
                "hurt" -> {
                    hp = (hp - 25).coerceAtLeast(1)
                    plain(RPCConstants.STAT_UPDATE, StatUpdate().setHp(hp))
                    text("The orc hits you for 25 damage!", TextStyle.TEXT_DAMAGE)
                }
                "heal" -> {
                    hp = 100
                    plain(RPCConstants.STAT_UPDATE, StatUpdate().setHp(hp))
                    text("You are healed.", TextStyle.TEXT_HIT)
                }
                "qp" -> plain(RPCConstants.STAT_UPDATE, StatUpdate().setQpForLevel(3))
                "vip" -> plain(RPCConstants.SET_VIP_STATUS, VipStatus(args.getOrNull(0)?.toIntOrNull() ?: 5))
                "poison" -> frame(RPCConstants.STAT_START_POISON)
                "cure" -> frame(RPCConstants.STAT_STOP_POISON)
                "crowns" -> clientAction(RPCConstants.SHOW_PURCHASE_UI)
                "leaderboards" -> clientAction(RPCConstants.SHOW_LEADERBOARDS)
                "petrify" -> clientAction(RPCConstants.START_PETRIFY)
                "unpetrify" -> clientAction(RPCConstants.STOP_PETRIFY)
                "venom" -> clientAction(RPCConstants.START_POISON)
                "antidote" -> clientAction(RPCConstants.STOP_POISON)
                "cmd-dialog", "builder-mode", "firepad" -> clientAction(RPCConstants.CLIENT_COMMAND, "#$word")
                "regfail" -> clientAction(RPCConstants.REGISTRATION_FAILED, "Registration failed: the stand-in was asked to fail it.")
                "berserk" -> clientAction(RPCConstants.START_BERSERK, "You go berserk!")
                "calm" -> clientAction(RPCConstants.STOP_BERSERK, "You calm down.")
                "flushchars" -> clientAction(RPCConstants.FLUSH_CHAR_LIST)
                "currencies" -> text("You have 1250 gold and 30 crowns.", TextStyle.TEXT_INFO)
                "missions" -> {
                    text("Your mission: find the orc. The compass points the way.", TextStyle.TEXT_INFO)
                    mission()
                }
                "abandon" -> mission(MissionState.DISABLED)
                "button-bar" -> toolbar(line, args)
                "#builder" -> builder(line, args)
                "#map" -> mapEditors(line, args)
                "music" -> audio(AudioType.MUSIC, AudioOp.PLAY, "theme", "music/theme.ogg", 0, 0.8)
                "midi" -> audio(AudioType.MUSIC, AudioOp.PLAY, "theme-midi", "music/theme.mid", 0, 0.8)
                "stopmusic" -> audio(AudioType.MUSIC, AudioOp.STOP, "theme", "music/theme.ogg")
                "musicgain" -> audio(AudioType.MUSIC, AudioOp.SET_GAIN, "theme", "music/theme.ogg",
                    gain = args.getOrNull(0)?.toDoubleOrNull() ?: 0.3)
                "sound" -> audio(AudioType.SOUND, AudioOp.PLAY, "chime", "sounds/chime.mp3", 0, 1.0)
                "loop" -> audio(AudioType.SOUND, AudioOp.PLAY, "rain", "sounds/rain.ogg", -1, 0.6)
                "stopsound" -> audio(AudioType.SOUND, AudioOp.STOP, "rain", "sounds/rain.ogg")
                "stopsounds" -> audio(AudioType.SOUND, AudioOp.STOP_ALL, "", "")
                "soundgain" -> audio(AudioType.SOUND, AudioOp.SET_GAIN, "rain", "sounds/rain.ogg",
                    gain = args.getOrNull(0)?.toDoubleOrNull() ?: 0.2)
                "bell" -> audio(AudioType.ALERT, AudioOp.PLAY, "bell", "sounds/bell.mp3", 0, 1.0)
                "quit" -> {
                    text("Goodbye, $name.")
                    frame(RPCConstants.QUIT)
                    return false
                }
                "kick" -> {
                    text("The server has ended your session.", TextStyle.TEXT_WARNING)
                    frame(RPCConstants.QUIT)
                    return false
                }
                "hangup" -> return false
                else -> if (word.startsWith("button-bar-")) {
                    buttons[word.removePrefix("button-bar-").toIntOrNull()]?.let { return command(it) } ?: text("That button is empty.")
                } else {
                    echo(line)
                }
            }
            return true
        }

        private fun clientAction(opcode: Int, data: String = "") = plain(RPCConstants.PERFORM_CLIENT_ACTION, ClientAction(opcode, data))

        /** "button-bar config N" asks for a command; "button-bar set N CMD" binds it; "button-bar clear N" empties the button. */
        private fun toolbar(line: String, args: List<String>) {
            val n = args.getOrNull(1)?.toIntOrNull() ?: return echo(line)
            when (args[0]) {
                "config" -> plain(RPCConstants.SEND_TEXT_PROMPT, TextPrompt("Button $n", "Command for button $n:", "button-bar set $n %1"))
                "set" -> {
                    val cmd = args.drop(2).joinToString(" ")
                    buttons[n] = cmd
                    zipped(RPCConstants.SEND_BUTTONS, ButtonUpdate(listOf(ButtonInfo(cmd).setNumber(n).setTitle(cmd.take(1).uppercase()))))
                }
                "clear" -> {
                    buttons.remove(n)
                    zipped(RPCConstants.SEND_BUTTONS, ButtonUpdate(listOf(ButtonInfo("").setNumber(n).setRemove(true))))
                }
                else -> echo(line)
            }
        }

        companion object {
            const val MIN_VIEW = 9
            const val MAX_VIEW = 31
            const val BAG_ID = 104
            const val MAP_PATH = "maps/village"
            const val TOWER_PATH = "maps/tower"

            const val GRASS = 1
            const val WATER = 2
            const val DIRT = 3
            const val WALL = 4
            const val PLAYER = 5
            const val TREE = 6
            const val SWORD = 7
            const val SHIELD = 8
            const val POTION = 9
            const val BAG = 10
            const val GOLD = 11
            const val TORCH = 12
            const val FIREBALL = 13
            const val HEAL = 14
            const val TELEPORTER = 15
            const val LEVER = 16
            const val GATE = 17
            const val ORC = 18
            const val BOW = 19
            const val GEM = 20
            const val SCROLL = 21
            const val FIRST_PLACED = 100

            /** Tile numbers and the art paths the file service serves for them. */
            val TILES = mapOf(
                GRASS to "art/game/terrain/grass", WATER to "art/game/terrain/water", DIRT to "art/game/terrain/dirt",
                WALL to "art/game/walls/stone_wall", PLAYER to "art/game/players/human_fighter", TREE to "art/game/objects/oak_tree",
                SWORD to "art/game/items/long_sword", SHIELD to "art/game/items/wooden_shield", POTION to "art/game/items/potion",
                BAG to "art/game/items/leather_bag", GOLD to "art/game/items/gold_coins", TORCH to "art/game/objects/torch",
                FIREBALL to "art/game/spells/fireball", HEAL to "art/game/spells/heal", TELEPORTER to "art/game/objects/teleporter",
                LEVER to "art/game/objects/lever", GATE to "art/game/objects/iron_gate", ORC to "art/game/monsters/orc",
                BOW to "art/game/items/short_bow", GEM to "art/game/items/ruby", SCROLL to "art/game/items/scroll")

            val DIRECTIONS = mapOf(
                "n" to (0 to -1), "north" to (0 to -1), "s" to (0 to 1), "south" to (0 to 1),
                "e" to (1 to 0), "east" to (1 to 0), "right" to (1 to 0), "w" to (-1 to 0), "west" to (-1 to 0), "left" to (-1 to 0),
                "ne" to (1 to -1), "northeast" to (1 to -1), "nw" to (-1 to -1), "northwest" to (-1 to -1),
                "se" to (1 to 1), "southeast" to (1 to 1), "sw" to (-1 to 1), "southwest" to (-1 to 1))

            const val HELP = "Words: n s e w ne nw se sw (or go DIR), mouse X Y, look, who, score, help, say/shout/tell/whisper, " +
                "inv, bag, get/drop [#N], list, buy, actions, prompt, yesno, options, alert, picture, photo, image, uncache, " +
                "dismiss, stats, hurt, heal, qp, vip N, poison, cure, " +
                "petrify, unpetrify, venom, antidote, berserk, calm, crowns, leaderboards, cmd-dialog, builder-mode, firepad, " +
                "regfail, flushchars, currencies, missions, abandon, spells, cast X, ready X, button-bar config|set|clear N, " +
                "music, midi, stopmusic, musicgain [G], sound, loop, stopsound, stopsounds, soundgain [G], bell, " +
                "#builder menu|arch|editExit|exitProps|desc|lever|deselect|destinationMaps, #map props|size, quit, kick, hangup."
        }
    }
}
