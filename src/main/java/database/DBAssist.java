/*
 * Converts between Java objects and column data using reflection: getAttriValue reads one field as
 * text (or as raw bytes for byte[]), while setAttriValue creates an instance and fills its fields
 * from an array whose positions follow the name order produced by sortProperty(Class).
 * sortProperty(Class) climbs the class and its superclasses, gathering declared fields into the
 * shared static fieldList, then hands them to sortProperty(Field[]) for sorting by name. checkType
 * maps a field type to a column type name, and serialize/unSerialize store a list as a count
 * followed by its objects. Every method is synchronized on the class, so concurrent calls cannot
 * interleave their use of fieldList.
 */
package database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * @description 数据库助手类
 */
public class DBAssist {

    /**
     * @description 获取属性值,主要使用了反射功能
     * @param field
     * @param object
     * @return
     */
    public synchronized static Object getAttriValue(Field field, Object object) {
        // Lets private fields be read; without this, field.get on a private field throws
        // IllegalAccessException, which is caught below and leaves the result null.
        field.setAccessible(true);
        Object obj = null;
        try {
            Object value = field.get(object);
            // 判断field是否是String类型的
            if (field.getType().getName().equals(String.class.getName())) {
                // A null String becomes the empty string, whereas the wrapper branches below keep
                // null as null.
                if (field.get(object) == null) {
                    obj = "";
                } else {
                    obj = field.get(object).toString();
                }
            }
            // 判断field是否是Integer类型的
            else if (field.getType().getName().equals(Integer.class.getName()) || field.getType().getName().equals(Integer.TYPE.getName())) {
                // Numbers and booleans become text by concatenation, e.g. int 42 gives "42" and
                // Boolean true gives "true".
                obj = value == null ? null : "" + value;
            }
            // 判断field是否是Boolean类型的
            else if (field.getType().getName().equals(Boolean.class.getName()) || field.getType().getName().equals(Boolean.TYPE.getName())) {
                obj = value == null ? null : "" + value;
            }
            // 判断field是否是Long类型的
            else if (field.getType().getName().equals(Long.class.getName()) || field.getType().getName().equals(Long.TYPE.getName())) {
                obj = value == null ? null : "" + value;
            }
            // 判断field是否是Float类型的
            else if (field.getType().getName().equals(Float.class.getName()) || field.getType().getName().equals(Float.TYPE.getName())) {
                obj = value == null ? null : "" + value;
            }
            // 判断field是否是Short类型的
            else if (field.getType().getName().equals(Short.class.getName()) || field.getType().getName().equals(Short.TYPE.getName())) {
                obj = value == null ? null : "" + value;
            }
            // 判断field是否是Double类型的
            else if (field.getType().getName().equals(Double.class.getName()) || field.getType().getName().equals(Double.TYPE.getName())) {
                obj = value == null ? null : "" + value;
            }
            // 判断field是否是Byte类型的
            else if (field.getType().getName().equals(Byte.class.getName()) || field.getType().getName().equals(Byte.TYPE.getName())) {
                obj = value == null ? null : "" + value;
            }
            // 判断field是否是Char类型的
            else if (field.getType().getName().equals(Character.class.getName()) || field.getType().getName().equals(Character.TYPE.getName())) {
                // A char becomes a one-character string, e.g. 'x' gives "x".
                obj = value == null ? null : value + "";
            }
            // 判断field是否是Byte[]类型的
            else if (field.getType().getName().equals(byte[].class.getName())) {
                // A byte[] is returned as the array itself, not as text; types matched by no
                // branch (for example a List field) leave obj null.
                obj = null;
                if (field.get(object) != null) {
                    obj = (byte[]) field.get(object);
                }
            }
        } catch (IllegalArgumentException e) {
            // Any reflection failure is printed and the method returns whatever obj held, which is
            // null when field.get failed.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * @description 设置属性值,主要使用了反射功能
     * @param value
     * @param clazz
     * @return
     */
    public synchronized static Object setAttriValue(Object[] value, Class clazz) {
        Object object = null;
        if (value == null) {
            object = null;
        } else {
            try {
                // Needs an accessible no-argument constructor; if it fails, the exception is
                // printed and null is returned.
                object = clazz.newInstance();
                // value[i] is written to field[i], so the array must follow the name-sorted order
                // of all collected fields, and it must not be longer than that field array.
                Field[] field = DBAssist.sortProperty(clazz);
                for (int i = 0; i < value.length; i++) {
                    field[i].setAccessible(true);
                    if (value[i] == null) {
                        // A null entry is set directly, which clears a reference-typed field.
                        field[i].set(object, value[i]);
                    } // 判断field是否是String类型的
                    else if (field[i].getType().getName().equals(String.class.getName())) {
                        field[i].set(object, value[i]);
                    }
                    // 判断field是否是Integer类型的
                    else if (field[i].getType().getName().equals(Integer.class.getName()) || field[i].getType().getName().equals(Integer.TYPE.getName())) {
                        // Numeric fields are parsed from the entry's toString(), so both "42" and
                        // an Integer 42 give 42.
                        field[i].set(object, Integer.valueOf(value[i].toString()));
                    }
                    // 判断field是否是Boolean类型的
                    else if (field[i].getType().getName().equals(Boolean.class.getName()) || field[i].getType().getName().equals(Boolean.TYPE.getName())) {
                        // Boolean.valueOf yields true only for "true" in any letter case; every
                        // other text gives false.
                        field[i].set(object, Boolean.valueOf(value[i].toString()));
                    }
                    // 判断field是否是Long类型的
                    else if (field[i].getType().getName().equals(Long.class.getName()) || field[i].getType().getName().equals(Long.TYPE.getName())) {
                        field[i].set(object, Long.valueOf(value[i].toString()));
                    }
                    // 判断field是否是Float类型的
                    else if (field[i].getType().getName().equals(Float.class.getName()) || field[i].getType().getName().equals(Float.TYPE.getName())) {
                        field[i].set(object, Float.valueOf(value[i].toString()));
                    }
                    // 判断field是否是Short类型的
                    else if (field[i].getType().getName().equals(Short.class.getName()) || field[i].getType().getName().equals(Short.TYPE.getName())) {
                        field[i].set(object, Short.valueOf(value[i].toString()));
                    }
                    // 判断field是否是Double类型的
                    else if (field[i].getType().getName().equals(Double.class.getName()) || field[i].getType().getName().equals(Double.TYPE.getName())) {
                        field[i].set(object, Double.valueOf(value[i].toString()));
                    }
                    // 判断field是否是Byte类型的
                    else if (field[i].getType().getName().equals(Byte.class.getName()) || field[i].getType().getName().equals(Byte.TYPE.getName())) {
                        field[i].set(object, Byte.valueOf(value[i].toString()));
                    }
                    // 判断field是否是Char类型的
                    else if (field[i].getType().getName().equals(Character.class.getName()) || field[i].getType().getName().equals(Character.TYPE.getName())) {
                        // Only the first character of the text is stored, e.g. "ab" gives 'a'.
                        field[i].set(object, Character.valueOf(value[i].toString().charAt(0)));
                    }
                    // 判断field是否是Byte[]类型的
                    else if (field[i].getType().getName().equals(byte[].class.getName())) {
                        // The entry must already be a byte array, since it is cast rather than
                        // converted.
                        field[i].set(object, (byte[]) value[i]);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * @description 根据Class类型,返回对应的数据库字段类型,默认为TEXT
     * @param fieldType
     * @return
     */
    public synchronized static String checkType(Class fieldType) {

        // Short maps to INT and byte[] to BLOB; types without a branch here, such as boolean, char
        // and byte, fall to the default TEXT.
        return (String.class == fieldType) ? "TEXT"
                : (int.class == fieldType) || (Integer.class == fieldType) ? "INTEGER"
                : (long.class == fieldType) || (Long.class == fieldType) ? "BIGINT" : (float.class == fieldType)
                || (Float.class == fieldType) ? "FLOAT" : (short.class == fieldType) || (Short.class == fieldType) ? "INT" : (double.class == fieldType)
                || (Double.class == fieldType) ? "DOUBLE" : (byte[].class == fieldType) ? "BLOB"
                : "TEXT";
    }

    /**
     * @description 按属性名排序
     * @param fields
     * @return
     */
    public synchronized static Field[] sortProperty(Field[] fields) {
        String[] arr = new String[fields.length];
        int index = 0;
        for (Field field : fields) {
            arr[index++] = field.getName();
        }

        // 进行排序
        @SuppressWarnings("unchecked") final Comparator cmp = Collator.getInstance();
        Arrays.sort(arr, cmp);
        final Field[] fieldList = new Field[fields.length];
        // 重组fieldList
        for (int i = 0; i < fieldList.length; i++) {
            for (int j = 0; j < fieldList.length; j++) {
                if (arr[i].equals(fields[j].getName())) {
                    fieldList[i] = fields[j];
                }
            }
        }
        return fieldList;
    }

    /**
     * Accumulates fields across the recursive calls of sortProperty(Class); it is reset to null
     * once a walk finishes, so the next top-level call starts empty.
     */
    private static ArrayList<Field> fieldList = null;

    /**
     * @description 递归收集类及其父类的属性,并按属性名排序
     * @param clazz
     * @return
     */
    public synchronized static Field[] sortProperty(Class clazz) {
        // 得到类中的所有属性集合
        Field[] fields = null;
        // A null class or java.lang.Object adds no fields, which ends the walk up the hierarchy.
        if (clazz != null) {
            fields = clazz.getDeclaredFields();
        } else {
            fields = new Field[0];
        }
        if (clazz != null && clazz.getName().equals("java.lang.Object")) {
            fields = new Field[0];
        }
        if (DBAssist.fieldList == null) {
            DBAssist.fieldList = new ArrayList<Field>();
        }
        // A class declaring no fields also ends the walk, so fields of its superclasses are not
        // gathered; e.g. for B extends A where B declares none, A's fields are skipped.
        if ((fields.length > 0) && (fields != null)) {
            for (int k = 0; k < fields.length; k++) {
                DBAssist.fieldList.add(fields[k]);
            }
        } else {
            final Field[] arrs = new Field[DBAssist.fieldList.size()];
            for (int i = 0; i < DBAssist.fieldList.size(); i++) {
                arrs[i] = DBAssist.fieldList.get(i);
            }
            // Clears the shared list before sorting so a later call does not see these fields.
            DBAssist.fieldList = null;
            return DBAssist.sortProperty(arrs);
        }
        // Climbs to the superclass; its fields are added to the same list on the next call.
        return DBAssist.sortProperty(clazz.getSuperclass());
    }

    /**
     * @description 序列化
     * @param list
     * @return
     */
    public synchronized static byte[] serialize(List list) {
        byte[] bs = null;
        if (list != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Writes the element count first, which unSerialize reads back to know how many
                // objects follow; every element must be Serializable, else the resulting
                // IOException is printed and null is returned.
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeInt(list.size());
                for (Object obj : list) {
                    oos.writeObject(obj);
                }
                // Pushes buffered object data into bos; without it toByteArray could miss the last
                // bytes written.
                oos.flush();

                bs = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null list gives null, not an empty array.
        return bs;
    }

    /**
     * @description 反序列化
     * @param data
     * @return
     */
    public synchronized static List unSerialize(byte[] data) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // Reads the count that serialize wrote before the objects.
            int lenth = ois.readInt();
            List list = new ArrayList();
            for (int i = 0; i < lenth; i++) {
                Object obj = ois.readObject();
                // Null elements are dropped, so a stored list [x, null] comes back as [x].
                if (obj != null) {
                    list.add(obj);
                }
            }
            return list;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after an exception, so any failure to read gives null rather than a partial
        // list.
        return null;
    }

}
