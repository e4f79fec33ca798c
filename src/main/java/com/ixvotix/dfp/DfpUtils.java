/*
 * Static helpers that read a typed value from a JSON object, yielding null when the key is missing
 * or the type differs, and turn integer error reasons into constant names.
 */
package com.ixvotix.dfp;

import org.json.JSONObject;

public class DfpUtils {

    public static <T> T getJsonValue(JSONObject data, String key, Class<T> dataType) {
        Object value = data.opt(key);

        T result = null;
        // No numeric conversion happens here, so an Integer value requested as Long.class gives
        // null.
        if (value != null && dataType.isInstance(value)) {
            result = dataType.cast(value);
        }
        return result;
    }

    public static String errorReasonText(int reason) {
        String result;
        switch (reason) {
            case 0:
                result = "ERROR_CODE_INTERNAL_ERROR";
                break;
            case 1:
                result = "ERROR_CODE_INVALID_REQUEST";
                break;
            case 2:
                result = "ERROR_CODE_NETWORK_ERROR";
                break;
            case 3:
                result = "ERROR_CODE_NO_FILL";
                break;
            // Codes outside 0 to 3, such as -1 or 4, map to "UNKNOWN" rather than throwing.
            default:
                result = "UNKNOWN";
                break;
        }
        return result;
    }
}
