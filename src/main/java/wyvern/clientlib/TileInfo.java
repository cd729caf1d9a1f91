package wyvern.clientlib;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Information about the tile images, including frames, directions, etc.  This class has no public constructor and is
 * instantiated by the containing class and its parent TileRegistry class.
 */
public final class TileInfo
{
    /** No tile information. */
    public static final TileInfo NO_INFO = new TileInfo(null);

    /** Direction suffixes searched for when locating the images of a tile. */
    static final String[] DIRS = { "N", "S", "E", "W", "NE", "SE", "NW", "SW" };

    /** No directions.  Used when frames are referenced and no image specifies a specific direction. */
    public static final int NONE = 0;
    /** North */
    public static final int N = 1;
    /** South */
    public static final int S = 2;
    /** East */
    public static final int E = 3;
    /** West */
    public static final int W = 4;
    /** Northeast */
    public static final int NE = 5;
    /** Northwest */
    public static final int NW = 6;
    /** Southeast */
    public static final int SE = 7;
    /** Southwest */
    public static final int SW = 8;
    /** Up */
    public static final int U = 9;
    /** Down */
    public static final int D = 10;
    /** Number of directions */
    public static final int NUM_DIRS = 11;

    /** Base name of the tile, without path or extension */
    private final String name;
    /** Path to the tile images, e.g., "SourceTiles/Animals" for AnimalsIdle, AnimalsAttack, etc. */
    private final String path;
    /** The number of frames found */
    private int frames;
    /** The direction names found. */
    private String[] dirs;

    /** The directions found, as values from Directions */
    private int[] directions;

    /** Tile mapping by direction and then by frames. */
    private int[][] framesByDirection;

    /** Direction names found, indexed by direction ordinal. */
    private String[] dirMap;

    /** The parent tile registry. */
    private TileRegistry registry;

    /** Create an empty tile. */
    TileInfo(TileRegistry registry)
    {
        // Has no path or name, and no frame table is ever built for it, so getTile on it always
        // returns -1.
        this(null, null, registry);
    }

    /** Create a tile with a name and path thereto.
     *
     * @param path the path to the tile image
     * @param basename the name of the tile, without path or extension
     */
    TileInfo(String path, String basename, TileRegistry registry)
    {
        this.path = path;
        this.name = basename;
        this.registry = registry;
    }

    /** Get a specific frame for a given direction.  If the number of directions and frames for the given image is not known (i.e., getNumDirs() or
     * getNumFrames() both return 0), this method will always return -1 because the tile cannot be indexed if its characteristics are unknown.
     * @param dir the direction (one of the values from Directions)
     * @param frame the frame number (1-based)
     * @return The tile number or -1, indicating no such tile could be found
     */
    public int getTile(int dir, int frame)
    {
        // The frame table is only built by getTileInfo, so instances made directly by a
        // constructor always return -1.
        if (framesByDirection == null) return -1;
        // Direction-only tiles have frames == 0 but still one slot, so frame 1 is accepted. With
        // frames == 3, frames 1 to 3 are valid.
        if (frame < 1 || frame > Math.max(frames, 1)) return -1; // invalid frame asked; a tile with no frames has one

        int ourdir = 0;
        // To save space on the fields, map external direction
        // values into ordinal values
        switch (dir)
        {
            case Directions.E : ourdir = E; break;
            case Directions.NE : ourdir = NE; break;
            case Directions.SE : ourdir = SE; break;
            case Directions.N : ourdir = N; break;
            case Directions.S : ourdir = S; break;
            case Directions.W : ourdir = W; break;
            case Directions.NW : ourdir = NW; break;
            case Directions.SW : ourdir = SW; break;
            case Directions.NONE: ourdir = NONE; break;
            default:
                return -1; // invalid direction asked
        }

        // A slot is null for a direction this tile lacks. NONE is only filled when the tile has no
        // directions at all.
        int[] frames = framesByDirection[ourdir];
        if (frames == null)
            return -1; // invalid direction asked

        return frames[frame - 1];
    }

    /** Get the base name of the tile.  If the actual tile is "/MapIcon/Flower" then the
     * name will be "Flower".
     *
     * @return the name specified on the constructor
     */
    public String getName()
    {
        return name;
    }

    /** Get the path to the tile name.  If this tile is at "/Map/Mountains", it would return "/Map".  If it is at
     * "/Undead/SkeletonHP" the path will be "/Undead".
     *
     * @return the directory containing the tile images
     */
    public String getPath()
    {
        return path;
    }

    /** Get the number of directions found.  This is the number of elements in getDirs(), NOT getDirections()
     *
     * If no directions are present (e.g., "MapIcons/Flower.png") this will return 0.
     *
     * @return the number of directions found
     * @see #getDirs()
     */
    public int getNumDirs()
    {
        return dirs == null ? 0 : dirs.length;
    }

