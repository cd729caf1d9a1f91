/*
 * Holds a location record of four optional values (a map path string, two int coordinates and a
 * builder id string) and moves it across Thrift protocols. The two strings count as present when
 * they are non-null, while the two ints keep their presence as flags in __isset_bitfield. Setters,
 * unset methods, equals, hashCode, compareTo, toString and both writers therefore ask the isSet
 * methods rather than the raw values. read and write hand off to one of two nested schemes picked
 * per protocol: a standard scheme that tags each field with its id and type, and a tuple scheme
 * that sends a presence bit set and then the present values in a fixed order. Java serialization
 * goes through the same read and write on a compact protocol.
 */
package wyvern.rpc.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.annotation.Nullable;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

@SuppressWarnings({"all", "unchecked"})
public class BuilderLocation implements TBase<BuilderLocation, BuilderLocation._Fields>, Serializable, Cloneable, Comparable<BuilderLocation> {
  // Struct descriptor that the standard scheme's write passes to writeStructBegin.
  private static final TStruct STRUCT_DESC = new TStruct("BuilderLocation");

  // Each descriptor carries the field's name, wire type and id. The ids must agree with _Fields
  // and with the case numbers in the standard scheme's read switch, or values land in the wrong
  // field or get skipped.
  private static final TField MAP_PATH_FIELD_DESC = new TField("mapPath", TType.STRING, (short)1);
  private static final TField MAP_X_FIELD_DESC = new TField("mapX", TType.I32, (short)2);
  private static final TField MAP_Y_FIELD_DESC = new TField("mapY", TType.I32, (short)3);
  private static final TField BUILDER_ID_FIELD_DESC = new TField("builderId", TType.STRING, (short)4);

  // scheme() picks one of these two factories on every read and write, and each getScheme call
  // builds a new scheme instance.
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new BuilderLocationStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new BuilderLocationTupleSchemeFactory();

  // These fields are public and can be assigned directly. Assigning mapX or mapY that way leaves
  // their flags untouched, so the value still counts as unset and no writer sends it.
  @Nullable
  public String mapPath;
  public int mapX;
  public int mapY;
  @Nullable
  public String builderId;

  // Maps between wire ids, field names and constants. setFieldValue, getFieldValue, isSet and
  // fieldForId all key on these constants.
  public enum _Fields implements TFieldIdEnum {
    MAP_PATH((short)1, "mapPath"),
    MAP_X((short)2, "mapX"),
    MAP_Y((short)3, "mapY"),
    BUILDER_ID((short)4, "builderId");

    /**
     * Filled once by the static block below from each constant's field name, so findByName returns
     * null for any name not among the four.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    @Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Any id outside 1 to 4 gives null. For example, fieldForId(7) returns null instead of
      // throwing.
      switch(fieldId) {
        case 1:
          return MAP_PATH;
        case 2:
          return MAP_X;
        case 3:
          return MAP_Y;
        case 4:
          return BUILDER_ID;
        default:
          return null;
      }
    }

    /**
     * Same lookup as findByThriftId, but an unknown id such as 9 throws IllegalArgumentException
     * with the id in the message instead of returning null.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    @Nullable
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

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

  // Bit positions inside __isset_bitfield. The byte has room for eight flags, and only bits 0 and
  // 1 are used, for mapX and mapY.
  private static final int __MAPX_ISSET_ID = 0;
  private static final int __MAPY_ISSET_ID = 1;
  private byte __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.MAP_PATH,_Fields.MAP_X,_Fields.MAP_Y,_Fields.BUILDER_ID};
  // Every field is registered as OPTIONAL. The map is read-only and is also recorded in
  // FieldMetaData's global registry under this class.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.MAP_PATH, new FieldMetaData("mapPath", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.MAP_X, new FieldMetaData("mapX", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.MAP_Y, new FieldMetaData("mapY", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.BUILDER_ID, new FieldMetaData("builderId", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(BuilderLocation.class, metaDataMap);
  }

  public BuilderLocation() {
  }

  // The bit field is copied first so the int flags carry over. The ints are copied whatever their
  // flags say, but only the flags decide whether those values count. The strings are shared by
  // reference, which works because String is immutable.
  public BuilderLocation(
    BuilderLocation other) {
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetMapPath()) {
      this.mapPath = other.mapPath;
    }
    this.mapX = other.mapX;
    this.mapY = other.mapY;
    if (other.isSetBuilderId()) {
      this.builderId = other.builderId;
    }
  }

  // Builds the copy through the copy constructor, so it has the same presence state as the source.
  public BuilderLocation deepCopy() {
    return new BuilderLocation(this);
  }

  // Zeroes the ints as well as clearing their flags, so after clear a getter returns 0 and isSet
  // returns false.
  @Override
  public void clear() {
    this.mapPath = null;
    setMapXIsSet(false);
    this.mapX = 0;
    setMapYIsSet(false);
    this.mapY = 0;
    this.builderId = null;
  }

  @Nullable
  public String getMapPath() {
    return this.mapPath;
  }

  // Returns this so calls can be chained. Passing null is the same as unsetMapPath.
  public BuilderLocation setMapPath(@Nullable String mapPath) {
    this.mapPath = mapPath;
    return this;
  }

  public void unsetMapPath() {
    this.mapPath = null;
  }

  /** Returns true if field mapPath is set (has been assigned a value) and false otherwise */
  public boolean isSetMapPath() {
    return this.mapPath != null;
  }

