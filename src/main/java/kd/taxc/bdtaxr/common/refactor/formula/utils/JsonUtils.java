package kd.taxc.bdtaxr.common.refactor.formula.utils;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * JSON of formula lists and dynamic-row lists.
 */
public class JsonUtils {

    /**
     * A JSON list of formulas; an empty list for a blank text.
     */
    public static List<FormulaVo> strToList(String json) {
        // A blank text gives a new empty list without parsing.
        return StringUtil.isBlank(json) ? new ArrayList<>() : JSON.parseArray(json, FormulaVo.class);
    }

    /**
     * Any object, not only a map, is written by fastjson.
     */
    public static String mapToStr(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * A JSON list of dynamic rows; an empty list for a blank text.
     */
    public static List<DynamicRowModel> strToListDyn(String json) {
        // Same as strToList: blank gives a new empty list.
        return StringUtil.isBlank(json) ? new ArrayList<>() : JSON.parseArray(json, DynamicRowModel.class);
    }
}
