/*
 * Reads framed commands from the server socket on its own thread and hands each decoded payload to
 * the game window. Each frame is a 4-byte command code, a 4-byte length and a payload. The payload
 * is either a Thrift compact-protocol struct (raw or compressed, each with its own length prefix),
 * a plain UTF string, or nothing. run loops over handleCommand until the closing flag is set or
 * the connection ends. All reads go through the one shared input stream, so every handler must
 * consume exactly its own payload to keep the next frame header aligned.
 */
package wyvern.client

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.net.Socket
import java.net.SocketException
import javax.net.ssl.SSLException
import javax.swing.SwingUtilities
import org.apache.thrift.TDeserializer
import org.apache.thrift.protocol.TCompactProtocol
import wyvern.clientlib.RPCConstants
import wyvern.rpc.client.*

/**
 * Parses (deserializes) commands sent from the Wyvern server and calls appropriate methods on the GameWindow class.
 */
class ServerReader(socket: Socket, val connector: ServerConnector) : Thread("Reader Thread"), RPCConstants {
    // Buffered data stream over the socket's input, built once in init. Every reader dereferences
    // it with !!, and shutDown sets it to null.
    var input: DataInputStream? = null
    // One compact-protocol deserializer, built once and reused for every message. It is used only
    // from this reader thread.
    private val deserializer: TDeserializer
    // Checked at the top of each loop pass in run, and set by shutDown, a login failure or running
    // out of memory. It is volatile so a write from another thread is seen by the loop. It is only
    // seen between commands, so it does not interrupt a blocked read.
    @Volatile
    private var closing: Boolean = false

    // Read through the connector on every access, so this class holds no window reference of its
    // own.
    private val dispatch: GameWindow
        get() = connector.dispatch

    init {
        input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        deserializer = TDeserializer(TCompactProtocol.Factory())
        // A new Thread inherits its creator's priority, so this makes the reader one step above
        // the thread that built it.
        priority = priority + 1
    }

    // Each loop pass handles one whole command. End-of-stream, socket and SSL exceptions are all
    // treated as the server closing the link: the user is told, the connector disconnects and the
    // loop ends. Any other Exception is printed, and the loop goes on reading from wherever the
    // stream now stands.
    override fun run() {
        while (!closing) {
            try {
                handleCommand()
            } catch (e: EOFException) {
                connectionClosed()
                break
            } catch (sx: SocketException) {
                connectionClosed()
                break
            } catch (ssl: SSLException) {
                connectionClosed()
                break
            } catch (x: Exception) {
                x.printStackTrace()
            } catch (oom: OutOfMemoryError) {
                closing = true
                try {
                    dispatch.message("Out of memory")
                    dispatch.quit()
                    shutDown()
                } catch (t: Throwable) {
                }

                break
            }
        }
    }

    // Reaches the window through connector.dispatch directly. Any Throwable from the message or
    // the disconnect is dropped, so the reader thread still ends quietly.
    private fun connectionClosed() {
        try {
            connector.dispatch.message("Connection closed by server.")
            connector.disconnect()
        } catch (t: Throwable) {
        }

    }

