/*
 * Holds one exit record with up to eight optional fields (two BuilderArch structs, two
 * BuilderLocation structs, two booleans and two strings) and moves it to and from Thrift
 * protocols. Object fields count as present when they are non-null, while the two booleans keep
 * their presence in a separate bit field. For that reason the copy constructor, equality, hashing,
 * ordering, toString and both wire schemes consult the isSet methods rather than raw values. read
 * and write choose a scheme from the protocol: the standard scheme writes tagged fields ended by a
 * stop marker, and the tuple scheme writes an 8-bit presence mask followed only by the present
 * values in id order. Java serialization is routed through the compact protocol.
 */
package wyvern.rpc.client;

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
import org.apache.thrift.annotation.Nullable;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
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

public class BuilderExit implements TBase<BuilderExit, BuilderExit._Fields>, java.io.Serializable, Cloneable, Comparable<BuilderExit> {
  /**
   * Struct name passed to writeStructBegin by the standard scheme's write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("BuilderExit");

  /**
   * Each descriptor pairs a field name with its wire type and numeric id. The ids here must agree
   * with the _Fields constants and with the case labels in the standard scheme's read, or fields
   * would be written under one id and looked up under another.
   */
  private static final TField ARCH_FIELD_DESC = new TField("arch", TType.STRUCT, (short)1);
  private static final TField SRC_FIELD_DESC = new TField("src", TType.STRUCT, (short)2);
  private static final TField DEST_FIELD_DESC = new TField("dest", TType.STRUCT, (short)3);
  private static final TField DEST_ARCH_FIELD_DESC = new TField("destArch", TType.STRUCT, (short)4);
  private static final TField ASK_MAP_FIELD_DESC = new TField("askMap", TType.BOOL, (short)5);
  private static final TField AUTOMATIC_FIELD_DESC = new TField("automatic", TType.BOOL, (short)6);
  private static final TField TELEPORT_MESSAGE_FIELD_DESC = new TField("teleportMessage", TType.STRING, (short)7);
  private static final TField UNAVAILABLE_MESSAGE_FIELD_DESC = new TField("unavailableMessage", TType.STRING, (short)8);

  /**
   * Both factories are held once for the class; scheme() asks one of them for a fresh scheme
   * object on every read or write.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new BuilderExitStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new BuilderExitTupleSchemeFactory();

  /**
   * For the four struct fields and the two string fields, null means unset. Assigning null through
   * a setter or setFieldValue is the same as calling the matching unset method.
   */
  public @Nullable BuilderArch arch; // optional
  public @Nullable BuilderLocation src; // optional
  public @Nullable BuilderLocation dest; // optional
  public @Nullable BuilderArch destArch; // optional
  /**
   * These are primitives, so presence cannot be shown by null. A false value with its isset bit
   * clear is treated as absent, and a false value with its bit set is written and compared as a
   * real value.
   */
  public boolean askMap; // optional
  public boolean automatic; // optional
  public @Nullable java.lang.String teleportMessage; // optional
  public @Nullable java.lang.String unavailableMessage; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Ids 1 to 8 follow declaration order. findByThriftId, the field descriptors and the tuple
     * scheme's bit positions (id minus one) all depend on this numbering.
     */
    ARCH((short)1, "arch"),
    SRC((short)2, "src"),
    DEST((short)3, "dest"),
    DEST_ARCH((short)4, "destArch"),
    ASK_MAP((short)5, "askMap"),
    AUTOMATIC((short)6, "automatic"),
    TELEPORT_MESSAGE((short)7, "teleportMessage"),
    UNAVAILABLE_MESSAGE((short)8, "unavailableMessage");

    /**
     * Filled once in the static block below from getFieldName, so findByName needs no switch. It
     * is a HashMap, so lookups are exact and case-sensitive.
     */
    private static final Map<java.lang.String, _Fields> byName = new HashMap<java.lang.String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Maps a wire id to its constant. Any id outside 1 to 8 yields null rather than an
      // exception, which lets callers such as fieldForId decide how to treat unknown fields.
      switch(fieldId) {
        case 1: // ARCH
          return ARCH;
        case 2: // SRC
          return SRC;
        case 3: // DEST
          return DEST;
        case 4: // DEST_ARCH
          return DEST_ARCH;
        case 5: // ASK_MAP
          return ASK_MAP;
        case 6: // AUTOMATIC
          return AUTOMATIC;
        case 7: // TELEPORT_MESSAGE
          return TELEPORT_MESSAGE;
        case 8: // UNAVAILABLE_MESSAGE
          return UNAVAILABLE_MESSAGE;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // Turns the null from findByThriftId into an IllegalArgumentException naming the bad id, for
      // example "Field 9 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByName(java.lang.String name) {
      // Returns null for any name not among the eight field names, including null itself, since
      // HashMap permits a null key lookup.
      return byName.get(name);
    }

