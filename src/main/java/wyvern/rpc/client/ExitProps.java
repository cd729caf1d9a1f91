/*
 * Holds one Thrift struct with four optional fields and converts it to and from Thrift protocols.
 * The three booleans track presence in a shared bit byte; the string counts as present whenever it
 * is non-null. read and write pass control to a scheme chosen by the protocol. The standard scheme
 * writes tagged fields ended by a stop marker, and the tuple scheme writes a 4-bit presence set
 * followed by the bare values. equals, hashCode, compareTo and toString look only at present
 * fields, and Java serialization goes through the compact protocol.
 */
package wyvern.rpc.client;

import java.io.Serializable;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.annotation.Nullable;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Instances are mutable and unsynchronized, so a struct shared between threads needs outside
 * locking around setters, read and clear.
 */
public class ExitProps implements TBase<ExitProps, ExitProps._Fields>, Serializable, Cloneable, Comparable<ExitProps> {
    /**
     * The struct name and the field descriptors below are what the standard scheme writes; their
     * ids 1 to 4 must stay in step with _Fields and the read switch.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ExitProps");

    /**
     * Each descriptor pairs a field name with its wire type and id, and the standard reader checks
     * an incoming field's type against these types before reading it.
     */
    private static final TField AUTOMATIC_FIELD_DESC = new TField("automatic", TType.BOOL, (short)1);
    private static final TField INVISIBLE_FIELD_DESC = new TField("invisible", TType.BOOL, (short)2);
    private static final TField ASK_MAP_FIELD_DESC = new TField("askMap", TType.BOOL, (short)3);
    private static final TField TELEPORT_MSG_FIELD_DESC = new TField("teleportMsg", TType.STRING, (short)4);

    /**
     * Both factories are built once and shared; scheme() picks one per call based on the protocol
     * in use.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new ExitPropsStandardSchemeFactory();

    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new ExitPropsTupleSchemeFactory();

    /**
     * Assigning these public booleans directly does not mark them present, so a value set that way
     * is neither written nor compared until the matching IsSet setter is called with true.
     */
    public boolean automatic;
    public boolean invisible;
    public boolean askMap;
    /**
     * Has no bit in the bitfield, so a null value is exactly "not set" and any non-null value,
     * even an empty string, is "set".
     */
    public @Nullable java.lang.String teleportMsg;

    /**
    * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
    */
    public enum _Fields implements TFieldIdEnum {
        AUTOMATIC((short)1, "automatic"),
        INVISIBLE((short)2, "invisible"),
        ASK_MAP((short)3, "askMap"),
        TELEPORT_MSG((short)4, "teleportMsg");

        /**
         * Filled once in the static block below from each constant's field name, so findByName
         * matches the exact names "automatic", "invisible", "askMap" and "teleportMsg", case
         * included.
         */
        private static final java.util.Map<String, _Fields> byName = new java.util.HashMap<String, _Fields>();

