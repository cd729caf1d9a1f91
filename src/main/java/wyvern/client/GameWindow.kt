/*
 * Builds and runs the client's main frame. It holds the menus, toolbar, map, stat view, inventory,
 * ground and spell lists, server output and command input, laid out in nested split panes over a
 * painted background. The order of construction in init matters, because later steps read fields
 * set by earlier ones, such as the action router used by menu items and the output split used by
 * the right-hand pane. Callers pass server messages such as map updates, inventory changes,
 * prompts and stats to its public methods. Most of these forward to the matching view, usually
 * queued onto the Swing event thread. The class also manages the connected and disconnected menu
 * states, chat routing among split, merged and popup output, builder mode, and exit confirmation.
 */
package wyvern.client

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Container
import java.awt.Desktop
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Toolkit
import java.awt.desktop.QuitEvent
import java.awt.desktop.QuitResponse
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.KeyEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener
import java.beans.PropertyChangeListener
import java.util.logging.ConsoleHandler
import java.util.logging.Level
import java.util.logging.Logger
import javax.swing.AbstractAction
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.ImageIcon
import javax.swing.BorderFactory
import javax.swing.JCheckBoxMenuItem
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JLayeredPane
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JRadioButtonMenuItem
import javax.swing.JSplitPane
import javax.swing.KeyStroke
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.border.EmptyBorder
import kotlin.concurrent.thread
import wyvern.client.builder.BuilderDialog
import wyvern.client.builder.DescEditor
import wyvern.client.builder.ExitEditor
import wyvern.client.builder.ExitProperties
import wyvern.client.builder.LeverEditor
import wyvern.client.builder.MapPropsEditor
import wyvern.client.builder.ResizeMapDialog
import wyvern.client.dialogs.AboutDialog
import wyvern.client.dialogs.CharChooser
import wyvern.client.dialogs.CommandDialog
import wyvern.client.dialogs.ConnectDialog
import wyvern.client.dialogs.CrownsDialog
import wyvern.client.dialogs.CustomizeChar
import wyvern.client.dialogs.DevConnectDialog
import wyvern.client.dialogs.OneArgDialog
import wyvern.client.dialogs.Settings
import wyvern.client.dialogs.SignInDialog
import wyvern.client.dialogs.TwoArgDialog
import wyvern.client.dialogs.ViewportDialog
import wyvern.client.dialogs.WOptionPane
import wyvern.client.dialogs.ZoomDialog
import wyvern.client.music.AudioManager
import wyvern.client.oauth.SignIn
import wyvern.client.oauth.SignInWithGoogle
import wyvern.client.util.ImageUtils
import wyvern.client.util.SimplePubSub
import wyvern.client.util.WyvernUIButton
import wyvern.clientlib.RPCConstants
import wyvern.common.util.ResizeScrollPane
import wyvern.common.util.Toast
import wyvern.rpc.client.ActionList
import wyvern.rpc.client.AlertMessage
import wyvern.rpc.client.AudioEvent
import wyvern.rpc.client.BuilderArch
import wyvern.rpc.client.BuilderExit
import wyvern.rpc.client.BuilderObject
import wyvern.rpc.client.ButtonUpdate
import wyvern.rpc.client.ClientAction
import wyvern.rpc.client.ClientImage
import wyvern.rpc.client.ExitList
import wyvern.rpc.client.FullScreenUpdate
import wyvern.rpc.client.GateList
import wyvern.rpc.client.ImageAlign
import wyvern.rpc.client.ImageFormat
import wyvern.rpc.client.InvAddModify
import wyvern.rpc.client.InvDisplay
import wyvern.rpc.client.InvInfo
import wyvern.rpc.client.InvResend
import wyvern.rpc.client.ItemListView
import wyvern.rpc.client.MapProperties
import wyvern.rpc.client.MissionUpdate
import wyvern.rpc.client.OptionsPrompt
import wyvern.rpc.client.OutputView
import wyvern.rpc.client.PartialScreenUpdate
import wyvern.rpc.client.ResizeMapInfo
import wyvern.rpc.client.ResizeViewportInfo
import wyvern.rpc.client.StatUpdate
import wyvern.rpc.client.StringMap
import wyvern.rpc.client.StyleRun
import wyvern.rpc.client.TextPrompt
import wyvern.rpc.client.TextStyle
import wyvern.rpc.client.TileMappings
import wyvern.rpc.client.VipStatus
import wyvern.rpc.client.YesNoPrompt

/**
 * These component functions let a Dimension be destructured into width and height, as
 * isSmallScreen does with the screen size.
 */
private operator fun Dimension.component1(): Int { return width }
private operator fun Dimension.component2(): Int { return height }

/**
 * The frame also listens to its own focus changes; windowGainedFocus hands focus back to the
 * command input.
 */
class GameWindow : JFrame(), WindowFocusListener {

    // Settings
    private var chatOption = Config.getIntProperty("chat.option")

    // Components
    var serverOutput: ServerOutput? = null
    /**
     * A second output pane for chat. It is created the first time split chat is chosen, then kept
     * and reused.
     */
    private var chatOutput: ServerOutput? = null
    private var chatScroll: ServerOutputScrollPane? = null
    /**
     * The divider listener currently attached to the output split, kept so showChatOutput can
     * remove it before attaching a new one.
     */
    private var chatDividerListener: PropertyChangeListener? = null
    /**
     * Scroll pane around the main server output. It is scrolled to the bottom together with the
     * chat pane whenever the chat divider moves.
     */
    private var combatScroll: ServerOutputScrollPane? = null
    var clientInput: ClientInput? = null
    private var statsView: StatView? = null
    var volumeControls: VolumeControls? = null
    var mapDisplay: MapDisplay? = null
    private var invDisplay: InventoryDisplay? = null
    private var ground: InventoryDisplay? = null
    /**
     * Bag popups keyed by bag id; getBagDisplay replaces entries whose popup is no longer visible.
     */
    val bagDisplays: MutableMap<Int, BagPopupList> = LinkedHashMap()
    private var connectMenuItem: JMenuItem? = null
    private var signInMenuItem: JMenuItem? = null
    private var disconnectItem: JMenuItem? = null
    private var commandButton: CommandButton? = null

    private var invFrame: JFrame? = null
    private var floatInv: JCheckBoxMenuItem? = null

    // Layout
    private var invJSplitPane: JSplitPane? = null
    private var rightSplitPane: JSplitPane? = null
    private var serverOutputAreas: JSplitPane? = null
    private var masterSplit: JSplitPane? = null
    private var centerArea: JPanel? = null

    private var showToolbar: JCheckBoxMenuItem? = null
    private var hideTooltips: JCheckBoxMenuItem? = null

    var inputRouter: InputRouter? = null

    // Menus
    var copyMenuItem: JMenuItem? = null
    private var viewMenu: JMenu? = null
    private var chatMenu: JMenu? = null
    private var crownsMenuItem: JMenuItem? = null
    private var zoomMenuItem: JMenuItem? = null
    private var viewportMenuItem: JMenuItem? = null

    private var actionRouter: ActionRouter? = null

    // Spell book
    private var spellView: SpellView? = null
    private var spellViewHolder: JComponent? = null

    // Chat menu
    private var chatWinButton: JRadioButtonMenuItem? = null
    private var chatSplitButton: JRadioButtonMenuItem? = null
    private var chatMergeButton: JRadioButtonMenuItem? = null

    // Toolbar
    private var toolbar: ToolBar? = null
    private var toolbarHolder: JPanel? = null

    // UI
    val backgroundImage = ImageLoader.loadImage("scales")!!
    /**
     * The mission compass above the map: sendMission updates it and disconnectUI hides it.
     */
    var compass = Compass()
    /**
     * The last level received through setVipStatus; getEffectiveVipLevel overrides it while in
     * builder mode.
     */
    private var vipLevel = 0
    /**
     * Assigned first in init because addViews later places it in the top controls.
     */
    private val builderModeButton: TopControlButton

    // Builder mode
    var builder: BuilderDialog? = null

    /**
     * Read from Client.instance on every access rather than stored.
     */
    val client: Client
        get() = Client.instance

    /**
     * Reports the initial 1366 by 768 size as the frame's minimum, while getMaximumSize reports
     * the current screen size.
     */
    override fun getMinimumSize(): Dimension {
        return Dimension(INITIAL_WIDTH, INITIAL_HEIGHT)
    }

    override fun getMaximumSize(): Dimension {
        return screenSize
    }

    /**
     * Order matters here. The builder button must exist before addViews places it. The window is
     * registered with Config before anything saves settings or DebugManager prints.
     * hideToolbarIfSmall runs before makeToolbar reads show.toolbar. addMenus creates the action
     * router that every menu item listens to. ImageCache gets this window and fresh caches only
     * once the frame is visible. AudioManager.instance is read here so it is set up during
     * startup.
     */
    init {
        val b = TopControlButton("builder-mode.png", "Builder Mode (Ctrl-b)")
        b.addActionListener { showBuilderDialog() }
        builderModeButton = b

        Config.setGameWindow(this)
        background = Color.black
        makeContentPane()
        hideToolbarIfSmall()
        addMenus()
        makeToolbar(contentPane)
        // The router takes key events from the frame and the content pane. It is stored before
        // addViews so the output and stat views can register it too.
        val inputRouter = InputRouter(this)
        addKeyListener(inputRouter)
        this.inputRouter = inputRouter
        contentPane.addKeyListener(inputRouter)
        addViews()
        initWindow()
        centerInScreen()
        isVisible = true
        ImageCache.gamewin = this
        ImageCache.resetCaches()
        AudioManager.instance
        addWindowFocusListener(this)
        initKeyboard()
        addDesktopHandlers()
    }

