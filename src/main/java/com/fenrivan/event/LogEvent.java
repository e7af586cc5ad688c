/*
 * Holds one log event (project and type strings, a binary body, a send time, a host and a map of
 * binary extra values) and reads and writes it through an Apache Thrift protocol. The event's own
 * read and write look up the StandardScheme factory in the static SCHEMES map and hand themselves
 * to a new scheme. That scheme walks the fields by id: write emits each non-null field plus
 * sendTime, and read fills the public fields from whatever ids arrive. Presence of each reference
 * field means it is non-null, while sendTime presence is bit 0 of setBits, set by setSendTime,
 * markSendTimeSet or a read. The Field2 enum links ids and names for the generic accessors, and
 * the static block registers per-field metadata under the same constants.
 */
package com.fenrivan.event;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

/**
 * Fields are public and can be assigned directly; apart from sendTime, leaving a field null is how
 * it counts as absent for compareTo, isEqualTo, toString and the writer.
 */
public class LogEvent implements Serializable, Cloneable, TBase<LogEvent, LogEvent.Field2> {
    /**
     * Filled once in the static block with one entry per Field2 constant and wrapped unmodifiable,
     * so callers can read the metadata but any put throws UnsupportedOperationException.
     */
    public static final Map<Field2, FieldMetaData> META_DATA_MAP;
    private static final TStruct STRUCT_DESC = new TStruct("ThriftNeloEvent");
    /**
     * Descriptors handed to writeFieldBegin, each pairing a name with its wire type and field id;
     * the ids must match Field2 and the cases in StandardScheme.read for a written event to read
     * back into the same fields.
     */
    private static final TField PROJECT_NAME_FIELD_DESC = new TField("projectName", (byte)11, (short) 1);
    private static final TField PROJECT_VERSION_FIELD_DESC = new TField("projectVersion", (byte)11, (short) 2);
    private static final TField LOG_TYPE_FIELD_DESC = new TField("logType", (byte)11, (short) 3);
    private static final TField LOG_SOURCE_FIELD_DESC = new TField("logSource", (byte)11, (short) 4);
    private static final TField BODY_FIELD_DESC = new TField("body", (byte)11, (short) 5);
    private static final TField SEND_TIME_FIELD_DESC = new TField("sendTime", (byte)10, (short) 6);
    private static final TField HOST_FIELD_DESC = new TField("host", (byte)11, (short) 7);
    private static final TField FIELDS_FIELD_DESC = new TField("fields", (byte) 13, (short) 8);
    /**
     * Keyed by scheme class; read and write look up only the StandardScheme entry, so without that
     * entry both would throw NullPointerException on the get.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES;
    // bit 0 records whether sendTime has been set
    private byte setBits;
    /**
     * Names LOG_SOURCE as the optional field, matching the distinct requirement code given to
     * logSource in META_DATA_MAP.
     */
    private Field2[] optionalFields;

    public String projectName;
    public String projectVersion;
    public String logType;
    public String logSource;
    public ByteBuffer body;
    /**
     * A primitive cannot be null, so its presence lives in setBits instead; assigning this field
     * directly leaves that bit clear, while setSendTime sets it.
     */
    public long sendTime;
    public String host;
    /**
     * Extra key/value pairs; stays null until putToFields, setFieldValue or a read creates or
     * assigns a map.
     */
    public Map<String, ByteBuffer> fields;

    /**
     * Starts with every field absent: all references null and the sendTime bit clear.
     */
    public LogEvent() {
        setBits = 0;
        Field2[] optional = new Field2[]{Field2.LOG_SOURCE};
        optionalFields = optional;
    }


