/*
 * Holds a set of numeric character stats, each optional, and carries them through Thrift protocols
 * and Java serialization. Each value lives in a public primitive field, and its presence is
 * tracked by its own bit in one shared short bitfield. Setters store a value and raise its bit,
 * and unset methods lower the bit; equals, hashCode, compareTo, toString and both wire formats
 * look only at raised bits. read and write choose a scheme from the protocol. The standard scheme
 * tags each present field with its id and type, while the tuple scheme writes a 14-bit presence
 * mask followed by bare values in a fixed order, and Java serialization reuses the compact
 * protocol through writeObject and readObject.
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

/**
 * Ordering and equality both treat an unset field as absent rather than as zero, so two instances
 * whose only differences are stored values behind lowered presence bits compare equal and hash
 * alike.
 */
public class StatUpdate implements TBase<StatUpdate, StatUpdate._Fields>, Serializable, Cloneable, Comparable<StatUpdate> {
  /**
   * Struct descriptor passed to writeStructBegin at the start of every standard-scheme write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("StatUpdate");

  /**
   * Each descriptor pairs a field name with its Thrift type and an id from 1 to 14. The id and
   * type must agree with the case labels and type checks in the standard scheme's read; otherwise
   * a reader built from this class skips or misplaces the value.
   */
  private static final TField HP_FIELD_DESC = new TField("hp", TType.I32, (short)1);
  private static final TField MAX_HP_FIELD_DESC = new TField("maxHp", TType.I32, (short)2);
  private static final TField SP_FIELD_DESC = new TField("sp", TType.I32, (short)3);
  private static final TField MAX_SP_FIELD_DESC = new TField("maxSp", TType.I32, (short)4);
  /**
   * level is the only 16-bit field and gold the only 64-bit one; every other field travels as a
   * 32-bit integer.
   */
  private static final TField LEVEL_FIELD_DESC = new TField("level", TType.I16, (short)5);
  private static final TField XP_FIELD_DESC = new TField("xp", TType.I32, (short)6);
  private static final TField XP_FOR_LEVEL_FIELD_DESC = new TField("xpForLevel", TType.I32, (short)7);
  private static final TField FOOD_FIELD_DESC = new TField("food", TType.I32, (short)8);
  private static final TField MAX_FOOD_FIELD_DESC = new TField("maxFood", TType.I32, (short)9);
  private static final TField SHOUT_FIELD_DESC = new TField("shout", TType.I32, (short)10);
  private static final TField MAX_SHOUT_FIELD_DESC = new TField("maxShout", TType.I32, (short)11);
  private static final TField GOLD_FIELD_DESC = new TField("gold", TType.I64, (short)12);
  private static final TField QP_FOR_LEVEL_FIELD_DESC = new TField("qpForLevel", TType.I32, (short)13);
  private static final TField XP_FOR_CURRENT_LEVEL_FIELD_DESC = new TField("xpForCurrentLevel", TType.I32, (short)14);

  /**
   * Both factories are shared by all instances. scheme() picks between them on each read or write,
   * and each getScheme call builds a new scheme object.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new StatUpdateStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new StatUpdateTupleSchemeFactory();

  /**
   * These public fields can be assigned directly, but that leaves the presence bit untouched. A
   * value stored as struct.hp = 5 without setHp or setHpIsSet(true) is ignored by write, equals,
   * hashCode and toString.
   */
  public int hp; // optional
  public int maxHp; // optional
  public int sp; // optional
  public int maxSp; // optional
  /**
   * level is a short, so setFieldValue expects a Short for it; gold below is a long and expects a
   * Long.
   */
  public short level; // optional
  public int xp; // optional
  public int xpForLevel; // optional
  public int food; // optional
  public int maxFood; // optional
  public int shout; // optional
  public int maxShout; // optional
  public long gold; // optional
  public int qpForLevel; // optional
  public int xpForCurrentLevel; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs the wire id used by findByThriftId with the wire name used by
     * findByName; both must stay equal to the matching TField descriptor above.
     */
    HP((short)1, "hp"),
    MAX_HP((short)2, "maxHp"),
    SP((short)3, "sp"),
    MAX_SP((short)4, "maxSp"),
    LEVEL((short)5, "level"),
    XP((short)6, "xp"),
    XP_FOR_LEVEL((short)7, "xpForLevel"),
    FOOD((short)8, "food"),
    MAX_FOOD((short)9, "maxFood"),
    SHOUT((short)10, "shout"),
    MAX_SHOUT((short)11, "maxShout"),
    GOLD((short)12, "gold"),
    QP_FOR_LEVEL((short)13, "qpForLevel"),
    XP_FOR_CURRENT_LEVEL((short)14, "xpForCurrentLevel");

