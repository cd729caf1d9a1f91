/*
 * A Swing panel that shows the player's stats: name and level, a VIP crown, HP, SP and XP capsule
 * gauges, food and load gauges, gold and the readied range item, all laid out on one inner
 * GridBagLayout grid. The constructor order matters: gauges are built before the layout code
 * dereferences them with !!, images are loaded before the image labels use them, and reset runs
 * last because it touches rangeHolder and goldDisplay, which only exist once addUI has run. After
 * that, callers push values through the public setters. The HP setters are gated by the berserk
 * and caveman flags. Poison and petrification both recolour the HP gauge, and the XP gauge is
 * shared for QP display.
 */
package wyvern.client

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Image
import java.awt.Insets
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

/**
 * This panel is the pane at the top that displays player
 * stats like hit points, food, etc.
 */
class StatView: JPanel() {
    /** Font used for stat labels. */
    private val paneFont = Font("Verdana", Font.PLAIN, 13)
    /** Color used for stat labels */
    private val textColor = Color(213, 207, 181)

    /** The player's current name. */
    private var playerName: String? = null
    /** The player's current XP. */
    private var xp = 0
    /** The player's current level. */
    private var level = 0
    /** The amount of XP needed to reach current level. */
    private var xpForCurrentLevel = 0
    /** Amount of XP needed for next level. */
    private var xpForNextLevel = 0
    /** Whether the player is berserk. */
    var berserk = false
    /** Special status for caveman, no hp values hidden. */
    var caveman = false
    /** Current and maximum HP. */
    private var hp = 0
    /**
     * Mirror of the values last accepted by setHp and setMaxHp, returned as a pair by getHp; while
     * the berserk gate is closed they keep their last accepted values.
     */
    private var maxHp = 0

    // various gauges
    /** Hit Point gauge. */
    private var hpMeter: CapsuleGauge? = null
    /** Spell Point gauge. */
    private var spMeter: CapsuleGauge? = null
    /** Food remaining gauge. */
    private var foodMeter: CapsuleGauge? = null
    /** Shoutpoints remaining gauge. */
    private var shoutMeter: CapsuleGauge? = null
    /** Label for the shout point gauge. */
    private var shoutLabel: JLabel? = null
    /** Load gauge. */
    private var loadMeter: LoadMeter? = null
    /** XP gauge, also used for QP. */
    private var xpMeter: CapsuleGauge? = null

    /** The string displaying the player's name and level. */
    private var nameDisplay = makeLabel(NOT_CONNECTED_MSG)
    /** The string displaying the player's VIP status level. */
    private var vipDisplay = JLabel("")

    /** Panel displaying the player's readied range weapon. */
    private var rangeHolder: JPanel? = null
    /** String displaying gold the player is carrying. */
    private var goldDisplay: JLabel? = null
    /** Adjacent label displaying "XP" or "QP". */
    private var xpLabel: JLabel? = null

    /**
     * Remembered so that stopPetrification can restore the poison colours instead of the normal HP
     * colours when poison is still active.
     */
    private var poisoned = false


    // various graphics
    private lateinit var foodImage: Image
    private lateinit var loadImage: Image
    private lateinit var goldImage: Image

