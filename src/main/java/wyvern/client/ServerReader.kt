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
    var input: DataInputStream? = null
    private val deserializer: TDeserializer
    @Volatile
    private var closing: Boolean = false

    private val dispatch: GameWindow
        get() = connector.dispatch

    init {
        input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        deserializer = TDeserializer(TCompactProtocol.Factory())
        priority = priority + 1
    }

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

    private fun connectionClosed() {
        try {
            connector.dispatch.message("Connection closed by server.")
            connector.disconnect()
        } catch (t: Throwable) {
        }

    }

    private fun handleCommand() {
        val command = input!!.readInt().toByte()
        val length = input!!.readInt() // length of the command's data
        if (DEBUG) {
            debug("received command: " + command)
        }
        // command codes as sent by the server
        when (command.toInt()) {
            2 -> {
                if (DEBUG) {
                    debug("connectResult")
                }
                connectResult()
            }
            8 -> {
                if (DEBUG) {
                    debug("sendTileMappings")
                }
                sendTileMappings()
            }
            11 -> {
                if (DEBUG) {
                    debug("textOut")
                }
                textOut()
            }
            12 -> {
                if (DEBUG) {
                    debug("mixedTextOut")
                }
                mixedTextOut()
            }
            13 -> {
                if (DEBUG) {
                    debug("quit")
                }
                quit()
            }
            15 -> {
                if (DEBUG) {
                    debug("resizeMapView")
                }
                resizeMapView()
            }
            16 -> {
                if (DEBUG) {
                    debug("sendTile")
                }
                sendTile()
            }
            17 -> {
                if (DEBUG) {
                    debug("sendImage")
                }
                sendImage()
            }
            18 -> {
                if (DEBUG) {
                    debug("uncacheImage")
                }
                uncacheImage()
            }
            19 -> {
                if (DEBUG) {
                    debug("sendPicture")
                }
                sendPicture()
            }
            20 -> {
                if (DEBUG) {
                    debug("sendClientImage")
                }
                sendClientImage()
            }
            21 -> {
                if (DEBUG) {
                    debug("sendMD5List")
                }
                sendMD5List()
            }
            24 -> {
                if (DEBUG) {
                    debug("drawFullScreen")
                }
                drawFullScreen()
            }
            30 -> {
                if (DEBUG) {
                    debug("sendFile")
                }
                sendFile()
            }
            35 -> {
                if (DEBUG) {
                    debug("sendItemList")
                }
                sendItemList()
            }
            36 -> {
                if (DEBUG) {
                    debug("sendActionList")
                }
                sendActionList()
            }
            40 -> {
                if (DEBUG) {
                    debug("sendTextPrompt")
                }
                sendTextPrompt()
            }
            41 -> {
                if (DEBUG) {
                    debug("sendYesNoPrompt")
                }
                sendYesNoPrompt()
            }
            42 -> {
                if (DEBUG) {
                    debug("sendOptionsPrompt")
                }
                sendOptionsPrompt()
            }
            43 -> {
                if (DEBUG) {
                    debug("sendAlertMessage")
                }
                sendAlertMessage()
            }
            48 -> {
                if (DEBUG) {
                    debug("dismissAllPopups")
                }
                SwingUtilities.invokeLater { dispatch.dismissAllPopups() }
            }
            51 -> {
                if (DEBUG) {
                    debug("zipTextOut")
                }
                zipTextOut()
            }
            52 -> {
                if (DEBUG) {
                    debug("drawPartialScreen")
                }
                drawPartialScreen()
            }
            60 -> {
                if (DEBUG) {
                    debug("audioCommand")
                }
                audioCommand()
            }
            62 -> {
                if (DEBUG) {
                    debug("confirmPurchase")
                }
                confirmPurchase()
            }
            63 -> {
                if (DEBUG) {
                    debug("fulfilledPurchase")
                }
                fulfilledPurchase()
            }
            70 -> {
                if (DEBUG) {
                    debug("inv_add")
                }
                add()
            }
            71 -> {
                if (DEBUG) {
                    debug("inv_remove")
                }
                remove()
            }
            72 -> {
                if (DEBUG) {
                    debug("inv_resend")
                }
                resend()
            }
            73 -> {
                if (DEBUG) {
                    debug("sendItemCommands")
                }
                sendItemCommands()
            }
            80 -> {
                if (DEBUG) {
                    debug("deselectAllTools")
                }
                dispatch.deselectAllTools()
            }
            81 -> {
                if (DEBUG) {
                    debug("sendBuilderMenu")
                }
                sendBuilderMenu()
            }
            82 -> {
                if (DEBUG) {
                    debug("selectArchetype")
                }
                selectArchetype()
            }
            83 -> {
                if (DEBUG) {
                    debug("listTeleporters")
                }
                listTeleporters()
            }
            84 -> {
                if (DEBUG) {
                    debug("editTeleporter")
                }
                editTeleporter()
            }
            85 -> {
                if (DEBUG) {
                    debug("editExitProps")
                }
                editExitProps()
            }
            86 -> {
                if (DEBUG) {
                    debug("editObjDesc")
                }
                editObjDesc()
            }
            87 -> {
                if (DEBUG) {
                    debug("resizeMap")
                }
                resizeMap()
            }
            88 -> {
                if (DEBUG) {
                    debug("editMapProps")
                }
                editMapProps()
            }
            89 -> {
                if (DEBUG) {
                    debug("editLever")
                }
                editLever()
            }
            100 -> {
                if (DEBUG) {
                    debug("signal_event")
                }
                signalEvent()
            }
            103 -> {
                if (DEBUG) {
                    debug("send_mission")
                }
                sendMission()
            }
            106 -> {
                if (DEBUG) {
                    debug("setName")
                }
                setName()
            }
            107 -> {
                if (DEBUG) {
                    debug("setRange")
                }
                setRange()
            }
            108 -> {
                if (DEBUG) {
                    debug("setLoad")
                }
                setLoad()

            }
            109 -> {
                if (DEBUG) {
                    debug("startPoison")
                }
                startPoison()
            }
            110 -> {
                if (DEBUG) {
                    debug("stopPoison")
                }
                stopPoison()
            }
            111 -> {
                if (DEBUG) {
                    debug("sendSpells")
                }
                sendSpells()
            }
            112 -> {
                if (DEBUG) {
                    debug("sendButtons")
                }
                sendButtons()
            }
            120 -> {
                if (DEBUG) {
                    debug("updateStats")
                }
                updateStats()
            }
            121 -> {
                if (DEBUG) {
                    debug("setVipStatus")
                }
                setVipStatus()
            }
            124 -> {
                if (DEBUG) {
                    debug("performClientAction")
                }
                performClientAction()
            }
            else -> {
                System.err.println("Unknown server command: " + command)
                readUnknown(length)
            }
        }
    }

    private fun connectResult() {
        val protocol = input!!.readInt()
        if (DEBUG) {
            debug("protocol: " + protocol)
        }
        val result = input!!.readByte().toInt() // 3 = LOGIN_SUCCESS 4 = LOGIN_FAILURE
        if (result == 3) {
            if (DEBUG) {
                debug("connectResult: LOGIN_SUCCESS")
            }
        } else if (result == 4) {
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

    private fun textOut() {
        val data = readByteArray()
        textOut(data!!)
    }

    private fun zipTextOut() {
        val data = readZippedByteArray()
        textOut(data!!)
    }

    private fun textOut(data: ByteArray) {
        val run = StyleRun()
        deserializer.deserialize(run, data)
        dispatch.message(run.text, run.style)
    }

    private fun mixedTextOut() {
        val runs = MixedStyleRuns()
        deserializer.deserialize(runs, readZippedByteArray()!!)
        dispatch.message(runs.styles)
    }

    private fun quit() {
        dispatch.quit()
        connector.disconnect()
    }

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

    private fun sendTile() {
        val data = readByteArray()
        val tm = TileMapping()
        deserializer.deserialize(tm, data!!)
        dispatch.sendTile(
                tm.tile, tm.path,
                tm.md5)
    }

    private fun sendImage() {
        val idata = ImageData()
        deserializer.deserialize(idata, readZippedByteArray()!!)
        dispatch.sendImage(idata.path, idata.getData())
    }

    private fun uncacheImage() {
        val path = input!!.readUTF()
        dispatch.uncacheImage(path)
    }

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

    private fun sendMD5List() {
        val mappings = StringMap()
        deserializer.deserialize(mappings, readZippedByteArray()!!)
        dispatch.sendMD5List(mappings)
    }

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

    fun add() {
        val item = InvAddModify()
        deserializer.deserialize(item, readZippedByteArray()!!)
        if (item.isReplace)
            dispatch.modify(item.display, item)
        else
            dispatch.add(item.display, item)
    }

    fun remove() {
        val data = readByteArray()
        val rem = InvRemove()
        deserializer.deserialize(rem, data!!)
        dispatch.remove(rem.display, rem.index, rem.bagId)
    }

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
        dispatch.setLoad(load.load,
                load.encumbered, load.burdened, load.strained,
                load.immobilized, load.name)
    }

    private fun startPoison() {
        dispatch.startPoison()
    }

    private fun stopPoison() {
        dispatch.stopPoison()
    }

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

    private fun readUnknown(length: Int) {
        if (length == 0) {
            return
        }
        readBytes(input!!, length)
    }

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

    private fun readByteArray(stream: DataInputStream? = input): ByteArray? {
        val length = stream!!.readInt()
        if (length == 0) {
            return null
        }

        return readBytes(stream, length)
    }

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

    fun shutDown() {
        closing = true
        input = null
    }

    companion object {
        var DEBUG = false


        fun debug(msg: String) {
            if (DEBUG)
                println("ServerReader: $msg")
        }
    }

}