    // The command code is sent as a full int, but only its low byte is kept: for example 261
    // (0x105) becomes 5. The length is used only to skip unknown commands. Known handlers read
    // their payload through their own length prefixes instead.
    private fun handleCommand() {
        val command = input!!.readInt().toByte()
        val length = input!!.readInt() // length of the command's data
        if (DEBUG) {
            debug("received command: " + command)
        }
        // command codes as sent by the server
        when (command) {
            RPCConstants.CONNECT_RESULT -> {
                if (DEBUG) {
                    debug("connectResult")
                }
                connectResult()
            }
            RPCConstants.SEND_TILE_MAPPINGS -> {
                if (DEBUG) {
                    debug("sendTileMappings")
                }
                sendTileMappings()
            }
            RPCConstants.TEXT_OUT -> {
                if (DEBUG) {
                    debug("textOut")
                }
                textOut()
            }
            RPCConstants.MIXED_TEXT_OUT -> {
                if (DEBUG) {
                    debug("mixedTextOut")
                }
                mixedTextOut()
            }
            RPCConstants.QUIT -> {
                if (DEBUG) {
                    debug("quit")
                }
                quit()
            }
            RPCConstants.RESIZE_MAP_VIEW -> {
                if (DEBUG) {
                    debug("resizeMapView")
                }
                resizeMapView()
            }
            RPCConstants.SEND_TILE -> {
                if (DEBUG) {
                    debug("sendTile")
                }
                sendTile()
            }
            RPCConstants.SEND_IMAGE -> {
                if (DEBUG) {
                    debug("sendImage")
                }
                sendImage()
            }
            RPCConstants.UNCACHE_IMAGE -> {
                if (DEBUG) {
                    debug("uncacheImage")
                }
                uncacheImage()
            }
            RPCConstants.SEND_PICTURE -> {
                if (DEBUG) {
                    debug("sendPicture")
                }
                sendPicture()
            }
            RPCConstants.SEND_CLIENT_IMAGE -> {
                if (DEBUG) {
                    debug("sendClientImage")
                }
                sendClientImage()
            }
            RPCConstants.SEND_MD5_LIST -> {
                if (DEBUG) {
                    debug("sendMD5List")
                }
                sendMD5List()
            }
            RPCConstants.ZIP_SCREEN -> {
                if (DEBUG) {
                    debug("drawFullScreen")
                }
                drawFullScreen()
            }
            RPCConstants.SEND_FILE -> {
                if (DEBUG) {
                    debug("sendFile")
                }
                sendFile()
            }
            RPCConstants.SEND_ITEM_LIST -> {
                if (DEBUG) {
                    debug("sendItemList")
                }
                sendItemList()
            }
            RPCConstants.SEND_ACTION_LIST -> {
                if (DEBUG) {
                    debug("sendActionList")
                }
                sendActionList()
            }
            RPCConstants.SEND_TEXT_PROMPT -> {
                if (DEBUG) {
                    debug("sendTextPrompt")
                }
                sendTextPrompt()
            }
            RPCConstants.SEND_YES_NO_PROMPT -> {
                if (DEBUG) {
                    debug("sendYesNoPrompt")
                }
                sendYesNoPrompt()
            }
            RPCConstants.SEND_OPTIONS_PROMPT -> {
                if (DEBUG) {
                    debug("sendOptionsPrompt")
                }
                sendOptionsPrompt()
            }
            RPCConstants.SEND_ALERT_MESSAGE -> {
                if (DEBUG) {
                    debug("sendAlertMessage")
                }
                sendAlertMessage()
            }
            RPCConstants.DISMISS_ALL_POPUPS -> {
                if (DEBUG) {
                    debug("dismissAllPopups")
                }
                // This branch runs on the Swing event thread through invokeLater. The other
                // branches here call the window directly on this reader thread.
                SwingUtilities.invokeLater { dispatch.dismissAllPopups() }
            }
            RPCConstants.ZIP_TEXT_OUT -> {
                if (DEBUG) {
                    debug("zipTextOut")
                }
                zipTextOut()
            }
            RPCConstants.ZIP_PARTIAL_SCREEN -> {
                if (DEBUG) {
                    debug("drawPartialScreen")
                }
                drawPartialScreen()
            }
            RPCConstants.AUDIO_COMMAND -> {
                if (DEBUG) {
                    debug("audioCommand")
                }
                audioCommand()
            }
            RPCConstants.IAP_CONFIRM_PURCHASE -> {
                if (DEBUG) {
                    debug("confirmPurchase")
                }
                confirmPurchase()
            }
            RPCConstants.IAP_FULFILLED_PURCHASE -> {
                if (DEBUG) {
                    debug("fulfilledPurchase")
                }
                fulfilledPurchase()
            }
            RPCConstants.INV_ADD -> {
                if (DEBUG) {
                    debug("inv_add")
                }
                add()
            }
            RPCConstants.INV_REMOVE -> {
                if (DEBUG) {
                    debug("inv_remove")
                }
                remove()
            }
            RPCConstants.INV_RESEND -> {
                if (DEBUG) {
                    debug("inv_resend")
                }
                resend()
            }
            RPCConstants.SEND_ITEM_COMMANDS -> {
                if (DEBUG) {
                    debug("sendItemCommands")
                }
                sendItemCommands()
            }
            RPCConstants.DESELECT_ALL_TOOLS -> {
                if (DEBUG) {
                    debug("deselectAllTools")
                }
                dispatch.deselectAllTools()
            }
            RPCConstants.SEND_BUILDER_MENU -> {
                if (DEBUG) {
                    debug("sendBuilderMenu")
                }
                sendBuilderMenu()
            }
            RPCConstants.SELECT_ARCHETYPE -> {
                if (DEBUG) {
                    debug("selectArchetype")
                }
                selectArchetype()
            }
            RPCConstants.LIST_TELEPORTERS -> {
                if (DEBUG) {
                    debug("listTeleporters")
                }
                listTeleporters()
            }
            RPCConstants.EDIT_TELEPORTER -> {
                if (DEBUG) {
                    debug("editTeleporter")
                }
                editTeleporter()
            }
            RPCConstants.EDIT_EXIT_PROPS -> {
                if (DEBUG) {
                    debug("editExitProps")
                }
                editExitProps()
            }
            RPCConstants.EDIT_OBJ_DESC -> {
                if (DEBUG) {
                    debug("editObjDesc")
                }
                editObjDesc()
            }
            RPCConstants.RESIZE_MAP -> {
                if (DEBUG) {
                    debug("resizeMap")
                }
                resizeMap()
            }
            RPCConstants.EDIT_MAP_PROPS -> {
                if (DEBUG) {
                    debug("editMapProps")
                }
                editMapProps()
            }
            RPCConstants.EDIT_LEVER -> {
                if (DEBUG) {
                    debug("editLever")
                }
                editLever()
            }
            RPCConstants.SIGNAL_EVENT -> {
                if (DEBUG) {
                    debug("signal_event")
                }
                signalEvent()
            }
            RPCConstants.SEND_MISSION -> {
                if (DEBUG) {
                    debug("send_mission")
                }
                sendMission()
            }
            RPCConstants.STAT_SET_NAME -> {
                if (DEBUG) {
                    debug("setName")
                }
                setName()
            }
            RPCConstants.STAT_SET_RANGE -> {
                if (DEBUG) {
                    debug("setRange")
                }
                setRange()
            }
            RPCConstants.STAT_SET_LOAD -> {
                if (DEBUG) {
                    debug("setLoad")
                }
                setLoad()

            }
            RPCConstants.STAT_START_POISON -> {
                if (DEBUG) {
                    debug("startPoison")
                }
                startPoison()
            }
            RPCConstants.STAT_STOP_POISON -> {
                if (DEBUG) {
                    debug("stopPoison")
                }
                stopPoison()
            }
            RPCConstants.SEND_SPELLS -> {
                if (DEBUG) {
                    debug("sendSpells")
                }
                sendSpells()
            }
            RPCConstants.SEND_BUTTONS -> {
                if (DEBUG) {
                    debug("sendButtons")
                }
                sendButtons()
            }
            RPCConstants.STAT_UPDATE -> {
                if (DEBUG) {
                    debug("updateStats")
                }
                updateStats()
            }
            RPCConstants.SET_VIP_STATUS -> {
                if (DEBUG) {
                    debug("setVipStatus")
                }
                setVipStatus()
            }
            RPCConstants.PERFORM_CLIENT_ACTION -> {
                if (DEBUG) {
                    debug("performClientAction")
                }
                performClientAction()
            }
            else -> {
                // Skipping exactly length bytes leaves the stream at the next command header, so
                // one unrecognised code does not break the frames after it.
                System.err.println("Unknown server command: " + command)
                readUnknown(length)
            }
        }
    }

