/*
 * Turns the saved filter JSON into one QFilter by walking the filterRow array in order. Each row
 * becomes a single QFilter and is joined to the result built so far with that row's logic. For
 * rows A, B and C, where B says and and C says or, the result is built as A.and(B).or(C).
 */
package kd.taxc.bdtaxr.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 过滤条件JSON转QFilter。条件JSON（过滤设置页面保存的 filtervalue）：
 * <pre>
 * {"filterRow": [{"fieldName": "registeraddress", "compareType": "in", "value": ["110000"], "logic": "and"}, ...]}
 * </pre>
 * compareType 为比较符（=、&lt;&gt;、&gt;、&gt;=、&lt;、&lt;=、in、not in、like、not like、is null、is not null），
 * value 为值或值列表，logic（and/or，缺省 and）为与前一行的连接，各行自左向右依次连接。
 */
public class FilterBuilderUtils {

    /**
     * @param conditionJson 条件JSON
     * @param entityNumber  条件字段所属的表单（字段名按原样使用）
     * @return 条件为空时返回null
     */
    public static QFilter buildFilter(String conditionJson, String entityNumber) {
        // Blank JSON returns null. JSON whose filterRow is missing or empty also ends with null,
        // because the loop never runs.
        if (StringUtil.isBlank(conditionJson)) {
            return null;
        }
        JSONArray rows = JSON.parseObject(conditionJson).getJSONArray("filterRow");
        QFilter result = null;
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String compareType = row.getString("compareType");
            Object value = row.get("value");
            // For operators other than in and not in, a list value is reduced to its first
            // element, or to null when the list is empty. For example, = with ["110000"] filters
            // on "110000".
            if (value instanceof JSONArray && !"in".equalsIgnoreCase(compareType) && !"not in".equalsIgnoreCase(compareType)) {
                JSONArray values = (JSONArray) value;
                value = values.isEmpty() ? null : values.get(0);
            }
            // The operator is lowercased, so "IN" and "in" give the same filter. A row without a
            // compareType fails here on toLowerCase.
            QFilter filter = new QFilter(row.getString("fieldName"), compareType.toLowerCase(), value);
            if (result == null) {
                result = filter;
            } else if ("or".equalsIgnoreCase(row.getString("logic"))) {
                result = result.or(filter);
            } else {
                result = result.and(filter);
            }
        }
        return result;
    }
}
