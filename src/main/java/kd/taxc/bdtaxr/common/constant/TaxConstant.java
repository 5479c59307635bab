package kd.taxc.bdtaxr.common.constant;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * Tax limits (declaration periods) and their names.
 */
public class TaxConstant {

    /**
     * Tax limit code (month, season, halfyear, year, count) to its name, in the current language.
     */
    public static Map<String, String> getTaxLimitNameMap() {
        // Insertion order runs from the shortest period: month, season, halfyear, year, count. A
        // new map is built per call, so names follow the current language and callers may change
        // it.
        Map<String, String> map = new LinkedHashMap<>(8);
        map.put("month", ResManager.loadKDString("月", "TaxConstant_0", "taxc-bdtaxr-common"));
        map.put("season", ResManager.loadKDString("季", "TaxConstant_1", "taxc-bdtaxr-common"));
        map.put("halfyear", ResManager.loadKDString("半年", "TaxConstant_2", "taxc-bdtaxr-common"));
        map.put("year", ResManager.loadKDString("年", "TaxConstant_3", "taxc-bdtaxr-common"));
        map.put("count", ResManager.loadKDString("次", "TaxConstant_4", "taxc-bdtaxr-common"));
        return map;
    }
}
