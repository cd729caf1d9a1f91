/*
 * Renders the game map into off-screen buffers and paints them, scaled by the zoom level, with a
 * light layer and a low-health overlay on top. Server updates draw terrain, borders and objects
 * into a scratch image at 32 pixels per tile, and flushGraphics then copies that image into the
 * map buffer under a lock on the map image. paintComponent takes the same lock and scales the map
 * and light layer up to the zoomed pixel size. Terrain records are cached in column-major order so
 * partial updates can redraw the ground under objects that change. Mouse presses become text
 * commands or builder commands in whole tile units.
 */
package wyvern.client

import java.awt.AlphaComposite
import java.awt.Color
import java.awt.Composite
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Image
import java.awt.Point
import java.awt.Toolkit
import java.awt.event.InputEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.util.HashMap
import java.util.HashSet
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlin.math.abs
import wyvern.client.util.SimplePubSub
import wyvern.rpc.client.AmbientLight
import wyvern.rpc.client.BorderRecord
import wyvern.rpc.client.FullScreenUpdate
import wyvern.rpc.client.Light
import wyvern.rpc.client.ObjectEffect
import wyvern.rpc.client.ObjectRecord
import wyvern.rpc.client.PartialScreenUpdate
import wyvern.rpc.client.ResizeViewportInfo
import wyvern.rpc.client.TerrainRecord
import wyvern.rpc.client.TilePosition
import wyvern.rpc.client.ViewRectangle

/**
 * Constructed with false, so Swing's own double buffering is off and the panel relies on its own
 * buffers.
 */
class MapDisplay(private val gameWin: GameWindow) : JPanel(false), ClientMap {

    /**
     * Pixels per tile on screen: for example 32 at 100% zoom and 48 at 150%. Buffers always stay
     * at BASE_TILE_SIZE, and only painting and mouse maths use this value.
     */
    private var zoomedTileSize = BASE_TILE_SIZE // when zooming and otherwise size scaling
    var tileWidth: Int = 0
        private set
    var tileHeight: Int = 0
        private set
    private var pixelWidth: Int = 0
    private var pixelHeight: Int = 0
    private var map: Image? = null
    private var mapGraphics: Graphics? = null
    private var lightLayer: BufferedImage? = null
    private var lightGraphics: Graphics2D? = null
    private var tmpImage: Image? = null
    private var tmpGraphics: Graphics2D? = null
    /**
     * One record per view cell, column-major, at index column * tileHeight + row; null until the
     * first full update and after any resize or reset.
     */
    private var cachedTerrain: Array<TerrainRecord?>? = null

    private val lightMask: Image
    private val darkMask: Image
    private val blackImage: Image
    private val lowHealth: Image

    var isShowingGridlines = false
    var drawBorders: Boolean = false
    private var zoom: Int = 0
    private var havePeer = false
    /**
     * Keyed by alpha percentage 1 to 99, so each composite is built once.
     */
    private var alphaCache: MutableMap<Int, Composite>
    private var defaultComposite: Composite? = null

    private var borderImages: MutableMap<String, Image>

    private var lastMouseTile: Point? = null

    init {
        lightMask = ImageLoader.loadImage("lightmap")!!
        darkMask = ImageLoader.loadImage("darkmap")!!
        blackImage = ImageLoader.loadImage("ambient")!!
        lowHealth = ImageLoader.loadImage("low-health")!!

        drawBorders = Config.isPropertySet("terrain.borders")

        zoom = if (GameWindow.isSmallScreen()) 100 else 150

        borderImages = HashMap()

        // Buffers are not allocated yet, because the panel has no peer until addNotify.
        setViewSize(defaultWidth, defaultHeight)

        // Deferred to the event thread, after construction, because applying the zoom calls back
        // into the window to recenter it.
        SwingUtilities.invokeLater { this.initZoom() }

        this.isFocusable = false
        // OPAQUE is 0, so the panel reports itself as not opaque.
        this.isOpaque = OPAQUE != 0
        addMouseListeners()

        // initialize fancy effects
        alphaCache = HashMap(150)

        // register for server notifications
        SimplePubSub.subscribe({ negotiateViewportSize() }, "client.connected")
    }

