package wyvern.clientlib;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import wyvern.rpc.client.TileMapping;

/** This class is an in-memory cache for images and tiles that have been received.  A parameter constrains
 * the number of images that will be kept.  If the maximum is reached, least-recently-used loaded images are removed.
 *
 * The default implementation starts with a maximum size of -1, allowing it to grow as necessary.  The cache can be limited
 * by setting the maxSize member variable to the desired maximum number of images to cache.
 *
 */
public class ClientImageCache
{
    /** How many pixels in a tile */
    public static final int TILE_WIDTH = 32;

    /** How numbered tile to use as a missing image.  This number is set during construction and is dependent on the actual tile set being used by
     *  the client.
     */
    protected final int QMARK;

    /**
     * The tracker map is created with one slot more than this, so it can hold this many entries
     * before its first resize.
     */
    public static final int INITIAL_CAPACITY = 1111;
    // Tile# -> image
    protected Map<Integer, TiledImage> cache = new HashMap<Integer, TiledImage>();
    // Tile# -> image path
    protected Map<Integer, String> tiles = new HashMap<Integer, String>();

    // Mapping information for all tiles
    protected Map<String, TileMapping> images = new HashMap<String, TileMapping>();

    /** The maximum number of cached images.  If set to -1, the size is unlimited (the default). */
    protected int maxSize = -1;

    // LRU list of images from the client
    protected LRUCache lruTracker;

    protected FileCache fileCache;

    protected TileRegistry registry;

    public ClientImageCache(FileCache cache, @NotNull TileRegistry registry)
    {
        this.fileCache = cache;
        this.registry = registry;
        // Cache some values
        this.QMARK = registry.getUnknownImage();
    }


    /** Get specified image if cached, and load other images if necessary.
     * @param tile tile number to get
     * @return Image or null
     */
    @Nullable
    private Image getImageHolder(int tile)
    {
        // -1 means "no tile" and is served as the missing-image tile, so callers get a
        // question-mark picture instead of a lookup on -1.
        if (tile == -1) tile = QMARK;

        // First check cache
        TiledImage ti = cache.get(tile);
        if (ti != null)
            return ti.getImage();
        // Else, check tile mapping and load from file
        else
        {
            // A tile with no path mapping yields null and nothing is cached, so a later mapping
            // for it can still load.
            String imgName = lookup(tile);
            if (imgName == null)
                return null;

            Image img = loadImageResource(Wyvern.imgFullPath(imgName));
            if (img == null)
                return null;

            // The image goes into the cache before the path is tracked. Tracking can evict the
            // least-recently-used path, and with at least 50 allowed that is never the one just
            // added.
            cache.put(tile, new TiledImage(img));
            addToLRUList(tile);
            return img;
        }
    }

    // User-level operations

    /** Get specified image if cached, and load other images if necessary.
     * @param tile tile number to get
     * @return Image or null
     */
    public Image getImage(int tile)
    {
        return getImageHolder(tile);
    }

    /**
     * Get a cropped image from a holder.  If the underlying image is not sliced, it is returned directly.
     * @param tile tile number to check
     * @param x x offset to get
     * @param y y offset to get
     * @return the cropped image
     */
    public Image extractImage(int tile, int x, int y)
    {
        Image img = getImageHolder(tile);
        if (img == null)
            return null;

        // The -1 remapping in getImageHolder is local to it, and the cache is keyed by the QMARK
        // tile, so it has to be repeated here.
        if (tile == -1)
            tile = QMARK;
        TiledImage ti = cache.get(tile);
        if (ti.isSingle())
            return img;

        return ti.getPiece(x, y);
    }

    /**
     * Set the maximum number of cached images.  Setting it to -1 will cause it to be unlimited.
     * @param max the maximum number of cached images
     */
    public void setMaxSize(int max)
    {
        // Anything below -1 means unlimited. A limit from 0 to 49 is raised to 50, so
        // setMaxSize(10) keeps 50 images.
        if (max < -1) max = -1;
        if (max >= 0 && max < 50) max = 50;   // at least 50 images are to be allowed when limiting

        maxSize = max;
    }

    private Image loadImageResource(String path)
    {
        return fileCache.loadImage(path);
    }

    /**
     * Return a fully-qualified image on disk.  This image can be loaded from a resourse or from a temporary (downloaded) location.
     * @param path the relative name of the image (e.g., MapIcon/Telephone.1.png)
     * @return the image (via the fileCache object) or null
     * @see FileCache
     */
    public Image loadImage(String path)
    {
        return fileCache.loadImage(path);
    }


    private void addToLRUList(int tile)
    {
        // With no limit nothing is tracked and the tracker is not created.
        if (maxSize < 0) return;

        createLRUCache();
        // The tracker is keyed by path, not tile number; eviction maps the path back to a tile
        // through the images map.
        String path = tiles.get(tile);
        if (path == null)
        {
            System.out.println("ClientImageCache warning:  lost mapping for " + tile);
            return;
        }

        lruTracker.put(path, Boolean.TRUE);
    }


    /**
     * Place the passed-in image into the cache for the given path.
     * @param path the path, in relative form
     * @param img the image to map the path to
     */
    public void storeImage(String path, Image img)
    {
        // Mapping keys carry no ".png", so "Map/Tree.png" and "Map/Tree" reach the same entry.
        // Paths with no mapping are ignored.
        path = StringUtils.removeEnd(path, ".png");
        TileMapping tm = images.get(path);
        if (tm == null)
            return;

        int tile = tm.getTile();
        cache.put(tile,  new TiledImage(img));

        // Unlike addToLRUList, this tracks the path even when the size is unlimited. Eviction
        // still only happens when maxSize is above 0.
        createLRUCache();
        lruTracker.put(path, Boolean.TRUE);
    }

