/*
 * Supplies business combo options as code-to-name maps whose iteration order is the display order.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * Business combos as code-to-name maps.
 */
public class BizEnumToMapUtils {

    /**
     * Declaration deadline (tctb_tax_main categoryentryentity.deadline) to its name.
     */
    public static Map<String, String> createDeadlineMap() {
        // LinkedHashMap keeps the monthly, quarterly, yearly and per-occurrence order.
        Map<String, String> map = new LinkedHashMap<>(8);
        // Each name is loaded from resources under its own key, so it follows the current
        // language.
        map.put("aysb", ResManager.loadKDString("按月申报", "BizEnumToMapUtils_0", "taxc-bdtaxr-common"));
        map.put("ajsb", ResManager.loadKDString("按季申报", "BizEnumToMapUtils_1", "taxc-bdtaxr-common"));
        map.put("ansb", ResManager.loadKDString("按年申报", "BizEnumToMapUtils_2", "taxc-bdtaxr-common"));
        map.put("acsb", ResManager.loadKDString("按次申报", "BizEnumToMapUtils_3", "taxc-bdtaxr-common"));
        return map;
    }
}