    /** Get the number of frames found, mapped across directions as reported in getDirs().
     *
     * If no frames are present (e.g., "MapItems/BannerWyvern") this will return 0.
     *
     * @return the number of frames found
     */
    public int getNumFrames()
    {
        return frames;
    }

    /**
     * Built once and cached, in ordinal order (N, S, E, W, NE, NW, SE, SW), not in DIRS order.
     * With nothing found it is an empty array.
     */
    public String[] getDirs()
    {
        if (dirs != null) return dirs;
        if (dirMap == null)
        {
            dirs = new String[0];
            return dirs;
        }

        // Count the directions found
        int count = 0;
        for (String s : dirMap)
            if (s != null) count++;

        int index = 0;
        dirs = new String[count];
        for (String s : dirMap)
        {
            if (s != null)
            {
                dirs[index] = s;
                index++;
            }
        }

        return dirs;
    }

    /**
     * Values are the Directions bit flags (e.g., "NE" gives 0x10), not the ordinals used inside
     * this class.
     */
    public int[] getDirections()
    {
        if (directions != null)
            return directions;

        String[] dirs = getDirs();
        directions = new int[dirs.length];
        for (int i = 0; i < dirs.length; i++)
            directions[i] = Directions.parseDirection(dirs[i]);

        return directions;
    }

    @Nullable
    TileInfo getTileInfo(String spec)
    {
        spec = Wyvern.imgFullPath(spec);
        // Scan for <imagespec>[.dir][.framenum].png
        String key = spec;
        // Cut off extension - we look by prefix only
        int dot = spec.indexOf('.');
        if (dot != -1)
            key = spec.substring(0, dot);

        List<String> matches = findMatches(key);
        // Null here means a plain base.png exists or no variant was found.
        if (matches == null)
            return null;

        // Split the query into directory and basename
        int slash = key.lastIndexOf('/');
        String path = key.substring(0, slash);
        String basename = key.substring(slash + 1);
        TileInfo info = new TileInfo(path, basename, registry);
        for (String match : matches)
            processImage(getDirAndFrame(match), info);

        // Now check for bad cases
        if (info.getDirs().length == 0 && info.getNumFrames() == 0)
            return null;   // not found

        // Everything ok, but set up internal information
        info.setupFrameCache();
        return info;
    }

    /** Locate all images that match the specification.  First a simple <code>base.png</code> check is performed. If that exists, null is returned.
     * The next check is to search for direction files like <code>base.N.png</code>.
     * Then frames are checked like <code>base.1.png</code>.
     * Finally direction and frame combinations are checked like <code>base.N1.png</code>.
     *
     * @param key the base to search for, a fully-qualified file path
     * @return all the matching files found or null if no matches were found
     */
    @Nullable
    private static List<String> findMatches(String key)
    {
        // The search stops at the first kind that has any hits. If base.N.png exists, base.1.png
        // and base.N1.png are never scanned, and only frames 1 to 5 are tried.
        List<String> matches = null;
        String guess;
        if (Wyvern.resourceExists(key + ".png"))
            return null;

        // Tile direction:  base.{dir_id}.png
        for (String dir : DIRS)
        {
            guess = makeGuess(key, dir);
            if (Wyvern.resourceExists(guess))
            {
                if (matches == null)
                    matches = new ArrayList<String>();
                matches.add(guess);
            }
        }

        if (matches != null)
            return matches;   // resources found

        // Tile frame:  base.{frame_id}.png
        for (int i = 1; i <= 5; i++)
        {
            guess = makeGuess(key, i);
            if (Wyvern.resourceExists(guess))
            {
                if (matches == null)
                    matches = new ArrayList<String>();
                matches.add(guess);
            }
        }

        if (matches != null)
            return matches;   // resources found

        // Tile direction + frame:  base.{dir_id}{frame_id}.png
        for (String dir : DIRS)
        {
            for (int i = 1; i <= 5; i++)
            {
                guess = makeGuess(key, dir, i);
                if (Wyvern.resourceExists(guess))
                {
                    if (matches == null)
                        matches = new ArrayList<String>();
                    matches.add(guess);
                }
            }
        }

        // Return any matches we were able to find
        return matches;
    }

    @NotNull
    private static String makeGuess(@NotNull String base, String dir)          // base.N.png
    {
        return base + "." + dir + ".png";
    }

    @NotNull
    @Contract(pure=true)
    private static String makeGuess(String base, int frame)                    // base.3.png
    {
        return base + "." + frame + ".png";
    }

    @NotNull
    private static String makeGuess(@NotNull String base, String dir, int frame)   // base.N3.png
    {
        return base + "." + dir + frame + ".png";
    }


    /**
     * Returns the text after the last dot, once ".png" is removed: "Bat.N3.png" gives "N3",
     * "Bat.2.png" gives "2".
     */
    @NotNull
    private static String getDirAndFrame(String path)
    {
        // Get version without extension
        path = StringUtils.removeEnd(path, ".png");
        // Strip preceding filename and suffix
        int index = path.lastIndexOf('.');
        return path.substring(index + 1);
    }


