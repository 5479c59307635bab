/*
 * Recomputes a fixed set of formula cells for an imported declaration report. cal picks the
 * formula keys for the template type from a table that is filled once at class load. It loads the
 * template's type 1 or type 4 formulas with those keys through QueryFormulaService and builds
 * business parameters for the organisation and period through InitParamsService. It then passes
 * the imported values, a copy of those parameters, the formulas and the field types to a new
 * CalFormulaContext. Apart from the read-only key table, nothing is kept between calls.
 */
package kd.taxc.bdtaxr.common.cal.eval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.declare.initparam.InitParamsService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.context.CalFormulaContext;
import kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class ImportReportCalService {

    /**
     * Fallback key list for any template type that has no entry in the table.
     * Collections.singletonList makes it immutable, so a caller holding it can't add keys.
     */
    public static final List<String> defaultKeys = Collections.singletonList("tcvat_nsrxx#1#bqybtse");
    //申报表类型 -> 需计算的公式key
    private static final Map<String, List<String>> map = new HashMap<>();

    static {
        // Each value is a list of '#'-separated keys, and Arrays.asList makes it fixed-size. Every
        // entry except etrscsum includes tcvat_nsrxx#1#bqybtse, the same key as defaultKeys.
        map.put("qysdsjb", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tccit_qysds_zb#1#businesstype"));
        map.put("qysdsnb", Collections.singletonList("tcvat_nsrxx#1#bqybtse"));
        map.put("zzsybnsr", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#1#bqdybtse","tctb_declare_entry#2#bqdybtse"
                ,"tctb_declare_entry#3#bqdybtse","tctb_declare_entry#4#bqdybtse","tctb_declare_entry#5#bqdybtse"));
        map.put("zzsxgmnsr", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#1#bqdybtse","tctb_declare_entry#2#bqdybtse"
                ,"tctb_declare_entry#3#bqdybtse","tctb_declare_entry#4#bqdybtse","tctb_declare_entry#5#bqdybtse"));
        // The "" + pieces join into the plain key, so this entry and the zzsybnsr_ entries after
        // it hold the same six keys as zzsybnsr.
        map.put("zzsybnsr_zjg", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#1#bqdybtse","tctb_declare_entry#2#bqdybtse"
                ,"tctb_declare_entry#3#bqdybtse","" +
                        "tctb_declare_entry#4#bqdybtse","tctb_declare_entry#5#bqdybtse"));
        map.put("zzsybnsr_fzjg", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#1#bqdybtse","tctb_declare_entry#2#bqdybtse"
                ,"tctb_declare_entry#3#bqdybtse","" +
                        "tctb_declare_entry#4#bqdybtse","tctb_declare_entry#5#bqdybtse"));
        map.put("zzsybnsr_ybhz", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#1#bqdybtse","tctb_declare_entry#2#bqdybtse"
                ,"tctb_declare_entry#3#bqdybtse","" +
                        "tctb_declare_entry#4#bqdybtse","tctb_declare_entry#5#bqdybtse"));
        map.put("zzsybnsr_hz_zjg", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#1#bqdybtse","tctb_declare_entry#2#bqdybtse"
                ,"tctb_declare_entry#3#bqdybtse","" +
                        "tctb_declare_entry#4#bqdybtse","tctb_declare_entry#5#bqdybtse"));
        map.put("zzsybnsr_yz_zjg", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#1#bqdybtse","tctb_declare_entry#2#bqdybtse"
                ,"tctb_declare_entry#3#bqdybtse","" +
                        "tctb_declare_entry#4#bqdybtse","tctb_declare_entry#5#bqdybtse"));
        map.put("zzsybnsr_yz_fzjg", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#1#bqdybtse","tctb_declare_entry#2#bqdybtse"
                ,"tctb_declare_entry#3#bqdybtse","" +
                        "tctb_declare_entry#4#bqdybtse","tctb_declare_entry#5#bqdybtse"));
        map.put("fjsf", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tctb_declare_entry#2#bqdybtse"));
        map.put("kjqysds", Arrays.asList("tcvat_nsrxx#1#bqybtse", "tcnfep_kjqysds_entity#1#payeename","tcnfep_kjqysds_entity#1#taxregistplace"
                ,"tcnfep_kjqysds_entity#1#incomeitems","" +
                        "tcnfep_kjqysds_entity#1#ynssde","tcnfep_kjqysds_entity#1#ynse","tcnfep_kjqysds_entity#1#sjse"));
        map.put("etrscsum", Arrays.asList("tcetr_declare_main#1#mdtsehj", "tcetr_declare_main#1#ytse", "tcetr_declare_main#1#mdse")); 
    }

    /**
     * Returns nothing, so any effect comes from what calcUnknownKeys does with the maps it is
     * given. orgId must parse as a long; otherwise Long.parseLong throws NumberFormatException
     * after the formula query has run but before any calculation.
     */
    public static void cal(Long templateid, String templatetype, String orgId, String startDate, String endDate, Map<String, String> importDataMap, Map<String, EntityField> typeMap ) {
        List<QFilter> listFilters = new ArrayList<>();
        // A type with no table entry, or null, falls back to defaultKeys. For example, "qysdsnb"
        // gives one key, "zzsybnsr" gives six, and an unknown type gives the single default key.
        listFilters.add(new QFilter("formulakey", "in", map.getOrDefault(templatetype, defaultKeys)));
        listFilters.add(new QFilter("templateid", "=", String.valueOf(templateid)));
        listFilters.add(new QFilter("formulatype", "=", "1").or(new QFilter("formulatype", "=", "4")));
        Map<String, FormulaVo> formulaVoMap = QueryFormulaService.getFormulaVoMap(listFilters);

        DeclareRequestModel requestModel = new DeclareRequestModel();
        requestModel.setOrgId(Long.parseLong(orgId));
        requestModel.setSkssqq(startDate);
        requestModel.setSkssqz(endDate);

        Map<String, String> businessMap = InitParamsService.getInitParams(templatetype).buildBizParam(requestModel);
        //计算
        CalFormulaContext context = new CalFormulaContext();
        // The parameters are copied into a new HashMap, so changes made during the calculation
        // don't reach businessMap.
        context.calcUnknownKeys(importDataMap, new HashMap<>(businessMap), formulaVoMap, typeMap);
    }
}
