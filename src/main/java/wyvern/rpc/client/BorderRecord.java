/*
 * Holds twelve optional values, eight bytes and four ints, and encodes them as a Thrift struct.
 * Each value is paired with one bit in a short bitfield that records whether it is present.
 * Setters store the value and raise its bit, unset methods only lower the bit, and clear lowers
 * all bits and zeroes every value. equals, hashCode, compareTo, toString and both wire encodings
 * read those bits, so an absent value is skipped or omitted whatever number it holds. read and
 * write choose the field-tagged standard scheme or the compact tuple scheme from the protocol's
 * scheme class, and Java serialization is routed through the compact protocol.
 */
package wyvern.rpc.client;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Plain data holder with public fields and chainable setters. Presence is tracked apart from the
 * values, so a field holding 0 may be either absent or explicitly set to 0; only the isSet methods
 * tell these apart. Instances are not synchronized, and the bitfield is updated by
 * read-modify-write.
 */
public class BorderRecord implements TBase<BorderRecord, BorderRecord._Fields>, Serializable, Cloneable, Comparable<BorderRecord> {
  /**
   * Struct name handed to writeStructBegin by the standard scheme.
   */
  private static final TStruct STRUCT_DESC = new TStruct("BorderRecord");

  /**
   * Each descriptor pairs a field name with its wire type and numeric id. The ids 1 to 12 must
   * agree with the _Fields constants and with the case labels in the standard reader, or values
   * would be skipped or land in the wrong field on read.
   */
  private static final TField WEST_TOP_BORDER_FIELD_DESC = new TField("westTopBorder", TType.BYTE, (short)1);
  private static final TField NORTH_LEFT_BORDER_FIELD_DESC = new TField("northLeftBorder", TType.BYTE, (short)2);
  private static final TField NORTH_RIGHT_BORDER_FIELD_DESC = new TField("northRightBorder", TType.BYTE, (short)3);
  private static final TField EAST_TOP_BORDER_FIELD_DESC = new TField("eastTopBorder", TType.BYTE, (short)4);
  private static final TField EAST_BOTTOM_BORDER_FIELD_DESC = new TField("eastBottomBorder", TType.BYTE, (short)5);
  private static final TField SOUTH_RIGHT_BORDER_FIELD_DESC = new TField("southRightBorder", TType.BYTE, (short)6);
  private static final TField SOUTH_LEFT_BORDER_FIELD_DESC = new TField("southLeftBorder", TType.BYTE, (short)7);
  private static final TField WEST_BOTTOM_BORDER_FIELD_DESC = new TField("westBottomBorder", TType.BYTE, (short)8);
  /**
   * The four neighbor fields use 32-bit integers on the wire, unlike the byte-sized border fields
   * 1 to 8.
   */
  private static final TField WEST_NEIGHBOR_FIELD_DESC = new TField("westNeighbor", TType.I32, (short)9);
  private static final TField EAST_NEIGHBOR_FIELD_DESC = new TField("eastNeighbor", TType.I32, (short)10);
  private static final TField SOUTH_NEIGHBOR_FIELD_DESC = new TField("southNeighbor", TType.I32, (short)11);
  private static final TField NORTH_NEIGHBOR_FIELD_DESC = new TField("northNeighbor", TType.I32, (short)12);

  /**
   * Shared static factories; the scheme method picks one per call, and each getScheme call builds
   * a new scheme object.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new BorderRecordStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new BorderRecordTupleSchemeFactory();

  /**
   * Assigning a public field directly does not raise its presence bit. A value stored this way is
   * ignored by equals, hashCode, toString and both writers until setWestTopBorderIsSet(true) or
   * the setter is called.
   */
  public byte westTopBorder; // optional
  public byte northLeftBorder; // optional
  public byte northRightBorder; // optional
  public byte eastTopBorder; // optional
  public byte eastBottomBorder; // optional
  public byte southRightBorder; // optional
  public byte southLeftBorder; // optional
  public byte westBottomBorder; // optional
  /**
   * Presence for the int fields is tracked the same way, in bits 8 to 11 of the shared bitfield.
   */
  public int westNeighbor; // optional
  public int eastNeighbor; // optional
  public int southNeighbor; // optional
  public int northNeighbor; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant carries its wire id and its name; the ids match the field descriptors above
     * and the isset bit index is always the id minus one.
     */
    WEST_TOP_BORDER((short)1, "westTopBorder"),
    NORTH_LEFT_BORDER((short)2, "northLeftBorder"),
    NORTH_RIGHT_BORDER((short)3, "northRightBorder"),
    EAST_TOP_BORDER((short)4, "eastTopBorder"),
    EAST_BOTTOM_BORDER((short)5, "eastBottomBorder"),
    SOUTH_RIGHT_BORDER((short)6, "southRightBorder"),
    SOUTH_LEFT_BORDER((short)7, "southLeftBorder"),
    WEST_BOTTOM_BORDER((short)8, "westBottomBorder"),
    WEST_NEIGHBOR((short)9, "westNeighbor"),
    EAST_NEIGHBOR((short)10, "eastNeighbor"),
    SOUTH_NEIGHBOR((short)11, "southNeighbor"),
    NORTH_NEIGHBOR((short)12, "northNeighbor");

