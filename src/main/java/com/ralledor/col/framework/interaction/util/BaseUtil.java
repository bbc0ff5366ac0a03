/*
 * Resolves a field reference against a value object. A field written as "${name}" is looked up and
 * its value returned as a JSON string. Any other field is returned unchanged. getNodeValueByMap
 * follows a dot-separated path, while getValueByMap does a single lookup.
 */
package com.ralledor.col.framework.interaction.util;

public final class BaseUtil {
    /**
     * request param placeholder: ${param}
     **/
    private static final String REQ_PARAM_LEFT_BRACE = "${";

    private static final String REQ_PARAM_RIGHT_BRACE = "}";

    private static final String EMPTY = "";

    private BaseUtil() {

    }

    public static String getNodeValueByMap(final Object valueMap, final String field) {
        if (null == field || field.isEmpty()) {
            return null;
        }

        String reField = field;
        if (field.startsWith(REQ_PARAM_LEFT_BRACE) && field.endsWith(REQ_PARAM_RIGHT_BRACE)) {
            // replace removes every "${" and "}" in the text, not only the outer pair, so "${a.b}"
            // becomes "a.b".
            reField = field.replace(REQ_PARAM_LEFT_BRACE, EMPTY).replace(REQ_PARAM_RIGHT_BRACE, EMPTY);
            if (null != valueMap) {
                // For "${a.b}" the lookup walks a, then b. If the value object is null, the
                // stripped name "a.b" is returned instead.
                return JsonUtil.objectToString(ObjectValueUtil.getHttpsDisposeVal(valueMap, reField));
            }
        }

        return reField;
    }

    public static String getValueByMap(final Object valueMap, final String field) {
        if (null == field || field.isEmpty()) {
            return null;
        }

        String reField = field;
        if (field.startsWith(REQ_PARAM_LEFT_BRACE) && field.endsWith(REQ_PARAM_RIGHT_BRACE)) {
            reField = field.replace(REQ_PARAM_LEFT_BRACE, EMPTY).replace(REQ_PARAM_RIGHT_BRACE, EMPTY);
            if (null != valueMap) {
                // This is a one-level lookup, so "${a.b}" looks for a key literally named "a.b".
                reField = JsonUtil.objectToString(ObjectValueUtil.getValue(valueMap, reField));
            }
        }

        return reField;
    }
}
