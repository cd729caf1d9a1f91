package wyvern.rpc.client;

import org.apache.thrift.TEnum;
import org.apache.thrift.annotation.Nullable;

/**
 * Values 0 and 1 are what goes on the wire. findByValue returns null for any other number, so
 * callers must handle an unknown format.
 */
public enum ImageFormat implements TEnum {
  PNG(0),
  JPG(1);

  private final int value;

  private ImageFormat(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  @Nullable
  public static ImageFormat findByValue(int value) { 
    switch (value) {
      case 0:
        return PNG;
      case 1:
        return JPG;
      default:
        return null;
    }
  }
}