    /**
     * Name lookup table filled once when the enum class is initialized; keys are the exact,
     * case-sensitive field names.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Runs after every constant has been constructed, so all twelve names are present before any
      // findByName call can happen.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Maps wire ids to constants with a switch rather than a table. Any id outside 1 to 12, for
      // example 0 or 13, yields null, which lets callers treat unknown ids as fields to skip.
      switch(fieldId) {
        case 1: // WEST_TOP_BORDER
          return WEST_TOP_BORDER;
        case 2: // NORTH_LEFT_BORDER
          return NORTH_LEFT_BORDER;
        case 3: // NORTH_RIGHT_BORDER
          return NORTH_RIGHT_BORDER;
        case 4: // EAST_TOP_BORDER
          return EAST_TOP_BORDER;
        case 5: // EAST_BOTTOM_BORDER
          return EAST_BOTTOM_BORDER;
        case 6: // SOUTH_RIGHT_BORDER
          return SOUTH_RIGHT_BORDER;
        case 7: // SOUTH_LEFT_BORDER
          return SOUTH_LEFT_BORDER;
        case 8: // WEST_BOTTOM_BORDER
          return WEST_BOTTOM_BORDER;
        case 9: // WEST_NEIGHBOR
          return WEST_NEIGHBOR;
        case 10: // EAST_NEIGHBOR
          return EAST_NEIGHBOR;
        case 11: // SOUTH_NEIGHBOR
          return SOUTH_NEIGHBOR;
        case 12: // NORTH_NEIGHBOR
          return NORTH_NEIGHBOR;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Example: findByThriftIdOrThrow(13) gets null from findByThriftId and throws with the
      // message naming field 13.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByName(String name) {
      // Returns null for any name not spelled exactly as in the constants, such as
      // "WestTopBorder".
      return byName.get(name);
    }

    /**
     * Wire id kept as a short, the width Thrift uses for field ids.
     */
    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __WESTTOPBORDER_ISSET_ID = 0;
  /**
   * Bit positions inside __isset_bitfield, one per field, running from 0 to 11 in field-id order.
   * Twelve bits fit in the 16-bit short, leaving bits 12 to 15 unused.
   */
  private static final int __NORTHLEFTBORDER_ISSET_ID = 1;
  private static final int __NORTHRIGHTBORDER_ISSET_ID = 2;
  private static final int __EASTTOPBORDER_ISSET_ID = 3;
  private static final int __EASTBOTTOMBORDER_ISSET_ID = 4;
  private static final int __SOUTHRIGHTBORDER_ISSET_ID = 5;
  private static final int __SOUTHLEFTBORDER_ISSET_ID = 6;
  private static final int __WESTBOTTOMBORDER_ISSET_ID = 7;
  private static final int __WESTNEIGHBOR_ISSET_ID = 8;
  private static final int __EASTNEIGHBOR_ISSET_ID = 9;
  private static final int __SOUTHNEIGHBOR_ISSET_ID = 10;
  private static final int __NORTHNEIGHBOR_ISSET_ID = 11;
  /**
   * Presence mask: bit n set means the field with isset id n has been assigned. It starts at 0, so
   * a new instance reports every field as absent.
   */
  private short __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.WEST_TOP_BORDER,_Fields.NORTH_LEFT_BORDER,_Fields.NORTH_RIGHT_BORDER,_Fields.EAST_TOP_BORDER,_Fields.EAST_BOTTOM_BORDER,_Fields.SOUTH_RIGHT_BORDER,_Fields.SOUTH_LEFT_BORDER,_Fields.WEST_BOTTOM_BORDER,_Fields.WEST_NEIGHBOR,_Fields.EAST_NEIGHBOR,_Fields.SOUTH_NEIGHBOR,_Fields.NORTH_NEIGHBOR};
  /**
   * Read-only field descriptions keyed by enum constant, each marking its field OPTIONAL and
   * giving its wire type.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap keeps the entries in declaration order, which is also wire-id order.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.WEST_TOP_BORDER, new FieldMetaData("westTopBorder", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.NORTH_LEFT_BORDER, new FieldMetaData("northLeftBorder", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.NORTH_RIGHT_BORDER, new FieldMetaData("northRightBorder", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.EAST_TOP_BORDER, new FieldMetaData("eastTopBorder", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.EAST_BOTTOM_BORDER, new FieldMetaData("eastBottomBorder", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.SOUTH_RIGHT_BORDER, new FieldMetaData("southRightBorder", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.SOUTH_LEFT_BORDER, new FieldMetaData("southLeftBorder", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.WEST_BOTTOM_BORDER, new FieldMetaData("westBottomBorder", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.WEST_NEIGHBOR, new FieldMetaData("westNeighbor", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.EAST_NEIGHBOR, new FieldMetaData("eastNeighbor", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.SOUTH_NEIGHBOR, new FieldMetaData("southNeighbor", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.NORTH_NEIGHBOR, new FieldMetaData("northNeighbor", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.I32)));
    // Wrapped as unmodifiable before publication, so other code cannot change the descriptions
    // after the class loads.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the descriptions under this class in the library's global table, where code that
    // inspects structs by class can find them.
    FieldMetaData.addStructMetaDataMap(BorderRecord.class, metaDataMap);
  }

  /**
   * Leaves every value at 0 and every presence bit cleared.
   */
  public BorderRecord() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public BorderRecord(BorderRecord other) {
    // Copying the mask first keeps the presence state identical. Because every field is a
    // primitive, the field-by-field assignments that follow make a full, independent copy.
    __isset_bitfield = other.__isset_bitfield;
    this.westTopBorder = other.westTopBorder;
    this.northLeftBorder = other.northLeftBorder;
    this.northRightBorder = other.northRightBorder;
    this.eastTopBorder = other.eastTopBorder;
    this.eastBottomBorder = other.eastBottomBorder;
    this.southRightBorder = other.southRightBorder;
    this.southLeftBorder = other.southLeftBorder;
    this.westBottomBorder = other.westBottomBorder;
    this.westNeighbor = other.westNeighbor;
    this.eastNeighbor = other.eastNeighbor;
    this.southNeighbor = other.southNeighbor;
    this.northNeighbor = other.northNeighbor;
  }

  /**
   * Same result as the copy constructor; the copy equals this instance and shares no mutable state
   * with it.
   */
  public BorderRecord deepCopy() {
    return new BorderRecord(this);
  }

  /**
   * Returns the instance to the state the default constructor gives it: every bit cleared and
   * every value zeroed.
   */
  @Override
  public void clear() {
    // Each bit is lowered and each value reset, so a later getter returns 0 rather than a leftover
    // value.
    setWestTopBorderIsSet(false);
    this.westTopBorder = 0;
    setNorthLeftBorderIsSet(false);
    this.northLeftBorder = 0;
    setNorthRightBorderIsSet(false);
    this.northRightBorder = 0;
    setEastTopBorderIsSet(false);
    this.eastTopBorder = 0;
    setEastBottomBorderIsSet(false);
    this.eastBottomBorder = 0;
    setSouthRightBorderIsSet(false);
    this.southRightBorder = 0;
    setSouthLeftBorderIsSet(false);
    this.southLeftBorder = 0;
    setWestBottomBorderIsSet(false);
    this.westBottomBorder = 0;
    setWestNeighborIsSet(false);
    this.westNeighbor = 0;
    setEastNeighborIsSet(false);
    this.eastNeighbor = 0;
    setSouthNeighborIsSet(false);
    this.southNeighbor = 0;
    setNorthNeighborIsSet(false);
    this.northNeighbor = 0;
  }

  /**
   * Returns the stored byte whether or not it is set; check isSetWestTopBorder first to tell an
   * explicit 0 from an absent value.
   */
  public byte getWestTopBorder() {
    return this.westTopBorder;
  }

  /**
   * Stores the value and marks it present, then returns this so calls can be chained, e.g. new
   * BorderRecord().setWestTopBorder((byte)1).setWestNeighbor(7).
   */
  public BorderRecord setWestTopBorder(byte westTopBorder) {
    this.westTopBorder = westTopBorder;
    setWestTopBorderIsSet(true);
    return this;
  }

  /**
   * Only the presence bit is cleared; the old byte stays in the field and the getter still returns
   * it, though writers and equals now ignore it.
   */
  public void unsetWestTopBorder() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WESTTOPBORDER_ISSET_ID);
  }

  /** Returns true if field westTopBorder is set (has been assigned a value) and false otherwise */
  public boolean isSetWestTopBorder() {
    // Tests bit 0 of the mask.
    return EncodingUtils.testBit(__isset_bitfield, __WESTTOPBORDER_ISSET_ID);
  }

  /**
   * Sets or clears bit 0 according to value and writes the new mask back into the field.
   */
  public void setWestTopBorderIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WESTTOPBORDER_ISSET_ID, value);
  }

  /**
   * Like every getter here, returns the raw value with no presence check.
   */
  public byte getNorthLeftBorder() {
    return this.northLeftBorder;
  }

  /**
   * Marks bit 1; afterwards both wire writers include this byte.
   */
  public BorderRecord setNorthLeftBorder(byte northLeftBorder) {
    this.northLeftBorder = northLeftBorder;
    setNorthLeftBorderIsSet(true);
    return this;
  }

  /**
   * Clearing bit 1 leaves the other eleven bits untouched.
   */
  public void unsetNorthLeftBorder() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NORTHLEFTBORDER_ISSET_ID);
  }

  /** Returns true if field northLeftBorder is set (has been assigned a value) and false otherwise */
  public boolean isSetNorthLeftBorder() {
    return EncodingUtils.testBit(__isset_bitfield, __NORTHLEFTBORDER_ISSET_ID);
  }

  public void setNorthLeftBorderIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NORTHLEFTBORDER_ISSET_ID, value);
  }

  /**
   * Raw byte accessor for field id 3.
   */
  public byte getNorthRightBorder() {
    return this.northRightBorder;
  }

  /**
   * Chainable setter; the bit it raises is bit 2.
   */
  public BorderRecord setNorthRightBorder(byte northRightBorder) {
    this.northRightBorder = northRightBorder;
    setNorthRightBorderIsSet(true);
    return this;
  }

  public void unsetNorthRightBorder() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NORTHRIGHTBORDER_ISSET_ID);
  }

  /** Returns true if field northRightBorder is set (has been assigned a value) and false otherwise */
  public boolean isSetNorthRightBorder() {
    // Tests bit 2.
    return EncodingUtils.testBit(__isset_bitfield, __NORTHRIGHTBORDER_ISSET_ID);
  }

  public void setNorthRightBorderIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NORTHRIGHTBORDER_ISSET_ID, value);
  }

  /**
   * Raw byte accessor for field id 4.
   */
  public byte getEastTopBorder() {
    return this.eastTopBorder;
  }

  public BorderRecord setEastTopBorder(byte eastTopBorder) {
    this.eastTopBorder = eastTopBorder;
    setEastTopBorderIsSet(true);
    return this;
  }

  /**
   * Clears bit 3 and keeps the stored byte.
   */
  public void unsetEastTopBorder() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __EASTTOPBORDER_ISSET_ID);
  }

  /** Returns true if field eastTopBorder is set (has been assigned a value) and false otherwise */
  public boolean isSetEastTopBorder() {
    return EncodingUtils.testBit(__isset_bitfield, __EASTTOPBORDER_ISSET_ID);
  }

  public void setEastTopBorderIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __EASTTOPBORDER_ISSET_ID, value);
  }

  public byte getEastBottomBorder() {
    return this.eastBottomBorder;
  }

  /**
   * Marks bit 4 present after storing the byte.
   */
  public BorderRecord setEastBottomBorder(byte eastBottomBorder) {
    this.eastBottomBorder = eastBottomBorder;
    setEastBottomBorderIsSet(true);
    return this;
  }

  public void unsetEastBottomBorder() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __EASTBOTTOMBORDER_ISSET_ID);
  }

  /** Returns true if field eastBottomBorder is set (has been assigned a value) and false otherwise */
  public boolean isSetEastBottomBorder() {
    // Tests bit 4.
    return EncodingUtils.testBit(__isset_bitfield, __EASTBOTTOMBORDER_ISSET_ID);
  }

  public void setEastBottomBorderIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __EASTBOTTOMBORDER_ISSET_ID, value);
  }

  public byte getSouthRightBorder() {
    return this.southRightBorder;
  }

  /**
   * Setter for field id 6; raises bit 5.
   */
  public BorderRecord setSouthRightBorder(byte southRightBorder) {
    this.southRightBorder = southRightBorder;
    setSouthRightBorderIsSet(true);
    return this;
  }

  public void unsetSouthRightBorder() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SOUTHRIGHTBORDER_ISSET_ID);
  }

  /** Returns true if field southRightBorder is set (has been assigned a value) and false otherwise */
  public boolean isSetSouthRightBorder() {
    // Tests bit 5.
    return EncodingUtils.testBit(__isset_bitfield, __SOUTHRIGHTBORDER_ISSET_ID);
  }

  public void setSouthRightBorderIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SOUTHRIGHTBORDER_ISSET_ID, value);
  }

  public byte getSouthLeftBorder() {
    return this.southLeftBorder;
  }

  /**
   * Setter for field id 7; raises bit 6.
   */
  public BorderRecord setSouthLeftBorder(byte southLeftBorder) {
    this.southLeftBorder = southLeftBorder;
    setSouthLeftBorderIsSet(true);
    return this;
  }

  public void unsetSouthLeftBorder() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SOUTHLEFTBORDER_ISSET_ID);
  }

  /** Returns true if field southLeftBorder is set (has been assigned a value) and false otherwise */
  public boolean isSetSouthLeftBorder() {
    // Tests bit 6.
    return EncodingUtils.testBit(__isset_bitfield, __SOUTHLEFTBORDER_ISSET_ID);
  }

  public void setSouthLeftBorderIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SOUTHLEFTBORDER_ISSET_ID, value);
  }

  public byte getWestBottomBorder() {
    return this.westBottomBorder;
  }

  /**
   * Setter for field id 8; raises bit 7, the last of the byte fields.
   */
  public BorderRecord setWestBottomBorder(byte westBottomBorder) {
    this.westBottomBorder = westBottomBorder;
    setWestBottomBorderIsSet(true);
    return this;
  }

  public void unsetWestBottomBorder() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WESTBOTTOMBORDER_ISSET_ID);
  }

  /** Returns true if field westBottomBorder is set (has been assigned a value) and false otherwise */
  public boolean isSetWestBottomBorder() {
    // Tests bit 7.
    return EncodingUtils.testBit(__isset_bitfield, __WESTBOTTOMBORDER_ISSET_ID);
  }

  public void setWestBottomBorderIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WESTBOTTOMBORDER_ISSET_ID, value);
  }

  /**
   * Returns the int whether or not it is set; 0 for an instance where it was never assigned.
   */
  public int getWestNeighbor() {
    return this.westNeighbor;
  }

  /**
   * Stores the int and raises bit 8, the first of the int-valued fields.
   */
  public BorderRecord setWestNeighbor(int westNeighbor) {
    this.westNeighbor = westNeighbor;
    setWestNeighborIsSet(true);
    return this;
  }

  /**
   * Lowers bit 8 only; the int stays in place.
   */
  public void unsetWestNeighbor() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WESTNEIGHBOR_ISSET_ID);
  }

  /** Returns true if field westNeighbor is set (has been assigned a value) and false otherwise */
  public boolean isSetWestNeighbor() {
    // Tests bit 8 of the mask.
    return EncodingUtils.testBit(__isset_bitfield, __WESTNEIGHBOR_ISSET_ID);
  }

  public void setWestNeighborIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WESTNEIGHBOR_ISSET_ID, value);
  }

  public int getEastNeighbor() {
    return this.eastNeighbor;
  }

  /**
   * Stores the int and raises bit 9.
   */
  public BorderRecord setEastNeighbor(int eastNeighbor) {
    this.eastNeighbor = eastNeighbor;
    setEastNeighborIsSet(true);
    return this;
  }

  public void unsetEastNeighbor() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __EASTNEIGHBOR_ISSET_ID);
  }

  /** Returns true if field eastNeighbor is set (has been assigned a value) and false otherwise */
  public boolean isSetEastNeighbor() {
    // Tests bit 9.
    return EncodingUtils.testBit(__isset_bitfield, __EASTNEIGHBOR_ISSET_ID);
  }

  public void setEastNeighborIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __EASTNEIGHBOR_ISSET_ID, value);
  }

  public int getSouthNeighbor() {
    return this.southNeighbor;
  }

  /**
   * Stores the int and raises bit 10.
   */
  public BorderRecord setSouthNeighbor(int southNeighbor) {
    this.southNeighbor = southNeighbor;
    setSouthNeighborIsSet(true);
    return this;
  }

  public void unsetSouthNeighbor() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SOUTHNEIGHBOR_ISSET_ID);
  }

  /** Returns true if field southNeighbor is set (has been assigned a value) and false otherwise */
  public boolean isSetSouthNeighbor() {
    // Tests bit 10.
    return EncodingUtils.testBit(__isset_bitfield, __SOUTHNEIGHBOR_ISSET_ID);
  }

  public void setSouthNeighborIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SOUTHNEIGHBOR_ISSET_ID, value);
  }

  public int getNorthNeighbor() {
    return this.northNeighbor;
  }

  /**
   * Stores the int and raises bit 11, the highest bit in use.
   */
  public BorderRecord setNorthNeighbor(int northNeighbor) {
    this.northNeighbor = northNeighbor;
    setNorthNeighborIsSet(true);
    return this;
  }

  public void unsetNorthNeighbor() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NORTHNEIGHBOR_ISSET_ID);
  }

  /** Returns true if field northNeighbor is set (has been assigned a value) and false otherwise */
  public boolean isSetNorthNeighbor() {
    // Tests bit 11.
    return EncodingUtils.testBit(__isset_bitfield, __NORTHNEIGHBOR_ISSET_ID);
  }

  public void setNorthNeighborIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NORTHNEIGHBOR_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by enum constant. A null value unsets the field; otherwise the object is
   * cast to the boxed type and passed to the typed setter, which also raises the presence bit.
   */
  public void setFieldValue(_Fields field, @org.apache.thrift.annotation.Nullable Object value) {
    switch (field) {
    case WEST_TOP_BORDER:
      if (value == null) {
        unsetWestTopBorder();
      } else {
        // The cast expects a Byte; an Integer or any other type here throws ClassCastException
        // before the field is touched.
        setWestTopBorder((Byte)value);
      }
      break;

    case NORTH_LEFT_BORDER:
      if (value == null) {
        unsetNorthLeftBorder();
      } else {
        setNorthLeftBorder((Byte)value);
      }
      break;

    case NORTH_RIGHT_BORDER:
      if (value == null) {
        unsetNorthRightBorder();
      } else {
        setNorthRightBorder((Byte)value);
      }
      break;

    case EAST_TOP_BORDER:
      if (value == null) {
        unsetEastTopBorder();
      } else {
        setEastTopBorder((Byte)value);
      }
      break;

    case EAST_BOTTOM_BORDER:
      if (value == null) {
        unsetEastBottomBorder();
      } else {
        setEastBottomBorder((Byte)value);
      }
      break;

    case SOUTH_RIGHT_BORDER:
      if (value == null) {
        unsetSouthRightBorder();
      } else {
        setSouthRightBorder((Byte)value);
      }
      break;

    case SOUTH_LEFT_BORDER:
      if (value == null) {
        unsetSouthLeftBorder();
      } else {
        setSouthLeftBorder((Byte)value);
      }
      break;

    case WEST_BOTTOM_BORDER:
      if (value == null) {
        unsetWestBottomBorder();
      } else {
        setWestBottomBorder((Byte)value);
      }
      break;

    case WEST_NEIGHBOR:
      if (value == null) {
        unsetWestNeighbor();
      } else {
        // Neighbor fields need an Integer; passing a Byte, even a small one, fails the cast.
        setWestNeighbor((Integer)value);
      }
      break;

    case EAST_NEIGHBOR:
      if (value == null) {
        unsetEastNeighbor();
      } else {
        setEastNeighbor((Integer)value);
      }
      break;

    case SOUTH_NEIGHBOR:
      if (value == null) {
        unsetSouthNeighbor();
      } else {
        setSouthNeighbor((Integer)value);
      }
      break;

    case NORTH_NEIGHBOR:
      if (value == null) {
        unsetNorthNeighbor();
      } else {
        setNorthNeighbor((Integer)value);
      }
      break;

    }
  }

  /**
   * Returns the boxed value for the constant without consulting the presence bit, so an absent
   * field comes back as its stored number, typically 0, never as null.
   */
  @org.apache.thrift.annotation.Nullable
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case WEST_TOP_BORDER:
      return getWestTopBorder();

    case NORTH_LEFT_BORDER:
      return getNorthLeftBorder();

    case NORTH_RIGHT_BORDER:
      return getNorthRightBorder();

    case EAST_TOP_BORDER:
      return getEastTopBorder();

    case EAST_BOTTOM_BORDER:
      return getEastBottomBorder();

    case SOUTH_RIGHT_BORDER:
      return getSouthRightBorder();

    case SOUTH_LEFT_BORDER:
      return getSouthLeftBorder();

    case WEST_BOTTOM_BORDER:
      return getWestBottomBorder();

    case WEST_NEIGHBOR:
      return getWestNeighbor();

    case EAST_NEIGHBOR:
      return getEastNeighbor();

    case SOUTH_NEIGHBOR:
      return getSouthNeighbor();

    case NORTH_NEIGHBOR:
      return getNorthNeighbor();

    }
    // Reached only if the switch matches no case; a null field fails earlier, when the switch
    // reads the enum.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected explicitly here, unlike in getFieldValue and setFieldValue.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case WEST_TOP_BORDER:
      return isSetWestTopBorder();
    case NORTH_LEFT_BORDER:
      return isSetNorthLeftBorder();
    case NORTH_RIGHT_BORDER:
      return isSetNorthRightBorder();
    case EAST_TOP_BORDER:
      return isSetEastTopBorder();
    case EAST_BOTTOM_BORDER:
      return isSetEastBottomBorder();
    case SOUTH_RIGHT_BORDER:
      return isSetSouthRightBorder();
    case SOUTH_LEFT_BORDER:
      return isSetSouthLeftBorder();
    case WEST_BOTTOM_BORDER:
      return isSetWestBottomBorder();
    case WEST_NEIGHBOR:
      return isSetWestNeighbor();
    case EAST_NEIGHBOR:
      return isSetEastNeighbor();
    case SOUTH_NEIGHBOR:
      return isSetSouthNeighbor();
    case NORTH_NEIGHBOR:
      return isSetNorthNeighbor();
    }
    throw new IllegalStateException();
  }

  /**
   * Returns false for null and for any object that is not a BorderRecord; otherwise it defers to
   * the typed overload.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof BorderRecord)
      return this.equals((BorderRecord)that);
    return false;
  }

  /**
   * Compares field by field with one rule: if both sides lack the field it is ignored, if only one
   * side has it the records differ, and if both have it the values must match. Example: a has
   * westTopBorder unset but holding 5 and b has it unset holding 0; they are still equal on that
   * field.
   */
  public boolean equals(BorderRecord that) {
    if (that == null)
      return false;
    // The identity check skips the twelve field comparisons when both references are the same
    // object.
    if (this == that)
      return true;

    // The leading true is a constant and changes nothing; presence depends only on the isSet call.
    boolean this_present_westTopBorder = true && this.isSetWestTopBorder();
    boolean that_present_westTopBorder = true && that.isSetWestTopBorder();
    // The inner block runs only if at least one side has the field, so two absent values never
    // reach the value comparison.
    if (this_present_westTopBorder || that_present_westTopBorder) {
      if (!(this_present_westTopBorder && that_present_westTopBorder))
        return false;
      if (this.westTopBorder != that.westTopBorder)
        return false;
    }

    boolean this_present_northLeftBorder = true && this.isSetNorthLeftBorder();
    boolean that_present_northLeftBorder = true && that.isSetNorthLeftBorder();
    if (this_present_northLeftBorder || that_present_northLeftBorder) {
      if (!(this_present_northLeftBorder && that_present_northLeftBorder))
        return false;
      if (this.northLeftBorder != that.northLeftBorder)
        return false;
    }

    boolean this_present_northRightBorder = true && this.isSetNorthRightBorder();
    boolean that_present_northRightBorder = true && that.isSetNorthRightBorder();
    if (this_present_northRightBorder || that_present_northRightBorder) {
      if (!(this_present_northRightBorder && that_present_northRightBorder))
        return false;
      if (this.northRightBorder != that.northRightBorder)
        return false;
    }

    boolean this_present_eastTopBorder = true && this.isSetEastTopBorder();
    boolean that_present_eastTopBorder = true && that.isSetEastTopBorder();
    if (this_present_eastTopBorder || that_present_eastTopBorder) {
      if (!(this_present_eastTopBorder && that_present_eastTopBorder))
        return false;
      if (this.eastTopBorder != that.eastTopBorder)
        return false;
    }

    boolean this_present_eastBottomBorder = true && this.isSetEastBottomBorder();
    boolean that_present_eastBottomBorder = true && that.isSetEastBottomBorder();
    if (this_present_eastBottomBorder || that_present_eastBottomBorder) {
      if (!(this_present_eastBottomBorder && that_present_eastBottomBorder))
        return false;
      if (this.eastBottomBorder != that.eastBottomBorder)
        return false;
    }

    boolean this_present_southRightBorder = true && this.isSetSouthRightBorder();
    boolean that_present_southRightBorder = true && that.isSetSouthRightBorder();
    if (this_present_southRightBorder || that_present_southRightBorder) {
      if (!(this_present_southRightBorder && that_present_southRightBorder))
        return false;
      if (this.southRightBorder != that.southRightBorder)
        return false;
    }

    boolean this_present_southLeftBorder = true && this.isSetSouthLeftBorder();
    boolean that_present_southLeftBorder = true && that.isSetSouthLeftBorder();
    if (this_present_southLeftBorder || that_present_southLeftBorder) {
      if (!(this_present_southLeftBorder && that_present_southLeftBorder))
        return false;
      if (this.southLeftBorder != that.southLeftBorder)
        return false;
    }

    boolean this_present_westBottomBorder = true && this.isSetWestBottomBorder();
    boolean that_present_westBottomBorder = true && that.isSetWestBottomBorder();
    if (this_present_westBottomBorder || that_present_westBottomBorder) {
      if (!(this_present_westBottomBorder && that_present_westBottomBorder))
        return false;
      if (this.westBottomBorder != that.westBottomBorder)
        return false;
    }

    // The int fields follow the same presence-then-value rule, compared with !=.
    boolean this_present_westNeighbor = true && this.isSetWestNeighbor();
    boolean that_present_westNeighbor = true && that.isSetWestNeighbor();
    if (this_present_westNeighbor || that_present_westNeighbor) {
      if (!(this_present_westNeighbor && that_present_westNeighbor))
        return false;
      if (this.westNeighbor != that.westNeighbor)
        return false;
    }

    boolean this_present_eastNeighbor = true && this.isSetEastNeighbor();
    boolean that_present_eastNeighbor = true && that.isSetEastNeighbor();
    if (this_present_eastNeighbor || that_present_eastNeighbor) {
      if (!(this_present_eastNeighbor && that_present_eastNeighbor))
        return false;
      if (this.eastNeighbor != that.eastNeighbor)
        return false;
    }

    boolean this_present_southNeighbor = true && this.isSetSouthNeighbor();
    boolean that_present_southNeighbor = true && that.isSetSouthNeighbor();
    if (this_present_southNeighbor || that_present_southNeighbor) {
      if (!(this_present_southNeighbor && that_present_southNeighbor))
        return false;
      if (this.southNeighbor != that.southNeighbor)
        return false;
    }

    boolean this_present_northNeighbor = true && this.isSetNorthNeighbor();
    boolean that_present_northNeighbor = true && that.isSetNorthNeighbor();
    if (this_present_northNeighbor || that_present_northNeighbor) {
      if (!(this_present_northNeighbor && that_present_northNeighbor))
        return false;
      if (this.northNeighbor != that.northNeighbor)
        return false;
    }

    // Reached only when all twelve fields passed.
    return true;
  }

  /**
   * Mixes presence and value per field so that it stays consistent with equals. Each field first
   * adds 131071 if set or 524287 if not, then adds its value only when set. Example: with
   * westTopBorder set to 3, the first steps give 1*8191+131071 = 139262, then 139262*8191+3 =
   * 1140695045. Later steps overflow and wrap in int arithmetic.
   */
  @Override
  public int hashCode() {
    int hashCode = 1;

    // Adding a different constant for set and unset keeps an absent field from hashing like a
    // field explicitly set to some value.
    hashCode = hashCode * 8191 + ((isSetWestTopBorder()) ? 131071 : 524287);
    if (isSetWestTopBorder())
      hashCode = hashCode * 8191 + westTopBorder;

    hashCode = hashCode * 8191 + ((isSetNorthLeftBorder()) ? 131071 : 524287);
    if (isSetNorthLeftBorder())
      hashCode = hashCode * 8191 + northLeftBorder;

    hashCode = hashCode * 8191 + ((isSetNorthRightBorder()) ? 131071 : 524287);
    if (isSetNorthRightBorder())
      hashCode = hashCode * 8191 + northRightBorder;

    hashCode = hashCode * 8191 + ((isSetEastTopBorder()) ? 131071 : 524287);
    if (isSetEastTopBorder())
      hashCode = hashCode * 8191 + eastTopBorder;

    hashCode = hashCode * 8191 + ((isSetEastBottomBorder()) ? 131071 : 524287);
    if (isSetEastBottomBorder())
      hashCode = hashCode * 8191 + eastBottomBorder;

    hashCode = hashCode * 8191 + ((isSetSouthRightBorder()) ? 131071 : 524287);
    if (isSetSouthRightBorder())
      hashCode = hashCode * 8191 + southRightBorder;

    hashCode = hashCode * 8191 + ((isSetSouthLeftBorder()) ? 131071 : 524287);
    if (isSetSouthLeftBorder())
      hashCode = hashCode * 8191 + southLeftBorder;

    hashCode = hashCode * 8191 + ((isSetWestBottomBorder()) ? 131071 : 524287);
    if (isSetWestBottomBorder())
      hashCode = hashCode * 8191 + westBottomBorder;

    hashCode = hashCode * 8191 + ((isSetWestNeighbor()) ? 131071 : 524287);
    if (isSetWestNeighbor())
      hashCode = hashCode * 8191 + westNeighbor;

    hashCode = hashCode * 8191 + ((isSetEastNeighbor()) ? 131071 : 524287);
    if (isSetEastNeighbor())
      hashCode = hashCode * 8191 + eastNeighbor;

    hashCode = hashCode * 8191 + ((isSetSouthNeighbor()) ? 131071 : 524287);
    if (isSetSouthNeighbor())
      hashCode = hashCode * 8191 + southNeighbor;

    hashCode = hashCode * 8191 + ((isSetNorthNeighbor()) ? 131071 : 524287);
    if (isSetNorthNeighbor())
      hashCode = hashCode * 8191 + northNeighbor;

    // Values of unset fields never enter the hash, matching equals, which ignores them too.
    return hashCode;
  }

  /**
   * Orders records by field id 1 to 12. For each field, presence is compared first, and a record
   * lacking the field sorts before one that has it, because false orders before true. Values are
   * compared only when both have the field. The first difference decides the result, and 0 means
   * every field matched as equals would require.
   */
  @Override
  public int compareTo(BorderRecord other) {
    // Different runtime classes, such as a subclass, are ordered by class name before any field is
    // examined. A null argument throws NullPointerException at this getClass call.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Example: if this lacks westTopBorder and other has it, Boolean false compared with true
    // gives a negative result and the method returns at once.
    lastComparison = Boolean.valueOf(isSetWestTopBorder()).compareTo(other.isSetWestTopBorder());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Reaching here means both sides agree on presence, so testing this side alone is enough to
    // know both hold a value.
    if (isSetWestTopBorder()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.westTopBorder, other.westTopBorder);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNorthLeftBorder()).compareTo(other.isSetNorthLeftBorder());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNorthLeftBorder()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.northLeftBorder, other.northLeftBorder);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNorthRightBorder()).compareTo(other.isSetNorthRightBorder());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNorthRightBorder()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.northRightBorder, other.northRightBorder);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEastTopBorder()).compareTo(other.isSetEastTopBorder());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEastTopBorder()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.eastTopBorder, other.eastTopBorder);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEastBottomBorder()).compareTo(other.isSetEastBottomBorder());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEastBottomBorder()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.eastBottomBorder, other.eastBottomBorder);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSouthRightBorder()).compareTo(other.isSetSouthRightBorder());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSouthRightBorder()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.southRightBorder, other.southRightBorder);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSouthLeftBorder()).compareTo(other.isSetSouthLeftBorder());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSouthLeftBorder()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.southLeftBorder, other.southLeftBorder);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWestBottomBorder()).compareTo(other.isSetWestBottomBorder());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWestBottomBorder()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.westBottomBorder, other.westBottomBorder);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWestNeighbor()).compareTo(other.isSetWestNeighbor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWestNeighbor()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.westNeighbor, other.westNeighbor);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEastNeighbor()).compareTo(other.isSetEastNeighbor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEastNeighbor()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.eastNeighbor, other.eastNeighbor);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSouthNeighbor()).compareTo(other.isSetSouthNeighbor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSouthNeighbor()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.southNeighbor, other.southNeighbor);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNorthNeighbor()).compareTo(other.isSetNorthNeighbor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNorthNeighbor()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.northNeighbor, other.northNeighbor);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero only when every field has matching presence and, where present, matching values.
    return 0;
  }

  /**
   * Delegates to the enum's id lookup; null for ids outside 1 to 12.
   */
  @org.apache.thrift.annotation.Nullable
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * The scheme chosen for iprot fills this instance; fields missing from the input keep whatever
   * they held before.
   */
  @Override
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  /**
   * The scheme chosen for oprot decides between tagged fields and the bitset-plus-values layout.
   */
  @Override
  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Lists only present fields, as name:value pairs joined by ", ". Example: with only
   * northNeighbor set to 4 the result is "BorderRecord(northNeighbor:4)", and with nothing set it
   * is "BorderRecord()".
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("BorderRecord(");
    // first stays true until a field has been printed, so no separator is emitted before the first
    // present field, whichever one it is.
    boolean first = true;

    if (isSetWestTopBorder()) {
      sb.append("westTopBorder:");
      // There is no StringBuilder.append(byte), so the byte widens to int and prints as a signed
      // decimal, e.g. -1 rather than 255.
      sb.append(this.westTopBorder);
      first = false;
    }
    if (isSetNorthLeftBorder()) {
      if (!first) sb.append(", ");
      sb.append("northLeftBorder:");
      sb.append(this.northLeftBorder);
      first = false;
    }
    if (isSetNorthRightBorder()) {
      if (!first) sb.append(", ");
      sb.append("northRightBorder:");
      sb.append(this.northRightBorder);
      first = false;
    }
    if (isSetEastTopBorder()) {
      if (!first) sb.append(", ");
      sb.append("eastTopBorder:");
      sb.append(this.eastTopBorder);
      first = false;
    }
    if (isSetEastBottomBorder()) {
      if (!first) sb.append(", ");
      sb.append("eastBottomBorder:");
      sb.append(this.eastBottomBorder);
      first = false;
    }
    if (isSetSouthRightBorder()) {
      if (!first) sb.append(", ");
      sb.append("southRightBorder:");
      sb.append(this.southRightBorder);
      first = false;
    }
    if (isSetSouthLeftBorder()) {
      if (!first) sb.append(", ");
      sb.append("southLeftBorder:");
      sb.append(this.southLeftBorder);
      first = false;
    }
    if (isSetWestBottomBorder()) {
      if (!first) sb.append(", ");
      sb.append("westBottomBorder:");
      sb.append(this.westBottomBorder);
      first = false;
    }
    if (isSetWestNeighbor()) {
      if (!first) sb.append(", ");
      sb.append("westNeighbor:");
      sb.append(this.westNeighbor);
      first = false;
    }
    if (isSetEastNeighbor()) {
      if (!first) sb.append(", ");
      sb.append("eastNeighbor:");
      sb.append(this.eastNeighbor);
      first = false;
    }
    if (isSetSouthNeighbor()) {
      if (!first) sb.append(", ");
      sb.append("southNeighbor:");
      sb.append(this.southNeighbor);
      first = false;
    }
    if (isSetNorthNeighbor()) {
      if (!first) sb.append(", ");
      sb.append("northNeighbor:");
      sb.append(this.northNeighbor);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Every field is optional, so there is nothing to check; the standard scheme still calls this
   * after each read and before each write.
   */
  public void validate() throws TException {
  }

  /**
   * Replaces default Java serialization with the Thrift compact encoding written to the object
   * stream. Only present fields travel, and an encoding failure surfaces as an IOException
   * wrapping the TException.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // The compact protocol does not report the tuple scheme, so scheme selects the standard,
      // field-tagged writer.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Java deserialization doesn't run the default constructor, so reset the isset bits here.
      __isset_bitfield = 0;
      // Reads through the same standard scheme that writeObject used, so ids and types on the
      // stream line up with the reader's switch.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Supplies a new standard scheme per call; the scheme itself keeps no state between calls.
   */
  private static class BorderRecordStandardSchemeFactory implements SchemeFactory {
    public BorderRecordStandardScheme getScheme() {
      return new BorderRecordStandardScheme();
    }
  }

  /**
   * Field-tagged encoding: each present value is preceded by a header carrying its id and type, so
   * readers can accept fields in any order and skip ones they do not know.
   */
  private static class BorderRecordStandardScheme extends StandardScheme<BorderRecord> {

    /**
     * Loops over field headers until the STOP marker. A known id with the expected type stores the
     * value and raises its bit; anything else is skipped. The struct is not cleared first, so
     * values read earlier stay unless overwritten.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, BorderRecord struct) throws TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // STOP is the only exit from the loop; input that ends without it makes the protocol's
        // read fail instead.
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        // Dispatches on the numeric id from the header; names are not used for matching.
        switch (schemeField.id) {
          case 1: // WEST_TOP_BORDER
            // The type check guards against a peer sending a different type under the same id.
            // Example: id 1 arriving as I32 is skipped whole, and westTopBorder stays as it was.
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.westTopBorder = iprot.readByte();
              struct.setWestTopBorderIsSet(true);
            } else { 
              // Skipping consumes the value's bytes so the next header is read from the right
              // position.
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // NORTH_LEFT_BORDER
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.northLeftBorder = iprot.readByte();
              struct.setNorthLeftBorderIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // NORTH_RIGHT_BORDER
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.northRightBorder = iprot.readByte();
              struct.setNorthRightBorderIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // EAST_TOP_BORDER
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.eastTopBorder = iprot.readByte();
              struct.setEastTopBorderIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // EAST_BOTTOM_BORDER
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.eastBottomBorder = iprot.readByte();
              struct.setEastBottomBorderIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // SOUTH_RIGHT_BORDER
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.southRightBorder = iprot.readByte();
              struct.setSouthRightBorderIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // SOUTH_LEFT_BORDER
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.southLeftBorder = iprot.readByte();
              struct.setSouthLeftBorderIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // WEST_BOTTOM_BORDER
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.westBottomBorder = iprot.readByte();
              struct.setWestBottomBorderIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // WEST_NEIGHBOR
            // Neighbor ids 9 to 12 are accepted only as I32; a byte under id 9 would be skipped.
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.westNeighbor = iprot.readI32();
              struct.setWestNeighborIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // EAST_NEIGHBOR
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.eastNeighbor = iprot.readI32();
              struct.setEastNeighborIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // SOUTH_NEIGHBOR
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.southNeighbor = iprot.readI32();
              struct.setSouthNeighborIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // NORTH_NEIGHBOR
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.northNeighbor = iprot.readI32();
              struct.setNorthNeighborIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Ids this struct does not define, such as 13, are consumed and dropped, which lets
          // newer peers send extra fields.
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Each readFieldBegin is matched by a readFieldEnd, including for skipped fields.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs after the struct end is read; with no required fields it never rejects input.
      struct.validate();
    }

    /**
     * Writes only present fields, each with its header, in ascending id order, then a STOP marker.
     * With no field present the output is just the struct framing and the STOP marker.
     */
    public void write(org.apache.thrift.protocol.TProtocol oprot, BorderRecord struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Presence, not value, decides inclusion: a field set to 0 is written, while an unset field
      // holding 5 is not.
      if (struct.isSetWestTopBorder()) {
        oprot.writeFieldBegin(WEST_TOP_BORDER_FIELD_DESC);
        oprot.writeByte(struct.westTopBorder);
        oprot.writeFieldEnd();
      }
      if (struct.isSetNorthLeftBorder()) {
        oprot.writeFieldBegin(NORTH_LEFT_BORDER_FIELD_DESC);
        oprot.writeByte(struct.northLeftBorder);
        oprot.writeFieldEnd();
      }
      if (struct.isSetNorthRightBorder()) {
        oprot.writeFieldBegin(NORTH_RIGHT_BORDER_FIELD_DESC);
        oprot.writeByte(struct.northRightBorder);
        oprot.writeFieldEnd();
      }
      if (struct.isSetEastTopBorder()) {
        oprot.writeFieldBegin(EAST_TOP_BORDER_FIELD_DESC);
        oprot.writeByte(struct.eastTopBorder);
        oprot.writeFieldEnd();
      }
      if (struct.isSetEastBottomBorder()) {
        oprot.writeFieldBegin(EAST_BOTTOM_BORDER_FIELD_DESC);
        oprot.writeByte(struct.eastBottomBorder);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSouthRightBorder()) {
        oprot.writeFieldBegin(SOUTH_RIGHT_BORDER_FIELD_DESC);
        oprot.writeByte(struct.southRightBorder);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSouthLeftBorder()) {
        oprot.writeFieldBegin(SOUTH_LEFT_BORDER_FIELD_DESC);
        oprot.writeByte(struct.southLeftBorder);
        oprot.writeFieldEnd();
      }
      if (struct.isSetWestBottomBorder()) {
        oprot.writeFieldBegin(WEST_BOTTOM_BORDER_FIELD_DESC);
        oprot.writeByte(struct.westBottomBorder);
        oprot.writeFieldEnd();
      }
      if (struct.isSetWestNeighbor()) {
        oprot.writeFieldBegin(WEST_NEIGHBOR_FIELD_DESC);
        oprot.writeI32(struct.westNeighbor);
        oprot.writeFieldEnd();
      }
      if (struct.isSetEastNeighbor()) {
        oprot.writeFieldBegin(EAST_NEIGHBOR_FIELD_DESC);
        oprot.writeI32(struct.eastNeighbor);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSouthNeighbor()) {
        oprot.writeFieldBegin(SOUTH_NEIGHBOR_FIELD_DESC);
        oprot.writeI32(struct.southNeighbor);
        oprot.writeFieldEnd();
      }
      if (struct.isSetNorthNeighbor()) {
        oprot.writeFieldBegin(NORTH_NEIGHBOR_FIELD_DESC);
        oprot.writeI32(struct.northNeighbor);
        oprot.writeFieldEnd();
      }
      // The STOP marker is what ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Supplies a new tuple scheme per call.
   */
  private static class BorderRecordTupleSchemeFactory implements SchemeFactory {
    public BorderRecordTupleScheme getScheme() {
      return new BorderRecordTupleScheme();
    }
  }

  /**
   * Compact layout without headers: a 12-bit presence mask followed by the present values in fixed
   * field order. Both ends must use this same field list and order, since nothing on the wire
   * names the fields.
   */
  private static class BorderRecordTupleScheme extends TupleScheme<BorderRecord> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, BorderRecord struct) throws TException {
      // The tuple scheme is only chosen for protocols that report it; any other protocol would
      // fail this cast with ClassCastException.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit n of this set mirrors isset id n, so the mask written here has the same layout as
      // __isset_bitfield.
      BitSet optionals = new BitSet();
      if (struct.isSetWestTopBorder()) {
        optionals.set(0);
      }
      if (struct.isSetNorthLeftBorder()) {
        optionals.set(1);
      }
      if (struct.isSetNorthRightBorder()) {
        optionals.set(2);
      }
      if (struct.isSetEastTopBorder()) {
        optionals.set(3);
      }
      if (struct.isSetEastBottomBorder()) {
        optionals.set(4);
      }
      if (struct.isSetSouthRightBorder()) {
        optionals.set(5);
      }
      if (struct.isSetSouthLeftBorder()) {
        optionals.set(6);
      }
      if (struct.isSetWestBottomBorder()) {
        optionals.set(7);
      }
      if (struct.isSetWestNeighbor()) {
        optionals.set(8);
      }
      if (struct.isSetEastNeighbor()) {
        optionals.set(9);
      }
      if (struct.isSetSouthNeighbor()) {
        optionals.set(10);
      }
      if (struct.isSetNorthNeighbor()) {
        optionals.set(11);
      }
      // Exactly 12 bits are written, one per field, before any value. Example: with only
      // westTopBorder and northNeighbor present, bits 0 and 11 are set and two values follow.
      oprot.writeBitSet(optionals, 12);
      // Values follow in bit order, bytes before ints, and absent fields contribute no bytes at
      // all.
      if (struct.isSetWestTopBorder()) {
        oprot.writeByte(struct.westTopBorder);
      }
      if (struct.isSetNorthLeftBorder()) {
        oprot.writeByte(struct.northLeftBorder);
      }
      if (struct.isSetNorthRightBorder()) {
        oprot.writeByte(struct.northRightBorder);
      }
      if (struct.isSetEastTopBorder()) {
        oprot.writeByte(struct.eastTopBorder);
      }
      if (struct.isSetEastBottomBorder()) {
        oprot.writeByte(struct.eastBottomBorder);
      }
      if (struct.isSetSouthRightBorder()) {
        oprot.writeByte(struct.southRightBorder);
      }
      if (struct.isSetSouthLeftBorder()) {
        oprot.writeByte(struct.southLeftBorder);
      }
      if (struct.isSetWestBottomBorder()) {
        oprot.writeByte(struct.westBottomBorder);
      }
      if (struct.isSetWestNeighbor()) {
        oprot.writeI32(struct.westNeighbor);
      }
      if (struct.isSetEastNeighbor()) {
        oprot.writeI32(struct.eastNeighbor);
      }
      if (struct.isSetSouthNeighbor()) {
        oprot.writeI32(struct.southNeighbor);
      }
      if (struct.isSetNorthNeighbor()) {
        oprot.writeI32(struct.northNeighbor);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, BorderRecord struct) throws TException {
      // Same cast requirement as the writer.
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The width 12 must match what the writer used, or the mask and the values after it would be
      // misaligned.
      BitSet incoming = iprot.readBitSet(12);
      // Values are consumed in the same order the writer emitted them; a field whose bit is clear
      // is not read and keeps its previous value and presence bit.
      if (incoming.get(0)) {
        struct.westTopBorder = iprot.readByte();
        struct.setWestTopBorderIsSet(true);
      }
      if (incoming.get(1)) {
        struct.northLeftBorder = iprot.readByte();
        struct.setNorthLeftBorderIsSet(true);
      }
      if (incoming.get(2)) {
        struct.northRightBorder = iprot.readByte();
        struct.setNorthRightBorderIsSet(true);
      }
      if (incoming.get(3)) {
        struct.eastTopBorder = iprot.readByte();
        struct.setEastTopBorderIsSet(true);
      }
      if (incoming.get(4)) {
        struct.eastBottomBorder = iprot.readByte();
        struct.setEastBottomBorderIsSet(true);
      }
      if (incoming.get(5)) {
        struct.southRightBorder = iprot.readByte();
        struct.setSouthRightBorderIsSet(true);
      }
      if (incoming.get(6)) {
        struct.southLeftBorder = iprot.readByte();
        struct.setSouthLeftBorderIsSet(true);
      }
      if (incoming.get(7)) {
        struct.westBottomBorder = iprot.readByte();
        struct.setWestBottomBorderIsSet(true);
      }
      // From here the reads switch to 32-bit ints, matching the writer's writeI32 calls for bits 8
      // to 11.
      if (incoming.get(8)) {
        struct.westNeighbor = iprot.readI32();
        struct.setWestNeighborIsSet(true);
      }
      if (incoming.get(9)) {
        struct.eastNeighbor = iprot.readI32();
        struct.setEastNeighborIsSet(true);
      }
      if (incoming.get(10)) {
        struct.southNeighbor = iprot.readI32();
        struct.setSouthNeighborIsSet(true);
      }
      if (incoming.get(11)) {
        struct.northNeighbor = iprot.readI32();
        struct.setNorthNeighborIsSet(true);
      }
    }
  }

  /**
   * Chooses the standard scheme only when the protocol reports StandardScheme as its scheme class;
   * any other reported class gets the tuple scheme. The result is cast to whatever scheme type the
   * caller's context expects, with no check.
   */
  private static <S extends IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
