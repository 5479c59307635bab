/*
 * Builds the business parameters for a template type from a request's org and period.
 * getInitParams creates an instance bound to the type, and buildBizParam adds only the values that
 * are present, naming each period date under two keys so formulas and queries can use either name.
 */
package kd.taxc.bdtaxr.common.declare.initparam;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 申报表取数的业务参数（公式 {P[...]} 与 msql 的 #参数）：按模板类型取得，再由申报请求中的组织与所属期生成。
 */
public class InitParamsService {

    public static final String ORG_ID = "orgId";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    private static final String SKSSQQ = "skssqq";
    private static final String SKSSQZ = "skssqz";
    public static final String TEMPLATE_TYPE = "templateType";

    private final String templateType;

    /**
     * Protected, so other code obtains an instance through getInitParams.
     */
    protected InitParamsService(String templateType) {
        this.templateType = templateType;
    }

    public static InitParamsService getInitParams(String templateType) {
        return new InitParamsService(templateType);
    }

    /**
     * 业务参数：组织id、所属期起止（yyyy-MM-dd，同时以 startDate/endDate 和 skssqq/skssqz 两种名称给出）、模板类型
     */
    public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
        // Each value that is null is left out entirely rather than stored as null.
        Map<String, String> params = new HashMap<>(8);
        // The org id is written as its decimal text.
        if (requestModel.getOrgId() != null) {
            params.put(ORG_ID, String.valueOf(requestModel.getOrgId()));
        }
        // The period dates are copied as given, without parsing or reformatting.
        if (requestModel.getSkssqq() != null) {
            params.put(START_DATE, requestModel.getSkssqq());
            params.put(SKSSQQ, requestModel.getSkssqq());
        }
        if (requestModel.getSkssqz() != null) {
            params.put(END_DATE, requestModel.getSkssqz());
            params.put(SKSSQZ, requestModel.getSkssqz());
        }
        if (templateType != null) {
            params.put(TEMPLATE_TYPE, templateType);
        }
        return params;
    }
}