    // The content pane paints the background image across the whole window
    private fun makeContentPane() {
        // Draws the background image stretched to the frame's full width and height, not just to
        // the panel's bounds.
        val panel = object : JPanel() {
            override fun paintComponent(g: Graphics) {
                g.drawImage(backgroundImage, 0, 0, this@GameWindow.width, this@GameWindow.height, null)
            }
        }
        panel.addKeyListener(inputRouter)
        panel.putClientProperty("name", "GameWindow")
        panel.layout = BorderLayout()
        panel.border = BorderFactory.createEmptyBorder(4, 4, 4, 4)
        contentPane = panel
    }

    /**
     * On screens 600 pixels tall or less, the toolbar is turned off in the user settings before
     * makeToolbar reads that setting, overwriting any earlier choice.
     */
    private fun hideToolbarIfSmall() {
        val size = screenSize
        if (size.height <= 600) {
            Config.setBooleanUserProperty("show.toolbar", false)
        }
    }

    /**
     * DO_NOTHING_ON_CLOSE leaves closing to handleExit, which may ask for confirmation and
     * otherwise keeps the window open.
     */
    private fun initWindow() {
        val jvm = System.getProperty("java.version")
        this.title = "Wyvern Client version ${Client.VERSION}, with Java $jvm"
        // centerInScreen packs the frame, so the final size comes from the components' preferred
        // sizes, limited to the screen by packWindow.
        setSize(INITIAL_WIDTH, INITIAL_HEIGHT)
        centerInScreen()
        this.defaultCloseOperation = DO_NOTHING_ON_CLOSE
        addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent) {
                handleExit()
            }
        })
    }

    private fun centerInScreen() {
        this.packWindow()
        this.setLocationRelativeTo(null)
    }

    fun recenter() {
        this.centerInScreen()
    }

    /**
     * Packs to the preferred size, then clamps to the screen: if either side is too large, the
     * frame takes the full screen size. For example, on a 1280 by 720 screen a packed 1200 by 800
     * frame becomes 1280 by 720, so it grows wider as well as shorter.
     */
    internal fun packWindow() {
        pack()
        val maxSize = screenSize
        val curSize = this.size
        if (curSize.width > maxSize.width || curSize.height > maxSize.height) {
            setSize(screenSize)
        }
    }

    /**
     * The action router must exist before the create* calls, because every plain menu item
     * registers it. The calls set the menu bar order: Game, Edit, View, Commands, Help.
     * createChatMenu adds no menu of its own but appends to View, so it must run after
     * createViewMenu sets viewMenu.
     */
    private fun addMenus() {
        actionRouter = ActionRouter(this)
        createMainMenuBar()
        createGameMenu()
        createEditMenu()
        createViewMenu()
        createChatMenu()
        createCommandMenu()
        createHelpMenu()
    }

    private fun createMainMenuBar() {
        jMenuBar = MyMenuBar()
    }

    /**
     * Each add* helper tags its item with an action command string. The shared ActionRouter
     * receives that string in the event and uses it to tell items apart.
     */
    private fun createGameMenu() {
        val menu = makeMenu("Game", 'G')
        jMenuBar.add(menu)
        addOldConnectButton(menu)
        addLoginDialog(menu)
        addDisconnectButton(menu)
        addEnterCommandOption(menu)
        addCrownsDialog(menu)
        addLeaderboards(menu)
        addQuitOption(menu)
    }

    private fun addOldConnectButton(menu: JMenu) {
        val item = makeMenuItem("Connect...", 'C')
        item.actionCommand = "connect"
        item.addActionListener(actionRouter)
        menu.add(item)
        // Kept so that connectUI, disconnectUI and checkAlreadyConnected can hide, show or disable
        // it.
        connectMenuItem = item
    }

    private fun addLoginDialog(menu: JMenu) {
        val item = makeMenuItem("Sign In...", 'S')
        item.actionCommand = "sign-in"
        item.addActionListener(actionRouter)
        menu.add(item)
        signInMenuItem = item
    }

    private fun addDisconnectButton(menu: JMenu) {
        val item = makeMenuItem("Disconnect", 'D')
        disconnectItem = item
        // Hidden until connectUI shows it; disconnectUI hides it again.
        item.isVisible = false
        item.actionCommand = "disconnect"
        item.addActionListener(actionRouter)
        menu.add(item)
    }

    private fun addEnterCommandOption(menu: JMenu) {
        val item = makeMenuItem("Enter a command...", 'c')
        item.actionCommand = "command"
        item.addActionListener(actionRouter)
        menu.add(item)
    }

    private fun addCrownsDialog(menu: JMenu) {
        val item = makeMenuItem("Buy Wyvern Crowns...", 'W')
        item.actionCommand = "crowns"
        item.addActionListener(actionRouter)
        menu.add(item)
        // Disabled by disconnectUI and enabled again by connectUI.
        crownsMenuItem = item
    }

    private fun addLeaderboards(menu: JMenu) {
        val item = makeMenuItem("Show Leaderboards...", 'L')
        item.actionCommand = "leaderboards"
        item.addActionListener(actionRouter)
        menu.add(item)
    }

    private fun addQuitOption(menu: JMenu) {
        val item = makeMenuItem("Quit", 'Q')
        item.actionCommand = "quit"
        item.addActionListener(actionRouter)
        menu.add(item)
    }

    private fun createEditMenu() {
        val menu = makeMenu("Edit", 'E')
        jMenuBar.add(menu)
        addCopyOption(menu)
        menu.addSeparator()
        addSettingsOption(menu)
    }

    private fun addCopyOption(menu: JMenu) {
        val item = makeMenuItem("Copy", 'C')
        // Starts disabled. copyMenuItem is public so other components can enable it when there is
        // something to copy.
        item.isEnabled = false
        item.actionCommand = "copy"
        item.addActionListener(actionRouter)
        menu.add(item)
        copyMenuItem = item
    }

    private fun addSettingsOption(menu: JMenu) {
        val item = makeMenuItem("Settings...", 'S')
        item.actionCommand = "settings"
        item.addActionListener(actionRouter)
        menu.add(item)
    }

    private fun createViewMenu() {
        val menu = makeMenu("View", 'V')
        jMenuBar.add(menu)
        // Small screens get no zoom menu, which leaves zoomMenuItem null; the null-safe calls in
        // connectUI and disconnectUI then skip it.
        if (!isSmallScreen()) {
            zoomMenuItem = ZoomDialog.addZoomMenu(menu, this)
        }
        viewportMenuItem = ViewportDialog.addViewportMenu(menu, this)
        showToolbar = addMenuToggle(menu, "Show Toolbar", "show.toolbar")
        hideTooltips = addMenuToggle(menu, "Disable hover text", "hide.tooltips")
        // The tooltip manager is global, so the saved hide.tooltips choice applies to every
        // component from startup on.
        ToolTipManager.sharedInstance().isEnabled = !hideTooltips!!.isSelected
        viewMenu = menu
    }

    /**
     * The property name also serves as the action command, and the check box starts from that
     * property's current value.
     */
    private fun addMenuToggle(menu: JMenu, title: String, prop: String): JCheckBoxMenuItem {
        val item = JCheckBoxMenuItem(title)
        item.isSelected = Config.isPropertySet(prop)
        item.font = menuFont
        item.foreground = GOLD
        item.isFocusable = false
        item.actionCommand = prop
        item.addActionListener(actionRouter)
        menu.add(item)
        return item
    }

    private fun createChatMenu() {
        addChatOptions(viewMenu!!) // Chat options live in the View menu
    }

    /**
     * The three radio items share one ButtonGroup, so only one can be selected, and the when below
     * always selects one. The saved chat.option chooses which: 0 selects split, 2 selects the chat
     * window, and any other value, including 1, selects merge.
     */
    private fun addChatOptions(menu: JMenu) {
        val chat = ButtonGroup()
        val cl = ChatListener()
        this.chatSplitButton = addChatOption(cl, chat, menu, "Split Chat", "chat-split", 'S')
        this.chatMergeButton = addChatOption(cl, chat, menu, "Merge Chat", "chat-merge", 'M')
        this.chatWinButton = addChatOption(cl, chat, menu, "Chat Window", "chat-win", 'W')
        when (Config.getIntProperty("chat.option")) {
            CHAT_SPLIT -> chatSplitButton!!.isSelected = true
            CHAT_POPUP -> chatWinButton!!.isSelected = true
            else -> chatMergeButton!!.isSelected = true
        }
    }

    private fun addChatOption(cl: ChatListener, chat: ButtonGroup, menu: JMenu, title: String, action: String, mnemonic: Char): JRadioButtonMenuItem {
        val item = JRadioButtonMenuItem(title, false)
        item.font = menuFont
        item.foreground = GOLD
        item.actionCommand = action
        item.setMnemonic(mnemonic)
        item.addActionListener(cl)
        chat.add(item)
        menu.add(item)
        return item
    }

    /**
     * Submenus appear in the order they are added here (Info, Actions, Chat, Groups, Shop, Misc),
     * not in the order of the build functions below.
     */
    private fun createCommandMenu() {
        val menu = makeMenu("Commands", 'm')
        menu.add(buildInfoMenu())
        menu.add(buildActionMenu())
        menu.add(buildChatMenu())
        menu.add(buildGroupMenu())
        menu.add(buildShopMenu())
        menu.add(buildMiscMenu())
        jMenuBar.add(menu)
    }

    /**
     * NoArgCommand items send their command text unchanged through the command input when clicked.
     */
    private fun buildInfoMenu(): JMenu {
        val info = makeMenu("Info", 'I')
        info.add(NoArgCommand("Look", 'L', "look", "Look at what's at my feet"))
        info.add(NoArgCommand("See Who's online", 'W', "who", "Show who's online"))
        info.add(NoArgCommand("Who's In This Map", 'M', "mapwho", "Show who's in my map"))
        info.add(NoArgCommand("Inventory", 'I', "inv", "Show my inventory"))
        info.add(NoArgCommand("Score", 'c', "score", "Show my score"))
        info.add(NoArgCommand("Skills", 'k', "skills", "Show my current skills"))
        info.add(NoArgCommand("Spells", 'p', "spells", "Show what spells I know"))
        info.add(NoArgCommand("Tells", 'T', "tells", "Show my last few tells"))
        info.add(NoArgCommand("TNL", 'N', "tnl", "Show the XP I need to get to the next level."))
        info.add(NoArgCommand("Crime List", 'r', "crimelist", "Show my recent crimes"))
        info.add(NoArgCommand("Last Crime", 'a', "criminal", "Show my last crime and remaining jail time"))
        info.add(NoArgCommand("Body Language", 'B', "atmospheres", "Show commands like hug, smile, frown, etc."))
        return info
    }

    private fun buildActionMenu(): JMenu {
        val action = makeMenu("Actions", 'A')
        // OneArgCommand and TwoArgCommand items open a dialog with one or two labelled fields.
        // They pass on the command name, dialog title and labels given here.
        action.add(TwoArgCommand("Create a Shortcut...", 'C', "alias", "Create a shortcut (an \"alias\") to save typing", "Create an Alias", "When you type this: ", "It turns into this: "))
        action.add(OneArgCommand("Set Your Description...", 'S', "describe", "Set description for when people look at you", "Set Your Description", "Description: "))
        action.add(NoArgCommand("Train In A Skill", 'T', "train", "Have a Trainer next to you teach you a skill"))
        action.add(NoArgCommand("Wear Your Armor", 'W', "equip", "Wear all your armor"))
        return action
    }

    private fun buildChatMenu(): JMenu {
        val chat = makeMenu("Chat", 'C')
        chat.add(TwoArgCommand("Tell Someone...", 'T', "tell", "Tell a message to anyone in the game", "Tell", "Player: ", "Message: "))
        chat.add(OneArgCommand("Maptell...", 'M', "maptell", "Send a message to everyone in your map", "Map Tell", "Message: "))
        chat.add(OneArgCommand("Reply...", 'R', "reply", "Reply to someone's Tell", "Reply", "Your Reply: "))
        chat.add(OneArgCommand("Reply to all...", 'A', "reply-all", "Reply to everyone in a group-tell", "Reply To All", "Your Reply: "))
        chat.add(OneArgCommand("Re-tell...", 'e', "retell", "Tell last person something again", "Retell", "Message: "))
        chat.add(OneArgCommand("Say something...", 'y', "say", "Say something out loud", "Say Something", "Message: "))
        chat.add(OneArgCommand("Shout something...", 'S', "shout", "Shout something to everyone", "Shout", "Message: "))
        chat.add(TwoArgCommand("Whisper something...", 'W', "whisper", "Whisper a message to someone next to you", "Whisper", "Player: ", "Message: "))
        return chat
    }

    private fun buildShopMenu(): JMenu {
        val shop = makeMenu("Shop", 'h')
        shop.add(NoArgCommand("List", 'L', "list", "List items for sale"))
        // Command text may contain a space; it is sent whole.
        shop.add(NoArgCommand("Sell All", 'A', "sell all", "Sell all your unkept items"))
        return shop
    }

    private fun buildGroupMenu(): JMenu {
        val group = makeMenu("Groups", 'G')
        group.add(OneArgCommand("Add Someone To Your Group...", 'A', "group", "Add the a player to your group", "Add Group Member", "Player: "))
        group.add(OneArgCommand("Join Someone's Group...", 'J', "follow", "Request to follow another player", "Join a Group", "Whose group: "))
        group.add(OneArgCommand("Stop Following...", 't', "unfollow", "Stop requesting to be in a group", "Stop Requesting To Follow", "Which player: "))
        group.add(OneArgCommand("Send Group Message...", 'M', "grouptell", "Send a message to everyone in your group", "Send Group Message", "Message: "))
        group.add(NoArgCommand("See All Groups", 'e', "groups", "See what other groups are online"))
        group.add(NoArgCommand("See Group Members", 'b', "members", "List the members of your group"))
        group.add(NoArgCommand("Leave Your Group...", 'L', "ungroup", "Leave your group"))
        // Uses the same ungroup command as Leave, but through a one-argument dialog that supplies
        // the member's name.
        group.add(OneArgCommand("Kick Member Out...", 'K', "ungroup", "Kicks a member out of your group", "Kick Member Out", "Member: "))
        group.add(NoArgCommand("Disband Your Group", 'D', "disband", "Dissolve your group permanently"))
        return group
    }

    private fun buildMiscMenu(): JMenu {
        val misc = makeMenu("Misc", 'M')
        misc.add(OneArgCommand("Away From Keyboard...", 'K', "afk", "Set your away-from-keyboard (afk) message", "Set AFK Message", "Message: "))
        misc.add(OneArgCommand("Ignore Player...", 'I', "ignore", "Ignore tells from another player", "Ignore Player", "Ignore Who: "))
        misc.add(OneArgCommand("Unignore Player...", 'U', "unignore", "Stop ignoring someone you've been ignoring", "Unignore Player", "Unignore Who: "))
        misc.add(NoArgCommand("Shrink", 'S', "shrink", "For giants only"))
        misc.add(NoArgCommand("Grow", 'G', "grow", "For giants only"))
        misc.add(TwoArgCommand("Change Password...", 'P', "password", "Change your password", "Change Password", "Old Password: ", "New Password: "))
        return misc
    }

    private fun createHelpMenu() {
        val helpMenu = makeMenu("Help", 'H')
        jMenuBar.add(helpMenu)
        addBugReportDialog(helpMenu)
        addAboutDialog(helpMenu)
    }

    private fun addBugReportDialog(menu: JMenu) {
        val item = makeMenuItem("Submit a Bug Report...", 'B')
        item.actionCommand = "bug"
        item.addActionListener(actionRouter)
        menu.add(item)
    }

    private fun addAboutDialog(menu: JMenu) {
        val item = makeMenuItem("About...", 'A')
        item.actionCommand = "about"
        item.addActionListener(actionRouter)
        menu.add(item)
    }

    /**
     * The map column and the right-hand column sit side by side in a horizontal box, and the
     * inventory list goes to the left of both in the master split. createCenterArea builds the map
     * display and createRightSide builds the output split before the inventory list exists. Focus
     * goes to the server output once all views are in place.
     */
    private fun addViews() {
        val center: Container = createCenterArea()
        val right: Container = createRightSide()
        val left: JComponent = createInvDisplay()
        val centerAndRight = JPanel()
        centerAndRight.isOpaque = false
        centerAndRight.putClientProperty("name", "centerAndRight")
        centerAndRight.layout = BoxLayout(centerAndRight, BoxLayout.X_AXIS)
        centerAndRight.add(center)
        centerAndRight.add(right)
        createMasterSplit(left, centerAndRight)
        serverOutput!!.requestFocusInWindow()
    }

    private fun createInvDisplay(): JComponent {
        invDisplay = InventoryDisplay(this, InventoryDisplay.INV)
        return createTitledScrollableList("Inventory", invDisplay!!)
    }

    /**
     * Stacks a centred bold title label, two points larger than default, above a ResizeScrollPane
     * holding the component. The title also names the pieces through client properties.
     */
    private fun createTitledScrollableList(title: String, component: JComponent): JComponent {
        val scroll: JComponent = ResizeScrollPane(component)
        scroll.putClientProperty("name", "$title ScrollPane")
        scroll.border = null
        val panel = JPanel()
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        panel.isOpaque = false
        panel.putClientProperty("name", "$title display + title holder")
        val titleLabel = JLabel(title)
        titleLabel.isOpaque = false
        titleLabel.horizontalTextPosition = SwingConstants.CENTER
        titleLabel.foreground = Color(189, 180, 136)
        titleLabel.font = Font(titleLabel.font.name, Font.BOLD, titleLabel.font.size + 2)
        titleLabel.alignmentX = 0.5f
        titleLabel.putClientProperty("name", "$title title label")
        panel.add(titleLabel)
        panel.add(scroll)
        return panel
    }

    /**
     * The divider starts at the inventory display's preferred width, or at 250 pixels if that size
     * is null.
     */
    private fun createMasterSplit(left: JComponent, centerAndRight: JPanel) {
        val pane = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, CONTINUOUS_LAYOUT, left, centerAndRight)
        pane.isOpaque = false
        pane.putClientProperty("name", "masterSplit")
        contentPane.add(pane, BorderLayout.CENTER)
        val dimension = invDisplay?.preferredSize
        pane.setDividerLocation(dimension?.width ?: 250)
        pane.dividerSize = SPLIT_DIVIDER_SIZE
        pane.border = null
        masterSplit = pane
    }

    /**
     * Stacks the top controls, then the map centred vertically between two glues, then a row
     * holding the stat view and volume controls. CenterPanel uses a vertical BoxLayout, so the
     * stat row is simply placed last, below the map.
     */
    private fun createCenterArea(): Container {
        val center = CenterPanel()
        centerArea = center
        addTopControls(center)
        val fill = JPanel()
        fill.isOpaque = false
        fill.putClientProperty("name", "fill (JPanel)")
        fill.layout = BoxLayout(fill, BoxLayout.Y_AXIS)
        fill.add(Box.createVerticalGlue())
        fill.add(createMapAndWidgets())
        fill.add(Box.createVerticalGlue())
        center.add(fill)
        val statHolder = JPanel()
        statHolder.isOpaque = false
        statHolder.putClientProperty("name", "stat and mute holder")
        statHolder.layout = BoxLayout(statHolder, BoxLayout.X_AXIS)
        val view = StatView()
        view.addKeyListener(inputRouter)
        statHolder.add(view)
        view.putClientProperty("name", "StatView")
        statsView = view
        val volumeHolder = JPanel()
        volumeHolder.isOpaque = false
        val controls = VolumeControls(this)
        this.volumeControls = controls
        volumeHolder.add(controls)
        volumeHolder.alignmentY = 0.5f
        statHolder.add(volumeHolder)
        center.add(statHolder, BorderLayout.SOUTH)
        return center
    }

    /**
     * The builder button sits on the left, the compass is centred between two glues, and the
     * missions button sits on the right. The row's preferred height is fixed to the compass
     * height. The missions button sends the missions command only when the command input exists.
     */
    private fun addTopControls(pane: JPanel) {
        val controls = TopControls()
        controls.add(builderModeButton)
        controls.add(Box.createHorizontalGlue())
        controls.add(compass)
        controls.add(Box.createHorizontalGlue())
        controls.preferredSize = Dimension(controls.preferredSize.width, compass.preferredSize.height)
        val button = TopControlButton("missions.png", "Mission List")
        button.addActionListener { clientInput?.sendCommand("missions") }
        controls.add(button)
        pane.add(controls)
    }

    /**
     * A JLayeredPane has no layout manager by default, so its preferred, minimum and maximum sizes
     * are taken from the map display instead.
     */
    private fun createMapAndWidgets(): JComponent {
        mapDisplay = MapDisplay(this)
        // The layered pane takes its sizes from the map display
        val panel = object : JLayeredPane() {
            override fun getPreferredSize(): Dimension? {
                return mapDisplay?.preferredSize
            }

            override fun getMinimumSize(): Dimension? {
                return mapDisplay?.minimumSize
            }

            override fun getMaximumSize(): Dimension? {
                return mapDisplay?.maximumSize
            }
        }
        panel.putClientProperty("name", "mapDisplay JLayeredPane")
        panel.add(mapDisplay, 0)
        return panel
    }

    /**
     * createServerOutput must run first, because createRightSplitPane reads serverOutputAreas. The
     * command button sits to the left of the command input at the bottom; the input comes from
     * ClientInput.getInstance.
     */
    private fun createRightSide(): Container {
        createServerOutput()
        val topRight = addInventories()
        val rsp = createRightSplitPane(topRight)
        val right = JPanel(BorderLayout(5, 0))
        right.isOpaque = false
        right.putClientProperty("name", "right")
        right.add(rsp, BorderLayout.CENTER)
        val rBottom = JPanel(BorderLayout())
        rBottom.isOpaque = false
        rBottom.putClientProperty("name", "rBottom")
        commandButton = CommandButton(this)
        rBottom.add(commandButton!!, BorderLayout.WEST)
        clientInput = ClientInput.getInstance(this)
        rBottom.add(clientInput!!, BorderLayout.CENTER)
        right.add(rBottom, BorderLayout.SOUTH)
        return right
    }

    private fun createRightSplitPane(topRight: Container): RightSplitPane {
        val pane = RightSplitPane(topRight, serverOutputAreas!!)
        pane.dividerSize = SPLIT_DIVIDER_SIZE
        // A resize weight of 0.2 gives the top inventories a fifth of any size change. Growing the
        // pane by 100 pixels adds 20 above the divider and 80 to the output below.
        pane.resizeWeight = 0.2
        rightSplitPane = pane
        pane.isOpaque = false
        pane.border = null
        pane.putClientProperty("name", "RightSplitPane")
        return pane
    }

    /**
     * The main output goes in the bottom of a vertical split whose top starts empty.
     * showChatOutput puts the chat pane in that top slot and hideChatOutput removes it.
     */
    private fun createServerOutput() {
        val output = ServerOutput(this)
        serverOutput = output
        output.addKeyListener(inputRouter)
        ServerOutputScrollPane(output).also {
            combatScroll = it
        }
            .let { textScroll ->
                output.showWelcomeMessage("Welcome to Wyvern!", TextStyle.TEXT_TALK)
                output.message("Game messages are printed in this window.", TextStyle.TEXT_PLAIN)
                val pane = JSplitPane(JSplitPane.VERTICAL_SPLIT, CONTINUOUS_LAYOUT, null, textScroll)
                pane.isOpaque = false
                pane.putClientProperty("name", "serverOutputAreas")
                pane.dividerSize = SPLIT_DIVIDER_SIZE
                // A zero minimum lets the surrounding split shrink the output area as far as the
                // user drags.
                pane.minimumSize = Dimension(0, 0)
                pane.border = null
                pane.resetToPreferredSizes()
                serverOutputAreas = pane
            }
    }

    /**
     * Ground items and the spell list sit side by side, each under a title, and a resize weight of
     * 0.5 shares size changes equally between them. The return inside the last let exits the
     * function with the split pane.
     */
    private fun addInventories(): Container {
        val invFont = InventoryDisplay.paneFont
        InventoryDisplay(this, InventoryDisplay.GROUND).also { display ->
            display.border = null
            display.font = invFont
            ground = display
        }.let {
            val view = SpellView(this)
            view.font = invFont
            spellView = view
            spellViewHolder = createTitledScrollableList("Spells", spellView!!)
            JSplitPane(JSplitPane.HORIZONTAL_SPLIT, CONTINUOUS_LAYOUT, createTitledScrollableList("Ground", ground!!), spellViewHolder)
        }.let { pane ->
            pane.isOpaque = false
            pane.dividerSize = SPLIT_DIVIDER_SIZE
            pane.resizeWeight = 0.5
            invJSplitPane = pane
            pane.border = null
            pane.putClientProperty("name", "inventories (JSplitPane)")
            return pane
        }
    }

    /**
     * A null spellViewHolder marks the list as hidden, and showSpellView checks the same marker,
     * so repeated calls to either method have no effect.
     */
    fun hideSpellView() {
        if (spellViewHolder == null) return // Already hidden
        invJSplitPane!!.remove(spellViewHolder)
        invJSplitPane!!.resetToPreferredSizes()
        spellViewHolder!!.remove(spellView)
        spellViewHolder = null
    }

    /**
     * Shows the spell list again in a new ResizeScrollPane, without the title label it started
     * with, and puts the divider in the middle; a 400-pixel split gets it at 200.
     */
    fun showSpellView() {
        if (spellViewHolder != null) return // Already shown
        spellViewHolder = ResizeScrollPane(spellView)
        invJSplitPane!!.rightComponent = spellViewHolder
        invJSplitPane!!.setDividerLocation(invJSplitPane!!.width / 2)
    }

    /**
     * The toolbar holder sits at the top of the content pane with a fixed height of 44 pixels and
     * the frame's width. Its minimum and maximum equal its preferred size, so layouts don't
     * stretch it. Its visibility follows show.toolbar.
     */
    private fun makeToolbar(root: Container) {
        val buttons = ToolBar(this)
        this.toolbar = buttons
        val holder: JPanel = object : JPanel() {

            init {
                layout = BorderLayout()
                isVisible = Config.isPropertySet("show.toolbar")
                isOpaque = false
                putClientProperty("name", "toolbarHolder")
            }

            override fun getPreferredSize(): Dimension {
                return Dimension(this@GameWindow.width, 44)
            }

            override fun getMinimumSize(): Dimension {
                return preferredSize
            }

            override fun getMaximumSize(): Dimension {
                return preferredSize
            }
        }
        holder.add(buttons, BorderLayout.CENTER)
        root.add(holder, BorderLayout.NORTH)
        this.toolbarHolder = holder
    }

    ///////////////////////////////////////////////////////////////////////
    // Menu helper functions
    private fun makeMenuItem(text: String, mnemonic: Char): JMenuItem {
        val item = JMenuItem(text)
        item.setMnemonic(mnemonic)
        item.setFont(menuFont)
        item.setOpaque(false)
        return item
    }

    /**
     * Menus use gold text and are not opaque, so MyMenuBar's tiled background shows through them.
     */
    private fun makeMenu(text: String, mnemonic: Char): JMenu {
        val menu = JMenu(text)
        menu.setMnemonic(mnemonic)
        menu.font = menuFont
        menu.foreground = GOLD
        menu.isOpaque = false
        return menu
    }

    /**
     * Asks the server to end the session with the quit command. The connection is dropped locally
     * only if sending throws.
     */
    fun playerDisconnect() {
        try {
            clientInput!!.sendCommand("quit")
        } catch (x: Exception) {
            x.printStackTrace()
            client.disconnect()
        }
    }

    /**
     * ImageCache calls this when images arrive that no callback was waiting for.
     */
    fun requestRefresh() {
        clientCommand("#refresh")
    }

    /**
     * Does nothing when there is no command input, and prints any error instead of throwing it, so
     * callers such as ImageCache are not interrupted.
     */
    fun clientCommand(cmd: String) {
        try {
            clientInput?.sendCommand(cmd)
        } catch (x: Exception) {
            x.printStackTrace()
        }
    }

    /**
     * Both sign-in entry points end in showConnectDialog, which checks the connection again;
     * startSignIn's own check just returns early.
     */
    fun startSignIn() {
        if (checkAlreadyConnected()) return
        showConnectDialog()

    }
    fun finishedSignIn() {
        showConnectDialog()
    }

    fun isConnected(): Boolean {
        return client.connected()
    }

    /**
     * Besides returning true, an existing connection shows an error dialog and disables the
     * Connect and Sign In items.
     */
    private fun checkAlreadyConnected(): Boolean {
        if (isConnected()) {
            WOptionPane.showMessageDialog(this, "Already connected!", "Connect failed.", JOptionPane.ERROR_MESSAGE)
            connectMenuItem!!.isEnabled = false
            signInMenuItem!!.isEnabled = false
            return true
        }
        return false
    }

    /**
     * With stored credentials, the connect dialog is created later on the event thread. Otherwise
     * SignIn prompts for credentials. finishedSignIn also leads back here.
     */
    internal fun showConnectDialog() {
        if (checkAlreadyConnected()) return
        val signIn = SignIn(this)
        if (signIn.haveCredentials()) {
            SwingUtilities.invokeLater { displayConnectDialog() }
        } else {
            signIn.promptForCredentials()
        }
    }

    /**
     * Replaces any open connect dialog with a new one.
     */
    fun refreshConnectDialog() {
        ConnectDialog.close()
        displayConnectDialog()
    }

    /**
     * On the event thread, closes the connect and sign-in dialogs, signs the current account out,
     * then opens a new sign-in dialog.
     */
    fun showGoogleSignInUI() {
        SwingUtilities.invokeLater {
            ConnectDialog.close()
            SignInDialog.close()
            SignInWithGoogle(this).signOutOfGoogle()
            SignInDialog(this)
        }
    }

    internal fun showDevConnectDialog(name: String?): DevConnectDialog {
        return DevConnectDialog(this, name)
    }

    private fun displayConnectDialog(): ConnectDialog {
        return ConnectDialog(this)
    }

    /**
     * Reverses connectUI. Connect and Sign In become usable again, and the crowns, zoom and
     * viewport items are disabled. The command button, spells, compass, toolbar buttons, builder
     * dialog, popups, inventories, stats and map are cleared or hidden. The display getters are
     * dereferenced with !!, so this must not run before addViews has built them.
     */
    fun disconnectUI() {
        disconnectItem?.isVisible = false
        connectMenuItem?.isVisible = true
        connectMenuItem?.isEnabled = true
        signInMenuItem?.isEnabled = true
        crownsMenuItem?.isEnabled = false
        zoomMenuItem?.isEnabled = false
        viewportMenuItem?.isEnabled = false
        commandButton?.hideAll()
        spellView?.clear()
        compass.isVisible = false
        if (toolbarHolder != null) {
            toolbarHolder!!.isVisible = Config.isPropertySet("show.toolbar")
            toolbar?.clearButtons()
        }
        builder?.isVisible = false
        dismissAllPopups()
        this.inventoryDisplay!!.removeAll()
        this.groundDisplay!!.removeAll()
        this.statDisplay!!.reset()
        mapDisplay!!.reset()
    }


    fun createNewCharacter() {
        CustomizeChar(this)
    }

    /**
     * Requests the spell list with #spells once connected.
     */
    fun connected() {
        clientInput!!.sendCommand("#spells")
    }

    /**
     * Connection errors are shown in the damage style. When a throwable is given, its text follows
     * after two blank lines.
     */
    fun errorConnecting(msg: String, x: Throwable? = null) {
        message(msg, TextStyle.TEXT_DAMAGE)
        if (x != null) {
            message("\n\nError code: $x", TextStyle.TEXT_DAMAGE)
        }
    }

    /**
     * Applies the saved chat option, which also saves the settings, then repacks the window and
     * processes any pending transactions.
     */
    fun connectUI() {
        disconnectItem?.isVisible = true
        connectMenuItem?.isVisible = false
        crownsMenuItem?.isEnabled = true
        zoomMenuItem?.isEnabled = true
        viewportMenuItem?.isEnabled = true
        toolbarHolder?.isVisible = Config.isPropertySet("show.toolbar")
        setChatOption(Config.getIntProperty("chat.option"))
        packWindow()
        Steam.processPendingTransactions()
    }

    fun dialogError(msg: String) {
        WOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE)
    }

    /**
     * A single chat-styled run (talk, shout, whisper, tell or wiz) makes the whole message chat.
     * For example, plain text followed by a tell run all goes to the chat destination.
     */
    private fun containsChat(chunks: List<StyleRun>): Boolean {
        for (run in chunks) {
            val style = run.getStyle()
            if (style == TextStyle.TEXT_TALK
                    || style == TextStyle.TEXT_SHOUT
                    || style == TextStyle.TEXT_WHISPER
                    || style == TextStyle.TEXT_TELL
                    || style == TextStyle.TEXT_WIZ) {
                return true
            }
        }
        return false
    }

    /**
     * The option is saved before the layout changes. Split shows the chat pane and hides the chat
     * window, popup does the reverse, and any other value merges everything into the main output.
     * Setting a radio item's selection fires no action event, so ChatListener is not called again.
     */
    fun setChatOption(option: Int) {
        Config.setIntUserProperty("chat.option", option)
        Config.saveUserSettings()
        this.chatOption = option
        when (option) {
            CHAT_SPLIT -> {
                showChatOutput()
                hideChatWindow()
                if (!chatSplitButton!!.isSelected) chatSplitButton!!.isSelected = true
            }
            CHAT_POPUP -> {
                hideChatOutput()
                showChatWindow()
                if (!chatWinButton!!.isSelected) chatWinButton!!.isSelected = true
            }
            else -> {
                hideChatOutput()
                hideChatWindow()
                if (!chatMergeButton!!.isSelected) chatMergeButton!!.isSelected = true
            }
        }
    }

    private fun hideChatOutput() {
        // A null top component leaves the main output filling the whole split.
        serverOutputAreas!!.leftComponent = null
        serverOutputAreas!!.resetToPreferredSizes()
    }

    private fun showChatOutput() {
        // The chat output and its scroll pane are built once and reused by later calls.
        if (chatOutput == null) {
            ServerOutput(this).also { output ->
                output.addKeyListener(inputRouter)
                output.showWelcomeMessage("Chat Window", TextStyle.TEXT_TALK)
                output.message("Things people say are printed in this window.", TextStyle.TEXT_PLAIN)
                ServerOutputScrollPane(output).also { pane ->
                    pane.border = null
                    chatScroll = pane
                    chatOutput = output
                }
            }
        }

        serverOutputAreas?.let {pane ->
            pane.topComponent = chatScroll
            pane.dividerSize = SPLIT_DIVIDER_SIZE
            // Restore the saved divider location and keep saving it as the user drags it
            SwingUtilities.invokeLater {
                val size = Config.getIntProperty("chat.divider")
                // Saved positions under 100 pixels fall back to 250: a saved 80 gives 250, while a
                // saved 320 stays 320.
                pane.setDividerLocation(if (size < 100) SPLIT_CHAT_SIZE else size) // At zero, this hides the divider altogether.
                // Removing the old listener first keeps repeated calls from stacking listeners; on
                // the first call the listener is still null, and removing null is ignored.
                pane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, chatDividerListener)
                chatDividerListener = PropertyChangeListener { event ->
                    SwingUtilities.invokeLater {
                        val integer = event.newValue as? Int
                        // Positions under 100 are not saved, matching the restore threshold. Each
                        // saved change starts a new thread running SaveUserSettings.
                        if (integer != null && integer >= 100) {
                            Config.setIntUserProperty("chat.divider", integer)
                            thread(block = SaveUserSettings)
                        }
                        // Queued after the save, so both panes show their latest lines once the
                        // divider has moved.
                        SwingUtilities.invokeLater {
                            chatScroll?.scrollToBottom()
                            combatScroll?.scrollToBottom()
                        }
                    }
                }
                pane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, chatDividerListener)
            }
        }
    }

    private fun hideChatWindow() {
        ChatWindow.hide()
    }

    private fun showChatWindow() {
        ChatWindow.show(this)

    }

    /**
     * The builder dialog is created on first use and then kept. #builder on is sent only when the
     * dialog goes from hidden to shown, so pressing the button while it is already open sends
     * nothing.
     */
    fun showBuilderDialog() {
        val wasShowing = builder?.isVisible == true
        if (builder == null) { // Lazy init
            builder = BuilderDialog(this)
        }
        builder!!.isVisible = true
        if (!wasShowing) {
            clientCommand("#builder on")
        }
    }

    /**
     * Builder mode means the builder dialog is visible; getEffectiveVipLevel reports 5 while it
     * is.
     */
    fun isBuilderMode(): Boolean {
        return builder?.isVisible == true
    }

    val inventoryDisplay: ClientInventory?
        get() = invDisplay

    val groundDisplay: ClientInventory?
        get() = ground

    val statDisplay: StatView?
        get() = statsView

    /**
     * A lighter reset than disconnectUI: it clears the inventory and ground lists, repaints the
     * map and resets the stats, leaving menus and dialogs alone.
     */
    fun reset() {
        this.invDisplay!!.removeAll()
        ground!!.removeAll()
        mapDisplay!!.repaint()
        statsView!!.reset()
    }

    fun setMacroMode() = commandButton?.setMacroMode()

    fun setCommandMode() = commandButton?.commandMode()

    val viewSize: Dimension
        get() = Dimension(MapDisplay.MAP_WIDTH, MapDisplay.MAP_HEIGHT)

    /**
     * The action's NAME decides its behaviour. Only enter is handled, and it calls
     * InputRouter.enableCommands; any other name does nothing.
     */
    inner class GameWinKeyboardAction constructor(name: String) : AbstractAction(name) {
        override fun actionPerformed(e: ActionEvent) {
            val name = this.getValue(NAME) as String
            when (name) {
                "enter" -> inputRouter!!.enableCommands()
            }
        }
    }

    /**
     * Reads the check box the user just toggled, shows or hides the toolbar holder, lays the frame
     * out again, and saves show.toolbar as true or false.
     */
    fun toggleToolbar() {
        val holder = this.toolbarHolder ?: return
        val show = showToolbar!!.isSelected
        holder.isVisible = show
        revalidate()
        val value = if (show) "true" else "false"
        Config.setUserProperty("show.toolbar", value)
        Config.saveUserSettings()
    }

    /**
     * ToolTipManager is shared by the whole application, so disabling it turns off every tooltip.
     * The choice is saved as hide.tooltips.
     */
    fun toggleTooltips() {
        val hide = hideTooltips!!.isSelected

        ToolTipManager.sharedInstance().isEnabled = !hide

        val value = if (hide) "true" else "false"
        Config.setUserProperty("hide.tooltips", value)
        Config.saveUserSettings()
    }

    private inner class MyMenuBar : JMenuBar() {

        init {
            isOpaque = true
            isFocusable = false

        }

        /**
         * Paints the normal bar first, then tiles the background image over the visible area.
         */
        override fun paintComponent(g: Graphics) {
            super.paintComponent(g)
            ImageUtils.tileImage(backgroundImage, g, visibleRect)
        }
    }

    /**
     * Maps chat-split and chat-win to their options; any other command, including chat-merge,
     * means merge.
     */
    inner class ChatListener : ActionListener {
        override fun actionPerformed(e: ActionEvent) {
            val cmd = e.actionCommand
            var option = CHAT_MERGE
            if (cmd == "chat-split") {
                option = CHAT_SPLIT
            } else if (cmd == "chat-win") {
                option = CHAT_POPUP
            }
            setChatOption(option)
            chatMenu?.isPopupMenuVisible = false
            chatMenu?.isSelected = false
        }
    }

    override fun toString(): String {
        return "GameWindow"
    }

    /**
     * Shows a gold toast over the map; nothing happens before the map display exists.
     */
    fun toast(msg: String) {
        val mapDisplay = this.mapDisplay
        if (mapDisplay != null) {
            Toast(mapDisplay, msg).setForeground(GOLD)
        }
    }

    fun sendTileMappings(mappings: TileMappings) {
        ImageCache.setInitialTileMappings(mappings)
    }


    fun message(msg: String) {
        message(msg, TextStyle.TEXT_PLAIN)
    }

    fun messageWarning(msg: String) {
        message(msg, TextStyle.TEXT_WARNING)
    }

    /**
     * Wherever the text holds a backslash followed by n, that pair becomes a real line break, so
     * one such pair in the middle prints as two lines.
     */
    fun message(text: String, style: TextStyle) {
        val run = StyleRun()
        run.setText(text.replace("\\n", "\n"))
        run.setStyle(style)
        val list = ArrayList<StyleRun>(1)
        list.add(run)
        message(list)
    }

    /**
     * Routing happens later on the event thread and uses whatever chat option is current at that
     * time. Non-chat messages go to the main output. Under split, chat goes to the chat pane;
     * under popup, to the chat window; either falls back to the main output while its target
     * doesn't exist. Under merge, chat goes to the main output. Nothing is shown before the main
     * output exists.
     */
    fun message(chunks: List<StyleRun>) {
        SwingUtilities.invokeLater {
            val output = this.serverOutput ?: return@invokeLater
            if (!containsChat(chunks)) {
                output.message(chunks)
                return@invokeLater
            }

            when (chatOption) {
                GameWindow.CHAT_SPLIT -> (this.chatOutput ?: output).message(chunks)
                GameWindow.CHAT_POPUP -> (ChatWindow.instance ?: output).message(chunks)
                else -> output.message(chunks)
            }
        }

    }

    fun quit() {

    }

    fun resizeMapView(info: ResizeViewportInfo) {
        if (mapDisplay != null) {
            mapDisplay!!.serverSetViewportSize(info)
        }
    }

    fun sendTile(tile: Int, image: String, md5: String?) {
        ImageCache.setMappingForTile(tile, image, md5)
    }

    fun sendImage(path: String, data: ByteArray) {
        ImageCache.receivedImage(path, data)
    }

    fun uncacheImage(path: String) {
        ImageCache.uncacheImage(path)
    }

    /**
     * A new PhotoHandler handles each picture on the event thread.
     */
    fun sendPicture(data: ByteArray, text: String, format: ImageFormat, align: ImageAlign, view: OutputView?) {
        SwingUtilities.invokeLater { PhotoHandler(this).sendPicture(data, text, format, align, view) }
    }

    fun sendClientImage(image: ClientImage) {
        SwingUtilities.invokeLater { serverOutput!!.sendClientImage(image) }
    }

    fun sendMD5List(md5s: StringMap) {
        ImageCache.processMD5List(md5s)
    }

    fun fullScreenUpdate(update: FullScreenUpdate) {
        SwingUtilities.invokeLater { mapDisplay!!.fullScreenUpdate(update) }
    }

    /**
     * Each prompt or list gets its own Prompter.
     */
    fun sendItemList(items: ItemListView) {
        Prompter(this).showItemList(items)
    }

    fun sendActionList(actions: ActionList) {
        Prompter(this).sendActionList(actions)
    }

    fun sendTextPrompt(prompt: TextPrompt) {
        Prompter(this).sendTextPrompt(prompt)
    }

    fun sendYesNoPrompt(prompt: YesNoPrompt) {
        Prompter(this).sendYesNoPrompt(prompt)
    }

    fun sendOptionsPrompt(prompt: OptionsPrompt) {
        Prompter(this).sendOptionsPrompt(prompt)
    }

    fun sendAlertMessage(alert: AlertMessage) {
        Prompter(this).sendAlertMessage(alert)
    }

    // Hides and disposes every visible owned window except the builder dialog
    fun dismissAllPopups() {
        val ownedWindows = this.ownedWindows
        for (window in ownedWindows) {
            // Bag popups are disposed here too. Their entries stay in bagDisplays, and
            // getBagDisplay replaces any that are no longer visible.
            if (window.isVisible && window !is BuilderDialog) {
                window.isVisible = false
                window.dispose()
            }
        }

    }

    /**
     * Unlike fullScreenUpdate, this calls the map directly on the caller's thread.
     */
    fun partialScreenUpdate(update: PartialScreenUpdate) {
        mapDisplay!!.partialScreenUpdate(update)
    }

    /**
     * Audio events are published on SimplePubSub's server.audio.command topic, for whatever
     * subscribes to it.
     */
    fun audioCommand(event: AudioEvent) {
        SimplePubSub.publishBody("server.audio.command", event)
    }

    /**
     * Modifications take the same path as additions.
     */
    fun modify(display: InvDisplay, item: InvAddModify) {
        add(display, item)
    }

    /**
     * Runs on the event thread. Bag items go to that bag's popup, which getBagDisplay creates or
     * replaces as needed; display kinds other than inventory, ground and bag are ignored.
     */
    fun add(display: InvDisplay, item: InvAddModify) {
        SwingUtilities.invokeLater {
            when (display) {
                InvDisplay.INVENTORY -> invDisplay?.apply { add(item) }
                InvDisplay.GROUND -> ground?.apply { add(item) }
                InvDisplay.BAG -> getBagDisplay(item.bagId).add(item)
                else -> {}
            }
        }
    }

    fun remove(display: InvDisplay, index: Int, bagId: Int) {
        SwingUtilities.invokeLater {
            when (display) {
                InvDisplay.INVENTORY -> invDisplay?.apply { remove(index) }
                InvDisplay.GROUND -> ground?.apply { remove(index) }
                InvDisplay.BAG -> getBagDisplay(bagId).remove(index)
                else -> {}
            }
        }
    }

    fun resend(display: InvDisplay, info: InvResend) {
        SwingUtilities.invokeLater {
            when (display) {
                InvDisplay.INVENTORY -> invDisplay?.resend(info)
                InvDisplay.GROUND -> ground?.resend(info)
                // getBagDisplay runs first so the map holds the current popup before its title is
                // set from the resend info.
                InvDisplay.BAG -> {
                    val bagDisplay = getBagDisplay(info.bagId)
                    bagDisplays[info.bagId]?.title = info.title
                    bagDisplay.resend(info)
                }
                else -> {}
            }
        }
    }

    fun sendItemCommands(info: InvInfo) {
        SwingUtilities.invokeLater {
            when (info.display) {
                InvDisplay.INVENTORY -> invDisplay?.showCommandMenu(info)
                InvDisplay.GROUND -> ground?.showCommandMenu(info)
                InvDisplay.BAG -> getBagDisplay(info.bagId).showCommandMenu(info)
                else -> {}
            }
        }
    }

    /**
     * Switching to the walk tool clears the builder's tool selection; nothing happens without a
     * builder dialog.
     */
    fun deselectAllTools() = builder?.let { it.tools?.selectTool("walk") }

    fun sendBuilderMenu(menu: ActionList) = builder?.showMenu(menu)

    fun selectArchetype(arch: BuilderArch) = builder?.selectArchetype(arch)

    /**
     * Builder editors open only once the builder dialog has been created, and each call builds a
     * new editor.
     */
    fun editTeleporter(exit: BuilderExit) = builder?.let { ExitEditor(this).editExit(exit) }

    fun listTeleporters(exits: ExitList) {
        SimplePubSub.publishBody("list.teleporters", exits)
    }

    fun editExitProps(exit: BuilderObject) = builder?.let { ExitProperties(this).editExit(exit) }

    fun editObjDesc(obj: BuilderObject) = builder?.let { DescEditor(this).editDesc(obj) }

    fun resizeMap(info: ResizeMapInfo) : ResizeMapDialog? {
        return builder?.resizeMap(info)
    }

    fun editMapProps(props: MapProperties) : MapPropsEditor? {
        return builder?.editMapProps(props)
    }

    fun editLever(gates: GateList) = builder?.let { LeverEditor(this).editLever(gates) }

    /**
     * The compass receives the mission's angle and state.
     */
    fun sendMission(update: MissionUpdate) {
        this.compass.sendMission(update.angle, update.state)
    }

    // The player's name is shown in the stat view
    override fun setName(name: String) {
        // Because this override does not call super, it doesn't change the frame's component name;
        // it only updates the stat view later on the event thread.
        SwingUtilities.invokeLater { statsView!!.setPlayerName(name) }
    }

    fun setRange(tile: Int, name: String) {
        SwingUtilities.invokeLater { statsView!!.setRange(tile, name) }
    }

    fun setLoad(currentLoad: Int, encumberedLoad: Int, burdenedLoad: Int, strainedLoad: Int, immobilizedLoad: Int, name: String) {
        SwingUtilities.invokeLater { statsView!!.setLoad(currentLoad, encumberedLoad, burdenedLoad, strainedLoad, immobilizedLoad, name) }
    }

    fun startPoison() {
        SwingUtilities.invokeLater { statsView!!.startPoison() }
    }

    fun stopPoison() {
        SwingUtilities.invokeLater { statsView!!.stopPoison() }
    }

    fun sendSpells(spells: ItemListView) {
        SwingUtilities.invokeLater { spellView?.sendSpells(spells) }
    }

    fun sendButtons(buttons: ButtonUpdate) {
        this.toolbar?.receiveButtons(buttons)
    }

    /**
     * Each stat is applied only if it is set in the update. QP for level switches the view to QP
     * mode. Otherwise, XP for level switches the view back to XP and updates it. If neither is
     * set, the mode stays as it was.
     */
    fun updateStats(update: StatUpdate) {
        val view = this.statsView ?: return // Can happen at startup
        SwingUtilities.invokeLater {

            if (update.isSetHp()) view.setHp(update.getHp())
            if (update.isSetMaxHp()) view.setMaxHp(update.getMaxHp())
            if (update.isSetSp()) view.setSp(update.getSp())
            if (update.isSetMaxSp()) view.setMaxSp(update.getMaxSp())
            if (update.isSetLevel()) view.setLevel(update.getLevel().toInt(), update.getXpForLevel())
            if (update.isSetShout()) view.setShoutPoints(update.getShout(), update.getMaxShout())
            if (update.isSetFood()) view.setFood(update.getFood(), update.getMaxFood())
            if (update.isSetXpForCurrentLevel()) view.setXpForCurrentLevel(update.getXpForCurrentLevel())

            if (update.isSetQpForLevel()) {
                view.startQP()
                view.setQP(update.getQpForLevel())
            } else if (update.isSetXpForLevel()) {
                view.stopQP() // Return to normal rendering of XP
                view.setXp(update.getXp(), update.getXpForLevel())
            }

            if (update.isSetGold()) view.setGold(update.getGold())
        }
    }

    /**
     * Stored, then passed to the stat view on the calling thread.
     */
    fun setVipStatus(status: VipStatus) {
        vipLevel = status.level
        statsView?.setVipLevel(vipLevel)
    }

    /**
     * Dispatches on the opcode on the event thread; unknown opcodes are ignored. For
     * CLIENT_COMMAND the data string is the command, and for REGISTRATION_FAILED it is the error
     * text.
     */
    fun performClientAction(action: ClientAction) {
        SwingUtilities.invokeLater { when (action.opcode) {
            RPCConstants.SHOW_PURCHASE_UI -> CrownsDialog(this)
            RPCConstants.SHOW_LEADERBOARDS -> showScoreLists()
            RPCConstants.START_PETRIFY -> statsView!!.startPetrification()
            RPCConstants.STOP_PETRIFY -> statsView!!.stopPetrification()
            RPCConstants.START_POISON -> statsView!!.startPoison()
            RPCConstants.STOP_POISON -> statsView!!.stopPoison()
            RPCConstants.CLIENT_COMMAND -> clientAction(action.data)
            RPCConstants.REGISTRATION_FAILED -> errorConnecting(action.data)
            RPCConstants.START_BERSERK -> statsView?.setBerserkStatus(true, action.data)
            RPCConstants.STOP_BERSERK -> statsView?.setBerserkStatus(false, action.data)
            RPCConstants.FLUSH_CHAR_LIST -> CharChooser.clearCache()
        }}
    }

    private fun showScoreLists() {
        ScoreLists(this)
    }

    private fun enterBuilderMode() {
        showBuilderDialog()
    }

    /**
     * Unrecognized command strings are ignored.
     */
    private fun clientAction(cmd: String) {
        when (cmd) {
            "#cmd-dialog" -> CommandDialog(this)
            "#builder-mode" -> enterBuilderMode()
            "#firepad" -> this.message("Firepad not supported on this client")
            "#leaderboards" -> showScoreLists()
        }
    }

    /**
     * A visible popup's display is reused. A closed popup is removed from the map and disposed,
     * then a new popup is made and stored. For example, after the user closes bag 7, the next item
     * for bag 7 builds a fresh popup.
     */
    private fun getBagDisplay(bagId: Int): InventoryDisplay {
        val found = bagDisplays[bagId]
        if (found != null) {
            if (found.isVisible) {
                return found.invDisplay
            } else {
                bagDisplays.remove(bagId)
                found.dispose()
            }
        }

        val inv = InventoryDisplay(this, InventoryDisplay.BAG)
        val list = BagPopupList(this, "Bag Contents", inv, bagId)
        bagDisplays.put(bagId, list)
        return inv
    }


    fun disconnected() {
        client.disconnect()
    }

    /**
     * Each handler is set in its own try, because setting one the platform doesn't support throws;
     * an unsupported handler then leaves the others in place.
     */
    private fun addDesktopHandlers() {
        val desktop = Desktop.getDesktop()
        try {
            desktop.setAboutHandler { AboutDialog(this) }
        } catch (e: Throwable) {
            // Handler not supported on this platform
        }
        try {
            desktop.setPreferencesHandler { Settings.showSettingsDialog(this) }
        } catch (e: Throwable) {
            // Handler not supported on this platform
        }
        try {
            // The system quit request follows the same rules as handleExit. It quits at once when
            // disconnected, quits after confirmation and sending quit when connected, and cancels
            // when the user declines.
            desktop.setQuitHandler { _: QuitEvent, response: QuitResponse ->
                if (!client.connected()) {
                    response.performQuit()
                } else if (userWantsToQuit()) {
                    quitConnectedClient()
                    response.performQuit()
                } else {
                    response.cancelQuit()
                }
            }
        } catch (e: Throwable) {
            // Handler not supported on this platform
        }
    }

    /**
     * When disconnected, the program exits at once. When connected, it exits only if the user
     * confirms, after sending quit. On cancel the method returns and the window stays open,
     * because closing does nothing by default.
     */
    fun handleExit() {

        if (!client.connected()) {
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }

        if (userWantsToQuit()) {
            quitConnectedClient()
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }
    }

    /**
     * JOptionPane.OK_OPTION and YES_OPTION are both 0, so pressing OK counts as wanting to quit.
     */
    private fun userWantsToQuit(): Boolean {
        val answer = WOptionPane.showConfirmDialog(this, "Are you sure you want to leave?", "Confirm Disconnect", JOptionPane.OK_CANCEL_OPTION)
        return answer == JOptionPane.YES_OPTION
    }

    /**
     * Sends quit, then disconnects; if sending throws, the disconnect is skipped as well.
     */
    private fun quitConnectedClient() {
        try {
            clientInput!!.sendCommand("quit")
            client.disconnect()
        } catch (e: Exception) {
            // Ignored so that shutdown can proceed
        }
    }

    /**
     * Builder mode reports level 5 whatever the stored VIP level is.
     */
    fun getEffectiveVipLevel() : Int {
        return if (isBuilderMode()) 5 else vipLevel
    }

    /**
     * When autoraise.chat is set, the chat window is raised whenever the frame gains focus. Focus
     * then goes to the command input.
     */
    override fun windowGainedFocus(e: WindowEvent) {
        if (floatInv?.isSelected ?: false && invFrame != null) {
            invFrame!!.toFront()
        }
        if (Config.isPropertySet("autoraise.chat")) {
            ChatWindow.raise()
        }
        clientInput?.requestFocusInWindow()
    }

    override fun windowLostFocus(e: WindowEvent) {
    }

    private fun initKeyboard() {
        addKeyboardAction(KeyEvent.VK_ENTER, "enter")
    }

    /**
     * The binding is on the content pane with WHEN_IN_FOCUSED_WINDOW, so the key triggers the
     * action whichever component inside the frame has focus, unless that component consumes the
     * key first. mods defaults to no modifiers.
     */
    private fun addKeyboardAction(vkey: Int, name: String, mods: Int = 0) {
        val root = contentPane as JPanel
        val inputMap = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        val actionMap = root.actionMap
        val stroke = KeyStroke.getKeyStroke(vkey, mods)
        inputMap.put(stroke, name)
        actionMap.put(name, GameWinKeyboardAction(name))
    }

    /**
     * Preferred width is the map's width plus the 10-pixel border on each side, so a 640-pixel map
     * gives 660. The maximum width equals that, so the horizontal box does not stretch this
     * column.
     */
    private inner class CenterPanel : JPanel() {
        private val horizontalBorder = 10

        init {
            isOpaque = false
            putClientProperty("name", "center (ImagePanel)")
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            border = EmptyBorder(0, horizontalBorder, 0, horizontalBorder)
        }

        override fun getMaximumSize(): Dimension {
            val superSize = super.getMaximumSize()
            return Dimension(preferredSize.width, superSize.height)
        }

        override fun getPreferredSize(): Dimension {
            val superSize = super.getPreferredSize()
            val map = mapDisplay
            val width = if (map != null) map.width + horizontalBorder * 2 else superSize.width
            return Dimension(width, superSize.height)
        }
    }

    /**
     * Width follows the map's current width, or the default when there is no map; height always
     * follows the compass. The preferred size equals the minimum size.
     */
    private inner class TopControls : JPanel() {

        init {
            isOpaque = false
            putClientProperty("name", "above-map controls (JPanel)")
            layout = BoxLayout(this, BoxLayout.X_AXIS)
        }

        override fun getMinimumSize(): Dimension {
            return sizeWithMapWidth(super.getMinimumSize().width)
        }

        override fun getMaximumSize(): Dimension {
            return sizeWithMapWidth(super.getPreferredSize().width)
        }

        override fun getPreferredSize(): Dimension {
            return minimumSize
        }

        private fun sizeWithMapWidth(defaultWidth: Int): Dimension {
            val mapDisplay = this@GameWindow.mapDisplay
            val width = mapDisplay?.width ?: defaultWidth
            val height = compass.preferredSize.height
            return Dimension(width, height)
        }
    }

    /**
     * The icon image must load, because the loader's result is asserted non-null.
     */
    private inner class TopControlButton constructor(image: String, tooltip: String) : WyvernUIButton(ImageIcon(ImageLoader.loadImage(image)!!)) {
        init {
            isOpaque = false
            isBorderPainted = false
            isFocusable = false
            toolTipText = tooltip
        }
    }

    private inner class NoArgCommand constructor(title: String, mnemonic: Char, command: String, tooltip: String) : JMenuItem(title) {

        init {
            actionCommand = command
            toolTipText = tooltip
            setMnemonic(mnemonic)
            font = menuFont
            addActionListener { clientInput!!.sendCommand(actionCommand) }
        }
    }

    private inner class OneArgCommand constructor(title: String, mnemonic: Char, command: String, tooltip: String, dialogTitle: String, dialogText: String) : JMenuItem(title) {

        init {
            actionCommand = command
            toolTipText = tooltip
            font = menuFont
            setMnemonic(mnemonic)
            addActionListener { OneArgDialog(this@GameWindow, dialogTitle, dialogText, command) }
        }
    }

    inner class TwoArgCommand constructor(title: String, mnemonic: Char, command: String, tooltip: String, dialogTitle: String, argOne: String, argTwo: String) : JMenuItem(title) {

        init {
            actionCommand = command
            toolTipText = tooltip
            font = menuFont
            setMnemonic(mnemonic)
            addActionListener { TwoArgDialog(this@GameWindow, dialogTitle, argOne, argTwo, command) }
        }
    }

    companion object {
        // Initial window size.
        private const val INITIAL_WIDTH = 1366
        private const val INITIAL_HEIGHT = 768

        // The user's chat preference
        const val CHAT_SPLIT = 0
        /**
         * Together with CHAT_SPLIT above, these are the stored chat.option values: 0 for the split
         * pane, 1 for merged output, 2 for a separate chat window.
         */
        const val CHAT_MERGE = 1
        const val CHAT_POPUP = 2
        val GOLD = Color(0xFF, 0xF8, 0xDC)
        val ARTIFACT = Color(230, 115, 0)

        val menuFont = Font("Verdana", Font.PLAIN, 14)
        /**
         * Chat divider position used when no saved position of at least 100 exists.
         */
        private const val SPLIT_CHAT_SIZE = 250

        /**
         * Focus logging is switched on once, when the companion is initialised, if log.focus is
         * set.
         */
        init {
            if (Config.getBooleanProperty("log.focus")) {
                enableFocusLogging()
            }
        }


        /**
         * Queried from the toolkit on every access rather than cached.
         */
        val screenSize: Dimension
            get() = Toolkit.getDefaultToolkit().screenSize



        /**
         * The small.viewport setting forces small. Otherwise a screen counts as small if it is
         * narrower than 1450 or at most 850 tall: 1366 by 768 is small, 1920 by 1080 is not, and
         * 1600 by 850 is small because of its height.
         */
        fun isSmallScreen(): Boolean {
            if (Config.isPropertySet("small.viewport")) return true // A player can set it manually.

            val (width, height) = screenSize

            return width < 1450 || height <= 850
        }

        /**
         * Sends every level of the AWT component focus logger to a console handler.
         */
        private fun enableFocusLogging() {
            val focusLog = Logger.getLogger("java.awt.focus.Component")
            focusLog.level = Level.ALL
            val handler = ConsoleHandler()
            handler.level = Level.ALL
            focusLog.addHandler(handler)
        }

        const val DEBUG_GLASS_PANE = false

        /**
         * Pixel width of every split-pane divider in the window.
         */
        const val SPLIT_DIVIDER_SIZE = 5
        const val CONTINUOUS_LAYOUT = true


    }
}
