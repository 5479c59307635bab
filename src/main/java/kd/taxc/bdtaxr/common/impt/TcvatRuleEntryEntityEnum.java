/*
 * Maps each VAT rule entity number to an unmodifiable list of its entries whose tax rate must be
 * validated. get finds an entity by scanning the constants in order, and containsKey reports
 * whether the entity is listed.
 */
package kd.taxc.bdtaxr.common.impt;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 增值税规则实体与其需校验税率的分录（取数方式字段、税率字段）。
 * 收入规则的“其他发票不含税收入”分录（entryentity1）没有税率字段，不参与校验。
 */
public enum TcvatRuleEntryEntityEnum {
    TCVAT_RULE_INCOME("tcvat_rule_income", TcvatEntryEntityVatRateEnum.TCVAT_RULE_INCOME_ENTRYENTITY,
            TcvatEntryEntityVatRateEnum.TCVAT_RULE_INCOME_ENTRYENTITY11, TcvatEntryEntityVatRateEnum.TCVAT_RULE_INCOME_ENTRYENTITY3),
    TCVAT_RULE_DEDUCT("tcvat_rule_deduct", TcvatEntryEntityVatRateEnum.TCVAT_RULE_DEDUCT_ENTRYENTITY,
            TcvatEntryEntityVatRateEnum.TCVAT_RULE_DEDUCT_ENTRYENTITY1),
    TCVAT_RULE_APPORTION("tcvat_rule_apportion", TcvatEntryEntityVatRateEnum.TCVAT_RULE_APPORTION_ENTRYENTITY1,
            TcvatEntryEntityVatRateEnum.TCVAT_RULE_APPORTION_ENTRYENTITY11, TcvatEntryEntityVatRateEnum.TCVAT_RULE_APPORTION_ENTRYENTITY12),
    TCVAT_RULE_REFUND("tcvat_rule_refund", TcvatEntryEntityVatRateEnum.TCVAT_RULE_REFUND_ENTRYENTITY,
            TcvatEntryEntityVatRateEnum.TCVAT_RULE_REFUND_ENTRYENTITY1, TcvatEntryEntityVatRateEnum.TCVAT_RULE_REFUND_ENTRYENTITY2);

    private final String entityNumber;
    private final List<TcvatEntryEntityVatRateEnum> vatRateEnums;

    TcvatRuleEntryEntityEnum(String entityNumber, TcvatEntryEntityVatRateEnum... vatRateEnums) {
        this.entityNumber = entityNumber;
        // Wrapping makes each constant's shared list read-only, so callers of get cannot change
        // it.
        this.vatRateEnums = Collections.unmodifiableList(Arrays.asList(vatRateEnums));
    }

    public static boolean containsKey(String entityNumber) {
        // True only when the entity is listed. Every constant has at least two entries, so a
        // listed entity is never empty.
        return !get(entityNumber).isEmpty();
    }

    /**
     * 实体需校验的分录，不在此列的实体为空列表
     */
    public static List<TcvatEntryEntityVatRateEnum> get(String entityNumber) {
        for (TcvatRuleEntryEntityEnum value : values()) {
            // The stored number is the receiver of equals, so a null argument matches nothing and
            // yields the empty list.
            if (value.entityNumber.equals(entityNumber)) {
                return value.vatRateEnums;
            }
        }
        return Collections.emptyList();
    }
}