    /**
     * The order of these calls is required: addUI needs the gauges and images, and reset needs the
     * components that addUI creates.
     */
    init {
        isOpaque = false
        putClientProperty("name", "StatView")
        createGauges()
        loadImages()
        addUI()
        isFocusable = false
        reset()

        // Any press on the panel asks the containing component to lay itself out again.
        addMouseListener(object: MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                parent.revalidate()
            }
        })
    }

    /**
     * Only the height is fixed, at PREFERRED_HEIGHT (120); the width still comes from the layout's
     * own calculation.
     */
    override fun getPreferredSize(): Dimension {
        val superSize = super.getPreferredSize()
        return Dimension(superSize.width, PREFERRED_HEIGHT)
    }

    // add UI elements including the gauges
    // use subpanels to center & organize elements in a row
    fun addUI() {
        // Grid plan: row 0 holds the name (columns 0–4) and the VIP crown (column 6); rows 1–3
        // hold text labels in column 1 with gauges in column 2, and icons in column 4 with gauges
        // in column 5; row 4 holds the range display.
        val pane = JPanel().apply {
            isOpaque = false
            putClientProperty("name", "StatView holder panel")
            layout = GridBagLayout()
        }

        // Glue above and below the holder panel in a vertical BoxLayout centres the grid
        // vertically within the panel's height.
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        add(Box.createVerticalGlue())
        add(pane)
        add(Box.createVerticalGlue())
        // Grid positions come from each component's explicit gridx and gridy, not from the order
        // of these calls.
        addNameDisplay(pane)
        addVipDisplay(pane)
        addHPGauge(pane)
        addFoodGauge(pane)
        addShoutGauge(pane)
        addSPGauge(pane)
        addLoadGauge(pane)
        addXPGauge(pane)
        addGoldGauge(pane)
        addRangeDisplay(pane)
    }

    private fun addNameDisplay(pane: JPanel) {
        // Seeding playerName means a setLevel before setPlayerName shows "You are not connected to
        // the game. (Level n)".
        playerName = NOT_CONNECTED_MSG
        pane.add(nameDisplay, GridBagConstraints().apply {
            this.gridx = 0
            this.gridy = 0
            // Spanning columns 0–4 leaves column 6 of the same row free for the VIP display.
            this.gridwidth = 5
            this.gridheight = 1
            this.insets = Insets(0, 0, 5, 0)
            // line start horizontally, center vertically
            this.anchor = GridBagConstraints.LINE_START
        })
        addLeftPadding(pane)
    }

    private fun addVipDisplay(pane: JPanel) {
        pane.add(vipDisplay, GridBagConstraints().apply {
            this.gridx = 6
            this.gridy = 0
            this.gridwidth = 1
            this.gridheight = 1
            // top of the cell, centered horizontally
            this.anchor = GridBagConstraints.PAGE_START
        })
    }

    /**
     * An empty, transparent 50×50 panel in column 0, spanning gauge rows 1–3, pushes the gauge
     * columns right of the name's left edge.
     */
    private fun addLeftPadding(pane:JPanel) {
        // add panel to serve as buffer for "centering" the nameDisplay
        val buffer = JPanel().apply { isOpaque = false }
        pane.add(buffer, GridBagConstraints().apply {
            this.gridx = 0
            this.gridy = 1
            this.gridwidth = 1
            this.gridheight = 3
        })
        // Set after the add call; this is fine because GridBagLayout reads the preferred size only
        // when it lays out.
        buffer.preferredSize = Dimension(50, 50)
    }

    private fun addHPGauge(pane: JPanel) {
        val hpLabel = makeLabel("HP").apply {
            this.toolTipText = "Hit Points"
        }

        pane.add(hpLabel, GridBagConstraints().apply {
            this.gridx = 1
            this.gridy = 1
            this.gridwidth = 1
            this.gridheight = 1
            this.anchor = GridBagConstraints.CENTER
            this.insets = Insets(0,0,0,3)
        })

        // Requires createGauges to have run first, or the !! throws.
        pane.add(hpMeter!!, GridBagConstraints().apply {
            this.gridx = 2
            this.gridy = 1
            this.gridwidth = 1
            this.gridheight = 1
            this.anchor = GridBagConstraints.CENTER
            this.insets = Insets(0,0,0,5)
        })
    }

    private fun addSPGauge(pane: JPanel) {
        val spLabel = makeLabel("SP").apply {
            this.toolTipText = "Spell Points"
        }

        pane.add(spLabel, GridBagConstraints().apply {
            this.gridx = 1
            this.gridy = 2
            this.gridwidth = 1
            this.gridheight = 1
            this.anchor = GridBagConstraints.CENTER
            this.insets = Insets(0,0,0,3)
        })

        pane.add(spMeter!!, GridBagConstraints().apply {
            this.gridx = 2
            this.gridy = 2
            this.gridwidth = 1
            this.gridheight = 1
            this.anchor = GridBagConstraints.CENTER
            this.insets = Insets(0,0,0,5)
        })
    }

    private fun addXPGauge(pane: JPanel) {
        // Kept in a field so that startQP and stopQP can retitle it between "XP" and "QP".
        xpLabel = makeLabel("XP").apply {
            this.toolTipText = "XP to next level"
        }

        pane.add(xpLabel, GridBagConstraints().apply {
            this.gridx = 1
            this.gridy = 3
            this.gridwidth = 1
            this.gridheight = 1
            this.anchor = GridBagConstraints.CENTER
            this.insets = Insets(0,0,0,3)
        })

        pane.add(xpMeter!!, GridBagConstraints().apply {
            this.gridx = 2
            this.gridy = 3
            this.gridwidth = 1
            this.gridheight = 1
            this.anchor = GridBagConstraints.CENTER
            this.insets = Insets(0,0,0,5)
        })
    }

    private fun addFoodGauge(pane: JPanel) {
        val foodLabel = makeLabel(foodImage).apply {
            this.toolTipText = "How full you are"
        }

        pane.add(foodLabel, GridBagConstraints().apply {
            this.gridx = 4
            this.gridy = 1
            this.gridwidth = 1
            this.gridheight = 1
            this.insets = Insets(0,0,0,5)
        })

        // LINE_START keeps the narrower food gauge against the left of its cell, next to its icon.
        pane.add(foodMeter!!, GridBagConstraints().apply {
            this.gridx = 5
            this.gridy = 1
            this.gridwidth = 1
            this.gridheight = 1
            this.anchor = GridBagConstraints.LINE_START
        })
    }

    private fun addShoutGauge(pane: JPanel) {
        // the shout gauge is currently not added to the panel
    }

    private fun addLoadGauge(pane: JPanel) {
        val loadLabel = makeLabel(loadImage).apply { this.toolTipText = "How much you can carry" }

        pane.add(loadLabel, GridBagConstraints().apply {
            this.gridx = 4
            this.gridy = 2
            this.gridwidth = 1
            this.gridheight = 1
            this.insets = Insets(0,0,0,5)
        })

        pane.add(loadMeter!!, GridBagConstraints().apply {
            this.gridx = 5
            this.gridy = 2
            // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the load meter fills the rest
            // of row 2.
            this.gridwidth = 0
            this.gridheight = 1
        })
    }

    private fun addGoldGauge(pane: JPanel) {
        // One listener instance is shared by the gold icon and the gold text, so a click on either
        // reaches the same CurrencyListRequester.
        val currencySender = CurrencyListRequester()

        val goldLabel = makeLabel(goldImage).apply {
            this.toolTipText = GOLD_TOOLTIP
            this.addMouseListener(currencySender)
        }

        pane.add(goldLabel, GridBagConstraints().apply {
            this.gridx = 4
            this.gridy = 3
            this.gridwidth = 1
            this.gridheight = 1
            this.insets = Insets(0,0,0,5)
        })

        // Held in a field because setGold and reset rewrite its text later.
        goldDisplay = makeLabel("0 gp").apply {
            this.toolTipText = GOLD_TOOLTIP
            this.addMouseListener(currencySender)
        }

        pane.add(goldDisplay!!, GridBagConstraints().apply {
            this.gridx = 5
            this.gridy = 3
            this.gridwidth = 0
            this.gridheight = 1
            this.anchor = GridBagConstraints.LINE_START
        })
    }

    // add range weapon display
    private fun addRangeDisplay(pane: JPanel) {
        val rangeDisplay = makeLabel(NO_RANGE_MSG).apply {
            this.toolTipText = RANGE_TOOLTIP
        }

        // want a flow layout that always starts aligned with the left edge regardless of the length of the range text
        val border = JPanel(BorderLayout(0,0)).apply { isOpaque = false }
        // Left alignment with zero gaps keeps the "Ready:", icon and name labels packed from the
        // left edge.
        val flow = createFlow()
        flow.add(rangeDisplay)

        border.add(flow, BorderLayout.WEST)

        // setRange and reset replace the children of this flow panel, not the panel itself, so its
        // grid cell stays the same.
        rangeHolder = flow
        pane.add(rangeHolder!!, GridBagConstraints().apply {
            this.gridx = 0
            this.gridy = 4
            // REMAINDER from column 0 lets the range text use the whole width of row 4.
            this.gridwidth = 0
            this.gridheight = 1
            this.anchor = GridBagConstraints.LINE_START
        })
    }

    private fun createFlow(): JPanel {
        return JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply { isOpaque = false }
    }

    // create the gauges but don't add them to the GUI
    private fun createGauges() {
        addHPMeter()
        addSPMeter()
        addXPMeter()
        addFoodMeter()
        addShoutMeter()
        addLoadMeter()
    }

    private fun addHPMeter() {
        // drawNumber starts from the "draw.gauge.numbers" user property, the same property that
        // MyMouseAdapter writes back when numbers are toggled.
        hpMeter = CapsuleGauge(0, 100, 50, HP_COLORS, "hp", CAPSULE_WIDTH, CAPSULE_HEIGHT).apply {
            drawNumber = Config.isPropertySet("draw.gauge.numbers")
            // Each of the HP, SP and XP gauges gets its own adapter, but any of them toggles
            // numbers on the HP and SP gauges only.
            addMouseListener(MyMouseAdapter())
        }
    }

    private fun addSPMeter() {
        spMeter = CapsuleGauge(0, 100, 50, SP_COLORS, "sp", CAPSULE_WIDTH, CAPSULE_HEIGHT).apply {
            drawNumber = Config.isPropertySet("draw.gauge.numbers")
            addMouseListener(MyMouseAdapter())
        }
    }

    private fun addXPMeter() {
        xpMeter = CapsuleGauge(0, 100, 50, XP_COLORS, "xp", XP_CAPSULE_WIDTH, XP_CAPSULE_HEIGHT).apply {
            drawNumber = Config.isPropertySet("draw.gauge.numbers")
            // The countdown and tnl flags are set on the XP gauge and on no other gauge.
            countdown = true
            tnl = true
            addMouseListener(MyMouseAdapter())
        }
    }

    private fun addFoodMeter() { foodMeter = CapsuleGauge(0, 100, 50, FOOD_COLORS, "food", FOOD_CAPSULE_WIDTH, THIN_CAPSULE_HEIGHT) }

    private fun addShoutMeter() { shoutMeter = CapsuleGauge(0, 100, 100, SHOUT_COLORS, "shout", SHOUT_CAPSULE_WIDTH, THIN_CAPSULE_HEIGHT) }

    private fun addLoadMeter() { loadMeter = LoadMeter(LOAD_COLORS, "load", LOAD_CAPSULE_WIDTH, THIN_CAPSULE_HEIGHT) }

    // load images
    private fun loadImages() {
        // If the loader returns null, the !! throws and construction of the panel fails.
        foodImage = ImageLoader.loadImage("food.png")!!
        goldImage = ImageLoader.loadImage("gold.png")!!
        loadImage = ImageLoader.loadImage("load.png")!!
    }

    // create a JLabel containing a string
    private fun makeLabel(text: String): JLabel {
        // Only text labels get the pane font and colour; the image overload leaves those unset.
        return JLabel(text).apply {
            isOpaque = false
            font = paneFont
            foreground = textColor
        }
    }

    // create a JLabel containing an image
    private fun makeLabel(image: Image): JLabel {
        return JLabel(ImageIcon(image)).apply {
            isOpaque = false
        }
    }

    fun setHp(hp: Int) {
        // The gauge updates when not berserk, or when caveman even while berserk. For example,
        // berserk=true with caveman=false drops the call, so the gauge and hp keep their last
        // values.
        if(caveman || !berserk) {
            hpMeter!!.value = hp
            this.hp = hp
            // Safe calls make the map repaint a no-op when there is no game window or map display.
            Client.gameWindow?.mapDisplay?.repaint()
        }
    }

    fun setMaxHp(max: Int) {
        if(caveman || !berserk) {
            hpMeter!!.maximum = max
            this.maxHp = max
            Client.gameWindow?.mapDisplay?.repaint()
        }
    }
    /**
     * caveman is true only for the exact status "caveman", and false for null. Set these flags
     * before setHp and setMaxHp, because those setters read them.
     */
    fun setBerserkStatus(berserk: Boolean, status: String?) {
        this.berserk = berserk
        this.caveman = status == "caveman"
    }

    fun getHp(): Pair<Int,Int> {
       return Pair(this.hp,this.maxHp)
    }

    fun setSp(sp: Int) {
        spMeter!!.value = sp
    }

    fun setMaxSp(max: Int) {
        spMeter!!.maximum = max
    }

    /**
     * revalidate lets the layout resize the label when the digit count changes.
     */
    fun setGold(gold: Long) {
        goldDisplay!!.text = "$gold gp"
        revalidate()
    }

    /**
     * Only stored here; the next setXp uses it as the gauge minimum, so it should arrive before
     * setXp.
     */
    fun setXpForCurrentLevel(xpForCurrentLevel: Int) {
        this.xpForCurrentLevel = xpForCurrentLevel
    }

    /**
     * xpForLevel only signals the level cap through 0; the maximum comes from xpForNextLevel,
     * which setLevel stores. Example: with a minimum of 1000, a next level at 2500 and xp of 1800,
     * the gauge gets min 1000 and value/max 1800/2500, and then a value of 700.
     */
    fun setXp(xp: Int, xpForLevel: Int) {
        this.xp = xp

        // if xp meter doesn't exist, return
        val meter = xpMeter ?: return

        // if they're at cap
        if(xpForLevel == 0) {
            // At the cap, value and maximum are both xp with a minimum of 0, so the bar reads as
            // full.
            meter.minimum = 0
            meter.setValueAndMax(xp, xp)
            return
        }

        // set minimum to xpForCurrentLevel
        meter.minimum = xpForCurrentLevel
        meter.setValueAndMax(xp, xpForNextLevel)

        // show how much XP remains until the next level
        val tnl = xpForNextLevel - xp
        meter.value = tnl

        revalidate()
    }

    fun setFood(food: Int, maxFood: Int) = foodMeter!!.setValueAndMax(food, maxFood)

    /**
     * Stores xpForLevel as the next-level target and refreshes the XP gauge with the last stored
     * xp. The title is then rebuilt from the current playerName.
     */
    fun setLevel(level: Int, xpForLevel: Int) {
        this.level = level
        xpForNextLevel = xpForLevel
        xpMeter!!.setValueAndMax(xp, xpForNextLevel)
        val title = "$playerName (Level $level)"
        nameDisplay.text = title
        nameDisplay.toolTipText = title
        revalidate()
    }

    /**
     * startQP and stopQP only swap the XP gauge's label and colours; setQP writes into that same
     * gauge.
     */
    fun startQP() {
        xpLabel?.text = "QP"
        xpMeter?.setColors(QP_COLORS)
    }

    fun stopQP() {
        xpLabel?.text = "XP"
        xpMeter?.setColors(XP_COLORS)
    }

    fun setQP(qpForLevel: Int) {
        xpMeter?.setValue(qpForLevel)
    }

    fun setShoutPoints(shp: Int, max: Int) {
        shoutMeter!!.setValueAndMax(shp, max)
        revalidate()
    }

    fun showShoutPoints(show: Boolean) {
        shoutMeter?.let {
            // Comparing before assigning means the game window is revalidated only on an actual
            // visibility change.
            val changed = it.isVisible != show
            it.isVisible = show
            shoutLabel?.isVisible = show
            if(changed) Client.gameWindow?.revalidate()
        }
    }

    fun setPlayerName(name: String) {
        playerName = name
        // If setLevel has not been called yet, this shows "(Level 0)", because reset zeroes level.
        val text = "$name (Level $level)"
        nameDisplay.text = text
        nameDisplay.toolTipText = text
        revalidate()
    }

    // can be #spell [name] or weapon name
    fun setRange(tile: Int, name: String) {
        val icon = createIcon(tile)
        val range = name.removeSuffix(" (readied)").removePrefix("#spell ")
        val ready = makeLabel("Ready: ")
        val pic = JLabel(icon).apply {
            isOpaque = false
            toolTipText = range
            border = EmptyBorder(0, 0, 0, 5)
        }
        val text = makeLabel(range).apply { toolTipText = range }

        // removeAll clears the previous contents before the three new labels go in, and revalidate
        // then lays them out.
        rangeHolder!!.apply {
            removeAll()
            add(ready)
            add(pic)
            add(text)
        }
        revalidate()
    }

    // set all the load values in the load meter
    fun setLoad(currentLoad: Int, encumberedLoad: Int, burdenedLoad: Int, strainedLoad: Int, immobilizedLoad: Int, name: String) = loadMeter!!.setValues(currentLoad, encumberedLoad, burdenedLoad, strainedLoad, immobilizedLoad, name)

    fun startPoison() {
        poisoned = true
        // The flag is set so that a later stopPetrification knows to restore the poison colours.
        hpMeter!!.setColors(POISON_COLOR)
    }

    fun stopPoison() {
        poisoned = false
        hpMeter!!.setColors(HP_COLORS)
    }

    fun startPetrification() { hpMeter!!.setColors(PETRIFICATION_COLOR) }

    /**
     * Petrification colours override both normal and poison colours; stopping falls back according
     * to the poisoned flag.
     */
    fun stopPetrification() { hpMeter!!.setColors(if(poisoned) POISON_COLOR else HP_COLORS) }

    fun reset() {
        // Returns the panel to its disconnected look. stopPoison also clears the poisoned flag,
        // and stopQP restores the XP label and colours.
        level = 0
        nameDisplay.text = NOT_CONNECTED_MSG
        vipDisplay.text = ""
        vipDisplay.icon = null

        // The !! calls here depend on addUI having run, which the init order guarantees.
        rangeHolder!!.apply {
            removeAll()
            add(makeLabel(NO_RANGE_MSG))
        }
        loadMeter!!.reset()

        berserk = false
        caveman = false

        stopPoison()
        hpMeter!!.apply { setValueAndMax(50, 100); toolTipText = "Hit points" }
        spMeter!!.apply { setValueAndMax(50, 100); toolTipText = "Spell points" }
        stopQP()
        xpMeter!!.apply { setValueAndMax(0, 0); toolTipText = "XP to get to next level"; this.setValue(0) }
        foodMeter!!.apply { setValueAndMax(110, 100); toolTipText = "Food level" }
        goldDisplay!!.apply { text = "0 gp"; toolTipText = "Gold amount" }

        revalidate()
    }

    private fun createIcon(tile: Int): ImageIcon? {
        // Returns null for tile -1 or for a tile that has no cached image.
        if(tile == -1) return null
        var img = ImageCache.getImage(tile) ?: return null

        // scale large images down
        val size = 18
        val width = img.getWidth(null)
        val height = img.getHeight(null)
        // Either side over 18 scales the image to exactly 18×18, so a 32×16 image becomes 18×18
        // without keeping its proportions. A dimension reported as -1 is not over 18, so that
        // image is left unscaled.
        if(width > size || height > size) img = img.getScaledInstance(size, size, Image.SCALE_SMOOTH)
        return ImageIcon(img)
    }

    fun setVipLevel(level: Int) {
        // Levels 0 and 1 show no multiplier text; level 7 shows "x7".
        vipDisplay.text = when(level) {
            0, 1 -> ""
            else -> "x$level"
        }
        // Crowns come in tiers of four levels: level 7 gets VIP2, and level 0, negative levels or
        // levels over 20 get no icon.
        vipDisplay.icon = when(level) {
            in 1..4 -> VIP1
            in 5..8 -> VIP2
            in 9..12 -> VIP3
            in 13..16 -> VIP4
            in 17..20 -> VIP5
            else -> null
        }
        // The tooltip appears only for positive levels.
        vipDisplay.toolTipText = if(level > 0) "You are a level $level VIP" else null
    }

    // mouse adapter for toggling gauge numbers
    inner class MyMouseAdapter : MouseAdapter() {
        override fun mousePressed(e: MouseEvent?) {
            hpMeter!!.toggleNumbers(); spMeter!!.toggleNumbers()
            // save settings
            Config.setUserProperty("draw.gauge.numbers", if(hpMeter!!.drawNumber) "true" else "false")
            Config.saveUserSettings()
        }
    }

    /**
     * Companion values are created once and shared by every StatView; the crown icons are loaded
     * here rather than per instance.
     */
    companion object {
        private const val PREFERRED_HEIGHT = 120
        const val BERSERK_HP = 54321

        // dimen
        private const val CAPSULE_WIDTH = 140
        private const val CAPSULE_HEIGHT = 15
        private const val THIN_CAPSULE_HEIGHT = 9
        private const val XP_CAPSULE_WIDTH = CAPSULE_WIDTH
        private const val XP_CAPSULE_HEIGHT = CAPSULE_HEIGHT



        private const val FOOD_CAPSULE_WIDTH = 60
        private const val SHOUT_CAPSULE_WIDTH = FOOD_CAPSULE_WIDTH
        private const val LOAD_CAPSULE_WIDTH = 100

        // colors
        val HP_COLORS = listOf(Color(236, 0, 0), Color(100, 0, 0))
        val SP_COLORS = listOf(Color(0, 0, 255), Color(0, 0, 100))
        val XP_COLORS = listOf(Color(27, 97, 27), Color(7, 77, 7))
        /**
         * QP colours replace XP_COLORS on the shared XP gauge while QP display is on.
         */
        val QP_COLORS = listOf(Color(255, 237, 140), Color(0,0,0))
        private val FOOD_COLORS = listOf(Color(162, 135, 103), Color(111, 93, 71))
        private val SHOUT_COLORS = listOf(Color(255, 247, 171), Color(165, 160, 111))
        private val LOAD_COLORS = listOf(Color(120, 120, 120), Color(50, 50, 50))
        private val POISON_COLOR = listOf(Color(0, 255, 0), Color(0, 50, 0))
        /**
         * Petrification colours, given in hexadecimal components, are used only while
         * startPetrification is in effect.
         */
        private val PETRIFICATION_COLOR = listOf(Color(0xcc, 0xff, 0xd8), Color(0xcc, 0xbf, 0xa2))

        // debug flag
        var DEBUG = false

        // message for not being connected
        private const val NOT_CONNECTED_MSG = "You are not connected to the game."

        // message notifying player that nothing is readied
        private const val NO_RANGE_MSG = "You have nothing readied."

        private const val GOLD_TOOLTIP = "How much gold you're carrying"
        private const val RANGE_TOOLTIP = "Readied spell or range weapon"

        /**
         * VIP1 to VIP5 are the crown tiers chosen by setVipLevel.
         */
        private val VIP1 = ImageIcon(ImageLoader.loadImage("crowns/vip1"))
        private val VIP2 = ImageIcon(ImageLoader.loadImage("crowns/vip2"))
        private val VIP3 = ImageIcon(ImageLoader.loadImage("crowns/vip3"))
        private val VIP4 = ImageIcon(ImageLoader.loadImage("crowns/vip4"))
        private val VIP5 = ImageIcon(ImageLoader.loadImage("crowns/vip5"))
    }
}
