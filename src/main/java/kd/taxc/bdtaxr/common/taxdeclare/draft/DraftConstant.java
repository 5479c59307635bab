/*
 * Maps draft template types to fixed number prefixes in a static table filled once when the class
 * loads. Lookups are plain map reads, so an unlisted type yields null. Each accrual variant, whose
 * type ends in _sjjt, shares the type part of its non-accrual counterpart and uses VATACCURE as
 * the tax part: draft_zzsybnsr gives VAT-YBNSR and draft_zzsybnsr_sjjt gives VATACCURE-YBNSR.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import java.util.HashMap;
import java.util.Map;

/**
 * 底稿常量：按模板区分的底稿编码前缀，格式为“税种-底稿类型”，“-”后的部分即底稿单的编制类型
 */
public class DraftConstant {

    /**
     * The map is private and no method writes to it, so the table cannot change after the static
     * block.
     */
    private static final Map<String, String> DRAFT_NUMBER_PREFIX = new HashMap<>();

    static {
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr", "VAT-YBNSR");
        DRAFT_NUMBER_PREFIX.put("draft_zzsxgmnsr", "VAT-XGMNSR");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_ybhz", "VAT-YBHZ");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_hz_zjg", "VAT-HZZJG");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_yz_zjg", "VAT-YZZJG");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_yz_fzjg", "VAT-YZFZJG");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_sjjt", "VATACCURE-YBNSR");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_ybhz_sjjt", "VATACCURE-YBHZ");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_hz_zjg_sjjt", "VATACCURE-HZZJG");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_yz_zjg_sjjt", "VATACCURE-YZZJG");
        DRAFT_NUMBER_PREFIX.put("draft_zzsybnsr_yz_fzjg_sjjt", "VATACCURE-YZFZJG");
        DRAFT_NUMBER_PREFIX.put("draft_zzsxgmnsr_sjjt", "VATACCURE-XGMNSR");
        DRAFT_NUMBER_PREFIX.put("draft_qysdsjb", "EIT-JB");
        DRAFT_NUMBER_PREFIX.put("draft_qysdsnb", "EIT-NB");
        DRAFT_NUMBER_PREFIX.put("draft_yhs", "STD-YHS");
        DRAFT_NUMBER_PREFIX.put("draft_xfs", "CT-XFS");
        DRAFT_NUMBER_PREFIX.put("draft_xfsjypf", "CT-XFSJYPF");
    }

    /**
     * 模板的底稿编码前缀，未配置时为 null
     */
    public static String getDraftNumberPrefix(String templateType) {
        return DRAFT_NUMBER_PREFIX.get(templateType);
    }
}
