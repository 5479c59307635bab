/*
 * Maps draft page entity ids to the fully qualified names of their DTO classes. The names are kept
 * as strings in a private map filled once at class load, and getClassName is the only way to read
 * it. The classes are not loaded or checked here, so a misspelt name shows up only where a caller
 * loads it.
 */
package kd.taxc.bdtaxr.common.constant;

import java.util.HashMap;
import java.util.Map;

public class DraftExportConstant {
    /**
     * Cache key names, one for the draft data and one for the DTO class name.
     */
    public static final String DRAFT_DATA_CACHE_KEY = "draftData";
    public static final String DRAFT_DATA_DTO_CACHE_KEY = "draftDataDtoPluginName";
    private static final Map<String, String> DRAFT_EXPORT_DATA_DTO = new HashMap<>();

    static {
        DRAFT_EXPORT_DATA_DTO.put("tcvat_current_pay", "kd.taxc.tcvat.common.dto.CurrentPayDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_income_list", "kd.taxc.tcvat.common.dto.IncomeDraftDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_ybhz_income_list", "kd.taxc.tcvat.common.dto.YbhzIncomeDraftDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_hz_income_list", "kd.taxc.tcvat.common.dto.HzIncomeDraftDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_income_add_deduct", "kd.taxc.tcvat.common.dto.IncomeAddDeductDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_hz_income_add_ded", "kd.taxc.tcvat.common.dto.HzIncomeAddDeductDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_diff_page", "kd.taxc.tcvat.common.dto.DiffPageDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_hz_diff_page", "kd.taxc.tcvat.common.dto.HzDiffPageDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_deduction_list", "kd.taxc.tcvat.common.dto.DeductionDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_deduct_list", "kd.taxc.tcvat.common.dto.DeductDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_hz_deduct_list", "kd.taxc.tcvat.common.dto.HzDeductDto");
        // Shares DeductionDto with tcvat_deduction_list, while most other hz entities get their
        // own Hz class.
        DRAFT_EXPORT_DATA_DTO.put("tcvat_hz_deduction_list", "kd.taxc.tcvat.common.dto.DeductionDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_wait_deduction_list", "kd.taxc.tcvat.common.dto.WaitDeductionDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_hz_wait_deduct_list", "kd.taxc.tcvat.common.dto.HzWaitDeductionDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_roll_out_list", "kd.taxc.tcvat.common.dto.RollOutDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_hz_roll_out_list", "kd.taxc.tcvat.common.dto.HzRollOutDto");

        DRAFT_EXPORT_DATA_DTO.put("tcvat_xgm_income_list", "kd.taxc.tcvat.common.dto.XgmIncomeDraftDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_xgm_diff_page", "kd.taxc.tcvat.common.dto.XgmDiffPageDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_taxreduce_account", "kd.taxc.tcvat.common.dto.TaxReduceAccountDto");
        // The key is cut short to tcvat_hz_taxreduce_accou, so the full word would not match.
        DRAFT_EXPORT_DATA_DTO.put("tcvat_hz_taxreduce_accou", "kd.taxc.tcvat.common.dto.HzTaxReduceAccountDto");
        DRAFT_EXPORT_DATA_DTO.put("tcvat_xgm_current_pay", "kd.taxc.tcvat.common.dto.XgmCurrentPayDto");
    }

    /**
     * Exact, case-sensitive lookup. For example, "tcvat_diff_page" gives
     * kd.taxc.tcvat.common.dto.DiffPageDto, while an unmapped id such as "tcvat_unknown", or null,
     * gives null.
     */
    public static String getClassName(String entity) {
        return DRAFT_EXPORT_DATA_DTO.get(entity);
    }
}