    /**
     * index ends at the last digit. Frames only run to 5, so there is one digit: "NE4" splits into
     * "NE" and "4", "3" is a frame only, "SW" a direction only.
     */
    private static void processImage(@NotNull String spec, TileInfo info)
    {
        // Split into alphabetic (N..NW) and numeric components
        int index = -1;
        for (int i = 0; i < spec.length(); i++)
        {
            if (Character.isDigit(spec.charAt(i)))
            {
                index = i;
            }
        }

        String dir = null;
        String digits = null;
        if (index == -1)
            dir = spec;
        else if (index == 0)
            digits = spec;
        else
        {
            // Split it out to the direction and/or frame parts
            dir = spec.substring(0, index);
            digits = spec.substring(index);
        }

        int frame = -1;
        if (digits != null)
        {
            try
            {
                frame = Integer.parseInt(digits);
            }
            catch (NumberFormatException nfx)
            {
                // frame stays -1 (invalid)
            }
        }

        // Only the highest frame is kept. If just .1 and .3 exist, frames is 3 and frame 2 is
        // still looked up later.
        if (frame > info.getNumFrames())
            info.setNumFrames(frame);
        if (dir != null)
            info.addDirection(dir);
    }

    private void addDirection(String dir)
    {
        if (dirMap == null)
            dirMap = new String[NUM_DIRS - 1];

        // Unknown names are skipped rather than stored.
        int iDir = parseDirection(dir);
        if (iDir == -1)
            return;

        // A direction found again simply overwrites the same entry
        dirMap[iDir] = dir;
    }

    /**
     * Returns this class's ordinals, not the Directions bit flags.
     */
    private int parseDirection(@NotNull String dir)
    {
        // Note:  dir is one of N, S, E, W, NE, SE, NW, SW, U, D (in uppercase)
        if (dir.equals("N"))
            return N;
        else if (dir.equals("S"))
            return S;
        else if (dir.equals("E"))
            return E;
        else if (dir.equals("W"))
            return W;
        else if (dir.equals("NE"))
            return NE;
        else if (dir.equals("NW"))
            return NW;
        else if (dir.equals("SE"))
            return SE;
        else if (dir.equals("SW"))
            return SW;
        else if (dir.equals("U"))
            return U;
        else if (dir.equals("D"))
            return D;
        else
            return -1;
    }

    private void setNumFrames(int frames)
    {
        this.frames = frames;
    }

    private void setupFrameCache()
    {
        String[] dirs = getDirs();

        // One slot per possible direction
        framesByDirection = new int[NUM_DIRS][];

        StringBuilder sb = new StringBuilder(150);
        // Registry keys are built without ".png": "SourceTiles/Animals/Bat.N" for a direction
        // alone, "SourceTiles/Animals/Bat.N2" with a frame.
        String base = path + "/" + name;

        // Directions present - map from imgName.[N..NW].1 -> tile number
        if (dirs != null && dirs.length != 0)
        {
            // Add each frame for each direction
            for (String sDir : dirs)
            {
                int dir = parseDirection(sDir);
                // Handle case where spec was "imgName.NW" but there were no frames, only directions
                if (frames == 0)
                {
                    int[] tile = new int[1];
                    framesByDirection[dir] = tile;
                    sb.append(base);
                    sb.append(".");
                    sb.append(sDir);
                    tile[0] = registry.lookup(sb.toString());
                    sb.setLength(0);
                }
                else
                    addFramesToCache(base, sb, dir, sDir);
            }
        }
        // No directions present - map from imgName.1 -> tile number
        else
        {
            // getTileInfo has rejected tiles with neither directions nor frames, so frames is at
            // least 1 here.
            addFramesToCache(base, sb, NONE, null);
        }
    }

    private void addFramesToCache(String base, StringBuilder sb, int dir, String sdir)
    {
        int[] tiles = new int[frames];
        framesByDirection[dir] = tiles;
        for (int j = 1; j <= frames; j++)
        {
            sb.append(base);
            sb.append(".");
            if (sdir != null)
                sb.append(sdir);
            sb.append(j);

            String path = sb.toString();
            tiles[j - 1] = registry.lookup(path);
            sb.setLength(0);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(120);
        sb.append("TileInfo:  name = ");
        sb.append(name);
        sb.append(", frames = ");
        sb.append(frames);
        sb.append(", dirs = [");
        // This reads the dirs field, which is only filled once getDirs() has run. getTileInfo runs
        // it for every instance it returns.
        if (dirs == null || dirs.length == 0)
            sb.append("]");
        else
        {
            for (int i = 0; i < dirs.length; i++)
            {
                sb.append(dirs[i]);
                if (i < dirs.length - 1)
                    sb.append(", ");
                else
                    sb.append("]");
            }
        }
        return sb.toString();
    }
}
