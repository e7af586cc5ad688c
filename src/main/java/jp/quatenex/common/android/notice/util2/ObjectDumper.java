/*
 * Builds a debug string of every field declared by the object's runtime class, static ones
 * included but not inherited ones, as one "name:value" line each between braces. obj must not be
 * null; a field that cannot be read prints as "null".
 */
package jp.quatenex.common.android.notice.util2;

import java.lang.reflect.Field;

public final class ObjectDumper {
    public static final String dumpFields(Object obj) {
        StringBuffer sb = new StringBuffer();
        sb.append("\n{\n");

        Class cls = obj.getClass();
        if (cls != null) {
            Field[] fields = cls.getDeclaredFields();

            for (Field f : fields) {
                String name = f.getName();
                Object value = null;

                try {
                    f.setAccessible(true);
                    value = f.get(obj);
                }
                catch (Exception e) {
                    new StringBuilder().append("e:").append(e);
                }
                sb.append(name);
                sb.append(":");
                sb.append(value);
                sb.append("\n");
            }
        }

        sb.append("}\n");
        return sb.toString();
    }


}
