/*
 * Maps direction words and abbreviations to integer flag constants. A static initializer fills a
 * string-keyed table once, when the class loads, and parseDirection looks strings up in it. Null
 * or unknown input returns ILLEGAL_DIR. Only the all-lowercase and all-uppercase spellings are
 * keys, so mixed-case input such as "North" is rejected.
 */
package wyvern.clientlib;

import java.util.HashMap;
import java.util.Map;

public class Directions
{
    /**
     * -1 lies outside the bit values below, so it cannot be mistaken for any of them or any
     * combination of them.
     */
    public static final int ILLEGAL_DIR = -1;
    public static final int NONE = 0x00;
    /**
     * Each direction is a distinct power of two (N=1, S=2, E=4, W=8, NE=16 … DOWN=512), and the
     * long names are aliases with the same value.
     */
    public static final int N = 0x01;
    public static final int NORTH = N;
    public static final int S = 0x02;
    public static final int SOUTH = S;
    public static final int E = 0x04;
    public static final int EAST = E;
    public static final int W = 0x08;
    public static final int WEST = W;
    public static final int NE = 0x10;
    public static final int NW = 0x20;
    public static final int SE = 0x40;
    public static final int SW = 0x80;
    public static final int UP = 0x100;
    public static final int DOWN = 0x200;

    /**
     * Filled by createDirectionTables. Calling that method again replaces the whole table.
     */
    private static Map<String, Integer> dirs;

    static
    {
        createDirectionTables();
    }


    protected static void createDirectionTables()
    {
        // Each constant is boxed once, so every alias key shares the same Integer object.
        Integer north = N;
        Integer south = S;
        Integer east = E;
        Integer west = W;
        Integer ne = NE;
        Integer nw = NW;
        Integer se = SE;
        Integer sw = SW;
        Integer up = UP;
        Integer down = DOWN;


        dirs = new HashMap<String, Integer>();
        dirs.put("n", north);
        dirs.put("N", north);
        dirs.put("north", north);
        dirs.put("NORTH", north);
        dirs.put("s", south);
        dirs.put("S", south);
        dirs.put("south", south);
        dirs.put("SOUTH", south);
        dirs.put("e", east);
        dirs.put("E", east);
        dirs.put("east", east);
        dirs.put("EAST", east);
        // "right" and "left" are extra aliases for east and west.
        dirs.put("right", east);
        dirs.put("RIGHT", east);
        dirs.put("w", west);
        dirs.put("W", west);
        dirs.put("west", west);
        dirs.put("WEST", west);
        dirs.put("left", west);
        dirs.put("LEFT", west);
        dirs.put("ne", ne);
        dirs.put("NE", ne);
        dirs.put("northeast", ne);
        dirs.put("NORTHEAST", ne);
        dirs.put("se", se);
        dirs.put("SE", se);
        dirs.put("southeast", se);
        dirs.put("SOUTHEAST", se);
        dirs.put("nw", nw);
        dirs.put("NW", nw);
        dirs.put("northwest", nw);
        dirs.put("NORTHWEST", nw);
        dirs.put("sw", sw);
        dirs.put("SW", sw);
        dirs.put("southwest", sw);
        dirs.put("SOUTHWEST", sw);
        dirs.put("u", up);
        dirs.put("U", up);
        dirs.put("up", up);
        dirs.put("UP", up);
        dirs.put("d", down);
        dirs.put("D", down);
        dirs.put("down", down);
        dirs.put("DOWN", down);
    }


    /**
     * Exact, case-sensitive match with no trimming. For example, "NE" returns 0x10 (16), while "
     * ne" and "Ne" return ILLEGAL_DIR.
     */
    public static int parseDirection(String dir)
    {
        if (dir == null)
            return ILLEGAL_DIR;
        Integer d = dirs.get(dir);
        return d == null ? ILLEGAL_DIR : d;
    }
}
