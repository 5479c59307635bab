/*
 * Hooks for importing a declaration form from Excel; a template type overrides only the steps it
 * needs. The validation defaults return success, so a handler that overrides none of them lets any
 * data through to saving. The lookup default relies on the org, template type and period carried
 * on ImportDataVo, which the documented order fills before the lookup runs.
 */
package kd.taxc.bdtaxr.common.refactor.declare;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/**
 * 申报表Excel引入处理（按模板类型各有实现）。
 * 调用顺序：validExcelData（原始单元格，key 为 sheet名#行#列，从0起）→ 映射为 实体#行#字段 的 resultMap →
 * initImportData → validResultMap / checkDynData → queryReportExistsId → 新申报表时 getBillNo → 保存。
 * 各方法都有默认实现：不校验、不补数、按组织+模板类型+所属期查已有申报表、按主表编码规则取编号。
 */
public interface ImportExcelHandler {

    /**
     * 新申报表的编号
     *
     * @param id     申报表id
     * @param skssqz 所属期
     * @return 编号，默认取主表（tcvat_nsrxx）编码规则的下一个编号
     */
    default String getBillNo(String id, String skssqz) {
        // The default ignores both id and skssqz, so the number depends only on the tcvat_nsrxx
        // coding rule.
        return DeclareServiceHelper.generateSBBNo(DeclareConstant.ENTITY_MAIN);
    }

    /**
     * 初始化引入数据（补充所属期、组织及 resultMap 中的值），默认不处理
     */
    default void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
    }

    /**
     * 校验 Excel 原始数据，默认通过
     */
    default ValidDataResultVo validExcelData(Map<String, String> excelDataMap, DynamicObject templateContent) {
        return ValidDataResultVo.success();
    }

    /**
     * 校验映射后的引入数据，默认通过
     */
    default ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
        return ValidDataResultVo.success();
    }

    /**
     * 已存在的申报表（id, datatype），没有时为 null；默认按组织、模板类型、所属期起止查找
     */
    default DynamicObject queryReportExistsId(ImportDataVo vo) {
        // Passes null for the two extra criteria, so only org, template type id and the period
        // bounds narrow the search.
        return TemplateUtils.queryReportExists(vo.getOrgId(), vo.getTemplateTypeId(), vo.getStartDate(), vo.getEndDate(), null, null);
    }

    /**
     * 校验动态行数据（动态行区域 → 行 → 单元格），默认通过
     */
    default ValidDataResultVo checkDynData(Map<String, List<Map.Entry<String, List<Map.Entry<String, String>>>>> dynRowDatas, String sheetName) {
        return ValidDataResultVo.success();
    }
}