    // The payload is an int protocol number, which is only logged, then a result byte. Success
    // reads nothing more. Failure also reads a style byte and a UTF message, shows the message,
    // disconnects, and sets closing so run stops after this command. Any other code is reported in
    // the damage style, and reading continues.
    private fun connectResult() {
        val protocol = input!!.readInt()
        if (DEBUG) {
            debug("protocol: " + protocol)
        }
        val result = input!!.readByte()
        if (result == RPCConstants.LOGIN_SUCCESS) {
            if (DEBUG) {
                debug("connectResult: LOGIN_SUCCESS")
            }
        } else if (result == RPCConstants.LOGIN_FAILURE) {
            if (DEBUG) {
                debug("connectResult: LOGIN_FAILURE")
            }
            val style = input!!.readByte()
            if (DEBUG) {
                debug("TextStyle: " + style)
            }

            val msg = input!!.readUTF()
            if (DEBUG) {
                debug("failure message: " + msg)
            }
            // If no TextStyle matches the style byte, !! throws here. The disconnect and the
            // closing flag below are then not reached.
            dispatch.message(msg, TextStyle.findByValue(style.toInt())!!)
            connector.disconnect()
            closing = true
        } else {
            if (DEBUG) {
                debug("connectResult: bad login code: " + result)
            }
            this.dispatch.message(
                    "Got unknown command from server: CONNECT_RESULT, code = "
                            + result, TextStyle.TEXT_DAMAGE)
        }
    }

