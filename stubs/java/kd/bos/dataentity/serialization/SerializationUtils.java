// Stand-in of the host platform: JSON serialization (fastjson). DynamicObjects are written as maps
// of their values (a referenced base-data object as a map of its own plain values), collections
// and arrays as lists.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj, 0), SerializerFeature.DisableCircularReferenceDetect);
    }

    private static Object plain(Object obj, int depth) {
        if (obj instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) obj;
            Map<String, Object> map = new LinkedHashMap<>();
            for (IDataEntityProperty p : d.getDataEntityType().getProperties()) {
                Object v = ((DynamicProperty) p).getValue(d);
                if (v instanceof DynamicObject && depth > 0) {
                    v = ((DynamicObject) v).getPkValue();
                }
                map.put(p.getName(), plain(v, depth + 1));
            }
            if (d.getDataEntityType().isOpen()) {
                for (Map.Entry<String, Object> e : d.getRawValues().entrySet()) {
                    map.putIfAbsent(e.getKey(), plain(e.getValue(), depth + 1));
                }
            }
            return map;
        }
        if (obj instanceof Collection || obj instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object o : obj instanceof Object[] ? Arrays.asList((Object[]) obj) : (Collection<?>) obj) {
                list.add(plain(o, depth));
            }
            return list;
        }
        if (obj instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
                map.put(e.getKey(), plain(e.getValue(), depth));
            }
            return map;
        }
        if (obj instanceof LocaleString) {
            return ((LocaleString) obj).getLocaleValue();
        }
        return obj;
    }
}