    private final short _thriftId;
    private final java.lang.String _fieldName;

    _Fields(short thriftId, java.lang.String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public java.lang.String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __ASKMAP_ISSET_ID = 0;
  /**
   * Bit positions inside __isset_bitfield: bit 0 records whether askMap is set and bit 1 records
   * whether automatic is set.
   */
  private static final int __AUTOMATIC_ISSET_ID = 1;
  /**
   * Only the two boolean fields use this byte. A new instance starts at 0, so both booleans begin
   * unset even though their values are false.
   */
  private byte __isset_bitfield = 0;
  /**
   * Lists all eight fields as optional, matching the OPTIONAL requirement given to each of them in
   * the metadata below.
   */
  private static final _Fields optionals[] = {_Fields.ARCH,_Fields.SRC,_Fields.DEST,_Fields.DEST_ARCH,_Fields.ASK_MAP,_Fields.AUTOMATIC,_Fields.TELEPORT_MESSAGE,_Fields.UNAVAILABLE_MESSAGE};
  /**
   * Public, read-only description of each field's name, requirement and type, keyed by _Fields.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap keeps entries in _Fields declaration order. The map is wrapped unmodifiable
    // before publication and registered with FieldMetaData, so code holding only the class can
    // find the same metadata.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ARCH, new FieldMetaData("arch", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, BuilderArch.class)));
    tmpMap.put(_Fields.SRC, new FieldMetaData("src", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, BuilderLocation.class)));
    tmpMap.put(_Fields.DEST, new FieldMetaData("dest", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, BuilderLocation.class)));
    tmpMap.put(_Fields.DEST_ARCH, new FieldMetaData("destArch", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, BuilderArch.class)));
    tmpMap.put(_Fields.ASK_MAP, new FieldMetaData("askMap", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.AUTOMATIC, new FieldMetaData("automatic", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.TELEPORT_MESSAGE, new FieldMetaData("teleportMessage", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.UNAVAILABLE_MESSAGE, new FieldMetaData("unavailableMessage", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(BuilderExit.class, metaDataMap);
  }

  /**
   * Leaves every object field null and both isset bits clear, so an instance built here has no
   * fields set.
   */
  public BuilderExit() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public BuilderExit(BuilderExit other) {
    // Copying the bit field first carries over the presence of both booleans. Their values are
    // then copied unconditionally, which does no harm when a bit is clear because presence, not
    // value, decides whether they count.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetArch()) {
      // Each present nested struct is rebuilt through its own copy constructor instead of sharing
      // the other instance's reference. Absent ones stay null.
      this.arch = new BuilderArch(other.arch);
    }
    if (other.isSetSrc()) {
      this.src = new BuilderLocation(other.src);
    }
    if (other.isSetDest()) {
      this.dest = new BuilderLocation(other.dest);
    }
    if (other.isSetDestArch()) {
      this.destArch = new BuilderArch(other.destArch);
    }
    this.askMap = other.askMap;
    this.automatic = other.automatic;
    if (other.isSetTeleportMessage()) {
      // Strings are immutable in Java, so sharing the reference is enough for a copy.
      this.teleportMessage = other.teleportMessage;
    }
    if (other.isSetUnavailableMessage()) {
      this.unavailableMessage = other.unavailableMessage;
    }
  }

  /**
   * Same result as the copy constructor; it exists to satisfy the TBase contract.
   */
  public BuilderExit deepCopy() {
    return new BuilderExit(this);
  }

  /**
   * Restores the state of a newly constructed instance. Both isset bits are cleared and both
   * boolean values are reset to false, so a later setter call starts from a known value.
   */
  @Override
  public void clear() {
    this.arch = null;
    this.src = null;
    this.dest = null;
    this.destArch = null;
    setAskMapIsSet(false);
    this.askMap = false;
    setAutomaticIsSet(false);
    this.automatic = false;
    this.teleportMessage = null;
    this.unavailableMessage = null;
  }

