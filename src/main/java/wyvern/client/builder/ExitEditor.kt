/*
 * Shows a small non-modal dialog for retargeting a teleporter. editExit fills in the source exit's
 * name, icon and current destination, subscribes to the teleporter-list subject and shows the
 * dialog. The "Choose Destination..." button sends a client command, and the ExitList that comes
 * back through message is shown as a tile menu. The picked exit becomes destExit and is displayed.
 * OK is enabled only when the picked location differs from the current one, and it sends a setExit
 * command or a toast before closing.
 */
package wyvern.client.builder

import java.awt.Color
import java.awt.Font
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel
import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.Prompter
import wyvern.client.dialogs.EscapeDialog
import wyvern.client.util.PubSubMessage
import wyvern.client.util.SimplePubSub
import wyvern.client.util.Subscriber
import wyvern.client.util.SwingUtils
import wyvern.client.util.SwingUtils.XBox
import wyvern.client.util.WyvernUIButton
import wyvern.rpc.client.BuilderArch
import wyvern.rpc.client.BuilderExit
import wyvern.rpc.client.BuilderLocation
import wyvern.rpc.client.ExitList

class ExitEditor (val gameWindow: GameWindow) : EscapeDialog(gameWindow, false), Subscriber
{
    private val srcPreview = JLabel().apply{isOpaque = false}
    private val srcNameLabel = SwingUtils.makeLabel("")
    private val destLabel = SwingUtils.makeLabel("")
    private val destPreview = JLabel().apply{isOpaque = false}
    private var srcExit: BuilderExit? = null //source teleporter being edited
    private var destExit: BuilderExit? = null //destination picked from the teleporter list
    // OK starts disabled and only changeDestLabel turns it on; as the root pane's default button
    // it also fires on Enter.
    private val okButton = WyvernUIButton("OK").apply { isEnabled = false; addActionListener{maybeSetExit()}}
    private val labelFont = SwingUtils.makeLabel("").font
    // Italic variant of the label font, used to mark a destination that has been picked but not
    // yet saved.
    private val labelFontItalic = Font(labelFont.name, Font.ITALIC, labelFont.size)

    init
    {
        isUndecorated = true

        val pane = SwingUtils.ImageContentPane().apply{
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING)
        }

        contentPane = pane

