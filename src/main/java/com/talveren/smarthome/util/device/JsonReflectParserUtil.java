/*
 * Fills an object's fields by reflection from a QueryDeviceStateResultEntity. For each field
 * declared directly on the object's class, it finds the field name in getCols() and takes the
 * value at the same index of getDat(). It passes that value to the public setter whose name
 * getMethod builds. Input of any other type returns obj untouched, and a null obj returns null.
 */
package com.talveren.smarthome.util.device;

import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JsonReflectParserUtil {
    public static boolean parseDone = false;

    /**
     * 按字段名从状态查询结果中取值，通过对应的 setter 写入 obj
     */
    public static synchronized Object jsonParser(Object jsonResult, Object obj) throws Exception {
        if (obj == null) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        Field[] fields = clazz.getDeclaredFields();
        if (jsonResult instanceof QueryDeviceStateResultEntity) {
            QueryDeviceStateResultEntity json = (QueryDeviceStateResultEntity) jsonResult;
            // The static flag, set during the loop and reset in finally, skips the fill while
            // another fill holds it.
            if (parseDone == false) {
                try {
                for (Field field : fields) {
                    parseDone = true;
                    // Example: field "power" with getCols() ["mod","power"] gives i = 1, so
                    // getDat().get(1) is passed to setPower(Integer).
                    int i = json.getCols().indexOf(field.getName());
                    if (i != -1) {
                        // Only String, Integer and int fields are filled. Each needs a public setter
                        // taking the boxed type, or getMethod throws NoSuchMethodException.
                        if (field.getGenericType().toString().equals("class java.lang.String")) {
                            Method med = clazz.getMethod("set" + getMethod(field.getName()), String.class);
                            med.invoke(obj, json.getDat().get(i));
                        } else if (field.getGenericType().toString().equals("class java.lang.Integer")) {
                            Method med = clazz.getMethod("set" + getMethod(field.getName()), Integer.class);
                            // The cast throws ClassCastException if the value at i is not an
                            // Integer.
                            Integer value = (Integer) json.getDat().get(i);
                            med.invoke(obj, value);
                        } else if (field.getGenericType().toString().equals("int")) {
                            Method med = clazz.getMethod("set" + getMethod(field.getName()), Integer.class);
                            Integer value = (Integer) json.getDat().get(i);
                            med.invoke(obj, value);
                        }

                    }
                }
                } finally {
                    parseDone = false;
                }
            }
        }
        return obj;
    }

    /**
     * 字段名首字母转大写；首字符不是字母时返回空串
     */
    public static String getMethod(String field) {
        field.getBytes();
        // Throws StringIndexOutOfBoundsException on an empty name.
        char firstChar = field.charAt(0);
        String newStr = "";
        // Characters between '@' and '[' are 'A' to 'Z', so the name is kept as is.
        if ('[' > firstChar && firstChar > '@') {
            newStr = field;
        } else if ('{' > firstChar && '`' < firstChar) {
            // 'a' to 'z' map to upper case by subtracting 97 and adding 65, e.g. 'p' (112) becomes
            // 'P' (80), so "power" gives "Power". Any other first character returns "", and the
            // setter lookup on "set" then fails.
            char charStr = (char) ((firstChar - 97) + 65);
            newStr = charStr + field.substring(1);
        }
        return newStr;
    }
}
