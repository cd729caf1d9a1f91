package wyvern.clientlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/** Locations of the game's resources.
 *
 * The root directory holds the content tree (<code>content/art</code>, <code>content/arch</code>,
 * <code>content/maps</code>, ...) and the wizards' files (<code>wiz/</code>).  It is the directory named by the
 * system property <code>wyvern.root</code>, or else the working directory.  A resource is looked for in the
 * content tree first and then on the classpath.  Paths use forward slashes.
 */
public class Wyvern
{
    public static final String IMAGE_EXTENSION = ".png";

    /** System property naming the root directory. */
    private static final String ROOT_PROPERTY = "wyvern.root";

    /** The root directory, ending with a slash. */
    public static String getRootDir()
    {
        String root = System.getProperty(ROOT_PROPERTY, System.getProperty("user.dir"));
        return dirPath(root);
    }

    /** The directory holding the game's content: arch, art, maps, music, py. */
    public static String getResourceRoot()
    {
        return pathFromRoot("content");
    }

    /** The directory holding the content used by the tests. */
    public static String getTestResourceRoot()
    {
        return pathFromRoot("server/src/test/resources");
    }

    /** The directory holding temporary (downloaded) files, ending with a slash. */
    public static String getTempDir()
    {
        return dirPath(System.getProperty("java.io.tmpdir"));
    }

    public static boolean isWindows()
    {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static String pathFromRoot(String path)
    {
        return joinPaths(getRootDir(), path);
    }

    /** Join path elements with single slashes. */
    public static String joinPaths(String... paths)
    {
        String result = "";
        for (String path : paths)
        {
            if (result.isEmpty())
                result = path;
            else
                result = StringUtils.removeEnd(result, "/") + "/" + StringUtils.removeStart(path, "/");
        }
        return result;
    }

    /** The full resource path of an image, e.g., "/art/game/MapIcon/Telephone.1.png" for "MapIcon/Telephone.1".
     * Temporary (downloaded) files keep their path.
     */
    public static String imgFullPath(String path)
    {
        if (path.startsWith(getTempDir()))
            return path;
        return ResourcePaths.forImages().canonicalize(path);
    }

    /** The file of a resource in the content tree (which may not exist). */
    public static String getAbsoluteResourcePath(String resourcePath)
    {
        if (resourcePath.startsWith(getTempDir()))
            return resourcePath;
        return ResourcePaths.get().toAbsolutePath(resourcePath);
    }

    public static boolean resourceExists(String resourcePath)
    {
        return contentFile(resourcePath).isFile()
            || Wyvern.class.getResource(classpathName(resourcePath)) != null;
    }

    /** Open a resource from the content tree or the classpath.
     * @return the stream or null if there is no such resource
     */
    public static InputStream getResourceAsStream(String resourcePath)
    {
        File file = contentFile(resourcePath);
        if (file.isFile())
        {
            try
            {
                return new FileInputStream(file);
            }
            catch (IOException iox)
            {
                return null;
            }
        }
        return Wyvern.class.getResourceAsStream(classpathName(resourcePath));
    }

    /** Read a resource from the content tree or the classpath.
     * @return its bytes or null if there is no such resource
     */
    public static byte[] getResourceAsBytes(String resourcePath)
    {
        try (InputStream is = getResourceAsStream(resourcePath))
        {
            return is == null ? null : IOUtils.toByteArray(is);
        }
        catch (IOException iox)
        {
            return null;
        }
    }

    private static File contentFile(String resourcePath)
    {
        return new File(getAbsoluteResourcePath(resourcePath.replace('\\', '/')));
    }

    private static String classpathName(String resourcePath)
    {
        return StringUtils.prependIfMissing(resourcePath.replace('\\', '/'), "/");
    }

    private static String dirPath(String dir)
    {
        return StringUtils.appendIfMissing(dir.replace('\\', '/'), "/");
    }
}
