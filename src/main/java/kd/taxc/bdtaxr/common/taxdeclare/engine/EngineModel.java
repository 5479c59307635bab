/*
 * Holds the org and period bounds fixed at construction, plus an open set of custom parameters
 * added afterwards.
 */
package kd.taxc.bdtaxr.common.taxdeclare.engine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 引擎计算模型：组织、所属期起止及各引擎需要的自定义参数
 */
public class EngineModel {

    private final String orgId;
    private final String startDate;
    private final String endDate;
    /**
     * Kept in insertion order; adding an existing key replaces its value, and no getter exposes
     * the map.
     */
    private final Map<String, Object> customs = new LinkedHashMap<>();

    public EngineModel(String orgId, String startDate, String endDate) {
        this.orgId = orgId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void addCustom(String key, Object value) {
        this.customs.put(key, value);
    }

    public String getOrgId() {
        return orgId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
