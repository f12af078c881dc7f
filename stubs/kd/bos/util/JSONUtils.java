// Stands in for the host platform: JSON text to values.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONReader;

public final class JSONUtils {
    private JSONUtils() {
    }

    /** JSON text as the given type; whole numbers where no type is given come back as Long, as ids are. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> type) throws IOException {
        try {
            return (T) JSON.parseObject(json, type, JSONReader.Feature.UseLongForInts);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