    /**
     * Remove an image at the given path from the cache.
     * @param path the path, in relative form
     */
    public void uncacheImage(String path)
    {
        path = StringUtils.removeEnd(path, ".png");
        TileMapping tm = images.get(path);
        if (tm == null)
            return;

        cache.remove(Integer.valueOf(tm.getTile()));
        // The tracker is null until something has been tracked, and again after clear().
        if (lruTracker != null)
            lruTracker.remove(path);
    }

    public String lookup(int tile)
    {
        return tiles.get(tile);
    }


    // Non-public classes


    /** Wrapper class for images, including slices */
    class TiledImage
    {
        /** The image that does not come from a slice */
        Image main;

        /** Slices of the main image, organized by x and y offset */
        Image[][] pieces;   // if there are any

        /**
         * The slice grid rounds down, so a 96x64 image gets 3x2 slices and an 80-pixel-wide one
         * gets 2 columns. A size reported as -1 (not yet known) leaves the image unsliced.
         */
        public TiledImage(@NotNull Image img)
        {
            main = img;
            // Only images larger than a single tile get a slice array
            int w = img.getWidth(null);
            int h = img.getHeight(null);

            // A 32x32 image, or anything smaller, stays single.
            if (w > TILE_WIDTH || h > TILE_WIDTH)
                pieces = new Image[w / TILE_WIDTH][h / TILE_WIDTH];
        }

        public boolean isSingle()
        {
            return pieces == null;
        }

        public Image getImage()
        {
            return main;
        }

        /** Get the image slice at the specified offsets.  If the underlying image is NOT sliced, then this method assumes
         * the image is meant for a single tile, and returns the image itself.  If the underlying image is sliced, the
         * offsets must be within the bounds of the original image.
         *
         * @param x x offset into the original image
         * @param y y offset into the original image
         * @return the specified slice of the image, or the image itself if it was not sliced
         */
        public Image getPiece(int x, int y)
        {
            // An unsliced image is returned as is for offset (0, 0).
            if (pieces == null && x == 0 && y == 0)
                return main;
            // Check if we've got the requested image
            if (x >= 0 && y >= 0 && x < pieces.length && y < pieces[0].length)
            {
                Image img = pieces[x][y];
                if (img != null)
                    return img;
                img = extractPiece(main, x, y);
                pieces[x][y] = img;
                return img;
            }

            throw new IllegalArgumentException("Invalid offsets: (" + x + ", " + y + ")");
        }
    }


    /** Extract a tile-sized portion of the passed-in image to a new image
     *
     * @param img the image to copy from
     * @param xOffset the x offset, in tiles, to start copying from (the left edge)
     * @param yOffset the y offset, in tiles, to start copying from (the top edge)
     * @return a new image of TILE_WIDTH by TILE_WIDTH pixels taken from the given offsets
     */
    protected Image extractPiece(@NotNull Image img, int xOffset, int yOffset)
    {
        // Find the portion of the image to extract based on params
        int x = xOffset * TILE_WIDTH;
        int y = yOffset * TILE_WIDTH;

        CropImageFilter filter = new CropImageFilter(x, y, TILE_WIDTH, TILE_WIDTH);
        ImageProducer orig = img.getSource();

        FilteredImageSource producer = new FilteredImageSource(orig, filter);
        return Toolkit.getDefaultToolkit().createImage(producer);
    }


    /**
     * Both maps are updated together, so tile->path and path->mapping stay inverse to each other.
     */
    public void addTileNumber(int tile, String path)
    {
        tiles.put(tile, path);
        TileMapping tm = new TileMapping();
        tm.setTile(tile);
        tm.setPath(path);
        images.put(path, tm);
    }


    /**
     * The given map is used as is, not copied, so later addTileNumber calls write into it. Tile
     * entries already present are kept, not cleared.
     */
    public void setInitialTileMappings(@NotNull Map<String, TileMapping> mappings)
    {
        images = mappings;
        for (Map.Entry<String, TileMapping> e : mappings.entrySet())
        {
            TileMapping tm = e.getValue();
            tiles.put(tm.getTile(), e.getKey());
        }

    }


    /**
     * Clear all cached tiles and their mappings.  After this call, the cache is emtpy.
     */
    public void clear()
    {
        cache.clear();
        tiles.clear();
        // A new map is created instead of clearing the old one, so a map handed to
        // setInitialTileMappings is left unchanged. The tracker is rebuilt on next use.
        images = new HashMap<String, TileMapping>();
        lruTracker = null;
    }

    /** Map that automatically removes the eldest entry from both index maps to this cache */
    private class LRUCache extends LinkedHashMap<String, Boolean>
    {
        LRUCache()
        {
            // Access order (true) moves each read or re-put entry to the end, so the eldest entry
            // is the least recently used.
            super(INITIAL_CAPACITY + 1, 0.75f, true);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest)
        {
            // Only a positive limit evicts. Removing the eldest path also drops its image from the
            // tile cache.
            if (maxSize > 0 && size() > maxSize)
            {
                removeLRUImage(eldest.getKey());
                return true;
            }
            else
                return false;
        }
    }

    private void createLRUCache()
    {
        if (lruTracker == null)
        {
            lruTracker = new LRUCache();
        }
    }

    /**
     * Only the loaded image is dropped. The tile and path mappings stay, so the tile can be loaded
     * again on demand.
     */
    private void removeLRUImage(String path)
    {
        // Remove from LRU
        lruTracker.remove(path);

        // Remove from image cache by tile#
        TileMapping tm = images.get(path);
        if (tm != null)
        {
            cache.remove(Integer.valueOf(tm.getTile()));
        }
    }
}
