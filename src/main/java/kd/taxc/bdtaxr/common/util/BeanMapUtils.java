package kd.taxc.bdtaxr.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * Maps (as read back from JSON) to beans.
 */
public class BeanMapUtils {

    /**
     * A bean of the class with each property set from the map entry of the same name (converted
     * to the property's type); entries without a property are ignored.
     */
    public static <T> T mapToBean(Map<String, Object> map, Class<T> clazz) throws Exception {
        // Conversion goes through fastjson. A value that cannot be converted to the property type
        // throws.
        return new JSONObject(map).toJavaObject(clazz);
    }
}
