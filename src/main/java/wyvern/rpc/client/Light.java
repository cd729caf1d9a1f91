/*
 * Defines a Thrift struct named Light with three base fields (xOffset, yOffset, radius) and three
 * optional ones (color, xShift, yShift), with the accessors, equality, ordering and serialization
 * that TBase requires. Presence of the five primitive fields is tracked in one byte of isset bits,
 * while color counts as present whenever it is non-null; equals, hashCode, compareTo, toString and
 * both wire schemes all read this shared state. read and write hand off to one of two nested
 * schemes picked by the protocol: a tagged standard scheme that skips unknown fields, or a tuple
 * scheme that writes a presence bitmap followed by values in a fixed order. Java serialization
 * reuses the same path through the compact protocol.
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
import org.apache.thrift.meta_data.StructMetaData;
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

@SuppressWarnings({"cast", "rawtypes", "serial", "unchecked"})
public class Light implements TBase<Light,Light._Fields>, Serializable, Cloneable, Comparable<Light> {
  // Struct and field descriptors are what the standard scheme writes on the wire; the short ids 1
  // to 6 must stay in step with the _Fields constants and with the case labels in the standard
  // scheme's read switch.
  private static final TStruct STRUCT_DESC = new TStruct("Light");

  private static final TField X_OFFSET_FIELD_DESC = new TField("xOffset", TType.I32, (short)1);
  private static final TField Y_OFFSET_FIELD_DESC = new TField("yOffset", TType.I32, (short)2);
  private static final TField RADIUS_FIELD_DESC = new TField("radius", TType.BYTE, (short)3);
  private static final TField COLOR_FIELD_DESC = new TField("color", TType.STRUCT, (short)4);
  private static final TField X_SHIFT_FIELD_DESC = new TField("xShift", TType.I32, (short)5);
  private static final TField Y_SHIFT_FIELD_DESC = new TField("yShift", TType.I32, (short)6);

  // Both factories are shared by all instances; scheme() picks one per call based on the protocol
  // in use.
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new LightStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new LightTupleSchemeFactory();

  public int xOffset;
  public int yOffset;
  public byte radius;
  // Presence of color is its null-ness, so it has no bit in __isset_bitfield, unlike the five
  // primitive fields.
  public @Nullable LightColor color; // optional
  public int xShift; // optional
  public int yShift; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs a wire id with the name used by findByName; the ids here, the field
     * descriptors and the tuple scheme's bit order must all agree.
     */
    X_OFFSET((short)1, "xOffset"),
    Y_OFFSET((short)2, "yOffset"),
    RADIUS((short)3, "radius"),
    COLOR((short)4, "color"),
    X_SHIFT((short)5, "xShift"),
    Y_SHIFT((short)6, "yShift");

    /**
     * Filled once in the static block from every constant's field name, so findByName is a plain
     * map lookup and returns null for any unknown name.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static @Nullable _Fields findByThriftId(int fieldId) {
      // An id not in 1 to 6 returns null rather than throwing, so callers such as fieldForId must
      // handle null.
      switch(fieldId) {
        case 1: // X_OFFSET
          return X_OFFSET;
        case 2: // Y_OFFSET
          return Y_OFFSET;
        case 3: // RADIUS
          return RADIUS;
        case 4: // COLOR
          return COLOR;
        case 5: // X_SHIFT
          return X_SHIFT;
        case 6: // Y_SHIFT
          return Y_SHIFT;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Example: findByThriftIdOrThrow(7) finds nothing and throws IllegalArgumentException with
      // the message "Field 7 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static @Nullable _Fields findByName(String name) {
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

  // isset id assignments
  private static final int __XOFFSET_ISSET_ID = 0;
  // Each id is a bit position in __isset_bitfield: 0 xOffset, 1 yOffset, 2 radius, 3 xShift, 4
  // yShift, so five of the byte's eight bits are used.
  private static final int __YOFFSET_ISSET_ID = 1;
  private static final int __RADIUS_ISSET_ID = 2;
  private static final int __XSHIFT_ISSET_ID = 3;
  private static final int __YSHIFT_ISSET_ID = 4;
  // Starts at 0, so a new instance reports every primitive field as unset until a setter, the
  // three-argument constructor or a read marks it.
  private byte __isset_bitfield = 0;
  // Lists the three fields whose metadata below is marked OPTIONAL.
  private static final _Fields optionals[] = {_Fields.COLOR,_Fields.X_SHIFT,_Fields.Y_SHIFT};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in _Fields declaration order; the map is then wrapped read-only and
    // registered with FieldMetaData so library code can look up this struct's metadata by class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.X_OFFSET, new FieldMetaData("xOffset", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.Y_OFFSET, new FieldMetaData("yOffset", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.RADIUS, new FieldMetaData("radius", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.COLOR, new FieldMetaData("color", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, LightColor.class)));
    tmpMap.put(_Fields.X_SHIFT, new FieldMetaData("xShift", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.Y_SHIFT, new FieldMetaData("yShift", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Light.class, metaDataMap);
  }

  // Leaves all numbers at zero, color null and every isset bit clear.
  public Light() {
  }

  // Sets the three base fields and marks each as set, so these three are present when written by
  // the tuple scheme; the optional fields stay unset.
  public Light(
    int xOffset,
    int yOffset,
    byte radius)
  {
    this();
    this.xOffset = xOffset;
    setXOffsetIsSet(true);
    this.yOffset = yOffset;
    setYOffsetIsSet(true);
    this.radius = radius;
    setRadiusIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Light(Light other) {
    // Copying the whole bit field first carries over every primitive field's presence in one step;
    // the values follow, and color is copied through LightColor's copy constructor only when
    // present, so the two instances never share a color object.
    __isset_bitfield = other.__isset_bitfield;
    this.xOffset = other.xOffset;
    this.yOffset = other.yOffset;
    this.radius = other.radius;
    if (other.isSetColor()) {
      this.color = new LightColor(other.color);
    }
    this.xShift = other.xShift;
    this.yShift = other.yShift;
  }

  // Returns an independent copy through the copy constructor above.
  public Light deepCopy() {
    return new Light(this);
  }

  @Override
  public void clear() {
    // Returns the struct to the state of the no-argument constructor: every bit cleared, every
    // number zeroed and color dropped.
    setXOffsetIsSet(false);
    this.xOffset = 0;
    setYOffsetIsSet(false);
    this.yOffset = 0;
    setRadiusIsSet(false);
    this.radius = 0;
    this.color = null;
    setXShiftIsSet(false);
    this.xShift = 0;
    setYShiftIsSet(false);
    this.yShift = 0;
  }

  public int getXOffset() {
    return this.xOffset;
  }

  // Setters return this so calls can be chained, and each also marks its field as set.
  public Light setXOffset(int xOffset) {
    this.xOffset = xOffset;
    setXOffsetIsSet(true);
    return this;
  }

  // Clears only the isset bit; the stored value stays in the field, and getXOffset still returns
  // it afterwards.
  public void unsetXOffset() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __XOFFSET_ISSET_ID);
  }

  /** Returns true if field xOffset is set (has been assigned a value) and false otherwise */
  public boolean isSetXOffset() {
    // EncodingUtils tests bit __XOFFSET_ISSET_ID of the byte; the other primitive fields follow
    // the same pattern with their own ids.
    return EncodingUtils.testBit(__isset_bitfield, __XOFFSET_ISSET_ID);
  }

  public void setXOffsetIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __XOFFSET_ISSET_ID, value);
  }

  public int getYOffset() {
    return this.yOffset;
  }

  public Light setYOffset(int yOffset) {
    this.yOffset = yOffset;
    setYOffsetIsSet(true);
    return this;
  }

  public void unsetYOffset() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __YOFFSET_ISSET_ID);
  }

  /** Returns true if field yOffset is set (has been assigned a value) and false otherwise */
  public boolean isSetYOffset() {
    return EncodingUtils.testBit(__isset_bitfield, __YOFFSET_ISSET_ID);
  }

  public void setYOffsetIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __YOFFSET_ISSET_ID, value);
  }

  public byte getRadius() {
    return this.radius;
  }

  public Light setRadius(byte radius) {
    this.radius = radius;
    setRadiusIsSet(true);
    return this;
  }

  public void unsetRadius() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __RADIUS_ISSET_ID);
  }

  /** Returns true if field radius is set (has been assigned a value) and false otherwise */
  public boolean isSetRadius() {
    return EncodingUtils.testBit(__isset_bitfield, __RADIUS_ISSET_ID);
  }

  public void setRadiusIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __RADIUS_ISSET_ID, value);
  }

  public @Nullable LightColor getColor() {
    return this.color;
  }

  // Passing null here leaves color unset, since isSetColor checks only for null.
  public Light setColor(@Nullable LightColor color) {
    this.color = color;
    return this;
  }

  public void unsetColor() {
    this.color = null;
  }

  /** Returns true if field color is set (has been assigned a value) and false otherwise */
  public boolean isSetColor() {
    return this.color != null;
  }

  // Only false has an effect, by dropping color; true leaves color as it is, because presence
  // cannot be set without an object.
  public void setColorIsSet(boolean value) {
    if (!value) {
      this.color = null;
    }
  }

  public int getXShift() {
    return this.xShift;
  }

  public Light setXShift(int xShift) {
    this.xShift = xShift;
    setXShiftIsSet(true);
    return this;
  }

  public void unsetXShift() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __XSHIFT_ISSET_ID);
  }

  /** Returns true if field xShift is set (has been assigned a value) and false otherwise */
  public boolean isSetXShift() {
    return EncodingUtils.testBit(__isset_bitfield, __XSHIFT_ISSET_ID);
  }

  public void setXShiftIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __XSHIFT_ISSET_ID, value);
  }

  public int getYShift() {
    return this.yShift;
  }

  public Light setYShift(int yShift) {
    this.yShift = yShift;
    setYShiftIsSet(true);
    return this;
  }

  public void unsetYShift() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __YSHIFT_ISSET_ID);
  }

  /** Returns true if field yShift is set (has been assigned a value) and false otherwise */
  public boolean isSetYShift() {
    return EncodingUtils.testBit(__isset_bitfield, __YSHIFT_ISSET_ID);
  }

  public void setYShiftIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __YSHIFT_ISSET_ID, value);
  }

  // A null value unsets the field; any other value is cast to the field's boxed type, so passing
  // an Integer for RADIUS, which needs a Byte, throws ClassCastException.
  public void setFieldValue(_Fields field, @Nullable Object value) {
    switch (field) {
    case X_OFFSET:
      if (value == null) {
        unsetXOffset();
      } else {
        setXOffset((Integer)value);
      }
      break;

    case Y_OFFSET:
      if (value == null) {
        unsetYOffset();
      } else {
        setYOffset((Integer)value);
      }
      break;

    case RADIUS:
      if (value == null) {
        unsetRadius();
      } else {
        setRadius((Byte)value);
      }
      break;

    case COLOR:
      if (value == null) {
        unsetColor();
      } else {
        setColor((LightColor)value);
      }
      break;

    case X_SHIFT:
      if (value == null) {
        unsetXShift();
      } else {
        setXShift((Integer)value);
      }
      break;

    case Y_SHIFT:
      if (value == null) {
        unsetYShift();
      } else {
        setYShift((Integer)value);
      }
      break;

    }
  }

  // Primitive fields come back boxed even when unset, so an unset xShift returns 0 rather than
  // null; only color can return null.
  public @Nullable Object getFieldValue(_Fields field) {
    switch (field) {
    case X_OFFSET:
      return getXOffset();

    case Y_OFFSET:
      return getYOffset();

    case RADIUS:
      return getRadius();

    case COLOR:
      return getColor();

    case X_SHIFT:
      return getXShift();

    case Y_SHIFT:
      return getYShift();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected up front with IllegalArgumentException, whereas getFieldValue and
    // setFieldValue would fail on the switch itself.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case X_OFFSET:
      return isSetXOffset();
    case Y_OFFSET:
      return isSetYOffset();
    case RADIUS:
      return isSetRadius();
    case COLOR:
      return isSetColor();
    case X_SHIFT:
      return isSetXShift();
    case Y_SHIFT:
      return isSetYShift();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // The Object overload guards the type and delegates to the typed overload below.
    if (that == null)
      return false;
    if (that instanceof Light)
      return this.equals((Light)that);
    return false;
  }

  // The typed overload compares field by field and stops at the first difference.
  public boolean equals(Light that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // The three base fields count as always present here, so they are compared by value alone and
    // their isset bits play no part in equality.
    boolean this_present_xOffset = true;
    boolean that_present_xOffset = true;
    if (this_present_xOffset || that_present_xOffset) {
      if (!(this_present_xOffset && that_present_xOffset))
        return false;
      if (this.xOffset != that.xOffset)
        return false;
    }

    boolean this_present_yOffset = true;
    boolean that_present_yOffset = true;
    if (this_present_yOffset || that_present_yOffset) {
      if (!(this_present_yOffset && that_present_yOffset))
        return false;
      if (this.yOffset != that.yOffset)
        return false;
    }

    boolean this_present_radius = true;
    boolean that_present_radius = true;
    if (this_present_radius || that_present_radius) {
      if (!(this_present_radius && that_present_radius))
        return false;
      if (this.radius != that.radius)
        return false;
    }

    // For each optional field, two absent values match, one present and one absent do not, and two
    // present values are compared.
    boolean this_present_color = true && this.isSetColor();
    boolean that_present_color = true && that.isSetColor();
    if (this_present_color || that_present_color) {
      if (!(this_present_color && that_present_color))
        return false;
      // Reached only when both colors are non-null, so the call on this.color is covered by the
      // presence check.
      if (!this.color.equals(that.color))
        return false;
    }

    boolean this_present_xShift = true && this.isSetXShift();
    boolean that_present_xShift = true && that.isSetXShift();
    if (this_present_xShift || that_present_xShift) {
      if (!(this_present_xShift && that_present_xShift))
        return false;
      if (this.xShift != that.xShift)
        return false;
    }

    boolean this_present_yShift = true && this.isSetYShift();
    boolean that_present_yShift = true && that.isSetYShift();
    if (this_present_yShift || that_present_yShift) {
      if (!(this_present_yShift && that_present_yShift))
        return false;
      if (this.yShift != that.yShift)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and folds each field in by multiplying by 8191; example with xOffset 1 and
    // yOffset 2: 1*8191+1 = 8192, then 8192*8191+2 = 67100674, and later steps wrap around in int
    // arithmetic.
    int hashCode = 1;

    hashCode = hashCode * 8191 + xOffset;

    hashCode = hashCode * 8191 + yOffset;

    hashCode = hashCode * 8191 + radius;

    // Each optional field first adds one constant when present and another when absent, so an
    // absent field and a present one holding zero hash differently, matching equals.
    hashCode = hashCode * 8191 + ((isSetColor()) ? 131071 : 524287);
    if (isSetColor())
      hashCode = hashCode * 8191 + color.hashCode();

    hashCode = hashCode * 8191 + ((isSetXShift()) ? 131071 : 524287);
    if (isSetXShift())
      hashCode = hashCode * 8191 + xShift;

    hashCode = hashCode * 8191 + ((isSetYShift()) ? 131071 : 524287);
    if (isSetYShift())
      hashCode = hashCode * 8191 + yShift;

    return hashCode;
  }

  // Orders by class name first when classes differ, then field by field in declaration order,
  // returning the first nonzero result.
  @Override
  public int compareTo(Light other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // An unset field sorts before a set one because Boolean false orders before true; unlike
    // equals, this step also looks at the base fields' isset bits.
    lastComparison = Boolean.valueOf(isSetXOffset()).compareTo(other.isSetXOffset());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetXOffset()) {
      // Values are compared only when both sides are set, since the previous step already returned
      // on any difference in presence.
      lastComparison = TBaseHelper.compareTo(this.xOffset, other.xOffset);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetYOffset()).compareTo(other.isSetYOffset());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetYOffset()) {
      lastComparison = TBaseHelper.compareTo(this.yOffset, other.yOffset);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRadius()).compareTo(other.isSetRadius());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRadius()) {
      lastComparison = TBaseHelper.compareTo(this.radius, other.radius);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetColor()).compareTo(other.isSetColor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetColor()) {
      // TBaseHelper compares the two colors through LightColor's own ordering.
      lastComparison = TBaseHelper.compareTo(this.color, other.color);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetXShift()).compareTo(other.isSetXShift());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetXShift()) {
      lastComparison = TBaseHelper.compareTo(this.xShift, other.xShift);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetYShift()).compareTo(other.isSetYShift());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetYShift()) {
      lastComparison = TBaseHelper.compareTo(this.yShift, other.yShift);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero means every field matched in both presence and value.
    return 0;
  }

  // Wraps findByThriftId, so an unknown id gives null.
  public @Nullable _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  // Reading and writing both go through scheme(), so the protocol passed in decides whether the
  // tagged or tuple format is used.
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    // The three base fields are always printed, even when unset, while each optional field is
    // printed only when set; example: a struct built as new Light(1, 2, (byte) 3) prints
    // Light(xOffset:1, yOffset:2, radius:3).
    StringBuilder sb = new StringBuilder("Light(");
    boolean first = true;

    sb.append("xOffset:");
    sb.append(this.xOffset);
    first = false;
    if (!first) sb.append(", ");
    sb.append("yOffset:");
    sb.append(this.yOffset);
    first = false;
    if (!first) sb.append(", ");
    sb.append("radius:");
    sb.append(this.radius);
    first = false;
    // Inside this branch color is non-null, because isSetColor just checked it.
    if (isSetColor()) {
      if (!first) sb.append(", ");
      sb.append("color:");
      if (this.color == null) {
        sb.append("null");
      } else {
        sb.append(this.color);
      }
      first = false;
    }
    if (isSetXShift()) {
      if (!first) sb.append(", ");
      sb.append("xShift:");
      sb.append(this.xShift);
      first = false;
    }
    if (isSetYShift()) {
      if (!first) sb.append(", ");
      sb.append("yShift:");
      sb.append(this.yShift);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  // No field here is marked required, so the only check is delegated to a present color.
  public void validate() throws TException {
    // check for sub-struct validity
    if (color != null) {
      color.validate();
    }
  }

  // Java serialization writes the struct in Thrift's compact encoding over the object stream, with
  // any TException wrapped as an IOException.
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Clears all isset bits before reading, so only fields found in the stream end up marked as
      // set.
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  // Builds a fresh standard scheme on every getScheme call.
  private static class LightStandardSchemeFactory implements SchemeFactory {
    public LightStandardScheme getScheme() {
      return new LightStandardScheme();
    }
  }

  private static class LightStandardScheme extends StandardScheme<Light> {

    /**
     * Reads tagged fields until the STOP marker; fields missing from the input keep whatever value
     * and isset bit the struct had before the call.
     */
    public void read(TProtocol iprot, Light struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        // An id that is known but arrives with an unexpected type is skipped like an unknown id,
        // so the read neither fails nor mixes up types.
        switch (schemeField.id) {
          case 1: // X_OFFSET
            if (schemeField.type == TType.I32) {
              struct.xOffset = iprot.readI32();
              struct.setXOffsetIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // Y_OFFSET
            if (schemeField.type == TType.I32) {
              struct.yOffset = iprot.readI32();
              struct.setYOffsetIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // RADIUS
            if (schemeField.type == TType.BYTE) {
              struct.radius = iprot.readByte();
              struct.setRadiusIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // COLOR
            if (schemeField.type == TType.STRUCT) {
              // A new LightColor is created for each read, so a color the struct held before is
              // replaced rather than filled in place.
              struct.color = new LightColor();
              struct.color.read(iprot);
              struct.setColorIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // X_SHIFT
            if (schemeField.type == TType.I32) {
              struct.xShift = iprot.readI32();
              struct.setXShiftIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // Y_SHIFT
            if (schemeField.type == TType.I32) {
              struct.yShift = iprot.readI32();
              struct.setYShiftIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Skipping unknown ids lets this code read input that has fields it does not know.
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Validation runs only after the whole struct is read, so a bad nested color fails the read
      // at the end.
      struct.validate();
    }

    public void write(TProtocol oprot, Light struct) throws TException {
      // Validating before any bytes go out means a failing color aborts the write before anything
      // is written.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // The three base fields are written on every call whatever their isset bits, so an unset
      // xOffset goes out as its current value, normally 0.
      oprot.writeFieldBegin(X_OFFSET_FIELD_DESC);
      oprot.writeI32(struct.xOffset);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(Y_OFFSET_FIELD_DESC);
      oprot.writeI32(struct.yOffset);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(RADIUS_FIELD_DESC);
      oprot.writeByte(struct.radius);
      oprot.writeFieldEnd();
      // The null check and isSetColor test the same condition, so color is written exactly when it
      // is non-null.
      if (struct.color != null) {
        if (struct.isSetColor()) {
          oprot.writeFieldBegin(COLOR_FIELD_DESC);
          struct.color.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      // Optional primitives are written only when their bit is set, so an unset xShift is left out
      // of the output entirely.
      if (struct.isSetXShift()) {
        oprot.writeFieldBegin(X_SHIFT_FIELD_DESC);
        oprot.writeI32(struct.xShift);
        oprot.writeFieldEnd();
      }
      if (struct.isSetYShift()) {
        oprot.writeFieldBegin(Y_SHIFT_FIELD_DESC);
        oprot.writeI32(struct.yShift);
        oprot.writeFieldEnd();
      }
      // The stop marker ends the field list and is what the read loop waits for.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  // Like the standard factory, builds a new tuple scheme on every call.
  private static class LightTupleSchemeFactory implements SchemeFactory {
    public LightTupleScheme getScheme() {
      return new LightTupleScheme();
    }
  }

  // The tuple format writes no field ids or types, so both sides must agree on field order; a new
  // field has to take the next bit and be written after the existing ones.
  private static class LightTupleScheme extends TupleScheme<Light> {

    /**
     * Writes a six-bit presence bitmap, then only the present values, in field order.
     */
    @Override
    public void write(TProtocol prot, Light struct) throws TException {
      // The cast assumes the caller passed a TTupleProtocol, as scheme() arranges for any protocol
      // that does not report the standard scheme.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks the field with wire id i+1, so the three base fields also depend on their
      // isset bits here, unlike in the standard scheme.
      BitSet optionals = new BitSet();
      if (struct.isSetXOffset()) {
        optionals.set(0);
      }
      if (struct.isSetYOffset()) {
        optionals.set(1);
      }
      if (struct.isSetRadius()) {
        optionals.set(2);
      }
      if (struct.isSetColor()) {
        optionals.set(3);
      }
      if (struct.isSetXShift()) {
        optionals.set(4);
      }
      if (struct.isSetYShift()) {
        optionals.set(5);
      }
      // Example: with only xOffset, yOffset and radius set, bits 0 to 2 are on and only three
      // values follow the bitmap.
      oprot.writeBitSet(optionals, 6);
      if (struct.isSetXOffset()) {
        oprot.writeI32(struct.xOffset);
      }
      if (struct.isSetYOffset()) {
        oprot.writeI32(struct.yOffset);
      }
      if (struct.isSetRadius()) {
        oprot.writeByte(struct.radius);
      }
      if (struct.isSetColor()) {
        struct.color.write(oprot);
      }
      if (struct.isSetXShift()) {
        oprot.writeI32(struct.xShift);
      }
      if (struct.isSetYShift()) {
        oprot.writeI32(struct.yShift);
      }
    }

    /**
     * Mirrors write: reads the six-bit bitmap, then one value for each set bit in the same order;
     * fields whose bit is clear keep their previous state.
     */
    @Override
    public void read(TProtocol prot, Light struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The width of 6 must match the width passed to writeBitSet, or the values that follow would
      // be read out of alignment.
      BitSet incoming = iprot.readBitSet(6);
      if (incoming.get(0)) {
        struct.xOffset = iprot.readI32();
        struct.setXOffsetIsSet(true);
      }
      if (incoming.get(1)) {
        struct.yOffset = iprot.readI32();
        struct.setYOffsetIsSet(true);
      }
      if (incoming.get(2)) {
        struct.radius = iprot.readByte();
        struct.setRadiusIsSet(true);
      }
      if (incoming.get(3)) {
        // As in the standard scheme, a fresh LightColor is read, and setColorIsSet(true) after it
        // has no further effect because color is already non-null.
        struct.color = new LightColor();
        struct.color.read(iprot);
        struct.setColorIsSet(true);
      }
      if (incoming.get(4)) {
        struct.xShift = iprot.readI32();
        struct.setXShiftIsSet(true);
      }
      if (incoming.get(5)) {
        struct.yShift = iprot.readI32();
        struct.setYShiftIsSet(true);
      }
    }
  }

  // Uses the standard factory when the protocol reports StandardScheme and the tuple factory for
  // any other scheme; the generic return type lets callers use the result without a cast.
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
