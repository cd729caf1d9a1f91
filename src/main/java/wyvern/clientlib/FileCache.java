package wyvern.clientlib;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

/** Singleton class that provides a caching service for images.
 *
 * It is <b>caching</b> of sorts for images because:
 *
 * <ul>
 *      <li>the search is performed in the file system and in the resources</li>
 *      <li>searches are performed against explicit paths and not by key</li>
 *      <li>only the MD5 checksums of loaded images are kept</li>
 * </ul>
 */
public class FileCache
{
    /**
     * Created eagerly when the class loads, so every caller shares one instance.
     */
    private final static FileCache instance = new FileCache();
    public static FileCache getInstance()
    {
        return instance;
    }

    /**
     * Static and concurrent, so checksums are shared across threads. Keys are full resource paths
     * as built by Wyvern.imgFullPath.
     */
    static Map<String, String> checksums = new ConcurrentHashMap<String, String>(11113);

    public void clear()
    {
        checksums.clear();
    }

    /** Check if the image exists in the file system and load it
     * @param path The path to the image, including the filename
     * @return the image or null if the image does not exist in the cache
     */
    public Image loadImage(String path)
    {
        // Missing data and undecodable data both give null. ImageIO.read also returns null for a
        // format it does not recognise.
        byte[] data = loadImageFile(path);
        if (data == null)
            return null;

        try
        {
            return ImageIO.read(new ByteArrayInputStream(data));
        }
        catch (Exception x)
        {
            // File does not contain image data
            return null;
        }
    }

    public byte[] loadImageFile(String path)
    {
        // Backslashes become forward slashes before the path is used to look up files and
        // resources.
        path = path.replace('\\', '/');

        byte[] data = null;
        String resourcePath = Wyvern.imgFullPath(path);
        String filepath = Wyvern.getAbsoluteResourcePath(resourcePath);
        if (filepath == null)
            return null;

        // A file on disk takes precedence over a bundled resource with the same path.
        if (new File(filepath).exists())
            data = Util.readFile(filepath);
        else if (Wyvern.resourceExists(resourcePath))
            data = Wyvern.getResourceAsBytes(resourcePath);

        // A checksum is only recorded the first time a path loads, so later reloads of a changed
        // file keep the old value.
        if (data != null &&  checksums.get(resourcePath) == null)
        {
            String md5 = DigestUtils.md5Hex(data);
            checksums.put(resourcePath, md5);
        }

        return data;
    }

    public String getImageMd5(String path)
    {
        String fullPath = Wyvern.imgFullPath(path);
        String md5 = checksums.get(fullPath);
        if (md5 != null)
            return md5;

        // Files under the temp directory are read from disk, everything else from resources. On
        // any failure null is returned and nothing is cached.
        if (fullPath.startsWith(Wyvern.getTempDir()))
        {
            try (InputStream is = new BufferedInputStream(new FileInputStream(fullPath)))
            {
                md5 = DigestUtils.md5Hex(IOUtils.toByteArray(is));
                checksums.put(fullPath, md5);
                return md5;
            }
            catch (IOException iox)
            {
                return null;
            }
        }
        else
        {
            try (InputStream is = Wyvern.getResourceAsStream(fullPath))
            {
                if (is == null)
                    return null;
                md5 = DigestUtils.md5Hex(IOUtils.toByteArray(is));
                checksums.put(fullPath, md5);
                return md5;
            }
            catch (Throwable t) {}

            return null;
        }
    }

}