    /**
     * Sets the size in tiles, resizes the panel to the zoomed pixel size, reallocates buffers and
     * drops the terrain cache, since its indexing depends on tileHeight. The size is written to
     * user settings only when it differs from the stored one, and the companion object reads it
     * back at startup.
     */
    private fun setViewSize(w: Int, h: Int) {
        if (zoomedTileSize == 0)
            zoomedTileSize = BASE_TILE_SIZE
        tileWidth = w
        tileHeight = h
        pixelWidth = w * zoomedTileSize
        pixelHeight = h * zoomedTileSize
        setSize(pixelWidth, pixelHeight)
        createBuffers()
        cachedTerrain = null // old cache no longer matches the view size

        val oldW = Config.getIntProperty("viewport.width")
        val oldH = Config.getIntProperty("viewport.height")
        // save changed viewport size; read back on startup
        if (w != oldW || h != oldH) {
            Config.setIntUserProperty("viewport.width", w)
            Config.setIntUserProperty("viewport.height", h)
            Config.saveUserSettings()
        }
    }

    override fun getPreferredSize(): Dimension {
        return Dimension(tileWidth * zoomedTileSize, tileHeight * zoomedTileSize)
    }

    override fun getMinimumSize(): Dimension {
        return preferredSize
    }

    override fun getMaximumSize(): Dimension {
        return preferredSize
    }

    override fun addNotify() {
        super.addNotify()
        havePeer = true
        createBuffers()
    }

    /**
     * Component.createImage returns null for a component that is not displayable, so allocation
     * waits until addNotify sets havePeer. Both buffers are w by h at base tile size, for example
     * 15 x 13 tiles gives 480 x 416 pixels whatever the zoom.
     */
    private fun createBuffers() {
        if (!havePeer)
            return // wait until have peer to allocate images
        // allocate permanent map buffer

        val w = tileWidth * BASE_TILE_SIZE
        val h = tileHeight * BASE_TILE_SIZE
        map = gameWin.createImage(w, h)
        mapGraphics = map!!.graphics
        // allocate scratch buffer for view frustrum
        tmpImage = gameWin.createImage(w, h)
        tmpGraphics = tmpImage!!.graphics as Graphics2D
        // Kept so that drawTile can restore plain drawing after an alpha tile.
        defaultComposite = tmpGraphics!!.composite
    }

    private fun addMouseListeners() {
        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                handleMouse(e)
            }