    /**
     * Keyed by the wire name, such as maxHp, not by the constant name, so findByName("MAX_HP")
     * returns null.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Filled once while the enum class initialises; nothing shown writes to the map afterwards,
      // so later lookups only read it.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    @Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Maps a numeric wire id to its constant. For example, 12 yields GOLD, while 0, 15 or any
      // negative id falls to the default and yields null.
      switch(fieldId) {
        case 1: // HP
          return HP;
        case 2: // MAX_HP
          return MAX_HP;
        case 3: // SP
          return SP;
        case 4: // MAX_SP
          return MAX_SP;
        case 5: // LEVEL
          return LEVEL;
        case 6: // XP
          return XP;
        case 7: // XP_FOR_LEVEL
          return XP_FOR_LEVEL;
        case 8: // FOOD
          return FOOD;
        case 9: // MAX_FOOD
          return MAX_FOOD;
        case 10: // SHOUT
          return SHOUT;
        case 11: // MAX_SHOUT
          return MAX_SHOUT;
        case 12: // GOLD
          return GOLD;
        case 13: // QP_FOR_LEVEL
          return QP_FOR_LEVEL;
        case 14: // XP_FOR_CURRENT_LEVEL
          return XP_FOR_CURRENT_LEVEL;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Turns the null result for an unknown id into an IllegalArgumentException that names the
      // id, for callers that treat an unknown id as an error.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @Nullable
    public static _Fields findByName(String name) {
      // Returns null for any name not stored, including null itself, because HashMap.get accepts a
      // null key and no null key was ever put.
      return byName.get(name);
    }

    /**
     * Each constant's wire id and name are fixed at construction and exposed through the
     * TFieldIdEnum getters below.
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
  private static final int __HP_ISSET_ID = 0;
  /**
   * Bit positions 0 to 13 in __isset_bitfield, one per field in wire-id order, so a field's bit is
   * its id minus one. All fourteen fit within the 16 bits of the short below.
   */
  private static final int __MAXHP_ISSET_ID = 1;
  private static final int __SP_ISSET_ID = 2;
  private static final int __MAXSP_ISSET_ID = 3;
  private static final int __LEVEL_ISSET_ID = 4;
  private static final int __XP_ISSET_ID = 5;
  private static final int __XPFORLEVEL_ISSET_ID = 6;
  private static final int __FOOD_ISSET_ID = 7;
  private static final int __MAXFOOD_ISSET_ID = 8;
  private static final int __SHOUT_ISSET_ID = 9;
  private static final int __MAXSHOUT_ISSET_ID = 10;
  private static final int __GOLD_ISSET_ID = 11;
  private static final int __QPFORLEVEL_ISSET_ID = 12;
  private static final int __XPFORCURRENTLEVEL_ISSET_ID = 13;
  /**
   * Presence flags for all fields, where bit n is raised while the field with isset id n holds a
   * value. For example, after setHp and setGold the value is 1 | 1<<11 = 2049.
   */
  private short __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.HP,_Fields.MAX_HP,_Fields.SP,_Fields.MAX_SP,_Fields.LEVEL,_Fields.XP,_Fields.XP_FOR_LEVEL,_Fields.FOOD,_Fields.MAX_FOOD,_Fields.SHOUT,_Fields.MAX_SHOUT,_Fields.GOLD,_Fields.QP_FOR_LEVEL,_Fields.XP_FOR_CURRENT_LEVEL};
  /**
   * Per-field metadata, wrapped as unmodifiable so callers cannot alter it. Every entry is
   * OPTIONAL and has the same wire type as the matching descriptor.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // An EnumMap keeps entries in constant order, so iterating metaDataMap visits fields from HP
    // to XP_FOR_CURRENT_LEVEL.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.HP, new FieldMetaData("hp", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.MAX_HP, new FieldMetaData("maxHp", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.SP, new FieldMetaData("sp", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.MAX_SP, new FieldMetaData("maxSp", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.LEVEL, new FieldMetaData("level", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I16)));
    tmpMap.put(_Fields.XP, new FieldMetaData("xp", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.XP_FOR_LEVEL, new FieldMetaData("xpForLevel", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.FOOD, new FieldMetaData("food", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.MAX_FOOD, new FieldMetaData("maxFood", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.SHOUT, new FieldMetaData("shout", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.MAX_SHOUT, new FieldMetaData("maxShout", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.GOLD, new FieldMetaData("gold", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.QP_FOR_LEVEL, new FieldMetaData("qpForLevel", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.XP_FOR_CURRENT_LEVEL, new FieldMetaData("xpForCurrentLevel", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class in Thrift's shared metadata registry, so lookups keyed by
    // StatUpdate.class find it.
    FieldMetaData.addStructMetaDataMap(StatUpdate.class, metaDataMap);
  }

  /**
   * A new instance has every presence bit cleared, so it serialises as an empty struct until some
   * setter is called.
   */
  public StatUpdate() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public StatUpdate(StatUpdate other) {
    // Every field is a primitive, so copying the values and the presence bits together yields a
    // fully independent copy. Copying the bits keeps unset fields unset in the copy even though
    // their stored values are copied too.
    __isset_bitfield = other.__isset_bitfield;
    this.hp = other.hp;
    this.maxHp = other.maxHp;
    this.sp = other.sp;
    this.maxSp = other.maxSp;
    this.level = other.level;
    this.xp = other.xp;
    this.xpForLevel = other.xpForLevel;
    this.food = other.food;
    this.maxFood = other.maxFood;
    this.shout = other.shout;
    this.maxShout = other.maxShout;
    this.gold = other.gold;
    this.qpForLevel = other.qpForLevel;
    this.xpForCurrentLevel = other.xpForCurrentLevel;
  }

  @Override
  public StatUpdate deepCopy() {
    // Delegates to the copy constructor, so the copy shares no mutable state with this instance.
    return new StatUpdate(this);
  }

  @Override
  public void clear() {
    // Lowers each presence bit and zeroes each value, returning the instance to the state of a
    // freshly constructed one. The unset methods differ: they lower the bit but keep the old
    // value.
    setHpIsSet(false);
    this.hp = 0;
    setMaxHpIsSet(false);
    this.maxHp = 0;
    setSpIsSet(false);
    this.sp = 0;
    setMaxSpIsSet(false);
    this.maxSp = 0;
    setLevelIsSet(false);
    this.level = 0;
    setXpIsSet(false);
    this.xp = 0;
    setXpForLevelIsSet(false);
    this.xpForLevel = 0;
    setFoodIsSet(false);
    this.food = 0;
    setMaxFoodIsSet(false);
    this.maxFood = 0;
    setShoutIsSet(false);
    this.shout = 0;
    setMaxShoutIsSet(false);
    this.maxShout = 0;
    setGoldIsSet(false);
    this.gold = 0;
    setQpForLevelIsSet(false);
    this.qpForLevel = 0;
    setXpForCurrentLevelIsSet(false);
    this.xpForCurrentLevel = 0;
  }

  /**
   * Returns the stored value whether or not it is set. After unsetHp it still returns the last
   * value, so check isSetHp to tell an absent field from a real zero.
   */
  public int getHp() {
    return this.hp;
  }

  /**
   * Stores the value and raises its presence bit, then returns this so calls can be chained, as in
   * new StatUpdate().setHp(5).setMaxHp(10).
   */
  public StatUpdate setHp(int hp) {
    this.hp = hp;
    setHpIsSet(true);
    return this;
  }

  public void unsetHp() {
    // Lowers only the presence bit and leaves hp holding its previous value; equals, hashCode,
    // write and toString then ignore that value.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __HP_ISSET_ID);
  }

  /** Returns true if field hp is set (has been assigned a value) and false otherwise */
  public boolean isSetHp() {
    // Tests bit 0 of the shared bitfield.
    return EncodingUtils.testBit(__isset_bitfield, __HP_ISSET_ID);
  }

  public void setHpIsSet(boolean value) {
    // Sets or clears bit 0 without changing hp, so setHpIsSet(true) alone marks whatever hp
    // currently holds, zero by default, as present.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __HP_ISSET_ID, value);
  }

  public int getMaxHp() {
    return this.maxHp;
  }

  /**
   * No check ties maxHp to hp, so any int is accepted here, negative values included.
   */
  public StatUpdate setMaxHp(int maxHp) {
    this.maxHp = maxHp;
    setMaxHpIsSet(true);
    return this;
  }

  public void unsetMaxHp() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MAXHP_ISSET_ID);
  }

  /** Returns true if field maxHp is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxHp() {
    return EncodingUtils.testBit(__isset_bitfield, __MAXHP_ISSET_ID);
  }

  public void setMaxHpIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MAXHP_ISSET_ID, value);
  }

  public int getSp() {
    return this.sp;
  }

  public StatUpdate setSp(int sp) {
    this.sp = sp;
    setSpIsSet(true);
    return this;
  }

  public void unsetSp() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SP_ISSET_ID);
  }

  /** Returns true if field sp is set (has been assigned a value) and false otherwise */
  public boolean isSetSp() {
    return EncodingUtils.testBit(__isset_bitfield, __SP_ISSET_ID);
  }

  public void setSpIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SP_ISSET_ID, value);
  }

  public int getMaxSp() {
    return this.maxSp;
  }

  public StatUpdate setMaxSp(int maxSp) {
    this.maxSp = maxSp;
    setMaxSpIsSet(true);
    return this;
  }

  public void unsetMaxSp() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MAXSP_ISSET_ID);
  }

  /** Returns true if field maxSp is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxSp() {
    return EncodingUtils.testBit(__isset_bitfield, __MAXSP_ISSET_ID);
  }

  public void setMaxSpIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MAXSP_ISSET_ID, value);
  }

  /**
   * Returns the stored short even when bit 4 is lowered.
   */
  public short getLevel() {
    return this.level;
  }

  /**
   * Takes a short, so an int literal needs a cast, as in setLevel((short) 3).
   */
  public StatUpdate setLevel(short level) {
    this.level = level;
    setLevelIsSet(true);
    return this;
  }

  public void unsetLevel() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LEVEL_ISSET_ID);
  }

  /** Returns true if field level is set (has been assigned a value) and false otherwise */
  public boolean isSetLevel() {
    // Tests bit 4, which is the presence flag for level.
    return EncodingUtils.testBit(__isset_bitfield, __LEVEL_ISSET_ID);
  }

  public void setLevelIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LEVEL_ISSET_ID, value);
  }

  public int getXp() {
    return this.xp;
  }

  public StatUpdate setXp(int xp) {
    this.xp = xp;
    setXpIsSet(true);
    return this;
  }

  public void unsetXp() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __XP_ISSET_ID);
  }

  /** Returns true if field xp is set (has been assigned a value) and false otherwise */
  public boolean isSetXp() {
    return EncodingUtils.testBit(__isset_bitfield, __XP_ISSET_ID);
  }

  public void setXpIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __XP_ISSET_ID, value);
  }

  public int getXpForLevel() {
    return this.xpForLevel;
  }

  public StatUpdate setXpForLevel(int xpForLevel) {
    this.xpForLevel = xpForLevel;
    setXpForLevelIsSet(true);
    return this;
  }

  public void unsetXpForLevel() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __XPFORLEVEL_ISSET_ID);
  }

  /** Returns true if field xpForLevel is set (has been assigned a value) and false otherwise */
  public boolean isSetXpForLevel() {
    return EncodingUtils.testBit(__isset_bitfield, __XPFORLEVEL_ISSET_ID);
  }

  public void setXpForLevelIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __XPFORLEVEL_ISSET_ID, value);
  }

  public int getFood() {
    return this.food;
  }

  /**
   * No check ties food to maxFood, so any int is accepted.
   */
  public StatUpdate setFood(int food) {
    this.food = food;
    setFoodIsSet(true);
    return this;
  }

  public void unsetFood() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __FOOD_ISSET_ID);
  }

  /** Returns true if field food is set (has been assigned a value) and false otherwise */
  public boolean isSetFood() {
    return EncodingUtils.testBit(__isset_bitfield, __FOOD_ISSET_ID);
  }

  public void setFoodIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __FOOD_ISSET_ID, value);
  }

  public int getMaxFood() {
    return this.maxFood;
  }

  public StatUpdate setMaxFood(int maxFood) {
    this.maxFood = maxFood;
    setMaxFoodIsSet(true);
    return this;
  }

  public void unsetMaxFood() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MAXFOOD_ISSET_ID);
  }

  /** Returns true if field maxFood is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxFood() {
    return EncodingUtils.testBit(__isset_bitfield, __MAXFOOD_ISSET_ID);
  }

  public void setMaxFoodIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MAXFOOD_ISSET_ID, value);
  }

  public int getShout() {
    return this.shout;
  }

  public StatUpdate setShout(int shout) {
    this.shout = shout;
    setShoutIsSet(true);
    return this;
  }

  public void unsetShout() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SHOUT_ISSET_ID);
  }

  /** Returns true if field shout is set (has been assigned a value) and false otherwise */
  public boolean isSetShout() {
    return EncodingUtils.testBit(__isset_bitfield, __SHOUT_ISSET_ID);
  }

  public void setShoutIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SHOUT_ISSET_ID, value);
  }

  public int getMaxShout() {
    return this.maxShout;
  }

  public StatUpdate setMaxShout(int maxShout) {
    this.maxShout = maxShout;
    setMaxShoutIsSet(true);
    return this;
  }

  public void unsetMaxShout() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MAXSHOUT_ISSET_ID);
  }

  /** Returns true if field maxShout is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxShout() {
    return EncodingUtils.testBit(__isset_bitfield, __MAXSHOUT_ISSET_ID);
  }

  public void setMaxShoutIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MAXSHOUT_ISSET_ID, value);
  }

  /**
   * Returns the full 64-bit value even when bit 11 is lowered.
   */
  public long getGold() {
    return this.gold;
  }

  /**
   * Takes a long and raises bit 11; gold is the only field that is written with writeI64.
   */
  public StatUpdate setGold(long gold) {
    this.gold = gold;
    setGoldIsSet(true);
    return this;
  }

  public void unsetGold() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __GOLD_ISSET_ID);
  }

  /** Returns true if field gold is set (has been assigned a value) and false otherwise */
  public boolean isSetGold() {
    return EncodingUtils.testBit(__isset_bitfield, __GOLD_ISSET_ID);
  }

  public void setGoldIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __GOLD_ISSET_ID, value);
  }

  public int getQpForLevel() {
    return this.qpForLevel;
  }

  public StatUpdate setQpForLevel(int qpForLevel) {
    this.qpForLevel = qpForLevel;
    setQpForLevelIsSet(true);
    return this;
  }

  public void unsetQpForLevel() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __QPFORLEVEL_ISSET_ID);
  }

  /** Returns true if field qpForLevel is set (has been assigned a value) and false otherwise */
  public boolean isSetQpForLevel() {
    return EncodingUtils.testBit(__isset_bitfield, __QPFORLEVEL_ISSET_ID);
  }

  public void setQpForLevelIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __QPFORLEVEL_ISSET_ID, value);
  }

  public int getXpForCurrentLevel() {
    return this.xpForCurrentLevel;
  }

  public StatUpdate setXpForCurrentLevel(int xpForCurrentLevel) {
    this.xpForCurrentLevel = xpForCurrentLevel;
    setXpForCurrentLevelIsSet(true);
    return this;
  }

  public void unsetXpForCurrentLevel() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __XPFORCURRENTLEVEL_ISSET_ID);
  }

  /** Returns true if field xpForCurrentLevel is set (has been assigned a value) and false otherwise */
  public boolean isSetXpForCurrentLevel() {
    return EncodingUtils.testBit(__isset_bitfield, __XPFORCURRENTLEVEL_ISSET_ID);
  }

  public void setXpForCurrentLevelIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __XPFORCURRENTLEVEL_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by field. A null value unsets the field, and anything else is unboxed by
   * a cast, so the boxed type must match exactly. Passing Integer 3 for LEVEL throws
   * ClassCastException because LEVEL needs a Short, and GOLD likewise needs a Long rather than an
   * Integer.
   */
  public void setFieldValue(_Fields field, @Nullable Object value) {
    // A null field makes this enum switch throw NullPointerException before any case runs.
    switch (field) {
    case HP:
      if (value == null) {
        unsetHp();
      } else {
        setHp((Integer)value);
      }
      break;

    case MAX_HP:
      if (value == null) {
        unsetMaxHp();
      } else {
        setMaxHp((Integer)value);
      }
      break;

    case SP:
      if (value == null) {
        unsetSp();
      } else {
        setSp((Integer)value);
      }
      break;

    case MAX_SP:
      if (value == null) {
        unsetMaxSp();
      } else {
        setMaxSp((Integer)value);
      }
      break;

    case LEVEL:
      if (value == null) {
        unsetLevel();
      } else {
        setLevel((Short)value);
      }
      break;

    case XP:
      if (value == null) {
        unsetXp();
      } else {
        setXp((Integer)value);
      }
      break;

    case XP_FOR_LEVEL:
      if (value == null) {
        unsetXpForLevel();
      } else {
        setXpForLevel((Integer)value);
      }
      break;

    case FOOD:
      if (value == null) {
        unsetFood();
      } else {
        setFood((Integer)value);
      }
      break;

    case MAX_FOOD:
      if (value == null) {
        unsetMaxFood();
      } else {
        setMaxFood((Integer)value);
      }
      break;

    case SHOUT:
      if (value == null) {
        unsetShout();
      } else {
        setShout((Integer)value);
      }
      break;

    case MAX_SHOUT:
      if (value == null) {
        unsetMaxShout();
      } else {
        setMaxShout((Integer)value);
      }
      break;

    case GOLD:
      if (value == null) {
        unsetGold();
      } else {
        setGold((Long)value);
      }
      break;

    case QP_FOR_LEVEL:
      if (value == null) {
        unsetQpForLevel();
      } else {
        setQpForLevel((Integer)value);
      }
      break;

    case XP_FOR_CURRENT_LEVEL:
      if (value == null) {
        unsetXpForCurrentLevel();
      } else {
        setXpForCurrentLevel((Integer)value);
      }
      break;

    }
  }

  /**
   * Returns a boxed value even for an unset field, such as Integer 0 after clear. Despite the
   * Nullable mark, each case here returns a boxed primitive and never null.
   */
  @Nullable
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case HP:
      return getHp();

    case MAX_HP:
      return getMaxHp();

    case SP:
      return getSp();

    case MAX_SP:
      return getMaxSp();

    case LEVEL:
      // level boxes to Short and gold boxes to Long, matching the casts setFieldValue expects for
      // those fields.
      return getLevel();

    case XP:
      return getXp();

    case XP_FOR_LEVEL:
      return getXpForLevel();

    case FOOD:
      return getFood();

    case MAX_FOOD:
      return getMaxFood();

    case SHOUT:
      return getShout();

    case MAX_SHOUT:
      return getMaxShout();

    case GOLD:
      return getGold();

    case QP_FOR_LEVEL:
      return getQpForLevel();

    case XP_FOR_CURRENT_LEVEL:
      return getXpForCurrentLevel();

    }
    // Reached only if the switch matches no case; Java needs a return or a throw after a switch
    // that has no default.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue and setFieldValue, this method rejects a null field up front with
    // IllegalArgumentException rather than failing inside the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case HP:
      return isSetHp();
    case MAX_HP:
      return isSetMaxHp();
    case SP:
      return isSetSp();
    case MAX_SP:
      return isSetMaxSp();
    case LEVEL:
      return isSetLevel();
    case XP:
      return isSetXp();
    case XP_FOR_LEVEL:
      return isSetXpForLevel();
    case FOOD:
      return isSetFood();
    case MAX_FOOD:
      return isSetMaxFood();
    case SHOUT:
      return isSetShout();
    case MAX_SHOUT:
      return isSetMaxShout();
    case GOLD:
      return isSetGold();
    case QP_FOR_LEVEL:
      return isSetQpForLevel();
    case XP_FOR_CURRENT_LEVEL:
      return isSetXpForCurrentLevel();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Accepts any Object, as Object.equals requires. null and values that are not StatUpdate are
    // unequal, and StatUpdate arguments go to the typed overload.
    if (that == null)
      return false;
    if (that instanceof StatUpdate)
      return this.equals((StatUpdate)that);
    return false;
  }

  /**
   * Compares field by field in id order. A field unset on both sides is skipped, a field set on
   * only one side makes the result false, and a field set on both sides needs equal values. Stored
   * values behind lowered bits are never compared, so an instance after setHp(7) then unsetHp
   * equals a new instance.
   */
  public boolean equals(StatUpdate that) {
    if (that == null)
      return false;
    // The identity shortcut avoids walking all fourteen fields when an instance is compared with
    // itself.
    if (this == that)
      return true;

    boolean this_present_hp = true && this.isSetHp();
    boolean that_present_hp = true && that.isSetHp();
    if (this_present_hp || that_present_hp) {
      if (!(this_present_hp && that_present_hp))
        return false;
      if (this.hp != that.hp)
        return false;
    }

    boolean this_present_maxHp = true && this.isSetMaxHp();
    boolean that_present_maxHp = true && that.isSetMaxHp();
    if (this_present_maxHp || that_present_maxHp) {
      if (!(this_present_maxHp && that_present_maxHp))
        return false;
      if (this.maxHp != that.maxHp)
        return false;
    }

    boolean this_present_sp = true && this.isSetSp();
    boolean that_present_sp = true && that.isSetSp();
    if (this_present_sp || that_present_sp) {
      if (!(this_present_sp && that_present_sp))
        return false;
      if (this.sp != that.sp)
        return false;
    }

    boolean this_present_maxSp = true && this.isSetMaxSp();
    boolean that_present_maxSp = true && that.isSetMaxSp();
    if (this_present_maxSp || that_present_maxSp) {
      if (!(this_present_maxSp && that_present_maxSp))
        return false;
      if (this.maxSp != that.maxSp)
        return false;
    }

    boolean this_present_level = true && this.isSetLevel();
    boolean that_present_level = true && that.isSetLevel();
    if (this_present_level || that_present_level) {
      if (!(this_present_level && that_present_level))
        return false;
      if (this.level != that.level)
        return false;
    }

    boolean this_present_xp = true && this.isSetXp();
    boolean that_present_xp = true && that.isSetXp();
    if (this_present_xp || that_present_xp) {
      if (!(this_present_xp && that_present_xp))
        return false;
      if (this.xp != that.xp)
        return false;
    }

    boolean this_present_xpForLevel = true && this.isSetXpForLevel();
    boolean that_present_xpForLevel = true && that.isSetXpForLevel();
    if (this_present_xpForLevel || that_present_xpForLevel) {
      if (!(this_present_xpForLevel && that_present_xpForLevel))
        return false;
      if (this.xpForLevel != that.xpForLevel)
        return false;
    }

    boolean this_present_food = true && this.isSetFood();
    boolean that_present_food = true && that.isSetFood();
    if (this_present_food || that_present_food) {
      if (!(this_present_food && that_present_food))
        return false;
      if (this.food != that.food)
        return false;
    }

    boolean this_present_maxFood = true && this.isSetMaxFood();
    boolean that_present_maxFood = true && that.isSetMaxFood();
    if (this_present_maxFood || that_present_maxFood) {
      if (!(this_present_maxFood && that_present_maxFood))
        return false;
      if (this.maxFood != that.maxFood)
        return false;
    }

    boolean this_present_shout = true && this.isSetShout();
    boolean that_present_shout = true && that.isSetShout();
    if (this_present_shout || that_present_shout) {
      if (!(this_present_shout && that_present_shout))
        return false;
      if (this.shout != that.shout)
        return false;
    }

    boolean this_present_maxShout = true && this.isSetMaxShout();
    boolean that_present_maxShout = true && that.isSetMaxShout();
    if (this_present_maxShout || that_present_maxShout) {
      if (!(this_present_maxShout && that_present_maxShout))
        return false;
      if (this.maxShout != that.maxShout)
        return false;
    }

    boolean this_present_gold = true && this.isSetGold();
    boolean that_present_gold = true && that.isSetGold();
    if (this_present_gold || that_present_gold) {
      if (!(this_present_gold && that_present_gold))
        return false;
      // gold is compared as a long, so values that differ only above bit 31 still count as
      // different.
      if (this.gold != that.gold)
        return false;
    }

    boolean this_present_qpForLevel = true && this.isSetQpForLevel();
    boolean that_present_qpForLevel = true && that.isSetQpForLevel();
    if (this_present_qpForLevel || that_present_qpForLevel) {
      if (!(this_present_qpForLevel && that_present_qpForLevel))
        return false;
      if (this.qpForLevel != that.qpForLevel)
        return false;
    }

    boolean this_present_xpForCurrentLevel = true && this.isSetXpForCurrentLevel();
    boolean that_present_xpForCurrentLevel = true && that.isSetXpForCurrentLevel();
    if (this_present_xpForCurrentLevel || that_present_xpForCurrentLevel) {
      if (!(this_present_xpForCurrentLevel && that_present_xpForCurrentLevel))
        return false;
      if (this.xpForCurrentLevel != that.xpForCurrentLevel)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // For each field, mixes in a marker (131071 when set, 524287 when not) and then the value if
    // set, multiplying by 8191 before each addition and letting int overflow wrap. With only hp =
    // 5 set, the first step gives 1*8191 + 131071 = 139262 and the second gives 139262*8191 + 5 =
    // 1140695047; later steps wrap.
    int hashCode = 1;

    // The set marker differs from the unset marker, so an unset field and a set field feed
    // different numbers into the hash, in line with equals treating them as different.
    hashCode = hashCode * 8191 + ((isSetHp()) ? 131071 : 524287);
    if (isSetHp())
      hashCode = hashCode * 8191 + hp;

    hashCode = hashCode * 8191 + ((isSetMaxHp()) ? 131071 : 524287);
    if (isSetMaxHp())
      hashCode = hashCode * 8191 + maxHp;

    hashCode = hashCode * 8191 + ((isSetSp()) ? 131071 : 524287);
    if (isSetSp())
      hashCode = hashCode * 8191 + sp;

    hashCode = hashCode * 8191 + ((isSetMaxSp()) ? 131071 : 524287);
    if (isSetMaxSp())
      hashCode = hashCode * 8191 + maxSp;

    hashCode = hashCode * 8191 + ((isSetLevel()) ? 131071 : 524287);
    if (isSetLevel())
      hashCode = hashCode * 8191 + level;

    hashCode = hashCode * 8191 + ((isSetXp()) ? 131071 : 524287);
    if (isSetXp())
      hashCode = hashCode * 8191 + xp;

    hashCode = hashCode * 8191 + ((isSetXpForLevel()) ? 131071 : 524287);
    if (isSetXpForLevel())
      hashCode = hashCode * 8191 + xpForLevel;

    hashCode = hashCode * 8191 + ((isSetFood()) ? 131071 : 524287);
    if (isSetFood())
      hashCode = hashCode * 8191 + food;

    hashCode = hashCode * 8191 + ((isSetMaxFood()) ? 131071 : 524287);
    if (isSetMaxFood())
      hashCode = hashCode * 8191 + maxFood;

    hashCode = hashCode * 8191 + ((isSetShout()) ? 131071 : 524287);
    if (isSetShout())
      hashCode = hashCode * 8191 + shout;

    hashCode = hashCode * 8191 + ((isSetMaxShout()) ? 131071 : 524287);
    if (isSetMaxShout())
      hashCode = hashCode * 8191 + maxShout;

    hashCode = hashCode * 8191 + ((isSetGold()) ? 131071 : 524287);
    // The 64-bit gold is folded to an int by TBaseHelper.hashCode before mixing; every other field
    // is already an int, or a short that widens to one.
    if (isSetGold())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(gold);

    hashCode = hashCode * 8191 + ((isSetQpForLevel()) ? 131071 : 524287);
    if (isSetQpForLevel())
      hashCode = hashCode * 8191 + qpForLevel;

    hashCode = hashCode * 8191 + ((isSetXpForCurrentLevel()) ? 131071 : 524287);
    if (isSetXpForCurrentLevel())
      hashCode = hashCode * 8191 + xpForCurrentLevel;

    return hashCode;
  }

  @Override
  public int compareTo(StatUpdate other) {
    // Orders by class name first when other is an instance of a different class. A null other
    // throws NullPointerException from other.getClass().
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts false before true, so an instance with hp unset sorts before one with
    // hp set, whatever the value. Values are compared only when both sides have the field set.
    lastComparison = Boolean.valueOf(isSetHp()).compareTo(other.isSetHp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // The presence check above has already returned on any mismatch, so testing this side's bit
    // alone also tells that other's hp is set.
    if (isSetHp()) {
      lastComparison = TBaseHelper.compareTo(this.hp, other.hp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMaxHp()).compareTo(other.isSetMaxHp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMaxHp()) {
      lastComparison = TBaseHelper.compareTo(this.maxHp, other.maxHp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSp()).compareTo(other.isSetSp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSp()) {
      lastComparison = TBaseHelper.compareTo(this.sp, other.sp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMaxSp()).compareTo(other.isSetMaxSp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMaxSp()) {
      lastComparison = TBaseHelper.compareTo(this.maxSp, other.maxSp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLevel()).compareTo(other.isSetLevel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLevel()) {
      lastComparison = TBaseHelper.compareTo(this.level, other.level);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetXp()).compareTo(other.isSetXp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetXp()) {
      lastComparison = TBaseHelper.compareTo(this.xp, other.xp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetXpForLevel()).compareTo(other.isSetXpForLevel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetXpForLevel()) {
      lastComparison = TBaseHelper.compareTo(this.xpForLevel, other.xpForLevel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFood()).compareTo(other.isSetFood());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFood()) {
      lastComparison = TBaseHelper.compareTo(this.food, other.food);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMaxFood()).compareTo(other.isSetMaxFood());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMaxFood()) {
      lastComparison = TBaseHelper.compareTo(this.maxFood, other.maxFood);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetShout()).compareTo(other.isSetShout());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetShout()) {
      lastComparison = TBaseHelper.compareTo(this.shout, other.shout);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMaxShout()).compareTo(other.isSetMaxShout());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMaxShout()) {
      lastComparison = TBaseHelper.compareTo(this.maxShout, other.maxShout);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetGold()).compareTo(other.isSetGold());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGold()) {
      lastComparison = TBaseHelper.compareTo(this.gold, other.gold);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetQpForLevel()).compareTo(other.isSetQpForLevel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetQpForLevel()) {
      lastComparison = TBaseHelper.compareTo(this.qpForLevel, other.qpForLevel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetXpForCurrentLevel()).compareTo(other.isSetXpForCurrentLevel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetXpForCurrentLevel()) {
      lastComparison = TBaseHelper.compareTo(this.xpForCurrentLevel, other.xpForCurrentLevel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // All fourteen fields agree in presence and, where set, in value, which matches what equals
    // reports.
    return 0;
  }

  @Nullable
  public _Fields fieldForId(int fieldId) {
    // Same lookup as _Fields.findByThriftId, so an unknown id gives null.
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Decodes into this instance using the scheme that matches the protocol. Fields absent from the
   * input keep their current values and presence bits, so reading into a reused instance may need
   * clear first.
   */
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  /**
   * Encodes only the fields whose presence bits are raised, through the scheme chosen for the
   * protocol.
   */
  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists set fields in id order as name:value pairs separated by a comma and a space. With hp 5
    // and gold 100 set the result is StatUpdate(hp:5, gold:100), and with none set it is
    // StatUpdate().
    StringBuilder sb = new StringBuilder("StatUpdate(");
    // first records whether any field has been printed yet, so the separator goes before every
    // printed field except the first.
    boolean first = true;

    if (isSetHp()) {
      sb.append("hp:");
      sb.append(this.hp);
      first = false;
    }
    if (isSetMaxHp()) {
      if (!first) sb.append(", ");
      sb.append("maxHp:");
      sb.append(this.maxHp);
      first = false;
    }
    if (isSetSp()) {
      if (!first) sb.append(", ");
      sb.append("sp:");
      sb.append(this.sp);
      first = false;
    }
    if (isSetMaxSp()) {
      if (!first) sb.append(", ");
      sb.append("maxSp:");
      sb.append(this.maxSp);
      first = false;
    }
    if (isSetLevel()) {
      if (!first) sb.append(", ");
      sb.append("level:");
      sb.append(this.level);
      first = false;
    }
    if (isSetXp()) {
      if (!first) sb.append(", ");
      sb.append("xp:");
      sb.append(this.xp);
      first = false;
    }
    if (isSetXpForLevel()) {
      if (!first) sb.append(", ");
      sb.append("xpForLevel:");
      sb.append(this.xpForLevel);
      first = false;
    }
    if (isSetFood()) {
      if (!first) sb.append(", ");
      sb.append("food:");
      sb.append(this.food);
      first = false;
    }
    if (isSetMaxFood()) {
      if (!first) sb.append(", ");
      sb.append("maxFood:");
      sb.append(this.maxFood);
      first = false;
    }
    if (isSetShout()) {
      if (!first) sb.append(", ");
      sb.append("shout:");
      sb.append(this.shout);
      first = false;
    }
    if (isSetMaxShout()) {
      if (!first) sb.append(", ");
      sb.append("maxShout:");
      sb.append(this.maxShout);
      first = false;
    }
    if (isSetGold()) {
      if (!first) sb.append(", ");
      sb.append("gold:");
      sb.append(this.gold);
      first = false;
    }
    if (isSetQpForLevel()) {
      if (!first) sb.append(", ");
      sb.append("qpForLevel:");
      sb.append(this.qpForLevel);
      first = false;
    }
    if (isSetXpForCurrentLevel()) {
      if (!first) sb.append(", ");
      sb.append("xpForCurrentLevel:");
      sb.append(this.xpForCurrentLevel);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Called by the standard scheme before each write and after each read; its body holds no checks,
   * so any combination of set fields passes.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization hook that writes the struct in Thrift's compact protocol straight onto the
   * object stream. Any TException is wrapped in an IOException to fit the serialization signature.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Reads back what writeObject wrote, using the same compact protocol, and wraps TException in
   * IOException. The order matters here: the bits are zeroed before read, so only the fields
   * present in the stream end up raised.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java serialization doesn't call the default constructor.
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Builds a fresh standard scheme on each request; the scheme keeps no state of its own between
   * calls.
   */
  private static class StatUpdateStandardSchemeFactory implements SchemeFactory {
    public StatUpdateStandardScheme getScheme() {
      return new StatUpdateStandardScheme();
    }
  }

  private static class StatUpdateStandardScheme extends StandardScheme<StatUpdate> {

    /**
     * Reads field headers and dispatches on field id. A known id with an unexpected wire type, or
     * any unknown id, is skipped with TProtocolUtil.skip, so the stream stays aligned on the next
     * header.
     */
    public void read(TProtocol iprot, StatUpdate struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      // The loop has no count and ends only on a STOP header, which write always emits after the
      // last field.
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // HP
            // This type check covers a peer that sent id 1 with another type; that value is
            // skipped, and hp keeps its previous value and presence bit.
            if (schemeField.type == TType.I32) {
              struct.hp = iprot.readI32();
              struct.setHpIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // MAX_HP
            if (schemeField.type == TType.I32) {
              struct.maxHp = iprot.readI32();
              struct.setMaxHpIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // SP
            if (schemeField.type == TType.I32) {
              struct.sp = iprot.readI32();
              struct.setSpIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // MAX_SP
            if (schemeField.type == TType.I32) {
              struct.maxSp = iprot.readI32();
              struct.setMaxSpIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // LEVEL
            // Only LEVEL expects I16, so a 32-bit value sent under id 5 is skipped rather than
            // narrowed.
            if (schemeField.type == TType.I16) {
              struct.level = iprot.readI16();
              struct.setLevelIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // XP
            if (schemeField.type == TType.I32) {
              struct.xp = iprot.readI32();
              struct.setXpIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // XP_FOR_LEVEL
            if (schemeField.type == TType.I32) {
              struct.xpForLevel = iprot.readI32();
              struct.setXpForLevelIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // FOOD
            if (schemeField.type == TType.I32) {
              struct.food = iprot.readI32();
              struct.setFoodIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // MAX_FOOD
            if (schemeField.type == TType.I32) {
              struct.maxFood = iprot.readI32();
              struct.setMaxFoodIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // SHOUT
            if (schemeField.type == TType.I32) {
              struct.shout = iprot.readI32();
              struct.setShoutIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // MAX_SHOUT
            if (schemeField.type == TType.I32) {
              struct.maxShout = iprot.readI32();
              struct.setMaxShoutIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // GOLD
            // Only GOLD expects I64, so a narrower integer under id 12 is skipped.
            if (schemeField.type == TType.I64) {
              struct.gold = iprot.readI64();
              struct.setGoldIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // QP_FOR_LEVEL
            if (schemeField.type == TType.I32) {
              struct.qpForLevel = iprot.readI32();
              struct.setQpForLevelIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // XP_FOR_CURRENT_LEVEL
            if (schemeField.type == TType.I32) {
              struct.xpForCurrentLevel = iprot.readI32();
              struct.setXpForCurrentLevelIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Ids outside 1 to 14 are skipped rather than rejected, so input that carries extra
          // fields still decodes.
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Each field, whether read or skipped, is closed before the next header is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after the whole struct is consumed, so it sees the final set of present fields.
      struct.validate();
    }

    /**
     * Writes the struct header, then each set field as a header plus value in ascending id order,
     * then a STOP marker; unset fields produce no bytes.
     */
    public void write(TProtocol oprot, StatUpdate struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.isSetHp()) {
        oprot.writeFieldBegin(HP_FIELD_DESC);
        oprot.writeI32(struct.hp);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMaxHp()) {
        oprot.writeFieldBegin(MAX_HP_FIELD_DESC);
        oprot.writeI32(struct.maxHp);
        oprot.writeFieldEnd();
      }
      if (struct.isSetSp()) {
        oprot.writeFieldBegin(SP_FIELD_DESC);
        oprot.writeI32(struct.sp);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMaxSp()) {
        oprot.writeFieldBegin(MAX_SP_FIELD_DESC);
        oprot.writeI32(struct.maxSp);
        oprot.writeFieldEnd();
      }
      if (struct.isSetLevel()) {
        oprot.writeFieldBegin(LEVEL_FIELD_DESC);
        oprot.writeI16(struct.level);
        oprot.writeFieldEnd();
      }
      if (struct.isSetXp()) {
        oprot.writeFieldBegin(XP_FIELD_DESC);
        oprot.writeI32(struct.xp);
        oprot.writeFieldEnd();
      }
      if (struct.isSetXpForLevel()) {
        oprot.writeFieldBegin(XP_FOR_LEVEL_FIELD_DESC);
        oprot.writeI32(struct.xpForLevel);
        oprot.writeFieldEnd();
      }
      if (struct.isSetFood()) {
        oprot.writeFieldBegin(FOOD_FIELD_DESC);
        oprot.writeI32(struct.food);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMaxFood()) {
        oprot.writeFieldBegin(MAX_FOOD_FIELD_DESC);
        oprot.writeI32(struct.maxFood);
        oprot.writeFieldEnd();
      }
      if (struct.isSetShout()) {
        oprot.writeFieldBegin(SHOUT_FIELD_DESC);
        oprot.writeI32(struct.shout);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMaxShout()) {
        oprot.writeFieldBegin(MAX_SHOUT_FIELD_DESC);
        oprot.writeI32(struct.maxShout);
        oprot.writeFieldEnd();
      }
      if (struct.isSetGold()) {
        oprot.writeFieldBegin(GOLD_FIELD_DESC);
        oprot.writeI64(struct.gold);
        oprot.writeFieldEnd();
      }
      if (struct.isSetQpForLevel()) {
        oprot.writeFieldBegin(QP_FOR_LEVEL_FIELD_DESC);
        oprot.writeI32(struct.qpForLevel);
        oprot.writeFieldEnd();
      }
      if (struct.isSetXpForCurrentLevel()) {
        oprot.writeFieldBegin(XP_FOR_CURRENT_LEVEL_FIELD_DESC);
        oprot.writeI32(struct.xpForCurrentLevel);
        oprot.writeFieldEnd();
      }
      // The STOP marker ends the reader's loop; without it the reader would treat whatever follows
      // as more field headers.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Builds a fresh tuple scheme on each request.
   */
  private static class StatUpdateTupleSchemeFactory implements SchemeFactory {
    public StatUpdateTupleScheme getScheme() {
      return new StatUpdateTupleScheme();
    }
  }

  /**
   * Compact positional form: no field headers, only a presence mask followed by values. Writer and
   * reader must therefore list the fields in the same order and both must expect exactly fourteen
   * bits.
   */
  private static class StatUpdateTupleScheme extends TupleScheme<StatUpdate> {

    @Override
    public void write(TProtocol prot, StatUpdate struct) throws TException {
      // The cast requires a TTupleProtocol. scheme() routes here for any protocol whose scheme is
      // not StandardScheme, and a different protocol type throws ClassCastException.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit n marks the field with isset id n; for example, with only hp and gold set, bits 0 and
      // 11 are raised.
      BitSet optionals = new BitSet();
      if (struct.isSetHp()) {
        optionals.set(0);
      }
      if (struct.isSetMaxHp()) {
        optionals.set(1);
      }
      if (struct.isSetSp()) {
        optionals.set(2);
      }
      if (struct.isSetMaxSp()) {
        optionals.set(3);
      }
      if (struct.isSetLevel()) {
        optionals.set(4);
      }
      if (struct.isSetXp()) {
        optionals.set(5);
      }
      if (struct.isSetXpForLevel()) {
        optionals.set(6);
      }
      if (struct.isSetFood()) {
        optionals.set(7);
      }
      if (struct.isSetMaxFood()) {
        optionals.set(8);
      }
      if (struct.isSetShout()) {
        optionals.set(9);
      }
      if (struct.isSetMaxShout()) {
        optionals.set(10);
      }
      if (struct.isSetGold()) {
        optionals.set(11);
      }
      if (struct.isSetQpForLevel()) {
        optionals.set(12);
      }
      if (struct.isSetXpForCurrentLevel()) {
        optionals.set(13);
      }
      // Writes exactly 14 mask bits, then the set values in bit order. With hp and gold set, that
      // is the mask, a 32-bit hp and a 64-bit gold, with nothing in between.
      oprot.writeBitSet(optionals, 14);
      if (struct.isSetHp()) {
        oprot.writeI32(struct.hp);
      }
      if (struct.isSetMaxHp()) {
        oprot.writeI32(struct.maxHp);
      }
      if (struct.isSetSp()) {
        oprot.writeI32(struct.sp);
      }
      if (struct.isSetMaxSp()) {
        oprot.writeI32(struct.maxSp);
      }
      if (struct.isSetLevel()) {
        oprot.writeI16(struct.level);
      }
      if (struct.isSetXp()) {
        oprot.writeI32(struct.xp);
      }
      if (struct.isSetXpForLevel()) {
        oprot.writeI32(struct.xpForLevel);
      }
      if (struct.isSetFood()) {
        oprot.writeI32(struct.food);
      }
      if (struct.isSetMaxFood()) {
        oprot.writeI32(struct.maxFood);
      }
      if (struct.isSetShout()) {
        oprot.writeI32(struct.shout);
      }
      if (struct.isSetMaxShout()) {
        oprot.writeI32(struct.maxShout);
      }
      if (struct.isSetGold()) {
        oprot.writeI64(struct.gold);
      }
      if (struct.isSetQpForLevel()) {
        oprot.writeI32(struct.qpForLevel);
      }
      if (struct.isSetXpForCurrentLevel()) {
        oprot.writeI32(struct.xpForCurrentLevel);
      }
    }

    @Override
    public void read(TProtocol prot, StatUpdate struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the 14-bit mask written by write, then consumes one value per raised bit in the same
      // order; reading in any other order would pair values with the wrong fields.
      BitSet incoming = iprot.readBitSet(14);
      if (incoming.get(0)) {
        struct.hp = iprot.readI32();
        struct.setHpIsSet(true);
      }
      if (incoming.get(1)) {
        struct.maxHp = iprot.readI32();
        struct.setMaxHpIsSet(true);
      }
      if (incoming.get(2)) {
        struct.sp = iprot.readI32();
        struct.setSpIsSet(true);
      }
      if (incoming.get(3)) {
        struct.maxSp = iprot.readI32();
        struct.setMaxSpIsSet(true);
      }
      // Bit 4 reads a 16-bit value and bit 11 reads a 64-bit one, matching the widths that write
      // used.
      if (incoming.get(4)) {
        struct.level = iprot.readI16();
        struct.setLevelIsSet(true);
      }
      if (incoming.get(5)) {
        struct.xp = iprot.readI32();
        struct.setXpIsSet(true);
      }
      if (incoming.get(6)) {
        struct.xpForLevel = iprot.readI32();
        struct.setXpForLevelIsSet(true);
      }
      if (incoming.get(7)) {
        struct.food = iprot.readI32();
        struct.setFoodIsSet(true);
      }
      if (incoming.get(8)) {
        struct.maxFood = iprot.readI32();
        struct.setMaxFoodIsSet(true);
      }
      if (incoming.get(9)) {
        struct.shout = iprot.readI32();
        struct.setShoutIsSet(true);
      }
      if (incoming.get(10)) {
        struct.maxShout = iprot.readI32();
        struct.setMaxShoutIsSet(true);
      }
      if (incoming.get(11)) {
        struct.gold = iprot.readI64();
        struct.setGoldIsSet(true);
      }
      if (incoming.get(12)) {
        struct.qpForLevel = iprot.readI32();
        struct.setQpForLevelIsSet(true);
      }
      if (incoming.get(13)) {
        struct.xpForCurrentLevel = iprot.readI32();
        struct.setXpForCurrentLevelIsSet(true);
      }
    }
  }

  /**
   * Takes the standard factory when the protocol reports StandardScheme as its scheme class, and
   * the tuple factory otherwise. The cast to S is unchecked; read and write use the result only
   * through the IScheme read and write calls.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