    /**
     * Ordering goes field by field in field-id order. For each field, an absent value sorts before
     * a present one, and two present values are compared with TBaseHelper.compareTo. The first nonzero
     * result decides the order. An argument that is not a LogEvent makes the cast throw
     * ClassCastException.
     */
    @Override
    public int compareTo(LogEvent o) {
        int lastComparison = 0;
        LogEvent typedOther = (LogEvent)o;
        // After the cast both sides are LogEvent, so this branch only matters between a LogEvent
        // and a subclass, which are ordered by class name before any field is examined.
        if(!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        } else {
            // Boolean.compareTo puts false before true; e.g. this with projectName null against
            // that with "app" gives -1 and returns at once, without looking at later fields.
            lastComparison = Boolean.valueOf(this.isSetProjectName()).compareTo(Boolean.valueOf(typedOther.isSetProjectName()));
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                if(this.isSetProjectName()) {
                    lastComparison = TBaseHelper.compareTo(this.projectName, typedOther.projectName);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetProjectVersion()).compareTo(Boolean.valueOf(typedOther.isSetProjectVersion()));
                if(lastComparison != 0) {
                    return lastComparison;
                } else {
                    if(this.isSetProjectVersion()) {
                        lastComparison = TBaseHelper.compareTo(this.projectVersion, typedOther.projectVersion);
                        if(lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetLogType()).compareTo(Boolean.valueOf(typedOther.isSetLogType()));
                    if(lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if(this.isSetLogType()) {
                            lastComparison = TBaseHelper.compareTo(this.logType, typedOther.logType);
                            if(lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetLogSource()).compareTo(Boolean.valueOf(typedOther.isSetLogSource()));
                        if(lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if(this.isSetLogSource()) {
                                lastComparison = TBaseHelper.compareTo(this.logSource, typedOther.logSource);
                                if(lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = Boolean.valueOf(this.isSetBody()).compareTo(Boolean.valueOf(typedOther.isSetBody()));
                            if(lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if(this.isSetBody()) {
                                    lastComparison = TBaseHelper.compareTo(this.body, typedOther.body);
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                lastComparison = Boolean.valueOf(this.isSetSendTime()).compareTo(Boolean.valueOf(typedOther.isSetSendTime()));
                                if(lastComparison != 0) {
                                    return lastComparison;
                                } else {
                                    if(this.isSetSendTime()) {
                                        // Reached only when both sides have the sendTime bit set,
                                        // since a one-sided bit already returned above; two clear
                                        // bits skip the value even if the stored times differ.
                                        lastComparison = TBaseHelper.compareTo(this.sendTime, typedOther.sendTime);
                                        if(lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }

                                    lastComparison = Boolean.valueOf(this.isSetHost()).compareTo(Boolean.valueOf(typedOther.isSetHost()));
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    } else {
                                        if(this.isSetHost()) {
                                            lastComparison = TBaseHelper.compareTo(this.host, typedOther.host);
                                            if(lastComparison != 0) {
                                                return lastComparison;
                                            }
                                        }
                                        lastComparison = Boolean.valueOf(this.isSetFields()).compareTo(Boolean.valueOf(typedOther.isSetFields()));
                                        if(lastComparison != 0) {
                                            return lastComparison;
                                        } else {
                                            if(this.isSetFields()) {
                                                lastComparison = TBaseHelper.compareTo(this.fields, typedOther.fields);
                                                if(lastComparison != 0) {
                                                    return lastComparison;
                                                }
                                            }
                                            // Reached only when every field was absent on both
                                            // sides or compared equal, so the two events sort as
                                            // equal.
                                            return 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isSetProjectName() {
        return this.projectName != null;
    }

    private boolean isSetProjectVersion() {
        return this.projectVersion != null;
    }

    private boolean isSetLogType() {
        return this.logType != null;
    }

    /**
     * Also called by toString and by the writer to decide whether logSource is printed or written.
     */
    public final boolean isSetLogSource() {
        return this.logSource != null;
    }

    /**
     * ByteBuffer.wrap shares the caller's array instead of copying it, so later changes to that
     * array show through body; null clears the field. Returns this for chaining.
     */
    public final LogEvent setBody(byte[] body) {
        this.body = body == null?null:ByteBuffer.wrap(body);
        return this;
    }


    private boolean isSetBody() {
        return this.body != null;
    }

    /**
     * Stores the value and then sets bit 0, so even a time of 0 counts as present; e.g.
     * setSendTime(0) makes isSet(SEND_TIME) true.
     */
    public final LogEvent setSendTime(long sendTime) {
        this.sendTime = sendTime;
        this.markSendTimeSet();
        return this;
    }


    private boolean isSetSendTime() {
        // Tests bit 0 of setBits; the bit is set by setSendTime, markSendTimeSet or a read, and
        // reset only by clear.
        return (this.setBits & 1) != 0;
    }

    /**
     * Called by StandardScheme.read right after it assigns sendTime directly; ORs in bit 0, which
     * then stays set until clear() zeroes setBits.
     */
    public final void markSendTimeSet() {
        this.setBits = (byte)(this.setBits | 1);
    }

    private boolean isSetHost() {
        return this.host != null;
    }

    /**
     * Creates a HashMap on first use, so fields stays null, and is left out of the written output,
     * until a pair is added; a duplicate key replaces the earlier value.
     */
    public final void putToFields(String key,ByteBuffer val) {
        if (this.fields == null) {
            this.fields = new HashMap<String,ByteBuffer>();
        }
        this.fields.put(key, val);
    }

    private boolean isSetFields() {
        return this.fields != null;
    }


    @Override
    public boolean equals(Object that) {
        // Any non-LogEvent argument, including null, gives false; LogEvent arguments are compared
        // field by field in isEqualTo.
        return that == null?false:(that instanceof LogEvent?this.isEqualTo((LogEvent)that):false);
    }

    public final boolean isEqualTo(LogEvent that) {
        if(that == null) {
            return false;
        } else {
            boolean projectNameSet = this.isSetProjectName();
            boolean that_present_projectName = that.isSetProjectName();
            // Each field yields 0 when both sides lack it or hold equal values and 1 otherwise;
            // e.g. this projectName "app" against that projectName null yields 1 and the method
            // returns false.
            int __BODY_ISSET_ID = (!projectNameSet && !that_present_projectName?0:(!projectNameSet?1:(!that_present_projectName?1:(this.projectName.equals(that.projectName)?0:1))));
            if(__BODY_ISSET_ID != 0) {
                return false;
            } else {
                boolean projectVersionSet = this.isSetProjectVersion();
                boolean that_present_projectVersion = that.isSetProjectVersion();
                int mismatch = (!projectVersionSet && !that_present_projectVersion?0:(!projectVersionSet?1:(!that_present_projectVersion?1:(this.projectVersion.equals(that.projectVersion)?0:1))));
                if(mismatch != 0) {
                    return false;
                } else {
                    boolean logTypeSet = this.isSetLogType();
                    boolean that_present_logType = that.isSetLogType();
                    mismatch = (!logTypeSet && !that_present_logType?0:(!logTypeSet?1:(!that_present_logType?1:(this.logType.equals(that.logType)?0:1))));
                    if(mismatch != 0) {
                        return false;
                    } else {
                        boolean logSourceSet = this.isSetLogSource();
                        boolean that_present_logSource = that.isSetLogSource();
                        mismatch = (!logSourceSet && !that_present_logSource?0:(!logSourceSet?1:(!that_present_logSource?1:(this.logSource.equals(that.logSource)?0:1))));
                        if(mismatch != 0) {
                            return false;
                        } else {
                            boolean bodySet = this.isSetBody();
                            boolean that_present_body = that.isSetBody();
                            // ByteBuffer.equals compares the remaining bytes from each buffer's
                            // position to its limit, so two buffers over the same bytes but at
                            // different positions can differ.
                            mismatch = (!bodySet && !that_present_body?0:(!bodySet?1:(!that_present_body?1:(this.body.equals(that.body)?0:1))));
                            if(mismatch != 0) {
                                return false;
                            } else {
                                // sendTime is treated as present on both sides regardless of
                                // setBits, so it is always compared by value; an event never given
                                // a time matches one given setSendTime(0).
                                boolean sendTimeSet = true;
                                boolean that_present_sendTime = true;
                                mismatch = (!sendTimeSet && !that_present_sendTime?0:(!sendTimeSet?1:(!that_present_sendTime?1:(this.sendTime == that.sendTime?0:1))));
                                if(mismatch != 0) {
                                    return false;
                                } else {
                                    boolean hostSet = this.isSetHost();
                                    boolean that_present_host = that.isSetHost();
                                    mismatch = (!hostSet && !that_present_host?0:(!hostSet?1:(!that_present_host?1:(this.host.equals(that.host)?0:1))));
                                    if(mismatch != 0) {
                                        return false;
                                    } else {
                                        boolean fieldsSet = this.isSetFields();
                                        boolean that_present_fields = that.isSetFields();
                                        // Map equality holds when both maps have the same keys
                                        // with values equal under ByteBuffer.equals, whatever
                                        // their iteration order.
                                        mismatch = (!fieldsSet && !that_present_fields?0:(!fieldsSet?1:(!that_present_fields?1:(this.fields.equals(that.fields)?0:1))));
                                        return mismatch == 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public final void read(TProtocol iprot) throws TException {
        // A fresh scheme comes from the factory on each call and fills this object in place;
        // fields absent from the input keep whatever values they already held.
        SCHEMES.get(org.apache.thrift.scheme.StandardScheme.class).getScheme().read(iprot, this);
    }

    @Override
    public final void write(TProtocol oprot) throws TException {
        // Delegates to a fresh StandardScheme, which writes this event's fields in id order
        // followed by a stop marker.
        SCHEMES.get(org.apache.thrift.scheme.StandardScheme.class).getScheme().write(oprot, this);
    }


    @Override
    public String toString() {

        // Prints fields in id order, with "null" for absent references; logSource appears only
        // when set, and sendTime is printed as its stored number even when its bit is clear.
        StringBuilder sb = new StringBuilder("ThriftNeloEvent(\n  ");
        sb.append("projectName:");

        if(this.projectName == null) {
            sb.append("null");
        } else {
            sb.append(this.projectName);
        }

        sb.append(",\n  ");
        sb.append("projectVersion:");

        if(this.projectVersion == null) {
            sb.append("null");
        } else {
            sb.append(this.projectVersion);
        }

        sb.append(",\n  ");
        sb.append("logType:");

        if(this.logType == null) {
            sb.append("null");
        } else {
            sb.append(this.logType);
        }
        if(this.isSetLogSource()) {
            sb.append(",\n  ");
            sb.append("logSource:");
            if(this.logSource == null) {
                sb.append("null");
            } else {
                sb.append(this.logSource);
            }
        }

        sb.append(",\n  ");
        sb.append("body:");
        if(this.body == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(this.body, sb);
        }

        sb.append(",\n  ");
        sb.append("sendTime:");
        sb.append(this.sendTime);
        sb.append(",\n  ");
        sb.append("host:");

        if(this.host == null) {
            sb.append("null");
        } else {
            sb.append(this.host);
        }

        sb.append(",\n  ");
        sb.append("fields:");

        if(this.fields == null) {
            sb.append("null");
        } else {
            sb.append("\n");
            // One line per entry in the map's iteration order, which HashMap does not tie to
            // insertion order.
            for(String key : fields.keySet()){
                sb.append("Key : "+key);

                String message = "";
                ByteBuffer valueMap = fields.get(key);

                // values longer than 100 bytes are truncated
                byte[] array = null;
                // The text comes from the whole backing array, not from the buffer's position and
                // limit, so a buffer over part of a larger array prints from index 0.
                if (valueMap != null&&(array = valueMap.array())!=null) {
                    if(array.length > 100){
                        // A 250-byte value prints only its first 100 bytes; new String decodes
                        // with the platform default charset, so a multi-byte character cut at byte
                        // 100 may print as a replacement character.
                        message = new String(Arrays.copyOfRange(array, 0, 100));
                    } else {
                        message = new String(valueMap.array());
                    }
                }
                sb.append(" / Value : " + message);
                sb.append("\n");
            }
        }

        sb.append("\n)");
        return sb.toString();
    }


    @Override
    public Field2 fieldForId(int fieldId) {
        // Linear scan over the eight constants comparing ids; an id with no constant returns null
        // rather than throwing.
        for (Field2 field : Field2.values()) {
            if (field.thriftId == fieldId) {
                return field;
            }
        }
        return null;
    }

    @Override
    public boolean isSet(Field2 field) {
        // The default branch answers for FIELDS; a null argument throws NullPointerException from
        // the switch itself.
        switch (field) {
            case PROJECT_NAME: return isSetProjectName();
            case PROJECT_VERSION: return isSetProjectVersion();
            case LOG_TYPE: return isSetLogType();
            case LOG_SOURCE: return isSetLogSource();
            case BODY: return isSetBody();
            case SEND_TIME: return isSetSendTime();
            case HOST: return isSetHost();
            default: return isSetFields();
        }
    }

    @Override
    public Object getFieldValue(Field2 field) {
        switch (field) {
            case PROJECT_NAME: return projectName;
            case PROJECT_VERSION: return projectVersion;
            case LOG_TYPE: return logType;
            case LOG_SOURCE: return logSource;
            case BODY: return body;
            // Boxes sendTime whether or not its bit is set, so an event that was never given a
            // time reads back as 0.
            case SEND_TIME: return Long.valueOf(sendTime);
            case HOST: return host;
            default: return fields;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setFieldValue(Field2 field, Object value) {
        switch (field) {
            case PROJECT_NAME: projectName = (String) value; break;
            case PROJECT_VERSION: projectVersion = (String) value; break;
            case LOG_TYPE: logType = (String) value; break;
            case LOG_SOURCE: logSource = (String) value; break;
            case BODY: body = (ByteBuffer) value; break;
            // Routed through setSendTime so the presence bit is set along with the value; a null
            // value throws NullPointerException while unboxing.
            case SEND_TIME: setSendTime((Long) value); break;
            case HOST: host = (String) value; break;
            // The map is stored as given after an unchecked cast; its entries are neither copied
            // nor type-checked here.
            default: fields = (Map<String, ByteBuffer>) value; break;
        }
    }

    @Override
    public LogEvent deepCopy() {
        // Strings are shared since they cannot change; body and each map value go through
        // TBaseHelper.copyBinary so the copy owns its bytes, and setBits is carried over so the
        // copy keeps sendTime presence.
        LogEvent copy = new LogEvent();
        copy.projectName = projectName;
        copy.projectVersion = projectVersion;
        copy.logType = logType;
        copy.logSource = logSource;
        copy.body = body == null ? null : TBaseHelper.copyBinary(body);
        copy.sendTime = sendTime;
        copy.setBits = setBits;
        copy.host = host;
        if (fields != null) {
            copy.fields = new HashMap<String, ByteBuffer>();
            for (Map.Entry<String, ByteBuffer> entry : fields.entrySet()) {
                copy.fields.put(entry.getKey(), entry.getValue() == null ? null : TBaseHelper.copyBinary(entry.getValue()));
            }
        }
        return copy;
    }

    @Override
    public void clear() {
        // Returns the event to the constructor's state, including clearing the sendTime bit, so
        // the same object can be filled again by another read.
        projectName = null;
        projectVersion = null;
        logType = null;
        logSource = null;
        body = null;
        sendTime = 0;
        setBits = 0;
        host = null;
        fields = null;
    }

    @Override
    public int hashCode() {
        // Every instance gives the same value, which keeps equal events at equal hash codes
        // whatever their fields hold.
        return 0;
    }

    static {
        // Only the StandardScheme factory is registered, and it is the entry that read and write
        // look up.
        SCHEMES = new HashMap();
        SCHEMES.put(org.apache.thrift.scheme.StandardScheme.class, new LogEvent.StandardSchemeFactory());
        Map tmpMap = new EnumMap(Field2.class);
        tmpMap.put(Field2.PROJECT_NAME, new FieldMetaData("projectName", (byte)3, new FieldValueMetaData((byte)11)));
        tmpMap.put(Field2.PROJECT_VERSION, new FieldMetaData("projectVersion", (byte)3, new FieldValueMetaData((byte)11)));
        tmpMap.put(Field2.LOG_TYPE, new FieldMetaData("logType", (byte)3, new FieldValueMetaData((byte)11)));
        // logSource alone gets a different requirement code than the other fields, matching its
        // listing in optionalFields.
        tmpMap.put(Field2.LOG_SOURCE, new FieldMetaData("logSource", (byte) 2, new FieldValueMetaData((byte) 11)));
        // The true flag marks body as binary in the metadata, although on the wire it shares the
        // string type with the text fields.
        tmpMap.put(Field2.BODY, new FieldMetaData("body", (byte)3, new FieldValueMetaData((byte)11, true)));
        tmpMap.put(Field2.SEND_TIME, new FieldMetaData("sendTime", (byte)3, new FieldValueMetaData((byte)10)));
        tmpMap.put(Field2.HOST, new FieldMetaData("host", (byte)3, new FieldValueMetaData((byte)11)));
        // The fields map is described with string keys and binary values, which matches the TMap
        // header written by the serializer.
        tmpMap.put(Field2.FIELDS, new FieldMetaData("fields", (byte)3, new MapMetaData((byte) 13, new FieldValueMetaData((byte)11),new FieldValueMetaData((byte)11, true))));
        META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
        // Registering the map with FieldMetaData lets generic code fetch it by LogEvent.class
        // instead of reading META_DATA_MAP.
        FieldMetaData.addStructMetaDataMap(LogEvent.class, META_DATA_MAP);
    }

    /**
     * Holds no fields of its own, so each instance that getScheme returns behaves the same for any
     * event.
     */
    static final class StandardScheme extends org.apache.thrift.scheme.StandardScheme
            implements Serializable {
        private StandardScheme() {}


        @Override
        public final void read(TProtocol iprot, TBase struct) throws TException {
            // The cast throws ClassCastException if struct is not a LogEvent; each value read is
            // assigned straight onto its public field.
            LogEvent tmpStruct = (LogEvent)struct;
            iprot.readStructBegin();
            TField schemeField;

            while (true) {
                schemeField = iprot.readFieldBegin();

                // A field type of 0 marks the end of the struct. Each field id from 1 to 8 is
                // accepted only with its expected wire type. Any other id or type is skipped
                // through TProtocolUtil.skip, so unknown fields do not stop the read.
                if (schemeField.type == 0) {
                    break;
                }
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == 11) {
                            tmpStruct.projectName = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 11) {
                            tmpStruct.projectVersion = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 11) {
                            tmpStruct.logType = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == 11) {
                            tmpStruct.logSource = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5:
                        if (schemeField.type == 11) {
                            tmpStruct.body = iprot.readBinary();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6:
                        if (schemeField.type == 10) {
                            tmpStruct.sendTime = iprot.readI64();
                            // Setting the bit right after the value lets isSetSendTime, compareTo
                            // and isSet report the time as present after a read.
                            tmpStruct.markSendTimeSet();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 7:
                        if (schemeField.type == 11) {
                            tmpStruct.host = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 8:
                        if (schemeField.type == 13) {
                            TMap schemeField3 = iprot.readMapBegin();
                            // The capacity of twice the announced count keeps every entry under
                            // the HashMap resize threshold; e.g. 6 entries give 12. Any map
                            // already on the event is replaced, not merged.
                            tmpStruct.fields = new HashMap<String, ByteBuffer>(2 * schemeField3.size);

                            for (int _i3 = 0; _i3 < schemeField3.size; ++_i3) {
                                String _key3;
                                ByteBuffer _val4;
                                // Key then value per entry, in the order write emits them; a
                                // repeated key keeps the later value, so the map can end up
                                // smaller than the announced count.
                                _key3 = iprot.readString();
                                _val4 = iprot.readBinary();
                                tmpStruct.fields.put(_key3, _val4);
                            }
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
            }
            iprot.readStructEnd();
        }

        @Override
        public final void write(TProtocol oprot, TBase struct) throws TException {
            LogEvent tmpStruct = (LogEvent) struct;
            TStruct structDesc = STRUCT_DESC;
            // Fields go out in id order, and each reference field is written only when non-null,
            // so absent fields leave nothing in the stream.
            oprot.writeStructBegin(structDesc);

            if (tmpStruct.projectName != null) {
                oprot.writeFieldBegin(PROJECT_NAME_FIELD_DESC);
                oprot.writeString(tmpStruct.projectName);
            }

            if (tmpStruct.projectVersion != null) {
                oprot.writeFieldBegin(PROJECT_VERSION_FIELD_DESC);
                oprot.writeString(tmpStruct.projectVersion);
            }
            if (tmpStruct.logType != null) {
                oprot.writeFieldBegin(LOG_TYPE_FIELD_DESC);
                oprot.writeString(tmpStruct.logType);
            }
            if (tmpStruct.logSource != null) {
                if(tmpStruct.isSetLogSource()){
                    oprot.writeFieldBegin(LOG_SOURCE_FIELD_DESC);
                    oprot.writeString(tmpStruct.logSource);
                }
            }

            if (tmpStruct.body != null) {
                oprot.writeFieldBegin(BODY_FIELD_DESC);
                oprot.writeBinary(tmpStruct.body);

            }
            // sendTime is written even when its bit is clear, so a reader always receives field 6
            // and marks it set; an event written with no time reads back with time 0 present.
            oprot.writeFieldBegin(SEND_TIME_FIELD_DESC);
            oprot.writeI64(tmpStruct.sendTime);

            if (tmpStruct.host != null) {
                oprot.writeFieldBegin(HOST_FIELD_DESC);
                oprot.writeString(tmpStruct.host);
            }
            if (tmpStruct.fields != null) {
                oprot.writeFieldBegin(FIELDS_FIELD_DESC);
                {
                    // The header announces string keys and values, the wire type that writeBinary
                    // also uses; the count is the map's size at this moment, so the map must not
                    // change during the loop.
                    oprot.writeMapBegin(new TMap((byte)11, (byte)11,tmpStruct.fields.size()));

                    for (Map.Entry<String, ByteBuffer> entry: tmpStruct.fields.entrySet()) {
                        oprot.writeString(entry.getKey());
                        oprot.writeBinary(entry.getValue());
                    }

                }
            }

            // The stop marker is the field with type 0 that ends the loop in read.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Builds a new StandardScheme on every getScheme call, and read and write call it each time
     * they run.
     */
    static final class StandardSchemeFactory implements SchemeFactory, Serializable {
        private StandardSchemeFactory() {
        }

        @Override
        public final IScheme getScheme() {
            return new LogEvent.StandardScheme();
        }
    }

    /**
     * Each constant carries the field id and name used on the wire; ids 1 to 8 must match the
     * TField descriptors above and the cases in StandardScheme.read.
     */
    public static enum Field2 implements Serializable, TFieldIdEnum {
        PROJECT_NAME((short)1, "projectName"), PROJECT_VERSION((short)2, "projectVersion"), LOG_TYPE((short)3, "logType"),LOG_SOURCE((short)4, "logSource"),
        BODY((short)5, "body"), SEND_TIME((short)6, "sendTime"), HOST((short)7, "host"), FIELDS((short)8,"fields");

        /**
         * Maps each fieldName to its constant; filled once when the enum class loads.
         */
        private static final Map<String, Field2> BY_NAME = new HashMap();

        static {
            // EnumSet.allOf walks the constants in declaration order, so each of the eight names
            // gets exactly one entry.
            for (LogEvent.Field2 field : EnumSet.allOf(Field2.class)) {
                BY_NAME.put(field.fieldName, field);
            }

        }

        private final short thriftId;
        private final String fieldName;

        private Field2(short thriftId, String fieldName) {

            this.thriftId = thriftId;
            this.fieldName = fieldName;

        }

        @Override
        public short getThriftFieldId() {
            return thriftId;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }
    }
}
