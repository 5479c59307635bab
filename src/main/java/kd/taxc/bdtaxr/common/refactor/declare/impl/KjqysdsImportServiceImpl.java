/*
 * Handles the import of a withholding declaration. Two static tables map result-map keys to
 * localized field labels, one table for each filing mode. validResultMap picks a table from the
 * sbfs value and throws on the first blank field. Values other than "1" or "2" skip the checks
 * entirely. initImportData always sets the period to the current calendar month, and there is no
 * lookup for an existing report.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

public class KjqysdsImportServiceImpl implements ImportExcelHandler {
    /**
     * The table is filled once in the static block and shared by all instances. Because HashMap
     * iteration order is unspecified, when several fields are blank it is not fixed which one gets
     * reported.
     */
    private static Map<String, MultiLangEnumBridge> mustInputCheck1=new HashMap<>();
    private static Map<String, MultiLangEnumBridge> mustInputCheck2=new HashMap<>();

    static {
        mustInputCheck1.put("tcnfep_fdyqkjhzxsbqk#1#contractname", new MultiLangEnumBridge("法定源泉扣缴和自行申报情况#合同名称", "KjqysdsImportServiceImpl_0", "taxc-bdtaxr-common"));
        mustInputCheck1.put("tcnfep_fdyqkjhzxsbqk#1#contractnumber", new MultiLangEnumBridge("法定源泉扣缴和自行申报情况#合同编号", "KjqysdsImportServiceImpl_1", "taxc-bdtaxr-common"));
        mustInputCheck1.put("tcnfep_fdyqkjhzxsbqk#1#startdate", new MultiLangEnumBridge("法定源泉扣缴和自行申报情况#合同执行起始时间", "KjqysdsImportServiceImpl_2", "taxc-bdtaxr-common"));
        mustInputCheck1.put("tcnfep_fdyqkjhzxsbqk#1#enddate", new MultiLangEnumBridge("法定源泉扣缴和自行申报情况#合同执行终止时间", "KjqysdsImportServiceImpl_3", "taxc-bdtaxr-common"));
        mustInputCheck1.put("tcnfep_fdyqkjhzxsbqk#1#contractamount", new MultiLangEnumBridge("法定源泉扣缴和自行申报情况#合同总金额", "KjqysdsImportServiceImpl_4", "taxc-bdtaxr-common"));
        mustInputCheck1.put("tcnfep_fdyqkjhzxsbqk#1#currency", new MultiLangEnumBridge("法定源泉扣缴和自行申报情况#币种", "KjqysdsImportServiceImpl_5", "taxc-bdtaxr-common"));

        // These are the fields required when sbfs is "2". None of them overlap with the first
        // table.
        mustInputCheck2.put("tcnfep_zgswjgzdkjqk#1#zdkjwsbh", new MultiLangEnumBridge("主管税务机关指定扣缴情况#指定扣缴文书编号", "KjqysdsImportServiceImpl_6", "taxc-bdtaxr-common"));
        mustInputCheck2.put("tcnfep_zgswjgzdkjqk#1#hdlrl", new MultiLangEnumBridge("主管税务机关指定扣缴情况#按核定利润率计算，核定利润率水平%", "KjqysdsImportServiceImpl_7", "taxc-bdtaxr-common"));
        mustInputCheck2.put("tcnfep_zgswjgzdkjqk#1#paydate", new MultiLangEnumBridge("主管税务机关指定扣缴情况#支付日期", "KjqysdsImportServiceImpl_8", "taxc-bdtaxr-common"));
        mustInputCheck2.put("tcnfep_zgswjgzdkjqk#1#payamount", new MultiLangEnumBridge("主管税务机关指定扣缴情况#支付金额（人民币，元）", "KjqysdsImportServiceImpl_9", "taxc-bdtaxr-common"));
        mustInputCheck2.put("tcnfep_zgswjgzdkjqk#1#bckjskje", new MultiLangEnumBridge("主管税务机关指定扣缴情况#本次扣缴税款金额", "KjqysdsImportServiceImpl_10", "taxc-bdtaxr-common"));
    }
    @Override
    public String getBillNo(String id, String month) {
        return DeclareServiceHelper.generateSBBNo("tcnfep_kj_declare_main");
    }

    @Override
    public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
        String sbfs = resultMap.get("tcnfep_kjywrjbxx#1#sbfs");
        // The comparison is made on the constant, so a missing sbfs (null) matches neither branch
        // and passes validation.
        if("1".equals(sbfs)){
            //必填项1
            Iterator<Map.Entry<String, MultiLangEnumBridge>> iterator1 = mustInputCheck1.entrySet().iterator();
            while(iterator1.hasNext()){
                Map.Entry<String, MultiLangEnumBridge> entry = iterator1.next();
                String value=resultMap.get(entry.getKey());
                // A field is missing when StringUtil.isBlank reports its value as blank, which
                // includes a key absent from the map.
                if(StringUtil.isBlank(value)){
                    // A failure is raised as a KDBizException rather than returned through
                    // ValidDataResultVo.fail, so callers see it as an exception. The message shows
                    // the label's description.
                    throw new KDBizException(String.format(ResManager.loadKDString("请填写：%s","KjqysdsImportServiceImpl_11", "taxc-bdtaxr-common", new Object[0]),entry.getValue().getDescription()));
                }
            }
        }else if("2".equals(sbfs)){
            //必填项2
            Iterator<Map.Entry<String, MultiLangEnumBridge>> iterator2 = mustInputCheck2.entrySet().iterator();
            while(iterator2.hasNext()){
                Map.Entry<String, MultiLangEnumBridge> entry = iterator2.next();
                String value=resultMap.get(entry.getKey());
                if(StringUtil.isBlank(value)){
                    // This uses the same message key as the first table, so both filing modes
                    // report missing fields in the same form.
                    throw new KDBizException(String.format(ResManager.loadKDString("请填写：%s","KjqysdsImportServiceImpl_11", "taxc-bdtaxr-common", new Object[0]),entry.getValue().getDescription()));
                }
            }
        }
        // Success is returned after all required fields in the chosen table are filled, or when
        // sbfs selects no table.
        return ValidDataResultVo.success();
    }

    @Override
    public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
        //设置所属期为当月
        Date today=new Date();
        Date startDate=DateUtils.getFirstDateOfMonth(today);
        importDataVo.setStartDate(startDate);
        resultMap.put("tcvat_nsrxx#1#skssqq",DateUtils.format(startDate));

        // Start and end come from the same date instance, so both bounds fall in the same month.
        Date endDate=DateUtils.getLastDateOfMonth1(today);
        importDataVo.setEndDate(endDate);
        resultMap.put("tcvat_nsrxx#1#skssqz",DateUtils.format(endDate));
    }

    @Override
    public DynamicObject queryReportExistsId(ImportDataVo vo) {
        // With no lookup, this handler never matches an existing report.
        return null;
    }
}