    // The payload is length-prefixed but not compressed. It is decoded by the shared
    // textOut(ByteArray) below.
    private fun textOut() {
        val data = readByteArray()
        textOut(data!!)
    }

    // The same style-run message as textOut, but its payload arrives compressed.
    private fun zipTextOut() {
        val data = readZippedByteArray()
        textOut(data!!)
    }

    // Decodes one text run with a single style and shows it as one message.
    private fun textOut(data: ByteArray) {
        val run = StyleRun()
        deserializer.deserialize(run, data)
        dispatch.message(run.text, run.style)
    }

    // Several differently styled runs arrive together in one compressed struct and are shown as a
    // single message.
    private fun mixedTextOut() {
        val runs = MixedStyleRuns()
        deserializer.deserialize(runs, readZippedByteArray()!!)
        dispatch.message(runs.styles)
    }

    // The window is told to quit before the connector disconnects.
    private fun quit() {
        dispatch.quit()
        connector.disconnect()
    }

    // This payload is read with readByteArray, not the compressed form.
    private fun resizeMapView() {
        val info = ResizeViewportInfo()
        deserializer.deserialize(info, readByteArray())
        dispatch.resizeMapView(info)
    }

    private fun sendTileMappings() {
        val tm = TileMappings()
        deserializer.deserialize(tm, readZippedByteArray()!!)
        dispatch.sendTileMappings(tm)
    }

    // One tile mapping (tile, path, md5) is forwarded field by field, not as a struct.
    private fun sendTile() {
        val data = readByteArray()
        val tm = TileMapping()
        deserializer.deserialize(tm, data!!)
        dispatch.sendTile(
                tm.tile, tm.path,
                tm.md5)
    }

    // Compressed image bytes are forwarded together with the path they belong to.
    private fun sendImage() {
        val idata = ImageData()
        deserializer.deserialize(idata, readZippedByteArray()!!)
        dispatch.sendImage(idata.path, idata.getData())
    }

    // No length-prefixed block here. The path is read as a UTF string, which carries its own
    // 2-byte length.
    private fun uncacheImage() {
        val path = input!!.readUTF()
        dispatch.uncacheImage(path)
    }

    // Compressed picture data plus title, format, alignment and view fields are forwarded as
    // separate arguments.
    private fun sendPicture() {
        val pic = PictureInfo()
        deserializer.deserialize(pic, readZippedByteArray()!!)
        dispatch.sendPicture(pic.getData(), pic.title, pic.format,
                pic.align, pic.view)
    }

    private fun sendClientImage() {
        val info = ClientImageInfo()
        deserializer.deserialize(info, readByteArray()!!)
        dispatch.sendClientImage(info.image)
    }

    // The string map arrives compressed and is passed on as decoded.
    private fun sendMD5List() {
        val mappings = StringMap()
        deserializer.deserialize(mappings, readZippedByteArray()!!)
        dispatch.sendMD5List(mappings)
    }

    // A full screen update arrives compressed. Compare drawPartialScreen, which uses the same
    // framing.
    private fun drawFullScreen() {
        val update = FullScreenUpdate()
        deserializer.deserialize(update,
                readZippedByteArray()!!)
        dispatch.fullScreenUpdate(update)
    }

    private fun sendFile() {
        val info = FileInfo()
        deserializer.deserialize(info, readByteArray()!!)
    }

    private fun sendItemList() {
        val view = ItemListView()
        deserializer.deserialize(view, readZippedByteArray()!!)
        dispatch.sendItemList(view)
    }

    private fun sendActionList() {
        val list = ActionList()
        deserializer.deserialize(list, readByteArray()!!)
        dispatch.sendActionList(list)
    }

    private fun sendTextPrompt() {
        val prompt = TextPrompt()
        deserializer.deserialize(prompt, readByteArray()!!)
        dispatch.sendTextPrompt(prompt)
    }

