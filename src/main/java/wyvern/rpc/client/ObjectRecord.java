/*
 * Holds one object record with three values that are always serialized (two byte view offsets and
 * an int tile) and four optional ones (a short layer, a byte alpha, a nested ViewRectangle clip
 * and an ObjectEffect), and moves it to and from Apache Thrift protocols. Presence of the five
 * primitive values is tracked as bits in one byte, while clip and effect count as present when
 * non-null. read and write pick a scheme from the protocol: the standard scheme emits tagged
 * fields closed by a stop marker, and the tuple scheme emits a seven-bit presence mask followed by
 * only the present values. equals, hashCode, compareTo and toString treat an unset optional value
 * as absent rather than looking at its leftover raw value. Java serialization is routed through
 * the compact protocol.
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

@SuppressWarnings({"cast", "rawtypes", "serial", "unchecked", "unused"})
public class ObjectRecord implements TBase<ObjectRecord, ObjectRecord._Fields>, Serializable, Cloneable, Comparable<ObjectRecord> {
  // Struct name handed to writeStructBegin by the standard scheme.
  private static final TStruct STRUCT_DESC = new TStruct("ObjectRecord");

  // Each descriptor pairs a wire name with its type and id. The ids 1 to 7 must match the cases in
  // findByThriftId and in the standard scheme's read switch, or the reader will skip those fields.
  private static final TField VIEW_XOFFSET_FIELD_DESC = new TField("viewXOffset", TType.BYTE, (short)1);
  private static final TField VIEW_YOFFSET_FIELD_DESC = new TField("viewYOffset", TType.BYTE, (short)2);
  private static final TField TILE_FIELD_DESC = new TField("tile", TType.I32, (short)3);
  private static final TField LAYER_FIELD_DESC = new TField("layer", TType.I16, (short)4);
  private static final TField ALPHA_FIELD_DESC = new TField("alpha", TType.BYTE, (short)5);
  private static final TField CLIP_FIELD_DESC = new TField("clip", TType.STRUCT, (short)6);
  private static final TField EFFECT_FIELD_DESC = new TField("effect", TType.I32, (short)7);

  // Both factories hold no state and return a fresh scheme object on every getScheme call, which
  // is made through scheme() on each read and write.
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new ObjectRecordStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new ObjectRecordTupleSchemeFactory();

  // The standard scheme writes these three values whether or not their isset bit is on, so an
  // unset one still goes out with its current value, which is 0 after construction.
  public byte viewXOffset; // required
  public byte viewYOffset; // required
  public int tile; // required
  // layer and alpha are primitives, so their presence lives only in __isset_bitfield. Reading the
  // field directly while it is unset gives 0 or whatever value was last stored.
  public short layer; // optional
  public byte alpha; // optional
  // clip and effect have no isset bit; a non-null reference is what marks them present.
  public @org.apache.thrift.annotation.Nullable ViewRectangle clip; // optional
  /**
   * 
   * @see ObjectEffect
   */
  public @org.apache.thrift.annotation.Nullable ObjectEffect effect; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    VIEW_XOFFSET((short)1, "viewXOffset"),
    VIEW_YOFFSET((short)2, "viewYOffset"),
    TILE((short)3, "tile"),
    LAYER((short)4, "layer"),
    ALPHA((short)5, "alpha"),
    CLIP((short)6, "clip"),
    /**
     * 
     * @see ObjectEffect
     */
    EFFECT((short)7, "effect");

    /**
     * Filled once at class initialisation from every constant's wire name, so findByName needs no
     * scan.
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
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Any id outside 1 to 7 gives null. The standard scheme's read does not use this method; its
      // own default case skips unknown ids.
      switch(fieldId) {
        case 1: // VIEW_XOFFSET
          return VIEW_XOFFSET;
        case 2: // VIEW_YOFFSET
          return VIEW_YOFFSET;
        case 3: // TILE
          return TILE;
        case 4: // LAYER
          return LAYER;
        case 5: // ALPHA
          return ALPHA;
        case 6: // CLIP
          return CLIP;
        case 7: // EFFECT
          return EFFECT;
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
      // For example, an id of 9 throws with the message "Field 9 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByName(String name) {
      // Exact, case-sensitive match on the wire name, such as "viewXOffset". A name that is not
      // listed, including null, gives null.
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
  private static final int __VIEWXOFFSET_ISSET_ID = 0;
  // Bit positions 0 to 4 in __isset_bitfield, one for each primitive value; a byte leaves room for
  // three more.
  private static final int __VIEWYOFFSET_ISSET_ID = 1;
  private static final int __TILE_ISSET_ID = 2;
  private static final int __LAYER_ISSET_ID = 3;
  private static final int __ALPHA_ISSET_ID = 4;
  // Example: after the three-argument constructor, bits 0, 1 and 2 are on, so the byte is
  // 0b00000111, which is 7.
  private byte __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.LAYER,_Fields.ALPHA,_Fields.CLIP,_Fields.EFFECT};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps the entries in declaration order. The finished map is made unmodifiable and
    // registered with FieldMetaData, so Thrift code can look up this struct's field metadata by
    // its class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // The three offset and tile values are recorded with DEFAULT requirement and the other four as
    // OPTIONAL; validate does not check any of these requirements.
    tmpMap.put(_Fields.VIEW_XOFFSET, new FieldMetaData("viewXOffset", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.VIEW_YOFFSET, new FieldMetaData("viewYOffset", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.TILE, new FieldMetaData("tile", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.LAYER, new FieldMetaData("layer", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I16)));
    tmpMap.put(_Fields.ALPHA, new FieldMetaData("alpha", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.CLIP, new FieldMetaData("clip", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ViewRectangle.class)));
    tmpMap.put(_Fields.EFFECT, new FieldMetaData("effect", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.ENUM, "ObjectEffect")));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(ObjectRecord.class, metaDataMap);
  }

  // Leaves the bitfield at 0 and both references null, so every value reads as unset.
  public ObjectRecord() {
  }

  // Sets the three always-written values and turns on their bits. The four optional values stay
  // unset.
  public ObjectRecord(
    byte viewXOffset,
    byte viewYOffset,
    int tile)
  {
    this();
    this.viewXOffset = viewXOffset;
    setViewXOffsetIsSet(true);
    this.viewYOffset = viewYOffset;
    setViewYOffsetIsSet(true);
    this.tile = tile;
    setTileIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ObjectRecord(ObjectRecord other) {
    // Copying the whole bitfield carries over the presence of all five primitive values in one
    // step, including unset ones.
    __isset_bitfield = other.__isset_bitfield;
    this.viewXOffset = other.viewXOffset;
    this.viewYOffset = other.viewYOffset;
    this.tile = other.tile;
    this.layer = other.layer;
    this.alpha = other.alpha;
    // The clip gets its own ViewRectangle copy, so later changes to either record's clip do not
    // reach the other; effect is copied by reference.
    if (other.isSetClip()) {
      this.clip = new ViewRectangle(other.clip);
    }
    if (other.isSetEffect()) {
      this.effect = other.effect;
    }
  }

  public ObjectRecord deepCopy() {
    return new ObjectRecord(this);
  }

  @Override
  public void clear() {
    // Each value is reset together with its bit. Even after clear, the standard scheme still
    // writes the three offset and tile values as zeros.
    setViewXOffsetIsSet(false);
    this.viewXOffset = 0;
    setViewYOffsetIsSet(false);
    this.viewYOffset = 0;
    setTileIsSet(false);
    this.tile = 0;
    setLayerIsSet(false);
    this.layer = 0;
    setAlphaIsSet(false);
    this.alpha = 0;
    this.clip = null;
    this.effect = null;
  }

  public byte getViewXOffset() {
    return this.viewXOffset;
  }

  // Setters store the value, turn on the bit and return this so calls can chain, for example new
  // ObjectRecord().setTile(5).setLayer((short)2).
  public ObjectRecord setViewXOffset(byte viewXOffset) {
    this.viewXOffset = viewXOffset;
    setViewXOffsetIsSet(true);
    return this;
  }

  // Only the bit is cleared. The stored value remains and is still returned by getViewXOffset.
  public void unsetViewXOffset() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __VIEWXOFFSET_ISSET_ID);
  }

  /** Returns true if field viewXOffset is set (has been assigned a value) and false otherwise */
  public boolean isSetViewXOffset() {
    return EncodingUtils.testBit(__isset_bitfield, __VIEWXOFFSET_ISSET_ID);
  }

  public void setViewXOffsetIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VIEWXOFFSET_ISSET_ID, value);
  }

  public byte getViewYOffset() {
    return this.viewYOffset;
  }

  public ObjectRecord setViewYOffset(byte viewYOffset) {
    this.viewYOffset = viewYOffset;
    setViewYOffsetIsSet(true);
    return this;
  }

  public void unsetViewYOffset() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __VIEWYOFFSET_ISSET_ID);
  }

  /** Returns true if field viewYOffset is set (has been assigned a value) and false otherwise */
  public boolean isSetViewYOffset() {
    return EncodingUtils.testBit(__isset_bitfield, __VIEWYOFFSET_ISSET_ID);
  }

  public void setViewYOffsetIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VIEWYOFFSET_ISSET_ID, value);
  }

  public int getTile() {
    return this.tile;
  }

  public ObjectRecord setTile(int tile) {
    this.tile = tile;
    setTileIsSet(true);
    return this;
  }

  public void unsetTile() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TILE_ISSET_ID);
  }

  /** Returns true if field tile is set (has been assigned a value) and false otherwise */
  public boolean isSetTile() {
    return EncodingUtils.testBit(__isset_bitfield, __TILE_ISSET_ID);
  }

  public void setTileIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TILE_ISSET_ID, value);
  }

  public short getLayer() {
    return this.layer;
  }

  public ObjectRecord setLayer(short layer) {
    this.layer = layer;
    setLayerIsSet(true);
    return this;
  }

  // After this, equals, hashCode, compareTo, toString and both write paths ignore the stored layer
  // value.
  public void unsetLayer() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LAYER_ISSET_ID);
  }

  /** Returns true if field layer is set (has been assigned a value) and false otherwise */
  public boolean isSetLayer() {
    return EncodingUtils.testBit(__isset_bitfield, __LAYER_ISSET_ID);
  }

  public void setLayerIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LAYER_ISSET_ID, value);
  }

  public byte getAlpha() {
    return this.alpha;
  }

  public ObjectRecord setAlpha(byte alpha) {
    this.alpha = alpha;
    setAlphaIsSet(true);
    return this;
  }

  public void unsetAlpha() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ALPHA_ISSET_ID);
  }

  /** Returns true if field alpha is set (has been assigned a value) and false otherwise */
  public boolean isSetAlpha() {
    return EncodingUtils.testBit(__isset_bitfield, __ALPHA_ISSET_ID);
  }

  public void setAlphaIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ALPHA_ISSET_ID, value);
  }

  @org.apache.thrift.annotation.Nullable
  public ViewRectangle getClip() {
    return this.clip;
  }

  // Passing null has the same result as unsetClip.
  public ObjectRecord setClip(@org.apache.thrift.annotation.Nullable ViewRectangle clip) {
    this.clip = clip;
    return this;
  }

  public void unsetClip() {
    this.clip = null;
  }

  /** Returns true if field clip is set (has been assigned a value) and false otherwise */
  public boolean isSetClip() {
    return this.clip != null;
  }

  // Only false has an effect. true leaves clip unchanged, because presence is the non-null
  // reference itself.
  public void setClipIsSet(boolean value) {
    if (!value) {
      this.clip = null;
    }
  }

  /**
   * 
   * @see ObjectEffect
   */
  @org.apache.thrift.annotation.Nullable
  public ObjectEffect getEffect() {
    return this.effect;
  }

  /**
   * 
   * @see ObjectEffect
   */
  public ObjectRecord setEffect(@org.apache.thrift.annotation.Nullable ObjectEffect effect) {
    // Passing null has the same result as unsetEffect.
    this.effect = effect;
    return this;
  }

  public void unsetEffect() {
    this.effect = null;
  }

  /** Returns true if field effect is set (has been assigned a value) and false otherwise */
  public boolean isSetEffect() {
    return this.effect != null;
  }

  // As with clip, true does nothing here; the reader's call with true only records what the
  // non-null assignment already means.
  public void setEffectIsSet(boolean value) {
    if (!value) {
      this.effect = null;
    }
  }

  // value must be the boxed type of the field (Byte, Short, Integer, ViewRectangle or
  // ObjectEffect); any other type fails the cast with ClassCastException. A null value unsets the
  // field instead of storing anything.
  public void setFieldValue(_Fields field, @org.apache.thrift.annotation.Nullable Object value) {
    switch (field) {
    case VIEW_XOFFSET:
      if (value == null) {
        unsetViewXOffset();
      } else {
        setViewXOffset((Byte)value);
      }
      break;

    case VIEW_YOFFSET:
      if (value == null) {
        unsetViewYOffset();
      } else {
        setViewYOffset((Byte)value);
      }
      break;

    case TILE:
      if (value == null) {
        unsetTile();
      } else {
        setTile((Integer)value);
      }
      break;

    case LAYER:
      if (value == null) {
        unsetLayer();
      } else {
        setLayer((Short)value);
      }
      break;

    case ALPHA:
      if (value == null) {
        unsetAlpha();
      } else {
        setAlpha((Byte)value);
      }
      break;

    case CLIP:
      if (value == null) {
        unsetClip();
      } else {
        setClip((ViewRectangle)value);
      }
      break;

    case EFFECT:
      if (value == null) {
        unsetEffect();
      } else {
        setEffect((ObjectEffect)value);
      }
      break;

    }
  }

  @org.apache.thrift.annotation.Nullable
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case VIEW_XOFFSET:
      return getViewXOffset();

    case VIEW_YOFFSET:
      return getViewYOffset();

    case TILE:
      return getTile();

    case LAYER:
      return getLayer();

    case ALPHA:
      return getAlpha();

    case CLIP:
      return getClip();

    case EFFECT:
      return getEffect();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected explicitly here, so the caller gets IllegalArgumentException rather
    // than the NullPointerException a switch on null would give.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case VIEW_XOFFSET:
      return isSetViewXOffset();
    case VIEW_YOFFSET:
      return isSetViewYOffset();
    case TILE:
      return isSetTile();
    case LAYER:
      return isSetLayer();
    case ALPHA:
      return isSetAlpha();
    case CLIP:
      return isSetClip();
    case EFFECT:
      return isSetEffect();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Only another ObjectRecord can be equal; other types give false.
    if (that instanceof ObjectRecord)
      return this.equals((ObjectRecord)that);
    return false;
  }

  public boolean equals(ObjectRecord that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // The three always-written values are compared by raw value with no isset check. A record
    // whose tile was never set but holds 0 therefore equals one whose tile was set to 0.
    boolean this_present_viewXOffset = true;
    boolean that_present_viewXOffset = true;
    if (this_present_viewXOffset || that_present_viewXOffset) {
      if (!(this_present_viewXOffset && that_present_viewXOffset))
        return false;
      if (this.viewXOffset != that.viewXOffset)
        return false;
    }

    boolean this_present_viewYOffset = true;
    boolean that_present_viewYOffset = true;
    if (this_present_viewYOffset || that_present_viewYOffset) {
      if (!(this_present_viewYOffset && that_present_viewYOffset))
        return false;
      if (this.viewYOffset != that.viewYOffset)
        return false;
    }

    boolean this_present_tile = true;
    boolean that_present_tile = true;
    if (this_present_tile || that_present_tile) {
      if (!(this_present_tile && that_present_tile))
        return false;
      if (this.tile != that.tile)
        return false;
    }

    // For optional values: both absent is a match, exactly one absent is a mismatch, and only when
    // both are present are the values compared. Raw values left behind by unsetLayer are ignored.
    boolean this_present_layer = true && this.isSetLayer();
    boolean that_present_layer = true && that.isSetLayer();
    if (this_present_layer || that_present_layer) {
      if (!(this_present_layer && that_present_layer))
        return false;
      if (this.layer != that.layer)
        return false;
    }

    boolean this_present_alpha = true && this.isSetAlpha();
    boolean that_present_alpha = true && that.isSetAlpha();
    if (this_present_alpha || that_present_alpha) {
      if (!(this_present_alpha && that_present_alpha))
        return false;
      if (this.alpha != that.alpha)
        return false;
    }

    boolean this_present_clip = true && this.isSetClip();
    boolean that_present_clip = true && that.isSetClip();
    if (this_present_clip || that_present_clip) {
      if (!(this_present_clip && that_present_clip))
        return false;
      // Both clips are non-null at this point, so the comparison is ViewRectangle's own equals.
      if (!this.clip.equals(that.clip))
        return false;
    }

    boolean this_present_effect = true && this.isSetEffect();
    boolean that_present_effect = true && that.isSetEffect();
    if (this_present_effect || that_present_effect) {
      if (!(this_present_effect && that_present_effect))
        return false;
      if (!this.effect.equals(that.effect))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 8191 and adds the next part. Example: viewXOffset 2 gives 1 * 8191 +
    // 2 = 8193, and viewYOffset -1 then gives 8193 * 8191 - 1 = 67108862, because bytes are
    // sign-extended. Later steps may overflow int and wrap, which is harmless for a hash.
    int hashCode = 1;

    hashCode = hashCode * 8191 + viewXOffset;

    hashCode = hashCode * 8191 + viewYOffset;

    hashCode = hashCode * 8191 + tile;

    // Adding 131071 for present and 524287 for absent keeps a layer set to 0 from hashing the same
    // as an unset layer. An unset value contributes only its marker, which agrees with equals
    // ignoring unset raw values.
    hashCode = hashCode * 8191 + ((isSetLayer()) ? 131071 : 524287);
    if (isSetLayer())
      hashCode = hashCode * 8191 + layer;

    hashCode = hashCode * 8191 + ((isSetAlpha()) ? 131071 : 524287);
    if (isSetAlpha())
      hashCode = hashCode * 8191 + alpha;

    hashCode = hashCode * 8191 + ((isSetClip()) ? 131071 : 524287);
    if (isSetClip())
      hashCode = hashCode * 8191 + clip.hashCode();

    hashCode = hashCode * 8191 + ((isSetEffect()) ? 131071 : 524287);
    // effect contributes its integer value from getValue, the same number that is written on the
    // wire.
    if (isSetEffect())
      hashCode = hashCode * 8191 + effect.getValue();

    return hashCode;
  }

  @Override
  public int compareTo(ObjectRecord other) {
    // If the other object's runtime class differs, for example a subclass, the order falls back to
    // the class names.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // For each value in id order, presence is compared first: unset (false) sorts before set
    // (true). A record with layer unset therefore sorts before one with layer set, whatever the
    // other values are.
    lastComparison = Boolean.valueOf(isSetViewXOffset()).compareTo(other.isSetViewXOffset());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetViewXOffset()) {
      // Values are compared only when both sides have them, and the first nonzero result decides
      // the order.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.viewXOffset, other.viewXOffset);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetViewYOffset()).compareTo(other.isSetViewYOffset());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetViewYOffset()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.viewYOffset, other.viewYOffset);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTile()).compareTo(other.isSetTile());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTile()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.tile, other.tile);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLayer()).compareTo(other.isSetLayer());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLayer()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.layer, other.layer);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAlpha()).compareTo(other.isSetAlpha());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAlpha()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.alpha, other.alpha);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClip()).compareTo(other.isSetClip());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClip()) {
      // Both clips are non-null here, so the comparison goes through TBaseHelper to
      // ViewRectangle's ordering.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.clip, other.clip);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEffect()).compareTo(other.isSetEffect());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEffect()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.effect, other.effect);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @org.apache.thrift.annotation.Nullable
  public _Fields fieldForId(int fieldId) {
    // Same lookup as _Fields.findByThriftId, so unknown ids give null.
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol's scheme class decides which inner scheme decodes; see scheme() at the end.
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    // The three always-written values are printed unconditionally, while optional ones appear only
    // when present. The first flag keeps the ", " separator off the first entry, for example
    // ObjectRecord(viewXOffset:1, viewYOffset:2, tile:3, layer:4).
    StringBuilder sb = new StringBuilder("ObjectRecord(");
    boolean first = true;

    sb.append("viewXOffset:");
    sb.append(this.viewXOffset);
    first = false;
    if (!first) sb.append(", ");
    sb.append("viewYOffset:");
    sb.append(this.viewYOffset);
    first = false;
    if (!first) sb.append(", ");
    sb.append("tile:");
    sb.append(this.tile);
    first = false;
    if (isSetLayer()) {
      if (!first) sb.append(", ");
      sb.append("layer:");
      sb.append(this.layer);
      first = false;
    }
    if (isSetAlpha()) {
      if (!first) sb.append(", ");
      sb.append("alpha:");
      sb.append(this.alpha);
      first = false;
    }
    if (isSetClip()) {
      if (!first) sb.append(", ");
      sb.append("clip:");
      if (this.clip == null) {
        sb.append("null");
      } else {
        sb.append(this.clip);
      }
      first = false;
    }
    if (isSetEffect()) {
      if (!first) sb.append(", ");
      sb.append("effect:");
      if (this.effect == null) {
        sb.append("null");
      } else {
        sb.append(this.effect);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  // The only check is a recursive validation of a present clip. Both schemes call this method, the
  // standard scheme before writing and after reading.
  public void validate() throws TException {
    // check for sub-struct validity
    if (clip != null) {
      clip.validate();
    }
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization writes the Thrift compact encoding onto the object stream in place of
      // the default field-by-field format. Any Thrift failure is rethrown as the IOException that
      // writeObject is allowed to throw.
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
      __isset_bitfield = 0;
      // read only ever turns bits on, so starting from zero means presence reflects the incoming
      // bytes alone.
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class ObjectRecordStandardSchemeFactory implements SchemeFactory {
    public ObjectRecordStandardScheme getScheme() {
      return new ObjectRecordStandardScheme();
    }
  }

  private static class ObjectRecordStandardScheme extends StandardScheme<ObjectRecord> {

    /**
     * Reads field headers until the STOP marker. A known id arriving with an unexpected type is
     * skipped rather than rejected, leaving that value and its bit as they were. Since nothing
     * here clears bits, reading into a reused record keeps earlier values for any field missing
     * from the stream.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, ObjectRecord struct) throws TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // VIEW_XOFFSET
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.viewXOffset = iprot.readByte();
              struct.setViewXOffsetIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // VIEW_YOFFSET
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.viewYOffset = iprot.readByte();
              struct.setViewYOffsetIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // TILE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.tile = iprot.readI32();
              struct.setTileIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // LAYER
            if (schemeField.type == org.apache.thrift.protocol.TType.I16) {
              struct.layer = iprot.readI16();
              struct.setLayerIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // ALPHA
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.alpha = iprot.readByte();
              struct.setAlphaIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // CLIP
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              // A new ViewRectangle is created before reading, so the decoded clip never shares an
              // object with an earlier one.
              struct.clip = new ViewRectangle();
              struct.clip.read(iprot);
              struct.setClipIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // EFFECT
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              // The wire carries an int, and ObjectEffect.findByValue turns it back into the
              // field's type.
              struct.effect = wyvern.rpc.client.ObjectEffect.findByValue(iprot.readI32());
              struct.setEffectIsSet(true);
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
      // Runs after the whole struct is consumed, so a nested clip that fails validation throws
      // only once all of its bytes have been read.
      struct.validate();
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot, ObjectRecord struct) throws TException {
      // Validation runs before anything is written, so a failure leaves no partial struct on the
      // protocol.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // These three values are written with no presence check, in id order 1, 2 and 3.
      oprot.writeFieldBegin(VIEW_XOFFSET_FIELD_DESC);
      oprot.writeByte(struct.viewXOffset);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(VIEW_YOFFSET_FIELD_DESC);
      oprot.writeByte(struct.viewYOffset);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(TILE_FIELD_DESC);
      oprot.writeI32(struct.tile);
      oprot.writeFieldEnd();
      // layer and alpha go out only when their bit is on; for clip and effect, being non-null is
      // the same as being set.
      if (struct.isSetLayer()) {
        oprot.writeFieldBegin(LAYER_FIELD_DESC);
        oprot.writeI16(struct.layer);
        oprot.writeFieldEnd();
      }
      if (struct.isSetAlpha()) {
        oprot.writeFieldBegin(ALPHA_FIELD_DESC);
        oprot.writeByte(struct.alpha);
        oprot.writeFieldEnd();
      }
      if (struct.clip != null) {
        if (struct.isSetClip()) {
          oprot.writeFieldBegin(CLIP_FIELD_DESC);
          struct.clip.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.effect != null) {
        if (struct.isSetEffect()) {
          oprot.writeFieldBegin(EFFECT_FIELD_DESC);
          oprot.writeI32(struct.effect.getValue());
          oprot.writeFieldEnd();
        }
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class ObjectRecordTupleSchemeFactory implements SchemeFactory {
    public ObjectRecordTupleScheme getScheme() {
      return new ObjectRecordTupleScheme();
    }
  }

  private static class ObjectRecordTupleScheme extends TupleScheme<ObjectRecord> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, ObjectRecord struct) throws TException {
      // The cast fails with ClassCastException unless prot is a TTupleProtocol. scheme() routes
      // here every protocol whose scheme is not StandardScheme.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i stands for the value with id i + 1. Example: a record from the three-argument
      // constructor with layer also set gets bits 0 to 3, and then writes byte, byte, i32, i16 and
      // nothing else.
      BitSet optionals = new BitSet();
      if (struct.isSetViewXOffset()) {
        optionals.set(0);
      }
      if (struct.isSetViewYOffset()) {
        optionals.set(1);
      }
      if (struct.isSetTile()) {
        optionals.set(2);
      }
      if (struct.isSetLayer()) {
        optionals.set(3);
      }
      if (struct.isSetAlpha()) {
        optionals.set(4);
      }
      if (struct.isSetClip()) {
        optionals.set(5);
      }
      if (struct.isSetEffect()) {
        optionals.set(6);
      }
      // Unlike the standard scheme, the always-written values are also gated by their bits here,
      // so an unset tile is not sent and the reader leaves it unset.
      oprot.writeBitSet(optionals, 7);
      if (struct.isSetViewXOffset()) {
        oprot.writeByte(struct.viewXOffset);
      }
      if (struct.isSetViewYOffset()) {
        oprot.writeByte(struct.viewYOffset);
      }
      if (struct.isSetTile()) {
        oprot.writeI32(struct.tile);
      }
      if (struct.isSetLayer()) {
        oprot.writeI16(struct.layer);
      }
      if (struct.isSetAlpha()) {
        oprot.writeByte(struct.alpha);
      }
      if (struct.isSetClip()) {
        struct.clip.write(oprot);
      }
      if (struct.isSetEffect()) {
        oprot.writeI32(struct.effect.getValue());
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, ObjectRecord struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The read order and the bit indices must mirror write exactly. The tuple form has no field
      // ids or types, so any mismatch shifts every following value.
      BitSet incoming = iprot.readBitSet(7);
      if (incoming.get(0)) {
        struct.viewXOffset = iprot.readByte();
        struct.setViewXOffsetIsSet(true);
      }
      if (incoming.get(1)) {
        struct.viewYOffset = iprot.readByte();
        struct.setViewYOffsetIsSet(true);
      }
      if (incoming.get(2)) {
        struct.tile = iprot.readI32();
        struct.setTileIsSet(true);
      }
      if (incoming.get(3)) {
        struct.layer = iprot.readI16();
        struct.setLayerIsSet(true);
      }
      if (incoming.get(4)) {
        struct.alpha = iprot.readByte();
        struct.setAlphaIsSet(true);
      }
      if (incoming.get(5)) {
        // As in the standard scheme, a new ViewRectangle is created and the nested struct is read
        // through the same tuple protocol.
        struct.clip = new ViewRectangle();
        struct.clip.read(iprot);
        struct.setClipIsSet(true);
      }
      if (incoming.get(6)) {
        struct.effect = wyvern.rpc.client.ObjectEffect.findByValue(iprot.readI32());
        struct.setEffectIsSet(true);
      }
    }
  }

  // Picks the standard factory when the protocol reports StandardScheme and the tuple factory
  // otherwise, so read and write go through the same selection for a given protocol.
  private static <S extends IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