  @org.apache.thrift.annotation.Nullable
  public BuilderArch getArch() {
    return this.arch;
  }

  /**
   * Returns this so calls can be chained. Passing null leaves the field unset.
   */
  public BuilderExit setArch(@org.apache.thrift.annotation.Nullable BuilderArch arch) {
    this.arch = arch;
    return this;
  }

  public void unsetArch() {
    this.arch = null;
  }

  /** Returns true if field arch is set (has been assigned a value) and false otherwise */
  public boolean isSetArch() {
    return this.arch != null;
  }

  /**
   * For object fields presence is just non-null, so only false has an effect (it nulls the field).
   * Passing true changes nothing, which is why the readers assign the value first and call this
   * afterward.
   */
  public void setArchIsSet(boolean value) {
    if (!value) {
      this.arch = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public BuilderLocation getSrc() {
    return this.src;
  }

  public BuilderExit setSrc(@org.apache.thrift.annotation.Nullable BuilderLocation src) {
    this.src = src;
    return this;
  }

  public void unsetSrc() {
    this.src = null;
  }

  /** Returns true if field src is set (has been assigned a value) and false otherwise */
  public boolean isSetSrc() {
    return this.src != null;
  }

  public void setSrcIsSet(boolean value) {
    if (!value) {
      this.src = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public BuilderLocation getDest() {
    return this.dest;
  }

  public BuilderExit setDest(@org.apache.thrift.annotation.Nullable BuilderLocation dest) {
    this.dest = dest;
    return this;
  }

  public void unsetDest() {
    this.dest = null;
  }

  /** Returns true if field dest is set (has been assigned a value) and false otherwise */
  public boolean isSetDest() {
    return this.dest != null;
  }

  public void setDestIsSet(boolean value) {
    if (!value) {
      this.dest = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public BuilderArch getDestArch() {
    return this.destArch;
  }

  public BuilderExit setDestArch(@org.apache.thrift.annotation.Nullable BuilderArch destArch) {
    this.destArch = destArch;
    return this;
  }

  public void unsetDestArch() {
    this.destArch = null;
  }

  /** Returns true if field destArch is set (has been assigned a value) and false otherwise */
  public boolean isSetDestArch() {
    return this.destArch != null;
  }

  public void setDestArchIsSet(boolean value) {
    if (!value) {
      this.destArch = null;
    }
  }

  public boolean isAskMap() {
    return this.askMap;
  }

  /**
   * Stores the value and raises bit 0 together, so even setAskMap(false) makes the field present
   * on the wire.
   */
  public BuilderExit setAskMap(boolean askMap) {
    this.askMap = askMap;
    setAskMapIsSet(true);
    return this;
  }

  /**
   * Clears only the presence bit. The stored value is kept, so isAskMap can still return true
   * after this call, although writers and equals will ignore it.
   */
  public void unsetAskMap() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ASKMAP_ISSET_ID);
  }

  /** Returns true if field askMap is set (has been assigned a value) and false otherwise */
  public boolean isSetAskMap() {
    // Reads bit 0 of the presence byte. This is the only test writers, equals, hashCode and
    // compareTo use for askMap.
    return EncodingUtils.testBit(__isset_bitfield, __ASKMAP_ISSET_ID);
  }

  public void setAskMapIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ASKMAP_ISSET_ID, value);
  }

  public boolean isAutomatic() {
    return this.automatic;
  }

  /**
   * Same pattern as setAskMap, using bit 1.
   */
  public BuilderExit setAutomatic(boolean automatic) {
    this.automatic = automatic;
    setAutomaticIsSet(true);
    return this;
  }

  public void unsetAutomatic() {
    // Clears bit 1 only; the automatic value itself is kept.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __AUTOMATIC_ISSET_ID);
  }

  /** Returns true if field automatic is set (has been assigned a value) and false otherwise */
  public boolean isSetAutomatic() {
    return EncodingUtils.testBit(__isset_bitfield, __AUTOMATIC_ISSET_ID);
  }

  public void setAutomaticIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __AUTOMATIC_ISSET_ID, value);
  }

  @org.apache.thrift.annotation.Nullable
  public java.lang.String getTeleportMessage() {
    return this.teleportMessage;
  }

  public BuilderExit setTeleportMessage(@org.apache.thrift.annotation.Nullable java.lang.String teleportMessage) {
    this.teleportMessage = teleportMessage;
    return this;
  }

