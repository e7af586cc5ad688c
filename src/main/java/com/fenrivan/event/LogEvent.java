package com.fenrivan.event;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.a.b.a.d_2;
import org.a.b.b.e_2;
import org.a.b.b.g_2;
import org.a.b.b.j;
import org.a.b.b.l;

public class LogEvent implements Serializable, Cloneable, org.a.b.c_2 {
    public static final Map<Field2, org.a.b.a.b_2> META_DATA_MAP;
    private static final l STRUCT_DESC = new l("ThriftNeloEvent");
    /**
     * The field ids 1 to 8 and the type bytes here must match the case labels and type checks in
     * StandardScheme.b. The codes used are 11 for string and binary, 10 for the long, and 13 for
     * the map.
     */
    private static final org.a.b.b.c_2 PROJECT_NAME_FIELD_DESC = new org.a.b.b.c_2("projectName", (byte)11, (short) 1);
    private static final org.a.b.b.c_2 PROJECT_VERSION_FIELD_DESC = new org.a.b.b.c_2("projectVersion", (byte)11, (short) 2);
    private static final org.a.b.b.c_2 LOG_TYPE_FIELD_DESC = new org.a.b.b.c_2("logType", (byte)11, (short) 3);
    private static final org.a.b.b.c_2 LOG_SOURCE_FIELD_DESC = new org.a.b.b.c_2("logSource", (byte)11, (short) 4);
    private static final org.a.b.b.c_2 BODY_FIELD_DESC = new org.a.b.b.c_2("body", (byte)11, (short) 5);
    private static final org.a.b.b.c_2 SEND_TIME_FIELD_DESC = new org.a.b.b.c_2("sendTime", (byte)10, (short) 6);
    private static final org.a.b.b.c_2 HOST_FIELD_DESC = new org.a.b.b.c_2("host", (byte)11, (short) 7);
    private static final org.a.b.b.c_2 FIELDS_FIELD_DESC = new org.a.b.b.c_2("fields", (byte) 13, (short) 8);
    private static final Map<Class<? extends org.a.b.c.a_2>, org.a.b.c.b_2> SCHEMES;
    // bit 0 records whether sendTime has been set
    private byte setBits;
    private Field2[] optionalFields;

    public String projectName;
    public String projectVersion;
    public String logType;
    public String logSource;
    public ByteBuffer body;
    public long sendTime;
    public String host;
    public Map<String, ByteBuffer> fields;

    /**
     * Only logSource is listed as optional, which agrees with its requirement byte of 2 in
     * META_DATA_MAP. Every other field uses 3.
     */
    public LogEvent() {
        setBits = 0;
        Field2[] optional = new Field2[]{Field2.LOG_SOURCE};
        optionalFields = optional;
    }