        static {
            for (_Fields field : java.util.EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
        * Find the _Fields constant that matches fieldId, or null if its not found.
        */
        public static @Nullable _Fields findByThriftId(int fieldId) {
            // These ids must match the field descriptors above; any other id, such as 0 or 5,
            // gives null, which callers treat as an unknown field.
            switch(fieldId) {
                case 1: // AUTOMATIC
                    return AUTOMATIC;
                case 2: // INVISIBLE
                    return INVISIBLE;
                case 3: // ASK_MAP
                    return ASK_MAP;
                case 4: // TELEPORT_MSG
                    return TELEPORT_MSG;
                default:
                    return null;
            }
        }

        /**
        * Find the _Fields constant that matches fieldId, throwing an exception if it is not found.
        */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            // Turns the null from findByThriftId into an IllegalArgumentException carrying the
            // requested id.
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) throw new java.lang.IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
        * Find the _Fields constant that matches name, or null if it's not found.
        */
        public static @Nullable _Fields findByName(java.lang.String name) {
            // An unknown name, or a name in different case, returns null rather than throwing.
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
    private static final int __AUTOMATIC_ISSET_ID = 0;
    /**
     * Bit positions inside __isset_bitfield: automatic uses bit 0, invisible bit 1 and askMap bit
     * 2. teleportMsg has no bit because null marks it absent.
     */
    private static final int __INVISIBLE_ISSET_ID = 1;
    private static final int __ASKMAP_ISSET_ID = 2;
    /**
     * Presence byte for the three booleans; for example, with automatic and askMap set and
     * invisible unset it holds 0b101, which is 5.
     */
    private byte __isset_bitfield = 0;
    private static final _Fields optionals[] = {_Fields.AUTOMATIC,_Fields.INVISIBLE,_Fields.ASK_MAP,_Fields.TELEPORT_MSG};
    public static final java.util.Map<_Fields, FieldMetaData> metaDataMap;
    static {
        // An EnumMap keeps entries in field-id order. The result is wrapped read-only and
        // registered with FieldMetaData under this class, so library code can look up the field
        // types by class.
        java.util.Map<_Fields, FieldMetaData> tmpMap = new java.util.EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.AUTOMATIC, new FieldMetaData("automatic", TFieldRequirementType.OPTIONAL, 
            new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.INVISIBLE, new FieldMetaData("invisible", TFieldRequirementType.OPTIONAL, 
            new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.ASK_MAP, new FieldMetaData("askMap", TFieldRequirementType.OPTIONAL, 
            new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.TELEPORT_MSG, new FieldMetaData("teleportMsg", TFieldRequirementType.OPTIONAL, 
            new FieldValueMetaData(TType.STRING)));
        metaDataMap = java.util.Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(ExitProps.class, metaDataMap);
    }

    public ExitProps() {
    }

    /**
    * Performs a deep copy on <i>other</i>.
    */
    public ExitProps(ExitProps other) {
        // Copying the whole byte carries over presence for all three booleans at once. The string
        // reference can be shared because Java strings are immutable.
        __isset_bitfield = other.__isset_bitfield;
        this.automatic = other.automatic;
        this.invisible = other.invisible;
        this.askMap = other.askMap;
        // When other has no message this leaves the field null, which is already its default, so
        // presence matches the source.
        if (other.isSetTeleportMsg()) {
            this.teleportMsg = other.teleportMsg;
        }
    }

    public ExitProps deepCopy() {
        return new ExitProps(this);
    }

    @Override
    public void clear() {
        // Clears each flag and zeroes each value, so after clear() every getter returns false or
        // null and nothing is written.
        setAutomaticIsSet(false);
        this.automatic = false;
        setInvisibleIsSet(false);
        this.invisible = false;
        setAskMapIsSet(false);
        this.askMap = false;
        this.teleportMsg = null;
    }

    public boolean isAutomatic() {
        return this.automatic;
    }

    /**
     * Stores the value and marks it present in one step; returning this lets setters be chained,
     * as in new ExitProps().setAutomatic(true).setAskMap(false).
     */
    public ExitProps setAutomatic(boolean automatic) {
        this.automatic = automatic;
        setAutomaticIsSet(true);
        return this;
    }

    public void unsetAutomatic() {
        // Only the presence bit is cleared; automatic keeps its old value, so isAutomatic() still
        // returns it, but write, equals and toString ignore it.
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __AUTOMATIC_ISSET_ID);
    }

    /** Returns true if field automatic is set (has been assigned a value) and false otherwise */
    public boolean isSetAutomatic() {
        return EncodingUtils.testBit(__isset_bitfield, __AUTOMATIC_ISSET_ID);
    }

    public void setAutomaticIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __AUTOMATIC_ISSET_ID, value);
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public ExitProps setInvisible(boolean invisible) {
        this.invisible = invisible;
        setInvisibleIsSet(true);
        return this;
    }

    public void unsetInvisible() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __INVISIBLE_ISSET_ID);
    }

    /** Returns true if field invisible is set (has been assigned a value) and false otherwise */
    public boolean isSetInvisible() {
        return EncodingUtils.testBit(__isset_bitfield, __INVISIBLE_ISSET_ID);
    }

