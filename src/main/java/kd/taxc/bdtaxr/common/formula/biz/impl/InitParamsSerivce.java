/*
 * Adapts the old-engine declaration page to InitParamsService. The factory wraps the service
 * chosen for one template type. setSelfParam packs the org and the tax period into a
 * DeclareRequestModel and returns the business parameters that the service builds from it.
 */
package kd.taxc.bdtaxr.common.formula.biz.impl;

import java.util.Map;

import kd.bos.form.IPageCache;
import kd.taxc.bdtaxr.common.declare.initparam.InitParamsService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 申报表页面（旧引擎）的取数参数：交给按模板类型生成业务参数的 {@link InitParamsService}。
 */
public class InitParamsSerivce {

    private final InitParamsService initParamsService;

    private InitParamsSerivce(String type) {
        this.initParamsService = InitParamsService.getInitParams(type);
    }

    public static InitParamsSerivce getInitParams(String type) {
        return new InitParamsSerivce(type);
    }

    /**
     * 组织与所属期的取数参数
     */
    public Map<String, String> setSelfParam(IPageCache cache, String type, String orgId, String startData, String endData) {
        DeclareRequestModel requestModel = new DeclareRequestModel();
        // A blank orgId leaves the org unset rather than failing. Any other value must parse as a
        // long, or NumberFormatException is thrown.
        requestModel.setOrgId(StringUtil.isBlank(orgId) ? null : Long.parseLong(orgId));
        requestModel.setSkssqq(startData);
        requestModel.setSkssqz(endData);
        return initParamsService.buildBizParam(requestModel);
    }
}
