/*
 * Base class for plugins that turn designed dynamic row definitions into formula objects keyed by
 * string; check is an overridable gate on the business parameters that callers can test before
 * querying.
 */
package kd.taxc.bdtaxr.common.refactor.template.plugin;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

public abstract class AbstractDynamicCustomFormulaPlugin {

    /**
     * Accepts only a non-null parameter object whose org id is not blank per StringUtil.isBlank;
     * no other field is inspected, so subclasses that need more must override.
     */
    public boolean check(BussinessParamsVo bussinessParamsVo) {
        if (null == bussinessParamsVo) {
            return false;
        }
        if (StringUtil.isBlank(bussinessParamsVo.getOrgId())) {
            return false;
        }
        return true;
    }

    /**
     * 业务实现方法
     * 
     * @param dynamicRowModels
     *            设计的参数定义（规则与编码）
     */
    public abstract Map<String, FormulaVo> query(List<DynamicRowModel> dynamicRowModels);
}
