package wyvern.clientlib;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import wyvern.rpc.client.TileMapping;

/** The tile numbers of a tile set's images, and the tiles' frames and directions found from the images.
 * Image paths may be given in any form that Wyvern.imgFullPath accepts, with or without the extension.
 */
public class TileRegistry
{
    /** Image path (full, without extension) -> tile number */
    private final Map<String, Integer> tiles = new HashMap<String, Integer>();

    /** The image shown for a missing one */
    private final String unknownImage;

    /**
     * @param mappings the tile mappings by image path, as the server sends them
     * @param unknownImage the path of the image shown for a missing one
     */
    public TileRegistry(@NotNull Map<String, TileMapping> mappings, @NotNull String unknownImage)
    {
        for (Map.Entry<String, TileMapping> e : mappings.entrySet())
            tiles.put(key(e.getKey()), e.getValue().getTile());
        this.unknownImage = unknownImage;
    }

    /** Get the tile number of an image.
     * @param path the image path
     * @return the tile number or -1 if the image has none
     */
    public int lookup(String path)
    {
        Integer tile = tiles.get(key(path));
        return tile == null ? -1 : tile;
    }

    /** Get the tile number of the image shown for a missing one. */
    public int getUnknownImage()
    {
        return lookup(unknownImage);
    }

    /** Get the frames and directions of a tile from its images, e.g., "Animals/Wolf" for Wolf.N1.png, Wolf.S1.png...
     * @param spec the tile's image path without direction and frame
     * @return the tile information, or TileInfo.NO_INFO for a single image or none
     */
    @NotNull
    public TileInfo getTileInfo(String spec)
    {
        TileInfo info = new TileInfo(this).getTileInfo(spec);
        return info == null ? TileInfo.NO_INFO : info;
    }

    private static String key(String path)
    {
        return StringUtils.removeEnd(Wyvern.imgFullPath(path), Wyvern.IMAGE_EXTENSION);
    }
}
