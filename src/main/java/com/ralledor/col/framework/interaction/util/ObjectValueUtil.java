package com.ralledor.col.framework.interaction.util;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> objValueUtil tool
 */

public final class ObjectValueUtil {
    /**
     * NULL value
     */
    private static final String NULL = "null";

    private ObjectValueUtil() {

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectValueUtil.class);

    /**
     * Walks a dotted path, for example "a.b" on {a={b=1}} gives the string "1". It stops with null
     * as soon as a step is null or the text "null".
     */
    public static Object getHttpsDisposeVal(final Object object, final String field) {
        Object obj = object;
        String[] fs = field.split("\\.");
        for (String f : fs) {

            obj = getValue(obj, f);

            //添加值为null 的判断
            if (null == obj || NULL.equals(obj)) {
                obj = null;
                break;
            }
        }
        return obj;

    }

    /**
     * 根据字段获取指定对象字段的值
     *
     * @param obj   parse object
     * @param field attribute
     * @return field value parsed as json, or null
     */
    public static Object getValue(final Object obj, final String field) {
        if (obj == null) {
            return null;
        }

        Object object = null;

        if (obj instanceof Map) { // from map
            object = Map.class.cast(obj).get(field);
        } else if (obj instanceof List) { // if list ,for each value
            object = queryListObjFieldValue(obj, field);

        } else { //obj
            object = queryObjFieldValue(obj, field);
        }

        // Every value is round-tripped through JSON. Maps and lists come back as fresh
        // collections, while scalars come back as their text: the number 5 becomes "5", and a
        // string stays unquoted.
        return JsonUtil.parseHttpRspMsg(JsonUtil.objectToString(object), JsonUtil.JSON_TYPE);
    }

    /**
     * 处理 List<Map<String, Object>类型 的参数值
     *
     * @param obj   parse List
     * @param field attribute
     * @return first matching value as string, or null
     */
    private static Object queryListObjFieldValue(final Object obj, final String field) {
        // Expects a list of maps. The first map holding the key wins, and its value is returned as
        // JSON text.
        String queryRst = null;
        List<Map<String, Object>> listObj = (List<Map<String, Object>>) obj;
        for (Map<String, Object> mapStr : listObj) {
            if (mapStr.containsKey(field)) {
                queryRst = JsonUtil.objectToString(mapStr.get(field));
                break;
            }
        }
        return queryRst;
    }

    /**
     * 处理对象中字段的值
     *
     * @param obj   parse obj
     * @param field attribute
     * @return public field value, or null
     */
    private static Object queryObjFieldValue(final Object obj, final String field) {
        Field f;
        try {
            // getField sees public fields only, inherited ones included. A missing field is logged
            // and gives null. The accessible flag is restored after reading.
            f = obj.getClass().getField(field);
            boolean isAccessible = f.isAccessible();
            f.setAccessible(true);
            Object value = f.get(obj);
            f.setAccessible(isAccessible);
            return value;
        } catch (NoSuchFieldException e) {
            LOGGER.error("NoSuchFieldException {}", field);
        } catch (IllegalAccessException e) {
            LOGGER.error("IllegalAccessException {}", field);
        }
        return null;
    }

}