    /**
     * Ordering goes field by field in field-id order. For each field, an absent value sorts before
     * a present one, and two present values are compared with org.a.b.d_2.a. The first nonzero
     * result decides the order. An argument that is not a LogEvent makes the cast throw
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        int lastComparison = 0;
        LogEvent typedOther = (LogEvent)o;
        // This only matters when comparing against a subclass. In that case the two objects are
        // ordered by class name before any field is looked at.
        if(!this.getClass().equals(typedOther.getClass())) {
            return this.getClass().getName().compareTo(typedOther.getClass().getName());
        } else {
            lastComparison = Boolean.valueOf(this.isSetProjectName()).compareTo(Boolean.valueOf(typedOther.isSetProjectName()));
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                if(this.isSetProjectName()) {
                    lastComparison = org.a.b.d_2.a(this.projectName, typedOther.projectName);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetProjectVersion()).compareTo(Boolean.valueOf(typedOther.isSetProjectVersion()));
                if(lastComparison != 0) {
                    return lastComparison;
                } else {
                    if(this.isSetProjectVersion()) {
                        lastComparison = org.a.b.d_2.a(this.projectVersion, typedOther.projectVersion);
                        if(lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetLogType()).compareTo(Boolean.valueOf(typedOther.isSetLogType()));
                    if(lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if(this.isSetLogType()) {
                            lastComparison = org.a.b.d_2.a(this.logType, typedOther.logType);
                            if(lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetLogSource()).compareTo(Boolean.valueOf(typedOther.isSetLogSource()));
                        if(lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if(this.isSetLogSource()) {
                                lastComparison = org.a.b.d_2.a(this.logSource, typedOther.logSource);
                                if(lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = Boolean.valueOf(this.isSetBody()).compareTo(Boolean.valueOf(typedOther.isSetBody()));
                            if(lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if(this.isSetBody()) {
                                    lastComparison = org.a.b.d_2.a(this.body, typedOther.body);
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                // sendTime counts as present only when bit 0 of setBits is set. A
                                // sendTime of 0 that was set explicitly therefore still sorts
                                // after one that was never set.
                                lastComparison = Boolean.valueOf(this.isSetSendTime()).compareTo(Boolean.valueOf(typedOther.isSetSendTime()));
                                if(lastComparison != 0) {
                                    return lastComparison;
                                } else {
                                    if(this.isSetSendTime()) {
                                        lastComparison = org.a.b.d_2.a(this.sendTime, typedOther.sendTime);
                                        if(lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }

                                    lastComparison = Boolean.valueOf(this.isSetHost()).compareTo(Boolean.valueOf(typedOther.isSetHost()));
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    } else {
                                        if(this.isSetHost()) {
                                            lastComparison = org.a.b.d_2.a(this.host, typedOther.host);
                                            if(lastComparison != 0) {
                                                return lastComparison;
                                            }
                                        }
                                        lastComparison = Boolean.valueOf(this.isSetFields()).compareTo(Boolean.valueOf(typedOther.isSetFields()));
                                        if(lastComparison != 0) {
                                            return lastComparison;
                                        } else {
                                            if(this.isSetFields()) {
                                                lastComparison = org.a.b.d_2.a(this.fields, typedOther.fields);
                                                if(lastComparison != 0) {
                                                    return lastComparison;
                                                }
                                            }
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

    public final boolean isSetLogSource() {
        return this.logSource != null;
    }

    /**
     * The array is wrapped rather than copied, so later changes to it show through body. A null
     * argument clears body.
     */
    public final LogEvent setBody(byte[] body) {
        this.body = body == null?null:ByteBuffer.wrap(body);
        return this;
    }


    private boolean isSetBody() {
        return this.body != null;
    }

    public final LogEvent setSendTime(long sendTime) {
        this.sendTime = sendTime;
        this.markSendTimeSet();
        return this;
    }


    private boolean isSetSendTime() {
        return (this.setBits & 1) != 0;
    }

    /**
     * This sets only the presence bit and leaves the sendTime value unchanged.
     */
    public final void markSendTimeSet() {
        this.setBits = (byte)(this.setBits | 1);
    }

    private boolean isSetHost() {
        return this.host != null;
    }