  // Passing true does nothing, because a string field's presence is simply being non-null. Passing
  // false nulls the value.
  public void setMapPathIsSet(boolean value) {
    if (!value) {
      this.mapPath = null;
    }
  }

  public int getMapX() {
    return this.mapX;
  }

  // Sets the flag as well as the value, so setMapX(0) counts as present and differs from a fresh
  // object whose mapX is 0 but unset.
  public BuilderLocation setMapX(int mapX) {
    this.mapX = mapX;
    setMapXIsSet(true);
    return this;
  }

  // Clears only the flag. The old number stays in mapX and getMapX still returns it.
  public void unsetMapX() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MAPX_ISSET_ID);
  }

  /** Returns true if field mapX is set (has been assigned a value) and false otherwise */
  public boolean isSetMapX() {
    return EncodingUtils.testBit(__isset_bitfield, __MAPX_ISSET_ID);
  }

  public void setMapXIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MAPX_ISSET_ID, value);
  }

  public int getMapY() {
    return this.mapY;
  }

  public BuilderLocation setMapY(int mapY) {
    this.mapY = mapY;
    setMapYIsSet(true);
    return this;
  }

  public void unsetMapY() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MAPY_ISSET_ID);
  }

  /** Returns true if field mapY is set (has been assigned a value) and false otherwise */
  public boolean isSetMapY() {
    return EncodingUtils.testBit(__isset_bitfield, __MAPY_ISSET_ID);
  }

  public void setMapYIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MAPY_ISSET_ID, value);
  }

  @Nullable
  public String getBuilderId() {
    return this.builderId;
  }

  public BuilderLocation setBuilderId(@Nullable String builderId) {
    this.builderId = builderId;
    return this;
  }

  public void unsetBuilderId() {
    this.builderId = null;
  }

  /** Returns true if field builderId is set (has been assigned a value) and false otherwise */
  public boolean isSetBuilderId() {
    return this.builderId != null;
  }

  public void setBuilderIdIsSet(boolean value) {
    if (!value) {
      this.builderId = null;
    }
  }

  // A null value unsets the field. Any other value is cast to String or Integer, and an object of
  // the wrong type throws ClassCastException.
  public void setFieldValue(_Fields field, @Nullable Object value) {
    switch (field) {
    case MAP_PATH:
      if (value == null) {
        unsetMapPath();
      } else {
        setMapPath((String)value);
      }
      break;

    case MAP_X:
      if (value == null) {
        unsetMapX();
      } else {
        setMapX((Integer)value);
      }
      break;

    case MAP_Y:
      if (value == null) {
        unsetMapY();
      } else {
        setMapY((Integer)value);
      }
      break;

    case BUILDER_ID:
      if (value == null) {
        unsetBuilderId();
      } else {
        setBuilderId((String)value);
      }
      break;

    }
  }

  // The ints come back boxed even when unset, so a caller that needs to know about presence must
  // use isSet. A null field makes the switch throw NullPointerException.
  @Nullable
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case MAP_PATH:
      return getMapPath();

    case MAP_X:
      return getMapX();

    case MAP_Y:
      return getMapY();

    case BUILDER_ID:
      return getBuilderId();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Null is rejected up front with IllegalArgumentException, unlike getFieldValue and
    // setFieldValue.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case MAP_PATH:
      return isSetMapPath();
    case MAP_X:
      return isSetMapX();
    case MAP_Y:
      return isSetMapY();
    case BUILDER_ID:
      return isSetBuilderId();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof BuilderLocation)
      return this.equals((BuilderLocation)that);
    return false;
  }

  // Compares field by field on presence first. Two unset fields match whatever their stored
  // values, while one set and one unset gives false. For example, a with setMapX(0) and a fresh b
  // are unequal even though both hold 0.
  public boolean equals(BuilderLocation that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    boolean this_present_mapPath = true && this.isSetMapPath();
    boolean that_present_mapPath = true && that.isSetMapPath();
    if (this_present_mapPath || that_present_mapPath) {
      if (!(this_present_mapPath && that_present_mapPath))
        return false;
      if (!this.mapPath.equals(that.mapPath))
        return false;
    }

    boolean this_present_mapX = true && this.isSetMapX();
    boolean that_present_mapX = true && that.isSetMapX();
    if (this_present_mapX || that_present_mapX) {
      if (!(this_present_mapX && that_present_mapX))
        return false;
      if (this.mapX != that.mapX)
        return false;
    }

    boolean this_present_mapY = true && this.isSetMapY();
    boolean that_present_mapY = true && that.isSetMapY();
    if (this_present_mapY || that_present_mapY) {
      if (!(this_present_mapY && that_present_mapY))
        return false;
      if (this.mapY != that.mapY)
        return false;
    }

    boolean this_present_builderId = true && this.isSetBuilderId();
    boolean that_present_builderId = true && that.isSetBuilderId();
    if (this_present_builderId || that_present_builderId) {
      if (!(this_present_builderId && that_present_builderId))
        return false;
      if (!this.builderId.equals(that.builderId))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // For each field the hash is multiplied by 8191 and then gets 131071 if the field is set or
    // 524287 if it is not, followed by the value's own hash when it is set. For an empty object
    // the first step gives 1*8191+524287 = 532478. Arithmetic wraps on int overflow, and unset
    // values never feed in, which keeps the hash consistent with equals.
    int hashCode = 1;

    hashCode = hashCode * 8191 + ((isSetMapPath()) ? 131071 : 524287);
    if (isSetMapPath())
      hashCode = hashCode * 8191 + mapPath.hashCode();

    hashCode = hashCode * 8191 + ((isSetMapX()) ? 131071 : 524287);
    if (isSetMapX())
      hashCode = hashCode * 8191 + mapX;

    hashCode = hashCode * 8191 + ((isSetMapY()) ? 131071 : 524287);
    if (isSetMapY())
      hashCode = hashCode * 8191 + mapY;

    hashCode = hashCode * 8191 + ((isSetBuilderId()) ? 131071 : 524287);
    if (isSetBuilderId())
      hashCode = hashCode * 8191 + builderId.hashCode();

    return hashCode;
  }

  @Override
  public int compareTo(BuilderLocation other) {
    // Objects of different classes are ordered by class name before any field is compared.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Fields are compared in id order, presence before value. Boolean false sorts before true, so
    // an object without mapPath comes before one that has it whatever its other fields hold.
    lastComparison = Boolean.valueOf(isSetMapPath()).compareTo(other.isSetMapPath());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMapPath()) {
      lastComparison = TBaseHelper.compareTo(this.mapPath, other.mapPath);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMapX()).compareTo(other.isSetMapX());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMapX()) {
      lastComparison = TBaseHelper.compareTo(this.mapX, other.mapX);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMapY()).compareTo(other.isSetMapY());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMapY()) {
      lastComparison = TBaseHelper.compareTo(this.mapY, other.mapY);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBuilderId()).compareTo(other.isSetBuilderId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBuilderId()) {
      lastComparison = TBaseHelper.compareTo(this.builderId, other.builderId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Nullable
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  // Both directions pick their scheme from the protocol passed in, so the same object can be read
  // with one protocol and written with another.
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    // Only set fields are listed, separated by ", ". An empty object prints "BuilderLocation()"
    // and one with only mapY set to 5 prints "BuilderLocation(mapY:5)".
    StringBuilder sb = new StringBuilder("BuilderLocation(");
    boolean first = true;

    if (isSetMapPath()) {
      sb.append("mapPath:");
      if (this.mapPath == null) {
        sb.append("null");
      } else {
        sb.append(this.mapPath);
      }
      first = false;
    }
    if (isSetMapX()) {
      if (!first) sb.append(", ");
      sb.append("mapX:");
      sb.append(this.mapX);
      first = false;
    }
    if (isSetMapY()) {
      if (!first) sb.append(", ");
      sb.append("mapY:");
      sb.append(this.mapY);
      first = false;
    }
    if (isSetBuilderId()) {
      if (!first) sb.append(", ");
      sb.append("builderId:");
      if (this.builderId == null) {
        sb.append("null");
      } else {
        sb.append(this.builderId);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // all fields are optional, so there is nothing to check
  }

  // Java serialization writes the Thrift compact encoding to the object stream. A TException is
  // wrapped in IOException because that is what writeObject may throw.
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // The flags are cleared before reading so that only the ints actually found in the stream
      // end up marked as set.
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private static class BuilderLocationStandardSchemeFactory implements SchemeFactory {
    public BuilderLocationStandardScheme getScheme() {
      return new BuilderLocationStandardScheme();
    }
  }

  private static class BuilderLocationStandardScheme extends StandardScheme<BuilderLocation> {

    public void read(TProtocol iprot, BuilderLocation struct) throws TException {
      TField schemeField;
      // Reads tagged fields until the STOP marker. Each field arrives with its id and wire type,
      // so the fields can come in any order.
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1:
            // A field whose id matches but whose wire type does not is skipped, and the struct
            // keeps whatever it held before.
            if (schemeField.type == TType.STRING) {
              struct.mapPath = iprot.readString();
              struct.setMapPathIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2:
            if (schemeField.type == TType.I32) {
              struct.mapX = iprot.readI32();
              struct.setMapXIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3:
            if (schemeField.type == TType.I32) {
              struct.mapY = iprot.readI32();
              struct.setMapYIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4:
            if (schemeField.type == TType.STRING) {
              struct.builderId = iprot.readString();
              struct.setBuilderIdIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Ids this struct does not know are skipped, so input carrying extra fields still reads.
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Run after reading. Since every field is optional it passes even when nothing arrived.
      struct.validate();
    }

    public void write(TProtocol oprot, BuilderLocation struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Only present fields are written. For the strings, the null check and isSetMapPath test the
      // same condition.
      if (struct.mapPath != null) {
        if (struct.isSetMapPath()) {
          oprot.writeFieldBegin(MAP_PATH_FIELD_DESC);
          oprot.writeString(struct.mapPath);
          oprot.writeFieldEnd();
        }
      }
      // An unset int is not written even if mapX holds a non-zero value, which is why direct
      // assignment to the public field is not enough.
      if (struct.isSetMapX()) {
        oprot.writeFieldBegin(MAP_X_FIELD_DESC);
        oprot.writeI32(struct.mapX);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMapY()) {
        oprot.writeFieldBegin(MAP_Y_FIELD_DESC);
        oprot.writeI32(struct.mapY);
        oprot.writeFieldEnd();
      }
      if (struct.builderId != null) {
        if (struct.isSetBuilderId()) {
          oprot.writeFieldBegin(BUILDER_ID_FIELD_DESC);
          oprot.writeString(struct.builderId);
          oprot.writeFieldEnd();
        }
      }
      // The STOP marker is what ends the reader's loop, so it must follow the last field.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class BuilderLocationTupleSchemeFactory implements SchemeFactory {
    public BuilderLocationTupleScheme getScheme() {
      return new BuilderLocationTupleScheme();
    }
  }

  private static class BuilderLocationTupleScheme extends TupleScheme<BuilderLocation> {

    @Override
    public void write(TProtocol prot, BuilderLocation struct) throws TException {
      // The cast requires a TTupleProtocol, and any other protocol type throws ClassCastException
      // here.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bits 0 to 3 stand for mapPath, mapX, mapY and builderId in that order. For example, with
      // only mapX and builderId set, bits 1 and 3 are on.
      BitSet optionals = new BitSet();
      if (struct.isSetMapPath()) {
        optionals.set(0);
      }
      if (struct.isSetMapX()) {
        optionals.set(1);
      }
      if (struct.isSetMapY()) {
        optionals.set(2);
      }
      if (struct.isSetBuilderId()) {
        optionals.set(3);
      }
      // Exactly four bits are written, and the reader asks for the same count.
      oprot.writeBitSet(optionals, 4);
      // No ids or types go on the wire, so values must follow the same order as the bits. Both
      // sides must agree on the field list, because a reader cannot skip what it does not expect.
      if (struct.isSetMapPath()) {
        oprot.writeString(struct.mapPath);
      }
      if (struct.isSetMapX()) {
        oprot.writeI32(struct.mapX);
      }
      if (struct.isSetMapY()) {
        oprot.writeI32(struct.mapY);
      }
      if (struct.isSetBuilderId()) {
        oprot.writeString(struct.builderId);
      }
    }

    @Override
    public void read(TProtocol prot, BuilderLocation struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Each value is read only if its bit is on and in the writer's order, and the flags are set
      // as the values arrive.
      BitSet incoming = iprot.readBitSet(4);
      if (incoming.get(0)) {
        struct.mapPath = iprot.readString();
        struct.setMapPathIsSet(true);
      }
      if (incoming.get(1)) {
        struct.mapX = iprot.readI32();
        struct.setMapXIsSet(true);
      }
      if (incoming.get(2)) {
        struct.mapY = iprot.readI32();
        struct.setMapYIsSet(true);
      }
      if (incoming.get(3)) {
        struct.builderId = iprot.readString();
        struct.setBuilderIdIsSet(true);
      }
    }
  }

  // Uses the standard scheme when the protocol reports StandardScheme and the tuple scheme in
  // every other case.
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