    private fun sendYesNoPrompt() {
        val prompt = YesNoPrompt()
        deserializer.deserialize(prompt, readByteArray()!!)
        dispatch.sendYesNoPrompt(prompt)
    }

    private fun sendOptionsPrompt() {
        val prompt = OptionsPrompt()
        deserializer.deserialize(prompt, readZippedByteArray()!!)
        dispatch.sendOptionsPrompt(prompt)
    }

    private fun sendAlertMessage() {
        val message = AlertMessage()
        deserializer.deserialize(message, readByteArray()!!)
        dispatch.sendAlertMessage(message)
    }

    private fun audioCommand() {
        val event = AudioEvent()
        deserializer.deserialize(event, readZippedByteArray()!!)
        dispatch.audioCommand(event)
    }

    private fun confirmPurchase() {
        val iap = InAppPurchase()
        deserializer.deserialize(iap, readByteArray()!!)
    }

    private fun fulfilledPurchase() {
        val iap = InAppPurchase()
        deserializer.deserialize(iap, readByteArray()!!)
    }

    private fun drawPartialScreen() {
        val update = PartialScreenUpdate()
        deserializer.deserialize(update, readZippedByteArray()!!)
        dispatch.partialScreenUpdate(update)
    }

    // The isReplace flag picks between changing an existing entry and adding a new one in the same
    // display.
    fun add() {
        val item = InvAddModify()
        deserializer.deserialize(item, readZippedByteArray()!!)
        if (item.isReplace)
            dispatch.modify(item.display, item)
        else
            dispatch.add(item.display, item)
    }

    // The removal is identified by display, index and bag id, all taken from one uncompressed
    // struct.
    fun remove() {
        val data = readByteArray()
        val rem = InvRemove()
        deserializer.deserialize(rem, data!!)
        dispatch.remove(rem.display, rem.index, rem.bagId)
    }

    // The resent inventory arrives compressed and is routed by its own display field.
    private fun resend() {
        val info = InvResend()
        deserializer.deserialize(info, readZippedByteArray()!!)
        dispatch.resend(info.display, info)
    }

    private fun sendItemCommands() {
        val info = InvInfo()
        deserializer.deserialize(info, readByteArray()!!)
        dispatch.sendItemCommands(info)
    }

    // Reuses the ActionList struct used by sendActionList, but sends it to the builder menu.
    private fun sendBuilderMenu() {
        val list = ActionList()
        deserializer.deserialize(list, readByteArray()!!)
        dispatch.sendBuilderMenu(list)
    }

    private fun selectArchetype() {
        val arch = BuilderArch()
        deserializer.deserialize(arch, readByteArray()!!)
        dispatch.selectArchetype(arch)
    }

    private fun listTeleporters() {
        val list = ExitList()
        deserializer.deserialize(list, readByteArray()!!)
        dispatch.listTeleporters(list)
    }

    private fun editTeleporter() {
        val exit = BuilderExit()
        deserializer.deserialize(exit, readByteArray()!!)
        dispatch.editTeleporter(exit)
    }

    // editExitProps and editObjDesc decode the same BuilderObject struct and differ only in which
    // window method gets it.
    private fun editExitProps() {
        val obj = BuilderObject()
        deserializer.deserialize(obj, readByteArray()!!)
        dispatch.editExitProps(obj)
    }

    private fun editObjDesc() {
        val obj = BuilderObject()
        deserializer.deserialize(obj, readByteArray()!!)
        dispatch.editObjDesc(obj)
    }

    private fun resizeMap() {
        val info = ResizeMapInfo()
        deserializer.deserialize(info, readByteArray()!!)
        dispatch.resizeMap(info)
    }

    private fun editMapProps() {
        val props = MapProperties()
        deserializer.deserialize(props, readByteArray()!!)
        dispatch.editMapProps(props)
    }

    private fun editLever() {
        val gates = GateList()
        deserializer.deserialize(gates, readByteArray()!!)
        dispatch.editLever(gates)
    }

    private fun signalEvent() {
        val event = SignalEvent()
        deserializer.deserialize(event, readByteArray()!!)
    }

    private fun sendMission() {
        val m = MissionUpdate()
        deserializer.deserialize(m, readByteArray()!!)
        dispatch.sendMission(m)
    }

    // Like uncacheImage, the payload is a bare UTF string.
    private fun setName() {
        dispatch.setName(input!!.readUTF())
    }

