package kd.taxc.bdtaxr.common.util.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

/**
 * JSON text of objects and back (fastjson). Null or blank text reads as null.
 * Read as a plain {@code Map} or {@code List}, the text gives LinkedHashMaps and ArrayLists all the way down,
 * in the order of the text (callers cast the elements to LinkedHashMap).
 */
public class JsonUtil {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        if (clazz == Map.class || clazz == List.class) {
            // fastjson returns JSONObject and JSONArray; plain copies them so callers can cast to
            // LinkedHashMap. OrderedField keeps the key order of the text.
            return clazz.cast(plain(JSON.parse(json, Feature.OrderedField)));
        }
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        // Each element is bound to clazz; "[]" gives an empty list.
        return JSON.parseArray(json, clazz);
    }

    /**
     * Recursive copy; scalar values are returned as they are.
     */
    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }
}