        initUI(pane)
        addWindowListener(object: WindowAdapter(){
            // Unsubscribing on window close stops a closed dialog from reacting to later
            // teleporter lists, matching what closeDialog does.
            override fun windowClosing(e: WindowEvent) = unsubscribe().also{super.windowClosing(e)}
        })
        rootPane.defaultButton = okButton
    }

    fun editExit(exit: BuilderExit)
    {
        srcExit = exit
        if(exit.isSetArch)
        {
            if(exit.arch.isSetImage)
            {
                // The image arrives through a callback; a null result leaves the label without an
                // icon rather than clearing it.
                ImageCache.requestImage(exit.arch.image.path){
                    if (it != null) srcNameLabel.icon = ImageIcon(it)
                }
            }
            if(exit.arch.isSetName) srcNameLabel.text = exit.arch.name
        }
        val dest = exit.dest
        val destArch = exit.destArch

        // The exit's own destination and map path are passed, so changeDestLabel finds sameDest
        // true: the label opens in gold and OK stays disabled.
        setDestInUI(dest, destArch, exit.dest?.mapPath)

        subscribe()
        showDialog()
    }

    // A null dest clears the label and destExit, and a null arch clears the preview icon; the two
    // are handled independently.
    private fun setDestInUI(dest: BuilderLocation? = null, arch: BuilderArch? = null, mapName: String? = null)
    {
        if(dest != null) changeDestLabel(mapName, dest)
        else
        {
            destLabel.text = ""
            destPreview.icon = null
            destExit = null
        }
        if(arch != null)
        {
            ImageCache.requestImage(arch.image.path){
                if (it != null) destPreview.icon = ImageIcon(it)
            }
        }
        else destPreview.icon = null

    }

    private fun initUI(pane: JPanel)
    {
        SwingUtils.addTitle(pane, "Set Teleporter Destination")
        pane.add(Box.createVerticalStrut(8))
        addPreview(pane)
        addNameDisplay(pane)
        addDestDisplay(pane)
        addChangeDest(pane)
        addOKCancelButtons(pane, okButton)
    }

    private fun addPreview(pane: JPanel)
    {
        srcPreview.apply{alignmentX = JPanel.CENTER_ALIGNMENT}
        pane.add(srcPreview)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addNameDisplay(pane: JPanel)
    {
        srcNameLabel.apply{
            alignmentX = JPanel.CENTER_ALIGNMENT
        }
        pane.add(srcNameLabel)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addDestDisplay(pane: JPanel)
    {
        val box = XBox()
        box.add(SwingUtils.makeLabel("Goes to:"))
        box.strut(SPACING)
        box.add(destLabel)
        pane.add(box)
        pane.add(Box.createVerticalStrut(SPACING))
    }

    private fun addChangeDest(pane: JPanel)
    {
        val box = XBox()
        box.glue()
        box.add(destPreview)
        box.glue()
        val button =  WyvernUIButton("Choose Destination...")
        // Only sends the request; the resulting list reaches this dialog later through message,
        // and only while it is subscribed.
        button.addActionListener{gameWindow.clientCommand("#builder destinationMaps")}
        box.add(button)
        box.glue()
        pane.add(box)
        pane.add(Box.createVerticalStrut(SPACING * 3))
    }

    private fun changeDestLabel(mapName: String?, dest: BuilderLocation) {
        // True only when srcExit has a destination whose map path and both coordinates match. For
        // example, an old destination of (castle, 3, 4) and a pick of (castle, 3, 5) gives false.
        // The label then reads "castle   (3, 5) (new)" in green italics, and OK is enabled.
        val sameDest =
            srcExit?.dest?.let{oldDest ->
                mapName == oldDest.mapPath &&
                oldDest.mapX == dest.mapX &&
                oldDest.mapY == dest.mapY
            }?:false

        val newMapLoc = "$mapName   (${dest.mapX}, ${dest.mapY})"

        if(sameDest)
        {
            destLabel.apply{
                text = newMapLoc
                font = labelFont
                foreground = GameWindow.GOLD
            }
            okButton.isEnabled = false
        }
        else
        {
            destLabel.apply{
                text = "$newMapLoc (new)"
                font = labelFontItalic
                foreground = Color.GREEN
            }
            okButton.isEnabled = true
        }
    }

    private fun listTeleporters(list: ExitList)
    {
        val exits = list.exits
        // Menu entries keep the order of list.exits, so the position returned by the menu indexes
        // the matching exit.
        val menu = exits.map{Prompter.TileEntry(it.arch.name, it.arch.image.tile)}

        with(Prompter(gameWindow)) {
            showTileMenu(list.title, menu, {pos ->
                val exit = list.exits[pos]
                destExit = exit
                // The picked teleporter's own src location becomes the destination, paired with
                // the list's map name for the sameDest comparison.
                setDestInUI(exit.src, exit.arch, list.mapName)
            })

        }
    }

    private fun maybeSetExit()
    {
        // destExit is set only by a menu pick, so without one nothing is sent and the user is just
        // told no change was made.
        if(destExit != null)
        {
            val src = srcExit!!.src
            val dest = destExit!!.src
            // Sends the source location, then the picked teleporter's location, as six
            // space-separated fields.
            gameWindow.clientCommand("#builder setExit ${src.mapPath} ${src.mapX} ${src.mapY} ${dest.mapPath} ${dest.mapX} ${dest.mapY}")
        }
        else
        {
            gameWindow.toast("No change was made")
        }
        closeDialog()
    }


    private fun showDialog()
    {
        SwingUtils.roundCorners(this)
        setSize(400, 300)
        setLocationRelativeTo(gameWindow)
        isVisible = true
    }

    private fun subscribe() {
        SimplePubSub.subscribe(this, PUBSUB_SUBJECT)
    }

    private fun unsubscribe() {
        SimplePubSub.unsubscribe(this, PUBSUB_SUBJECT)
    }

    override fun message(message: PubSubMessage) {
        // Every message on this subject is treated as an ExitList; a body of any other type would
        // fail the cast.
        listTeleporters(message.body as ExitList)
    }

    override fun closeDialog()
    {
        unsubscribe()
        super.closeDialog()
    }

    companion object {
        /**
         * The subject this dialog listens on while open for lists of teleporters to choose from.
         */
        private const val PUBSUB_SUBJECT = "list.teleporters"
        private const val SPACING = 10
    }
}
