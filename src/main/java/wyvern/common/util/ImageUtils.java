/*
 * Turns an image resource name, a stream or a byte array into a BufferedImage. The name and byte
 * forms both open a stream and pass it to the stream overload, which calls ImageIO. Any failure,
 * and any null input, gives back null instead of throwing.
 */
package wyvern.common.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

import wyvern.clientlib.Wyvern;

/**
 * Loads images from a resource name, a stream or a byte array.
 * Returns null if the source is missing or cannot be read as an image.
 */
public class ImageUtils
{
   public static BufferedImage loadImage(final @NotNull String name)
   {
      String filename = name;
      // The check is case-sensitive: "door" becomes "door" plus IMAGE_EXTENSION, "door.png" stays
      // the same, and "door.PNG" also has the extension added.
      if (!filename.endsWith(".png") && !filename.endsWith(".jpg"))
         filename += Wyvern.IMAGE_EXTENSION;
      // If the resource is missing, try-with-resources accepts the null stream and skips closing
      // it, and the stream overload then returns null.
      try (InputStream in = Wyvern.getResourceAsStream(filename))
      {
         return loadImage(in);
      }
      catch (IOException x)
      {
         return null;
      }
   }
   public static BufferedImage loadImage(InputStream in)
   {
      if (in == null)
         return null;
      BufferedImage result;
      try
      {
         // ImageIO.read also returns null when no reader recognizes the format, so null covers
         // unknown formats as well as read errors; the caller still owns and closes the stream.
         result = ImageIO.read(in);
      }
      catch (Exception x)
      {
         return null;
      }
      return result;
   }
   
   public static BufferedImage loadImage(byte[] data)
   {
      if (data == null)
         return null;
      BufferedImage result;
      try (ByteArrayInputStream in = new ByteArrayInputStream(data))
      {
         result = loadImage(in);
      }
      catch (Exception x)
      {
         return null;
      }
      return result;
   }
}