  public void unsetTeleportMessage() {
    this.teleportMessage = null;
  }

  /** Returns true if field teleportMessage is set (has been assigned a value) and false otherwise */
  public boolean isSetTeleportMessage() {
    return this.teleportMessage != null;
  }

  public void setTeleportMessageIsSet(boolean value) {
    if (!value) {
      this.teleportMessage = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public java.lang.String getUnavailableMessage() {
    return this.unavailableMessage;
  }

  public BuilderExit setUnavailableMessage(@org.apache.thrift.annotation.Nullable java.lang.String unavailableMessage) {
    this.unavailableMessage = unavailableMessage;
    return this;
  }

  public void unsetUnavailableMessage() {
    this.unavailableMessage = null;
  }

  /** Returns true if field unavailableMessage is set (has been assigned a value) and false otherwise */
  public boolean isSetUnavailableMessage() {
    return this.unavailableMessage != null;
  }

  public void setUnavailableMessageIsSet(boolean value) {
    if (!value) {
      this.unavailableMessage = null;
    }
  }

  /**
   * Generic setter keyed by _Fields. A null value routes to the field's unset method; any other
   * value is cast to the field's type, so a wrong type raises ClassCastException. For the two
   * booleans a Boolean is unboxed and the isset bit is raised.
   */
  public void setFieldValue(_Fields field, @org.apache.thrift.annotation.Nullable java.lang.Object value) {
    switch (field) {
    case ARCH:
      if (value == null) {
        unsetArch();
      } else {
        setArch((BuilderArch)value);
      }
      break;

    case SRC:
      if (value == null) {
        unsetSrc();
      } else {
        setSrc((BuilderLocation)value);
      }
      break;

    case DEST:
      if (value == null) {
        unsetDest();
      } else {
        setDest((BuilderLocation)value);
      }
      break;

    case DEST_ARCH:
      if (value == null) {
        unsetDestArch();
      } else {
        setDestArch((BuilderArch)value);
      }
      break;

    case ASK_MAP:
      if (value == null) {
        unsetAskMap();
      } else {
        setAskMap((java.lang.Boolean)value);
      }
      break;

    case AUTOMATIC:
      if (value == null) {
        unsetAutomatic();
      } else {
        setAutomatic((java.lang.Boolean)value);
      }
      break;

    case TELEPORT_MESSAGE:
      if (value == null) {
        unsetTeleportMessage();
      } else {
        setTeleportMessage((java.lang.String)value);
      }
      break;

    case UNAVAILABLE_MESSAGE:
      if (value == null) {
        unsetUnavailableMessage();
      } else {
        setUnavailableMessage((java.lang.String)value);
      }
      break;

    }
  }

  @org.apache.thrift.annotation.Nullable
  public java.lang.Object getFieldValue(_Fields field) {
    switch (field) {
    case ARCH:
      return getArch();

    case SRC:
      return getSrc();

    case DEST:
      return getDest();

    case DEST_ARCH:
      return getDestArch();

    case ASK_MAP:
      return isAskMap();

    case AUTOMATIC:
      return isAutomatic();

    case TELEPORT_MESSAGE:
      return getTeleportMessage();

    case UNAVAILABLE_MESSAGE:
      return getUnavailableMessage();

    }
    // Reached only if the switch returns nothing, which with all eight cases listed does not
    // happen for a non-null field.
    throw new java.lang.IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new java.lang.IllegalArgumentException();
    }

    switch (field) {
    case ARCH:
      return isSetArch();
    case SRC:
      return isSetSrc();
    case DEST:
      return isSetDest();
    case DEST_ARCH:
      return isSetDestArch();
    case ASK_MAP:
      return isSetAskMap();
    case AUTOMATIC:
      return isSetAutomatic();
    case TELEPORT_MESSAGE:
      return isSetTeleportMessage();
    case UNAVAILABLE_MESSAGE:
      return isSetUnavailableMessage();
    }
    throw new java.lang.IllegalStateException();
  }

  @Override
  public boolean equals(java.lang.Object that) {
    // Anything that is not a BuilderExit, including null, is unequal. Otherwise the typed overload
    // below does the comparison.
    if (that == null)
      return false;
    if (that instanceof BuilderExit)
      return this.equals((BuilderExit)that);
    return false;
  }

  /**
   * Compares field by field in id order. If both sides lack a field it matches; if only one side
   * has it they differ; if both have it the values are compared. Booleans are compared only when
   * both bits are set, so two exits whose unset booleans hold different stale values are still
   * equal.
   */
  public boolean equals(BuilderExit that) {
    if (that == null)
      return false;
    // A reference to itself is equal without checking any field.
    if (this == that)
      return true;

    boolean this_present_arch = true && this.isSetArch();
    boolean that_present_arch = true && that.isSetArch();
    if (this_present_arch || that_present_arch) {
      if (!(this_present_arch && that_present_arch))
        return false;
      if (!this.arch.equals(that.arch))
        return false;
    }

    boolean this_present_src = true && this.isSetSrc();
    boolean that_present_src = true && that.isSetSrc();
    if (this_present_src || that_present_src) {
      if (!(this_present_src && that_present_src))
        return false;
      if (!this.src.equals(that.src))
        return false;
    }

    boolean this_present_dest = true && this.isSetDest();
    boolean that_present_dest = true && that.isSetDest();
    if (this_present_dest || that_present_dest) {
      if (!(this_present_dest && that_present_dest))
        return false;
      if (!this.dest.equals(that.dest))
        return false;
    }

    boolean this_present_destArch = true && this.isSetDestArch();
    boolean that_present_destArch = true && that.isSetDestArch();
    if (this_present_destArch || that_present_destArch) {
      if (!(this_present_destArch && that_present_destArch))
        return false;
      if (!this.destArch.equals(that.destArch))
        return false;
    }

    boolean this_present_askMap = true && this.isSetAskMap();
    boolean that_present_askMap = true && that.isSetAskMap();
    if (this_present_askMap || that_present_askMap) {
      if (!(this_present_askMap && that_present_askMap))
        return false;
      if (this.askMap != that.askMap)
        return false;
    }

    boolean this_present_automatic = true && this.isSetAutomatic();
    boolean that_present_automatic = true && that.isSetAutomatic();
    if (this_present_automatic || that_present_automatic) {
      if (!(this_present_automatic && that_present_automatic))
        return false;
      if (this.automatic != that.automatic)
        return false;
    }

    boolean this_present_teleportMessage = true && this.isSetTeleportMessage();
    boolean that_present_teleportMessage = true && that.isSetTeleportMessage();
    if (this_present_teleportMessage || that_present_teleportMessage) {
      if (!(this_present_teleportMessage && that_present_teleportMessage))
        return false;
      if (!this.teleportMessage.equals(that.teleportMessage))
        return false;
    }

    boolean this_present_unavailableMessage = true && this.isSetUnavailableMessage();
    boolean that_present_unavailableMessage = true && that.isSetUnavailableMessage();
    if (this_present_unavailableMessage || that_present_unavailableMessage) {
      if (!(this_present_unavailableMessage && that_present_unavailableMessage))
        return false;
      if (!this.unavailableMessage.equals(that.unavailableMessage))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Starts at 1. For each field in id order it multiplies by 8191 and adds 131071 if the field
    // is set or 524287 if it is not; a set field then folds in its value the same way. With
    // nothing set, the first step gives 1*8191+524287 = 532478. This keeps equal objects hashing
    // alike, because unset fields contribute only their absence marker.
    int hashCode = 1;

    hashCode = hashCode * 8191 + ((isSetArch()) ? 131071 : 524287);
    if (isSetArch())
      hashCode = hashCode * 8191 + arch.hashCode();

    hashCode = hashCode * 8191 + ((isSetSrc()) ? 131071 : 524287);
    if (isSetSrc())
      hashCode = hashCode * 8191 + src.hashCode();

    hashCode = hashCode * 8191 + ((isSetDest()) ? 131071 : 524287);
    if (isSetDest())
      hashCode = hashCode * 8191 + dest.hashCode();

    hashCode = hashCode * 8191 + ((isSetDestArch()) ? 131071 : 524287);
    if (isSetDestArch())
      hashCode = hashCode * 8191 + destArch.hashCode();

    hashCode = hashCode * 8191 + ((isSetAskMap()) ? 131071 : 524287);
    // The boolean value is mapped to the same two constants as presence: 131071 for true and
    // 524287 for false.
    if (isSetAskMap())
      hashCode = hashCode * 8191 + ((askMap) ? 131071 : 524287);

    hashCode = hashCode * 8191 + ((isSetAutomatic()) ? 131071 : 524287);
    if (isSetAutomatic())
      hashCode = hashCode * 8191 + ((automatic) ? 131071 : 524287);

    hashCode = hashCode * 8191 + ((isSetTeleportMessage()) ? 131071 : 524287);
    if (isSetTeleportMessage())
      hashCode = hashCode * 8191 + teleportMessage.hashCode();

    hashCode = hashCode * 8191 + ((isSetUnavailableMessage()) ? 131071 : 524287);
    if (isSetUnavailableMessage())
      hashCode = hashCode * 8191 + unavailableMessage.hashCode();

    return hashCode;
  }

  @Override
  public int compareTo(BuilderExit other) {
    // Objects of different runtime classes are ordered by class name. Otherwise fields are
    // compared in id order, and the first difference decides the result.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Presence is compared first, and Boolean orders false before true, so an exit missing arch
    // sorts before one that has it. For example, this unset and other set gives -1.
    lastComparison = java.lang.Boolean.valueOf(isSetArch()).compareTo(other.isSetArch());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetArch()) {
      // Reached only when both sides have arch, since an unequal presence already returned above.
      // TBaseHelper then compares the nested structs.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.arch, other.arch);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetSrc()).compareTo(other.isSetSrc());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSrc()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.src, other.src);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetDest()).compareTo(other.isSetDest());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDest()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.dest, other.dest);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetDestArch()).compareTo(other.isSetDestArch());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDestArch()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.destArch, other.destArch);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetAskMap()).compareTo(other.isSetAskMap());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAskMap()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.askMap, other.askMap);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetAutomatic()).compareTo(other.isSetAutomatic());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAutomatic()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.automatic, other.automatic);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetTeleportMessage()).compareTo(other.isSetTeleportMessage());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTeleportMessage()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.teleportMessage, other.teleportMessage);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetUnavailableMessage()).compareTo(other.isSetUnavailableMessage());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnavailableMessage()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.unavailableMessage, other.unavailableMessage);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @org.apache.thrift.annotation.Nullable
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // Delegates to whichever scheme scheme() selects for this protocol. Fields missing from the
    // input keep whatever values this instance already held, because reading does not clear first.
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    // The chosen scheme validates the struct before emitting anything.
    scheme(oprot).write(oprot, this);
  }

  @Override
  public java.lang.String toString() {
    // Lists only set fields, in id order and separated by ", ". `first` suppresses the separator
    // before the first one printed. For example, with only automatic set to true the result is
    // BuilderExit(automatic:true); with nothing set it is BuilderExit().
    StringBuilder sb = new StringBuilder("BuilderExit(");
    boolean first = true;

    if (isSetArch()) {
      sb.append("arch:");
      if (this.arch == null) {
        sb.append("null");
      } else {
        sb.append(this.arch);
      }
      first = false;
    }
    if (isSetSrc()) {
      if (!first) sb.append(", ");
      sb.append("src:");
      if (this.src == null) {
        sb.append("null");
      } else {
        sb.append(this.src);
      }
      first = false;
    }
    if (isSetDest()) {
      if (!first) sb.append(", ");
      sb.append("dest:");
      if (this.dest == null) {
        sb.append("null");
      } else {
        sb.append(this.dest);
      }
      first = false;
    }
    if (isSetDestArch()) {
      if (!first) sb.append(", ");
      sb.append("destArch:");
      if (this.destArch == null) {
        sb.append("null");
      } else {
        sb.append(this.destArch);
      }
      first = false;
    }
    if (isSetAskMap()) {
      if (!first) sb.append(", ");
      sb.append("askMap:");
      sb.append(this.askMap);
      first = false;
    }
    if (isSetAutomatic()) {
      if (!first) sb.append(", ");
      sb.append("automatic:");
      sb.append(this.automatic);
      first = false;
    }
    if (isSetTeleportMessage()) {
      if (!first) sb.append(", ");
      sb.append("teleportMessage:");
      if (this.teleportMessage == null) {
        sb.append("null");
      } else {
        sb.append(this.teleportMessage);
      }
      first = false;
    }
    if (isSetUnavailableMessage()) {
      if (!first) sb.append(", ");
      sb.append("unavailableMessage:");
      if (this.unavailableMessage == null) {
        sb.append("null");
      } else {
        sb.append(this.unavailableMessage);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so validation only recurses into the nested structs that are present.
   * Errors raised by their validate calls pass through unchanged.
   */
  public void validate() throws TException {
    // check for sub-struct validity
    if (arch != null) {
      arch.validate();
    }
    if (src != null) {
      src.validate();
    }
    if (dest != null) {
      dest.validate();
    }
    if (destArch != null) {
      destArch.validate();
    }
  }

  /**
   * Java serialization stores the compact Thrift encoding of this struct instead of the default
   * field layout. Any TException is wrapped in an IOException so it fits the serialization
   * signature.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Reads back the compact encoding written by writeObject. A TException becomes an IOException.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // java serialization doesn't call the default constructor, so reset the isset flags here.
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Hands out a new standard scheme object on each request.
   */
  private static class BuilderExitStandardSchemeFactory implements SchemeFactory {
    public BuilderExitStandardScheme getScheme() {
      return new BuilderExitStandardScheme();
    }
  }

  /**
   * Tagged encoding: each present field is preceded by a header carrying its id and type, so a
   * reader can match fields by id and skip those it does not recognise.
   */
  private static class BuilderExitStandardScheme extends StandardScheme<BuilderExit> {

    /**
     * Reads field headers until a STOP header appears. A known id whose wire type matches is
     * decoded into the struct. A known id with the wrong type, or any unknown id, is skipped with
     * TProtocolUtil.skip so the rest of the stream stays aligned.
     */
    public void read(TProtocol iprot, BuilderExit struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // ARCH
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              // A fresh nested instance is created before reading, so the decoded struct never
              // reuses an object held from earlier.
              struct.arch = new BuilderArch();
              struct.arch.read(iprot);
              // Has no effect beyond what the assignment above already did, because presence for
              // object fields is non-null.
              struct.setArchIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // SRC
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.src = new BuilderLocation();
              struct.src.read(iprot);
              struct.setSrcIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // DEST
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.dest = new BuilderLocation();
              struct.dest.read(iprot);
              struct.setDestIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // DEST_ARCH
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.destArch = new BuilderArch();
              struct.destArch.read(iprot);
              struct.setDestArchIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // ASK_MAP
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.askMap = iprot.readBool();
              // The bit must be raised here; without it the value just read would be treated as
              // absent by writers and equals.
              struct.setAskMapIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // AUTOMATIC
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.automatic = iprot.readBool();
              struct.setAutomaticIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // TELEPORT_MESSAGE
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.teleportMessage = iprot.readString();
              struct.setTeleportMessageIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // UNAVAILABLE_MESSAGE
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.unavailableMessage = iprot.readString();
              struct.setUnavailableMessageIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Checks the fully decoded struct, which means nested struct errors surface only after the
      // whole input has been consumed.
      struct.validate();
    }

    public void write(TProtocol oprot, BuilderExit struct) throws TException {
      // Validation runs before writeStructBegin, so a failing nested struct stops the write before
      // any bytes of this struct are produced.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // For object fields the null check and isSetArch test the same thing, so a field is written
      // exactly when it is non-null.
      if (struct.arch != null) {
        if (struct.isSetArch()) {
          oprot.writeFieldBegin(ARCH_FIELD_DESC);
          struct.arch.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.src != null) {
        if (struct.isSetSrc()) {
          oprot.writeFieldBegin(SRC_FIELD_DESC);
          struct.src.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.dest != null) {
        if (struct.isSetDest()) {
          oprot.writeFieldBegin(DEST_FIELD_DESC);
          struct.dest.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.destArch != null) {
        if (struct.isSetDestArch()) {
          oprot.writeFieldBegin(DEST_ARCH_FIELD_DESC);
          struct.destArch.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      // Booleans are written only when their isset bit is set. A stored true with the bit cleared
      // is omitted.
      if (struct.isSetAskMap()) {
        oprot.writeFieldBegin(ASK_MAP_FIELD_DESC);
        oprot.writeBool(struct.askMap);
        oprot.writeFieldEnd();
      }
      if (struct.isSetAutomatic()) {
        oprot.writeFieldBegin(AUTOMATIC_FIELD_DESC);
        oprot.writeBool(struct.automatic);
        oprot.writeFieldEnd();
      }
      if (struct.teleportMessage != null) {
        if (struct.isSetTeleportMessage()) {
          oprot.writeFieldBegin(TELEPORT_MESSAGE_FIELD_DESC);
          oprot.writeString(struct.teleportMessage);
          oprot.writeFieldEnd();
        }
      }
      if (struct.unavailableMessage != null) {
        if (struct.isSetUnavailableMessage()) {
          oprot.writeFieldBegin(UNAVAILABLE_MESSAGE_FIELD_DESC);
          oprot.writeString(struct.unavailableMessage);
          oprot.writeFieldEnd();
        }
      }
      // The STOP marker is what ends the read loop on the other side; the struct cannot be decoded
      // without it.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class BuilderExitTupleSchemeFactory implements SchemeFactory {
    public BuilderExitTupleScheme getScheme() {
      return new BuilderExitTupleScheme();
    }
  }

  /**
   * Compact positional encoding with no per-field headers. Writer and reader must agree on the
   * field count, the order and the bit positions, since nothing in the stream names the fields.
   */
  private static class BuilderExitTupleScheme extends TupleScheme<BuilderExit> {

    @Override
    public void write(TProtocol prot, BuilderExit struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i stands for the field with id i+1. Bits 4 and 5 reflect the isset bits of askMap and
      // automatic, not their values.
      BitSet optionals = new BitSet();
      if (struct.isSetArch()) {
        optionals.set(0);
      }
      if (struct.isSetSrc()) {
        optionals.set(1);
      }
      if (struct.isSetDest()) {
        optionals.set(2);
      }
      if (struct.isSetDestArch()) {
        optionals.set(3);
      }
      if (struct.isSetAskMap()) {
        optionals.set(4);
      }
      if (struct.isSetAutomatic()) {
        optionals.set(5);
      }
      if (struct.isSetTeleportMessage()) {
        optionals.set(6);
      }
      if (struct.isSetUnavailableMessage()) {
        optionals.set(7);
      }
      // Writes the 8-bit presence mask before any values. For example, with only arch and askMap
      // set, bits 0 and 4 go out first, followed by the arch struct and then one boolean.
      oprot.writeBitSet(optionals, 8);
      if (struct.isSetArch()) {
        // Values follow in id order, and only for bits that were set, so every write here must
        // line up with a matching incoming.get check in read.
        struct.arch.write(oprot);
      }
      if (struct.isSetSrc()) {
        struct.src.write(oprot);
      }
      if (struct.isSetDest()) {
        struct.dest.write(oprot);
      }
      if (struct.isSetDestArch()) {
        struct.destArch.write(oprot);
      }
      if (struct.isSetAskMap()) {
        oprot.writeBool(struct.askMap);
      }
      if (struct.isSetAutomatic()) {
        oprot.writeBool(struct.automatic);
      }
      if (struct.isSetTeleportMessage()) {
        oprot.writeString(struct.teleportMessage);
      }
      if (struct.isSetUnavailableMessage()) {
        oprot.writeString(struct.unavailableMessage);
      }
    }

    @Override
    public void read(TProtocol prot, BuilderExit struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the same 8-bit mask, then consumes one value for each set bit in id order. Fields
      // whose bit is clear are left as they were on the struct.
      BitSet incoming = iprot.readBitSet(8);
      if (incoming.get(0)) {
        struct.arch = new BuilderArch();
        struct.arch.read(iprot);
        struct.setArchIsSet(true);
      }
      if (incoming.get(1)) {
        struct.src = new BuilderLocation();
        struct.src.read(iprot);
        struct.setSrcIsSet(true);
      }
      if (incoming.get(2)) {
        struct.dest = new BuilderLocation();
        struct.dest.read(iprot);
        struct.setDestIsSet(true);
      }
      if (incoming.get(3)) {
        struct.destArch = new BuilderArch();
        struct.destArch.read(iprot);
        struct.setDestArchIsSet(true);
      }
      if (incoming.get(4)) {
        struct.askMap = iprot.readBool();
        struct.setAskMapIsSet(true);
      }
      if (incoming.get(5)) {
        struct.automatic = iprot.readBool();
        struct.setAutomaticIsSet(true);
      }
      if (incoming.get(6)) {
        struct.teleportMessage = iprot.readString();
        struct.setTeleportMessageIsSet(true);
      }
      if (incoming.get(7)) {
        struct.unavailableMessage = iprot.readString();
        struct.setUnavailableMessageIsSet(true);
      }
    }
  }

  /**
   * Uses the standard scheme when the protocol reports StandardScheme and the tuple scheme for any
   * other answer. Each call returns a new scheme object from the chosen factory.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
