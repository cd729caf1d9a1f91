package wyvern.clientlib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.codec.binary.Hex;

public class Util
{
    /** Read a whole file.
     * @param path the file's path
     * @return the file's bytes or null if it cannot be read
     */
    public static byte[] readFile(String path)
    {
        try
        {
            return Files.readAllBytes(Paths.get(path));
        }
        catch (IOException iox)
        {
            return null;
        }
    }

    /** The bytes as a string of hexadecimal digits, two per byte. */
    public static String bytesToHex(byte[] bytes)
    {
        return Hex.encodeHexString(bytes);
    }
}