    /**
     * The map is created on the first put. Null keys and null values are accepted as HashMap
     * allows them.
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
        return that == null?false:(that instanceof LogEvent?this.isEqualTo((LogEvent)that):false);
    }

    /**
     * Fields are checked in field-id order, and the method stops at the first mismatch. A null
     * argument gives false.
     */
    public final boolean isEqualTo(LogEvent that) {
        if(that == null) {
            return false;
        } else {
            boolean projectNameSet = this.isSetProjectName();
            boolean that_present_projectName = that.isSetProjectName();
            // A result of 0 means both projectNames are absent or both are equal, and 1 means a
            // mismatch. The same three-way test repeats for each field below.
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
                            mismatch = (!bodySet && !that_present_body?0:(!bodySet?1:(!that_present_body?1:(this.body.equals(that.body)?0:1))));
                            if(mismatch != 0) {
                                return false;
                            } else {
                                // Both flags are fixed at true, so sendTime is always compared by
                                // value here. The set bit plays no part in equality, unlike in
                                // compareTo.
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
    public final void a(g_2 iprot) throws org.a.b.g_2 {
        // Reading always goes through the standard scheme's factory, which creates a new scheme
        // object on each call.
        SCHEMES.get(org.a.b.c.c_2.class).a().b(iprot, this);
    }

    @Override
    public final void b(g_2 oprot) throws org.a.b.g_2 {
        // Writing uses the same scheme lookup as reading.
        SCHEMES.get(org.a.b.c.c_2.class).a().a(oprot, this);
    }


    @Override
    public String toString() {

        // The label reads "ThriftNeloEvent", which matches STRUCT_DESC and not the class name.
        StringBuffer sb = new StringBuffer("ThriftNeloEvent(\n  ");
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
        // logSource is printed only when it is present. Every other field is printed even when it
        // is null.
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
            org.a.b.d_2.a(this.body, sb);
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
            for(String key : fields.keySet()){
                sb.append("Key : "+key);

                // A null value prints as an empty string after "Value :".
                String message = "";
                ByteBuffer valueMap = fields.get(key);

                // values longer than 100 bytes are truncated
                byte[] array = null;
                // Only the backing array of each value is printed. A value of 150 bytes shows just
                // its first 100 bytes, decoded with the platform charset. The buffer's position
                // and limit are ignored.
                if (valueMap != null&&(array = valueMap.array())!=null) {
                    if(array.length > 100){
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
    public int hashCode() {
        // Every instance returns the same hash, which keeps hashCode consistent with equals
        // whatever the fields hold. The cost is that hashed collections put all events in one
        // bucket.
        return 0;
    }

    static {
        // The schemes map and the field metadata must be built before any event is read or
        // written. The metadata is registered under LogEvent.class.
        SCHEMES = new HashMap();
        SCHEMES.put(org.a.b.c.c_2.class, new LogEvent.StandardSchemeFactory());
        Map tmpMap = new EnumMap(Field2.class);
        tmpMap.put(Field2.PROJECT_NAME, new org.a.b.a.b_2("projectName", (byte)3, new org.a.b.a.c_2((byte)11)));
        tmpMap.put(Field2.PROJECT_VERSION, new org.a.b.a.b_2("projectVersion", (byte)3, new org.a.b.a.c_2((byte)11)));
        tmpMap.put(Field2.LOG_TYPE, new org.a.b.a.b_2("logType", (byte)3, new org.a.b.a.c_2((byte)11)));
        tmpMap.put(Field2.LOG_SOURCE, new org.a.b.a.b_2("logSource", (byte) 2, new org.a.b.a.c_2((byte) 11)));
        // The extra true flag marks body as binary rather than text. The same flag is set for the
        // values in the fields map below.
        tmpMap.put(Field2.BODY, new org.a.b.a.b_2("body", (byte)3, new org.a.b.a.c_2((byte)11, true)));
        tmpMap.put(Field2.SEND_TIME, new org.a.b.a.b_2("sendTime", (byte)3, new org.a.b.a.c_2((byte)10)));
        tmpMap.put(Field2.HOST, new org.a.b.a.b_2("host", (byte)3, new org.a.b.a.c_2((byte)11)));
        // The fields map is described with string keys and binary values, which matches the e_2
        // header written by the serializer.
        tmpMap.put(Field2.FIELDS, new org.a.b.a.b_2("fields", (byte)3, new d_2(new org.a.b.a.c_2((byte)11),new org.a.b.a.c_2((byte)11, true))));
        META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
        org.a.b.a.b_2.a(LogEvent.class, META_DATA_MAP);
    }

    /**
     * Reads and writes a LogEvent field by field. A read fills the fields of the struct it is
     * given, and a write emits only the fields that are present.
     */
    static final class StandardScheme extends org.a.b.c.c_2
            implements Serializable {
        private StandardScheme() {}


        @Override
        public final void b(g_2 iprot, org.a.b.c_2 struct) throws org.a.b.g_2 {
            LogEvent tmpStruct = (LogEvent)struct;
            iprot.e();
            org.a.b.b.c_2 schemeField;

            while (true) {
                schemeField = iprot.g();

                // A field type of 0 marks the end of the struct. Each field id from 1 to 8 is
                // accepted only with its expected wire type. Any other id or type is skipped
                // through j.a, so unknown fields do not stop the read.
                if (schemeField.b == 0) {
                    break;
                }
                switch (schemeField.c) {
                    case 1:
                        if (schemeField.b == 11) {
                            tmpStruct.projectName = iprot.q();
                        } else {
                            j.a(iprot, schemeField.b);
                        }
                        break;
                    case 2:
                        if (schemeField.b == 11) {
                            tmpStruct.projectVersion = iprot.q();
                        } else {
                            j.a(iprot, schemeField.b);
                        }
                        break;
                    case 3:
                        if (schemeField.b == 11) {
                            tmpStruct.logType = iprot.q();
                        } else {
                            j.a(iprot, schemeField.b);
                        }
                        break;
                    case 4:
                        if (schemeField.b == 11) {
                            tmpStruct.logSource = iprot.q();
                        } else {
                            j.a(iprot, schemeField.b);
                        }
                        break;
                    case 5:
                        if (schemeField.b == 11) {
                            tmpStruct.body = iprot.r();
                        } else {
                            j.a(iprot, schemeField.b);
                        }
                        break;
                    case 6:
                        if (schemeField.b == 10) {
                            // Reading sendTime also records it as set, which compareTo relies on.
                            // Without this step, a decoded event would sort as if sendTime were
                            // absent.
                            tmpStruct.sendTime = iprot.o();
                            tmpStruct.markSendTimeSet();
                        } else {
                            j.a(iprot, schemeField.b);
                        }
                        break;
                    case 7:
                        if (schemeField.b == 11) {
                            tmpStruct.host = iprot.q();
                        } else {
                            j.a(iprot, schemeField.b);
                        }
                        break;
                    case 8:
                        if (schemeField.b == 13) {
                            e_2 schemeField3 = iprot.h();
                            // The map is presized to twice the announced entry count. If a key
                            // appears twice on the wire, the later value replaces the earlier one.
                            tmpStruct.fields = new HashMap<String, ByteBuffer>(2 * schemeField3.c);

                            for (int _i3 = 0; _i3 < schemeField3.c; ++_i3) {
                                String _key3;
                                ByteBuffer _val4;
                                _key3 = iprot.q();
                                _val4 = iprot.r();
                                tmpStruct.fields.put(_key3, _val4);
                            }
                        } else {
                            j.a(iprot, schemeField.b);
                        }
                        break;
                    default:
                        j.a(iprot, schemeField.b);
                }
            }
            iprot.f();
        }

        @Override
        public final void a(g_2 oprot, org.a.b.c_2 struct) throws org.a.b.g_2 {
            LogEvent tmpStruct = (LogEvent) struct;
            l structDesc = STRUCT_DESC;
            oprot.a();

            if (tmpStruct.projectName != null) {
                oprot.a(PROJECT_NAME_FIELD_DESC);
                oprot.a(tmpStruct.projectName);
            }

            if (tmpStruct.projectVersion != null) {
                oprot.a(PROJECT_VERSION_FIELD_DESC);
                oprot.a(tmpStruct.projectVersion);
            }
            if (tmpStruct.logType != null) {
                oprot.a(LOG_TYPE_FIELD_DESC);
                oprot.a(tmpStruct.logType);
            }
            if (tmpStruct.logSource != null) {
                // This repeats the null check on logSource. Either check alone would decide
                // whether the field is written.
                if(tmpStruct.isSetLogSource()){
                    oprot.a(LOG_SOURCE_FIELD_DESC);
                    oprot.a(tmpStruct.logSource);
                }
            }

            if (tmpStruct.body != null) {
                oprot.a(BODY_FIELD_DESC);
                oprot.a(tmpStruct.body);

            }
            // sendTime is written without any presence check, so a zero value is sent even when
            // setSendTime was never called.
            oprot.a(SEND_TIME_FIELD_DESC);
            oprot.a(tmpStruct.sendTime);

            if (tmpStruct.host != null) {
                oprot.a(HOST_FIELD_DESC);
                oprot.a(tmpStruct.host);
            }
            if (tmpStruct.fields != null) {
                oprot.a(FIELDS_FIELD_DESC);
                {
                    // The map header declares string keys and string values, which matches the
                    // binary values held in the ByteBuffers.
                    oprot.a(new e_2((byte)11, (byte)11,tmpStruct.fields.size()));

                    for (Map.Entry<String, ByteBuffer> entry: tmpStruct.fields.entrySet()) {
                        oprot.a(entry.getKey());
                        oprot.a(entry.getValue());
                    }

                }
            }

            // Closing steps run after every field has been written. Adding a field means adding
            // its write before these calls.
            oprot.c();
            oprot.b();
        }

    }

    static final class StandardSchemeFactory implements org.a.b.c.b_2, Serializable {
        private StandardSchemeFactory() {
        }

        @Override
        public final org.a.b.c.a_2 a() {
            return new LogEvent.StandardScheme();
        }
    }

    /**
     * The ids and names must stay in step with the field descriptors above. BY_NAME finds a
     * constant from its field name.
     */
    public static enum Field2 implements Serializable {
        PROJECT_NAME((short)1, "projectName"), PROJECT_VERSION((short)2, "projectVersion"), LOG_TYPE((short)3, "logType"),LOG_SOURCE((short)4, "logSource"),
        BODY((short)5, "body"), SEND_TIME((short)6, "sendTime"), HOST((short)7, "host"), FIELDS((short)8,"fields");

        /**
         * This map is filled once in the static block and is never changed afterwards.
         */
        private static final Map<String, Field2> BY_NAME = new HashMap();

        static {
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
    }
}