    public void setInvisibleIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __INVISIBLE_ISSET_ID, value);
    }

    public boolean isAskMap() {
        return this.askMap;
    }

    public ExitProps setAskMap(boolean askMap) {
        this.askMap = askMap;
        setAskMapIsSet(true);
        return this;
    }

    public void unsetAskMap() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ASKMAP_ISSET_ID);
    }

    /** Returns true if field askMap is set (has been assigned a value) and false otherwise */
    public boolean isSetAskMap() {
        return EncodingUtils.testBit(__isset_bitfield, __ASKMAP_ISSET_ID);
    }

    public void setAskMapIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ASKMAP_ISSET_ID, value);
    }

    public @Nullable java.lang.String getTeleportMsg() {
        return this.teleportMsg;
    }

    /**
     * Passing null has the same effect as unsetTeleportMsg, since presence is derived from null.
     */
    public ExitProps setTeleportMsg(@Nullable java.lang.String teleportMsg) {
        this.teleportMsg = teleportMsg;
        return this;
    }

    public void unsetTeleportMsg() {
        this.teleportMsg = null;
    }

    /** Returns true if field teleportMsg is set (has been assigned a value) and false otherwise */
    public boolean isSetTeleportMsg() {
        return this.teleportMsg != null;
    }

    /**
     * Only false has an effect here, by nulling the message; true cannot mark a null message
     * present, so presence comes from assigning a non-null string.
     */
    public void setTeleportMsgIsSet(boolean value) {
        if (!value) {
            this.teleportMsg = null;
        }
    }

    /**
     * A null value unsets the field. Otherwise the value is cast to Boolean or String and unboxed,
     * so a value of the wrong type throws ClassCastException.
     */
    public void setFieldValue(_Fields field, @Nullable java.lang.Object value) {
        switch (field) {
        case AUTOMATIC:
            if (value == null) {
                unsetAutomatic();
            } else {
                setAutomatic((java.lang.Boolean)value);
            }
            break;

        case INVISIBLE:
            if (value == null) {
                unsetInvisible();
            } else {
                setInvisible((java.lang.Boolean)value);
            }
            break;

        case ASK_MAP:
            if (value == null) {
                unsetAskMap();
            } else {
                setAskMap((java.lang.Boolean)value);
            }
            break;

        case TELEPORT_MSG:
            if (value == null) {
                unsetTeleportMsg();
            } else {
                setTeleportMsg((java.lang.String)value);
            }
            break;

        }
    }

    /**
     * Boolean fields come back boxed whether or not they are set, so an unset flag reads as its
     * stored value (false after clear) rather than null; only teleportMsg can return null.
     */
    public @Nullable java.lang.Object getFieldValue(_Fields field) {
        switch (field) {
        case AUTOMATIC:
            return isAutomatic();

        case INVISIBLE:
            return isInvisible();

        case ASK_MAP:
            return isAskMap();

        case TELEPORT_MSG:
            return getTeleportMsg();

        }
        // Reached only if a new enum constant lacks a case here; a null field instead fails in the
        // switch itself with NullPointerException.
        throw new java.lang.IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(_Fields field) {
        // Unlike getFieldValue, a null field is rejected up front with IllegalArgumentException.
        if (field == null) {
            throw new java.lang.IllegalArgumentException();
        }

        switch (field) {
        case AUTOMATIC:
            return isSetAutomatic();
        case INVISIBLE:
            return isSetInvisible();
        case ASK_MAP:
            return isSetAskMap();
        case TELEPORT_MSG:
            return isSetTeleportMsg();
        }
        throw new java.lang.IllegalStateException();
    }

    @Override
    public boolean equals(java.lang.Object that) {
        if (that == null)
            return false;
        if (that instanceof ExitProps)
            return this.equals((ExitProps)that);
        return false;
    }

    /**
     * Two structs are equal when each field is either absent on both sides or present on both with
     * equal values. For example, if both leave automatic unset, their stored automatic values may
     * differ and they are still equal.
     */
    public boolean equals(ExitProps that) {
        if (that == null)
            return false;
        if (this == that)
            return true;

        boolean this_present_automatic = true && this.isSetAutomatic();
        boolean that_present_automatic = true && that.isSetAutomatic();
        if (this_present_automatic || that_present_automatic) {
            if (!(this_present_automatic && that_present_automatic))
                return false;
            if (this.automatic != that.automatic)
                return false;
        }

        boolean this_present_invisible = true && this.isSetInvisible();
        boolean that_present_invisible = true && that.isSetInvisible();
        if (this_present_invisible || that_present_invisible) {
            if (!(this_present_invisible && that_present_invisible))
                return false;
            if (this.invisible != that.invisible)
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

        boolean this_present_teleportMsg = true && this.isSetTeleportMsg();
        boolean that_present_teleportMsg = true && that.isSetTeleportMsg();
        if (this_present_teleportMsg || that_present_teleportMsg) {
            if (!(this_present_teleportMsg && that_present_teleportMsg))
                return false;
            // Both messages are known to be non-null here, because present means non-null, so
            // calling equals cannot throw.
            if (!this.teleportMsg.equals(that.teleportMsg))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each field first adds a presence marker (131071 when set, 524287 when not), then its
        // value only when set, which keeps unset values out of the hash as in equals. With
        // automatic unset, the first step gives 1 * 8191 + 524287 = 532478. Later steps overflow
        // int and wrap, which Java allows.
        int hashCode = 1;

        hashCode = hashCode * 8191 + ((isSetAutomatic()) ? 131071 : 524287);
        if (isSetAutomatic())
            hashCode = hashCode * 8191 + ((automatic) ? 131071 : 524287);

        hashCode = hashCode * 8191 + ((isSetInvisible()) ? 131071 : 524287);
        if (isSetInvisible())
            hashCode = hashCode * 8191 + ((invisible) ? 131071 : 524287);

        hashCode = hashCode * 8191 + ((isSetAskMap()) ? 131071 : 524287);
        if (isSetAskMap())
            hashCode = hashCode * 8191 + ((askMap) ? 131071 : 524287);

        hashCode = hashCode * 8191 + ((isSetTeleportMsg()) ? 131071 : 524287);
        if (isSetTeleportMsg())
            hashCode = hashCode * 8191 + teleportMsg.hashCode();

        return hashCode;
    }

    @Override
    public int compareTo(ExitProps other) {
        // Struct instances of different classes are ordered by class name alone. A null other
        // fails at getClass() with NullPointerException.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // Boolean ordering puts false before true, so at each field a struct that lacks the field
        // sorts before one that has it. Values are compared only when both have it, with false
        // before true for flags.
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
        lastComparison = java.lang.Boolean.valueOf(isSetInvisible()).compareTo(other.isSetInvisible());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetInvisible()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.invisible, other.invisible);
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
        lastComparison = java.lang.Boolean.valueOf(isSetTeleportMsg()).compareTo(other.isSetTeleportMsg());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTeleportMsg()) {
            // Reached only when both messages are present and therefore non-null; the comparison
            // falls to the strings' own ordering.
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.teleportMsg, other.teleportMsg);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for ids outside 1 to 4, the same as findByThriftId.
     */
    public @Nullable _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Fields missing from the input keep whatever this instance held before, because reading does
     * not call clear().
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        scheme(iprot).read(iprot, this);
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        scheme(oprot).write(oprot, this);
    }

    /**
     * Lists only present fields, separated by commas; for example automatic=true plus teleportMsg
     * "x" prints ExitProps(automatic:true, teleportMsg:x), and a fresh instance prints
     * ExitProps().
     */
    @Override
    public java.lang.String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder("ExitProps(");
        boolean first = true;

        if (isSetAutomatic()) {
            sb.append("automatic:");
            sb.append(this.automatic);
            first = false;
        }
        if (isSetInvisible()) {
            if (!first) sb.append(", ");
            sb.append("invisible:");
            sb.append(this.invisible);
            first = false;
        }
        if (isSetAskMap()) {
            if (!first) sb.append(", ");
            sb.append("askMap:");
            sb.append(this.askMap);
            first = false;
        }
        if (isSetTeleportMsg()) {
            if (!first) sb.append(", ");
            sb.append("teleportMsg:");
            if (this.teleportMsg == null) {
                sb.append("null");
            } else {
                sb.append(this.teleportMsg);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * All four fields are optional, so there is nothing to check. It still runs after every
     * standard read and before every standard write.
     */
    public void validate() throws org.apache.thrift.TException {
    }

    /**
     * Java serialization stores the compact-protocol bytes of this struct instead of the raw
     * fields; a TException is wrapped in IOException because that is all writeObject may throw.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        try {
            write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
        } catch (org.apache.thrift.TException te) {
            throw new java.io.IOException(te);
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
        try {
            // deserialization bypasses the field initializers, so reset the isset flags here
            __isset_bitfield = 0;
            read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
        } catch (org.apache.thrift.TException te) {
            throw new java.io.IOException(te);
        }
    }

    /**
     * Each getScheme call returns a new stateless scheme object.
     */
    private static class ExitPropsStandardSchemeFactory implements SchemeFactory {
        public ExitPropsStandardScheme getScheme() {
            return new ExitPropsStandardScheme();
        }
    }

    private static class ExitPropsStandardScheme extends StandardScheme<ExitProps> {

        /**
         * Reads field headers until a STOP type appears. Any id other than 1 to 4, or a known id
         * with an unexpected wire type, is skipped, and the matching member is left unchanged.
         */
        public void read(org.apache.thrift.protocol.TProtocol iprot, ExitProps struct) throws org.apache.thrift.TException {
            org.apache.thrift.protocol.TField schemeField;
            iprot.readStructBegin();
            while (true)
            {
                // The field header gives an id and a wire type but no name, so the switch below
                // dispatches on the id alone.
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
                    break;
                }
                switch (schemeField.id) {
                    case 1: // AUTOMATIC
                        if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
                            struct.automatic = iprot.readBool();
                            struct.setAutomaticIsSet(true);
                        } else { 
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // INVISIBLE
                        if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
                            struct.invisible = iprot.readBool();
                            struct.setInvisibleIsSet(true);
                        } else { 
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // ASK_MAP
                        if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
                            struct.askMap = iprot.readBool();
                            struct.setAskMapIsSet(true);
                        } else { 
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4: // TELEPORT_MSG
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            // Assigning a non-null string is what marks the message present; the
                            // following setTeleportMsgIsSet(true) has no further effect.
                            struct.teleportMsg = iprot.readString();
                            struct.setTeleportMsgIsSet(true);
                        } else { 
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                }
                // Closes each field, including skipped ones, before the next header is read.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            struct.validate();
        }

        /**
         * Emits only present fields, in id order 1 to 4, and then the stop marker. A freshly
         * constructed struct therefore writes just the struct frame and a stop.
         */
        public void write(org.apache.thrift.protocol.TProtocol oprot, ExitProps struct) throws org.apache.thrift.TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.isSetAutomatic()) {
                oprot.writeFieldBegin(AUTOMATIC_FIELD_DESC);
                oprot.writeBool(struct.automatic);
                oprot.writeFieldEnd();
            }
            if (struct.isSetInvisible()) {
                oprot.writeFieldBegin(INVISIBLE_FIELD_DESC);
                oprot.writeBool(struct.invisible);
                oprot.writeFieldEnd();
            }
            if (struct.isSetAskMap()) {
                oprot.writeFieldBegin(ASK_MAP_FIELD_DESC);
                oprot.writeBool(struct.askMap);
                oprot.writeFieldEnd();
            }
            // The null check and isSetTeleportMsg test the same condition, so the message is
            // written exactly when it is non-null.
            if (struct.teleportMsg != null) {
                if (struct.isSetTeleportMsg()) {
                    oprot.writeFieldBegin(TELEPORT_MSG_FIELD_DESC);
                    oprot.writeString(struct.teleportMsg);
                    oprot.writeFieldEnd();
                }
            }
            // Writes the STOP marker that ends the reader's loop; without it a standard reader
            // would keep reading past this struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class ExitPropsTupleSchemeFactory implements SchemeFactory {
        public ExitPropsTupleScheme getScheme() {
            return new ExitPropsTupleScheme();
        }
    }

    /**
     * Writes no names or ids, only a 4-bit presence set and then the present values in fixed
     * order. Reader and writer must agree on field count and order.
     */
    private static class ExitPropsTupleScheme extends TupleScheme<ExitProps> {

        @Override
        public void write(org.apache.thrift.protocol.TProtocol prot, ExitProps struct) throws org.apache.thrift.TException {
            // The cast fails with ClassCastException if the protocol is not a TTupleProtocol.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit i marks field id i+1. For example, automatic plus teleportMsg sets bits 0 and 3,
            // after which one bool and then one string follow.
            java.util.BitSet optionals = new java.util.BitSet();
            if (struct.isSetAutomatic()) {
                optionals.set(0);
            }
            if (struct.isSetInvisible()) {
                optionals.set(1);
            }
            if (struct.isSetAskMap()) {
                optionals.set(2);
            }
            if (struct.isSetTeleportMsg()) {
                optionals.set(3);
            }
            oprot.writeBitSet(optionals, 4);
            if (struct.isSetAutomatic()) {
                oprot.writeBool(struct.automatic);
            }
            if (struct.isSetInvisible()) {
                oprot.writeBool(struct.invisible);
            }
            if (struct.isSetAskMap()) {
                oprot.writeBool(struct.askMap);
            }
            if (struct.isSetTeleportMsg()) {
                oprot.writeString(struct.teleportMsg);
            }
        }

        @Override
        public void read(org.apache.thrift.protocol.TProtocol prot, ExitProps struct) throws org.apache.thrift.TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Reads the same 4 bits written above, then reads values in the same order. Fields
            // whose bit is clear keep their previous contents.
            java.util.BitSet incoming = iprot.readBitSet(4);
            if (incoming.get(0)) {
                struct.automatic = iprot.readBool();
                struct.setAutomaticIsSet(true);
            }
            if (incoming.get(1)) {
                struct.invisible = iprot.readBool();
                struct.setInvisibleIsSet(true);
            }
            if (incoming.get(2)) {
                struct.askMap = iprot.readBool();
                struct.setAskMapIsSet(true);
            }
            if (incoming.get(3)) {
                struct.teleportMsg = iprot.readString();
                struct.setTeleportMsgIsSet(true);
            }
        }
    }

    /**
     * A protocol whose getScheme() returns StandardScheme.class gets the standard scheme; any
     * other gets the tuple scheme. A new scheme object is built on every read and write.
     */
    private static <S extends IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
        return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }
}