            override fun mouseReleased(e: MouseEvent) {
                // Clearing this ends a drag, so handleDrag sends nothing until the next press
                // records a tile again.
                lastMouseTile = null
            }
        })
        addMouseMotionListener(object : MouseAdapter() {
            override fun mouseDragged(e: MouseEvent) {
                handleDrag(e)
            }
        })
    }

    /**
     * Order matters: map and light layer first, then the health overlay, then XOR gridlines over
     * everything.
     */
    override fun paintComponent(g: Graphics) {
        if (map == null)
            return // buffers not allocated yet
        if (!gameWin.client.connected()) {
            drawTitleBackground(g)
            return
        }
        drawRenderedMap(g)
        maybeDrawLowHealthOverlay(g as Graphics2D)
        if (gameWin.isBuilderMode() && isShowingGridlines)
            drawGridLines(g)
    }

    private fun drawRenderedMap(g: Graphics) {
        g.color = Color.black
        // cls
        g.clearRect(0, 0, pixelWidth, pixelHeight)
        // draw map and overlaying light layer
        synchronized(map!!) {
            val w = pixelWidth
            val h = pixelHeight
            // Scales the base-resolution buffers to the zoomed size, for example 480 pixels wide
            // at 150% becomes 720.
            g.drawImage(map, 0, 0, w, h, null)
            g.drawImage(lightLayer, 0, 0, w, h, null)
        }
    }

    private fun drawGridLines(g: Graphics) {
        // XOR mode keeps the lines visible on both light and dark tiles.
        g.setXORMode(Color.WHITE)
        val step = zoomedTileSize
        val mapw = tileWidth
        val maph = tileHeight
        val w = mapw * step
        val h = maph * step
        for (i in 0 until mapw)
            g.drawLine(i * step, 0, i * step, h)
        for (j in 0 until maph)
            g.drawLine(0, j * step, w, j * step)
    }

    private fun drawTitleBackground(g: Graphics) {
        try {
            val d = size
            val logo = ImageLoader.loadImage("logo_large.png")!!
            val w = logo.getWidth(null)
            val h = logo.getHeight(null)
            // Centres the logo, then moves it up by the compass height and back down by a fixed 50
            // pixels.
            val x = d.width / 2 - w / 2
            val fudge = 50
            val y = d.height / 2 - h / 2 - gameWin.compass.preferredSize.height + fudge
            g.drawImage(logo, x, y, null)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    override fun update(g: Graphics) {
        paint(g)
    }

    /**
     * Draws into the scratch buffer at base-tile coordinates, not on screen. An alpha of 0 or 100
     * draws fully opaque, and other values go through getAlpha. If the tile has no image yet, it
     * asks for its mapping and draws the placeholder, which is replaced by a later redraw.
     */
    private fun drawTile(x: Int, y: Int, tile: Int, alpha: Int, clip: ViewRectangle? = null, effect: ObjectEffect? = null) {
        val img = getImage(tile, clip, effect)
        val g = tmpGraphics ?: return
        if (img != null) {
            if (alpha != 0 && alpha != 100)
                g.composite = getAlpha(alpha)
            else
                g.composite = defaultComposite
            g.drawImage(img, x * BASE_TILE_SIZE, y * BASE_TILE_SIZE, null)
        } else {
            ImageCache.requestTileMapping(tile)
            g.drawImage(qMark, x * BASE_TILE_SIZE, y * BASE_TILE_SIZE, null)
        }
    }

    private fun getImage(tile: Int, clip: ViewRectangle?, effect: ObjectEffect?): Image? {
        return ImageCache.getImage(tile, clip, effect)
    }

    /**
     * Terrain goes first so objects land on top of it, and the light layer is rebuilt from
     * scratch. The screen shows none of it until flushGraphics.
     */
    override fun fullScreenUpdate(update: FullScreenUpdate) {
        drawAllTerrain(update.terrain)
        drawObjects(update.objects)
        drawLights(update.lights, update.ambient)
        flushGraphics()
    }

    /**
     * The outer list is columns and the inner list is rows, so cache index i * h + j matches the
     * lookups in drawBorders and redrawAffectedTerrain. The height comes from the first column, so
     * an empty outer list would throw.
     */
    override fun drawAllTerrain(terrain: List<List<TerrainRecord>>) {
        val w = terrain.size
        val h = terrain[0].size
        val cache = arrayOfNulls<TerrainRecord>(w * h)
        this.cachedTerrain = cache
        var spot = 0

        for (i in 0 until w) {
            val col = terrain[i]
            for (j in 0 until h) {
                val rec = col[j]
                val tile = rec.tile
                cache[spot++] = rec
                drawTile(i, j, tile, OPAQUE)
            }
        }
        if (drawBorders)
            drawBorders(0, 0, tileWidth, tileHeight)
    }

    private fun drawLights(sources: List<Light>, ambient: AmbientLight) {
        val w = BASE_TILE_SIZE * tileWidth
        val h = BASE_TILE_SIZE * tileHeight
        // A new transparent layer each time, so lights from the previous update do not build up.
        lightLayer = BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR)
        lightGraphics = lightLayer!!.graphics as Graphics2D

        val alpha = ambientToAlpha(ambient)
        if (alpha > 0.0f) {
            // Ambient light becomes a black wash over the whole view; for example GLOOM covers it
            // with black at 0.6 opacity.
            val c = AlphaComposite.SrcOver.derive(alpha)
            lightGraphics!!.composite = c
            lightGraphics!!.drawImage(blackImage, 0, 0, w, h, null)
        }

        // Positive radii are lights; zero and negative radii go to the dark list.
        val (lightList, darkList) = sources.partition { it.radius > 0 }
        val haveDark = darkList.isNotEmpty()
        // positive lights only matter over ambient darkness or dark sources
        lightList.forEach { light ->
            if (alpha > 0.0f || haveDark)
                // Lights use Src-In, which keeps the source only where the layer already has
                // coverage. On a fully transparent layer they would leave nothing, so they are
                // skipped unless there is ambient darkness or a dark source.
                drawLight(light)
        }
        darkList.forEach { light -> drawLight(light) }
    }


    /**
     * The mask is scaled by |radius|/4 and centred on the light's tile. For example, a 128-pixel
     * mask with radius 2 is 64 pixels wide, and at xOffset 3 it starts at 3*32 + 16 - 32 = 80.
     */
    private fun drawLight(light: Light) {
        val dark = light.radius < 0
        val radius = light.radius
        val r = abs(radius.toInt())
        val img = if (dark) darkMask else lightMask
        val w = img.getWidth(null) * r / 4.0
        val h = img.getHeight(null) * r / 4.0
        var x = (light.xOffset * BASE_TILE_SIZE).toDouble()
        var y = (light.yOffset * BASE_TILE_SIZE).toDouble()
        x += (BASE_TILE_SIZE / 2).toDouble() - w / 2
        y += (BASE_TILE_SIZE / 2).toDouble() - h / 2

        val alpha = if (dark) 0.9f else 1.0f
        // A dark source blends a 0.9 shadow on top. A light replaces the covered part of the layer
        // with the mask, weighted by the coverage already there.
        val mode = if (dark) AlphaComposite.SRC_OVER else AlphaComposite.SRC_IN
        val c = AlphaComposite.getInstance(mode, alpha)
        lightGraphics!!.composite = c
        lightGraphics!!.drawImage(img, x.toInt(), y.toInt(), w.toInt(), h.toInt(), null)
    }

    /**
     * Opacity of the black ambient wash; any level not listed gives 0, and then no wash is drawn.
     */
    private fun ambientToAlpha(ambient: AmbientLight): Float {
        return when (ambient) {
            AmbientLight.DARKNESS -> 0.9f
            AmbientLight.TWILIGHT -> 0.8f
            AmbientLight.GLOOM -> 0.6f
            AmbientLight.DUSK -> 0.45f
            AmbientLight.DIM -> 0.25f
            AmbientLight.SHADED -> 0.15f
            else -> 0.0f
        }
    }

    /**
     * Draws borders for a rectangle of cells. Cells outside the view are skipped, so callers may
     * pass a rectangle that runs past the edges. Cells with no cached record or no border record
     * are also skipped.
     */
    private fun drawBorders(col: Int, row: Int, w: Int, h: Int) {
        val cache = cachedTerrain ?: return
        val cw = tileWidth
        val ch = tileHeight
        val maxRow = row + h
        val maxCol = col + w
        for (j in row until maxRow) {
            for (i in col until maxCol) {
                if (i < 0 || j < 0 || i >= cw || j >= ch)
                    continue  // tried to overflow a bit, which is okay
                val spot = i * ch + j
                val t = cache[spot]
                val rec: BorderRecord
                if (t != null)
                    rec = t.borders ?: continue
                else
                    continue
                drawCellBorders(i, j, rec)
            }
        }
    }

    /**
     * A neighbour left unset stays -1 and is passed to getBorder as the tile number.
     */
    private fun drawCellBorders(col: Int, row: Int, rec: BorderRecord) {
        var tWest = -1
        if (rec.isSetWestNeighbor())
            tWest = rec.westNeighbor
        var tNorth = -1
        if (rec.isSetNorthNeighbor)
            tNorth = rec.northNeighbor
        var tEast = -1
        if (rec.isSetEastNeighbor)
            tEast = rec.eastNeighbor
        var tSouth = -1
        if (rec.isSetSouthNeighbor)
            tSouth = rec.southNeighbor

        val x = col * BASE_TILE_SIZE
        val y = row * BASE_TILE_SIZE
        var border: Image?

        // draw edges in up to 8 passes
        if (rec.isSetWestTopBorder) {
            val g = rec.westTopBorder
            border = getBorder(tWest, g.toInt())
            if (border != null)
                tmpGraphics!!.drawImage(border, x, y, null)
        }
        if (rec.isSetNorthLeftBorder) {
            val g = rec.northLeftBorder
            border = getBorder(tNorth, g.toInt())
            if (border != null)
                tmpGraphics!!.drawImage(border, x, y, null)
        }
        if (rec.isSetNorthRightBorder) {
            val g = rec.northRightBorder
            border = getBorder(tNorth, g.toInt())
            if (border != null)
                tmpGraphics!!.drawImage(border, x, y, null)
        }
        if (rec.isSetEastTopBorder) {
            val g = rec.eastTopBorder
            border = getBorder(tEast, g.toInt())
            if (border != null)
                tmpGraphics!!.drawImage(border, x, y, null)
        }
        if (rec.isSetEastBottomBorder) {
            val g = rec.eastBottomBorder
            border = getBorder(tEast, g.toInt())
            if (border != null)
                tmpGraphics!!.drawImage(border, x, y, null)
        }
        if (rec.isSetSouthRightBorder) {
            val g = rec.southRightBorder
            border = getBorder(tSouth, g.toInt())
            if (border != null)
                tmpGraphics!!.drawImage(border, x, y, null)
        }
        if (rec.isSetSouthLeftBorder) {
            val g = rec.southLeftBorder
            border = getBorder(tSouth, g.toInt())
            if (border != null)
                tmpGraphics!!.drawImage(border, x, y, null)
        }
        if (rec.isSetWestBottomBorder) {
            val g = rec.westBottomBorder
            border = getBorder(tWest, g.toInt())
            if (border != null)
                tmpGraphics!!.drawImage(border, x, y, null)
        }
    }

    /**
     * Builds the cache key from the neighbour tile's image path. For example, a path
     * "terrain/grass" with group 3 becomes "art/game/terrain/grassBorder3". A tile with no known
     * path triggers a mapping request and draws nothing this time.
     */
    private fun getBorder(tile: Int, group: Int): Image? {
        val custom = ImageCache.imagePathForTileNumber(tile)
        if (custom == null) {
            ImageCache.requestTileMapping(tile, null)
            return null
        }

        // prefix art/game/ unless the path already starts at a known root
        val dir = if (custom.startsWith("wiz/"))
            ""
        else if (custom.startsWith("art/game/"))
            ""
        else
            "art/game/"

        val key = dir + custom + "Border" + group
        return ImageCache.getBorderImage(custom, key)
    }

    /**
     * The cell of every updated object is added to the invalidation set, so the ground is
     * repainted before objects are redrawn and nothing stale is left under them. The set from the
     * update is added to directly, and a new one is used only when it is null.
     */
    override fun partialScreenUpdate(update: PartialScreenUpdate) {
        val objects = update.objects
        var termInval = update.extraInvalRegions
        if (termInval == null)
            termInval = HashSet()
        // add update object carriers to terrain redraw list
        for (rec in objects) {
            val pos = TilePosition()
            pos.setX(rec.viewXOffset.toInt())
            pos.setY(rec.viewYOffset.toInt())
            termInval.add(pos)
        }
        redrawAffectedTerrain(termInval)
        drawObjects(objects)
        flushGraphics()
    }

    /**
     * Does nothing before the first full update fills the cache, and skips positions outside the
     * view.
     */
    private fun redrawAffectedTerrain(locs: Set<TilePosition>) {
        if (cachedTerrain == null)
            return
        val cache = cachedTerrain
        val w = tileWidth
        val h = tileHeight
        for (pos in locs) {
            val i = pos.x
            val j = pos.y
            if (i < 0 || j < 0 || i >= w || j >= h)
                continue // cell outside the viewable area; safe to drop it
            // get tile number for this spot, redraw it
            var t: TerrainRecord? = cache!![i * h + j]
            if (t != null)
                drawTile(i, j, t.tile, OPAQUE)
            if (drawBorders)
                // A one-cell rectangle redraws just this cell's borders over the freshly drawn
                // tile.
                drawBorders(i, j, 1, 1)
        }
    }

    override fun drawObjects(objects: List<ObjectRecord>) {
        for (rec in objects) {
            // Zero is treated like OPAQUE in drawTile.
            var rgba = 0 // full visibility
            if (rec.isSetAlpha) {
                rgba = rec.alpha.toInt()
            }

            val col = rec.viewXOffset.toInt()
            val row = rec.viewYOffset.toInt()
            if (rec.isSetClip)
                drawTile(col, row, rec.tile, rgba, rec.clip, rec.effect)
            else
                drawTile(col, row, rec.tile, rgba, null, rec.effect)
        }
    }

    /**
     * Berserk always shows the overlay at strength 1.0, which gives opacity 0.95. Otherwise it
     * shows only at 20% health or below. For example 3 of 20 HP is 15%, giving opacity 0.25. A
     * maximum of zero returns early to avoid dividing by zero, and negative health counts as 0%,
     * which is fully opaque.
     */
    private fun maybeDrawLowHealthOverlay(g: Graphics2D) {
        val sd = gameWin.statDisplay
        if (sd != null && sd.berserk) {
            drawLowHealthOverlay(g, 1.0)
            return
        }

        val hp = gameWin.statDisplay?.getHp() ?: return

        val cur = hp.first.toDouble()
        val max = hp.second.toDouble()
        if (max == 0.0) return

        var percent = cur / max * 100
        if (percent < 0.0)
            percent = 0.0
        if (percent > 20.0)
            return // only draw overlay when health getting low

        drawLowHealthOverlay(g, percent)
    }

    private fun drawLowHealthOverlay(g: Graphics2D, percent: Double) {
        val opacity = (20 - percent) / 20.0
        val c = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity.toFloat())
        g.composite = c
        g.drawImage(lowHealth, 0, 0, pixelWidth, pixelHeight, null)
    }

    /**
     * The only place the scratch buffer reaches the displayed map; updates drawn without this call
     * stay invisible.
     */
    override fun flushGraphics() {
        // transfer scratch buffer to display window
        synchronized(map!!) {
            mapGraphics!!.drawImage(tmpImage, 0, 0, null)
        }
        repaint()
    }


    /**
     * Converts pixels to tiles with the zoomed size; for example x = 100 at 150% zoom is tile 100
     * / 48 = 2. While disconnected, any click opens sign-in instead.
     */
    internal fun handleMouse(e: MouseEvent) { // terrain click
        e.consume() // signal we handled it

        if (!gameWin.client.connected()) {
            gameWin.startSignIn()
            return
        }

        val curX = e.x / zoomedTileSize
        val curY = e.y / zoomedTileSize
        if (gameWin.isBuilderMode()) {
            val b = gameWin.builder
            // In builder mode, every tool except "walk" sends a builder command, which also
            // records the tile for dragging.
            if (b == null || !b.isToolSelected("walk")) {
                sendMouse(curX, curY)
                return
            }
        }

        // Produces for example "mouse 2 5 ctrl shift". The infix 'and' binds tighter than '!=', so
        // each test checks a single mask bit.
        val modifiers = e.modifiersEx
        val sb = StringBuilder(60)
        sb.append("mouse ")
        sb.append(curX)
        sb.append(" ")
        sb.append(curY)
        if (modifiers and InputEvent.CTRL_DOWN_MASK != 0)
            sb.append(" ctrl")
        if (modifiers and InputEvent.SHIFT_DOWN_MASK != 0)
            sb.append(" shift")
        if (modifiers and InputEvent.ALT_DOWN_MASK != 0)
            sb.append(" alt")
        if (modifiers and InputEvent.META_DOWN_MASK != 0)
            sb.append(" meta")
        gameWin.clientInput?.sendCommand(sb.toString())
    }

    /**
     * Sends builder commands only when the pointer enters a new tile, and only during a drag that
     * began with a builder press.
     */
    private fun handleDrag(e: MouseEvent) { // only useful in builder mode
        if (!gameWin.isBuilderMode()) return

        val prev = lastMouseTile ?: return

        val curX = e.x / zoomedTileSize
        val curY = e.y / zoomedTileSize
        if (curX != prev.x || curY != prev.y) {
            sendMouse(curX, curY)
            e.consume()
        }
    }

    private fun sendMouse(curX: Int, curY: Int) {
        lastMouseTile = Point(curX, curY)
        gameWin.builder?.sendCommand(curX, curY)
    }

    override fun toggleBorders() {
        drawBorders = !drawBorders
        refresh()
    }

    /**
     * A stored zoom of zero or less falls back to 100 on small screens and 150 otherwise.
     */
    private fun initZoom() {
        var zoom = Config.getIntProperty("zoom")
        if (zoom <= 0) zoom = defaultZoom()
        setZoom(zoom)
        gameWin.recenter()
    }

    private fun defaultZoom(): Int {
        return if (GameWindow.isSmallScreen()) 100 else 150
    }

    /**
     * Only the display size changes here. The buffers stay at base resolution, so no reallocation
     * is needed. Below 125% the shout points and volume controls are hidden, and otherwise they
     * are shown.
     */
    private fun setZoom(zoomPercentage: Int) {
        setZoomTileSize(zoomPercentage)
        pixelWidth = tileWidth * zoomedTileSize
        pixelHeight = tileHeight * zoomedTileSize
        setSize(pixelWidth, pixelHeight)
        if (zoomPercentage < 125) {
            if (gameWin.statDisplay != null)
                gameWin.statDisplay!!.showShoutPoints(false)
            if (gameWin.volumeControls != null)
                gameWin.volumeControls!!.isVisible = false
        } else {
            if (gameWin.statDisplay != null)
                gameWin.statDisplay!!.showShoutPoints(true)
            if (gameWin.volumeControls != null)
                gameWin.volumeControls!!.isVisible = true
        }
    }

    private fun setZoomTileSize(z: Int) {
        this.zoom = z
        val pct = z / 100.0
        // 150 gives 32 * 1.5 = 48. The result is truncated, so 110 gives 35.
        this.zoomedTileSize = (BASE_TILE_SIZE.toDouble() * pct).toInt()
    }

    fun setZoomAndRedisplay(zoom: Int) {
        setZoom(zoom)
        gameWin.recenter()
    }

    fun showGridLines() {
        isShowingGridlines = true
        repaint()
    }

    fun hideGridLines() {
        isShowingGridlines = false
        repaint()
    }

    fun toggleGridLines() {
        isShowingGridlines = !isShowingGridlines
        repaint()
    }

    fun drawTerrainBorders() {
        drawBorders = true
        refresh()
    }

    fun hideTerrainBorders() {
        drawBorders = false
        refresh()
    }

    /**
     * Borders come from terrain records sent by the server, so toggling them needs a fresh update
     * before it shows.
     */
    private fun refresh() {
        // ask map server for update to get new borders
        gameWin.clientInput?.sendCommand("#refresh")
    }

    fun debug(message: String) {
        if (!DEBUG)
            return

        val msg = "MapDisplay: " + message
        println(msg)
        DebugManager.message(msg)
    }

    /**
     * borderImages is replaced rather than cleared. Terrain must come again in a full update
     * before partial redraws or borders draw anything.
     */
    override fun reset() {
        ImageCache.resetCaches() // JIC
        cachedTerrain = null
        borderImages = HashMap()
        repaint()
    }

    // FANCY EFFECTS SUBMODULE

    private fun getAlpha(alpha: Int): Composite {
        // Higher numbers result in less transparency, 100 indicates full opaque.
        var alpha = alpha
        if (alpha < 1)
            alpha = 1
        if (alpha > 99)
            alpha = 99

        var c: Composite? = alphaCache[alpha]
        if (c == null) {
            val f = (alpha / 100.0).toFloat()
            c = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, f)
            alphaCache[alpha] = c
            return c
        } else {

            return c
        }
    }

    private fun negotiateViewportSize() {
        val w = this.tileWidth
        val h = this.tileHeight
        requestNewCameraSize(w, h)
    }

    private fun requestNewCameraSize(w: Int, h: Int) {
        val input = gameWin.clientInput ?: return
        // The server is told the view size in tiles, then asked to resend the screen.
        input.sendCommand("#view $w $h")
        input.sendCommand("#refresh") /* JIC */
    }

    /**
     * Handles the server's notice that its camera size changed by resizing the view to match.
     */
    fun serverSetViewportSize(info: ResizeViewportInfo) {
        val oldW = this.tileWidth
        val oldH = this.tileHeight

        val w = info.width
        val h = info.height
        if (oldW == w && oldH == h)
            return  // sizes already agree
        if (!fitsOnScreen(w, h))
            return  // no usable view of that size on this display

        // Reallocates the buffers and clears the terrain cache, so the view stays blank until the
        // server's next full update.
        setViewSize(w, h)
        gameWin.packWindow()
        gameWin.recenter()
    }

    /**
     * Uses the smaller of the zoomed and base tile sizes, at least 1. For example, on a 1920 x
     * 1080 screen at 150% zoom the tile is 32, allowing up to 60 x 33 tiles.
     */
    private fun fitsOnScreen(w: Int, h: Int): Boolean {
        if (w <= 0 || h <= 0)
            return false
        val screen = Toolkit.getDefaultToolkit().screenSize
        val tile = minOf(zoomedTileSize, BASE_TILE_SIZE).coerceAtLeast(1)
        return w <= screen.width / tile && h <= screen.height / tile
    }

    companion object {
        /**
         * An alpha value for drawTile meaning no transparency, not a pixel value.
         */
        const val OPAQUE = 0

        const val BASE_TILE_SIZE = 32 // real art pixels

        const val MAP_WIDTH = 15
        const val MAP_HEIGHT = 13

        private const val SMALL_MAP_WIDTH = 13
        private const val SMALL_MAP_HEIGHT = 11

        var DEBUG = false

        internal var defaultWidth = 0
        internal var defaultHeight = 0
        /**
         * Placeholder drawn where a tile's image is not yet known.
         */
        internal var qMark: Image

        init {
            qMark = ImageLoader.loadImage("waiting")!!
            initDefaultViewportSize()
        }

        /**
         * -1 means no stored size, so the defaults are 15 x 13, or 13 x 11 on small screens.
         */
        private fun initDefaultViewportSize() {
            defaultWidth = Config.getIntProperty("viewport.width")
            defaultHeight = Config.getIntProperty("viewport.height")
            val small = GameWindow.isSmallScreen()
            if (defaultWidth == -1)
                defaultWidth = if (small) SMALL_MAP_WIDTH else MAP_WIDTH
            if (defaultHeight == -1)
                defaultHeight = if (small) SMALL_MAP_HEIGHT else MAP_HEIGHT
        }
    }
}