    private fun setRange() {
        val data = readByteArray()
        val range = RangeInfo()
        deserializer.deserialize(range, data!!)
        dispatch.setRange(range.tile, range.desc)
    }

    private fun setLoad() {
        val data = readByteArray()
        val load = LoadInfo()
        deserializer.deserialize(load, data!!)
        // Load value, the four load thresholds and a name are passed as separate arguments.
        dispatch.setLoad(load.load,
                load.encumbered, load.burdened, load.strained,
                load.immobilized, load.name)
    }

    // Poison start and stop commands carry no payload, so nothing is read from the stream.
    private fun startPoison() {
        dispatch.startPoison()
    }

    private fun stopPoison() {
        dispatch.stopPoison()
    }

    // Spells reuse the ItemListView struct of sendItemList and arrive compressed.
    private fun sendSpells() {
        val list = ItemListView()
        deserializer.deserialize(list, readZippedByteArray()!!)
        dispatch.sendSpells(list)
    }

    private fun sendButtons() {
        val update = ButtonUpdate()
        deserializer.deserialize(update, readZippedByteArray()!!)
        dispatch.sendButtons(update)
    }

    private fun updateStats() {
        val data = readByteArray()
        val update = StatUpdate()
        deserializer.deserialize(update, data!!)
        dispatch.updateStats(update)
    }

    private fun setVipStatus() {
        val status = VipStatus()
        deserializer.deserialize(status, readByteArray()!!)
        dispatch.setVipStatus(status)
    }

    private fun performClientAction() {
        val action = ClientAction()
        deserializer.deserialize(action, readByteArray()!!)
        dispatch.performClientAction(action)
    }

    // A zero length means there is nothing to skip. Otherwise the bytes are read and thrown away.
    private fun readUnknown(length: Int) {
        if (length == 0) {
            return
        }
        readBytes(input!!, length)
    }

    // read may return fewer bytes than asked, so the loop repeats until length bytes are copied.
    // The buffer is capped at 8192 bytes: for a length of 20000, reads of 8192, 8192 and 3616
    // bytes fill the output. A negative length throws IOException, which run prints and then keeps
    // reading. A read of -1 throws EOFException, which run treats as the server closing the
    // connection.
    private fun readBytes(stream: DataInputStream, length: Int): ByteArray {
        if (length < 0) {
            throw IOException("Invalid data length: $length")
        }
        val chunk = minOf(length, 8192)
        val out = ByteArrayOutputStream(chunk)
        val buf = ByteArray(chunk)
        var remaining = length
        while (remaining > 0) {
            val n = stream.read(buf, 0, minOf(remaining, buf.size))
            if (n < 0) {
                throw EOFException()
            }
            out.write(buf, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    // Reads a 4-byte length, then that many bytes. A zero length returns null rather than an empty
    // array, and reads nothing further.
    private fun readByteArray(stream: DataInputStream? = input): ByteArray? {
        val length = stream!!.readInt()
        if (length == 0) {
            return null
        }

        return readBytes(stream, length)
    }

    // The layout is a compressed length, then an uncompressed length (present only when the first
    // is non-zero), then the compressed bytes. For example zLen 120 and uLen 400 read 8 header
    // bytes plus 120 data bytes. uLen is only logged. Decompression is left to Strings.uncompress.
    private fun readZippedByteArray(stream: DataInputStream? = input): ByteArray? {
        if (DEBUG) {
            debug("readZippedByteArray: ")
        }
        val zLen = stream!!.readInt()
        if (DEBUG) {
            debug(" -- zLen: " + zLen)
        }
        if (zLen == 0) {
            return null
        }
        val uLen = stream.readInt()
        if (DEBUG) {
            debug(" -- uLen: " + uLen)
        }
        val data = readBytes(stream, zLen)
        if (DEBUG) {
            debug(" -- read " + data.size + " bytes.")
        }
        return Strings.uncompress(data)
    }

    // Does not close the socket or interrupt the thread. The loop only sees closing after the
    // current read and command return or throw.
    fun shutDown() {
        closing = true
        input = null
    }

    companion object {
        /**
         * A mutable shared flag, checked both by callers before building a message and again
         * inside debug.
         */
        var DEBUG = false


        fun debug(msg: String) {
            if (DEBUG)
                println("ServerReader: $msg")
        }
    }

}
