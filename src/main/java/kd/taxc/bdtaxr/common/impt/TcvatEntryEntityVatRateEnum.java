/*
 * Lists, for VAT rule imports, where rates are kept in each entry entity. Each constant gives the
 * JSON key of an entry array, the field holding its data-fetch type and the field holding its
 * rate, plus an optional multilingual display name. ImportRulePlugin.checkVatRate reads these
 * three names to find each entry line and check its rate against its fetch type. Several constants
 * share one entry key such as "entryentity" but pair it with different fields; which constants
 * apply to an entity type is chosen through TcvatRuleEntryEntityEnum.
 */
package kd.taxc.bdtaxr.common.impt;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

public enum TcvatEntryEntityVatRateEnum {
    TCVAT_RULE_INCOME_ENTRYENTITY11("entryentity11", new MultiLangEnumBridge("其他发票税额", "ValidateUtils_11", "taxc-tcvat"), "datatype11", "vatrate11"),
    TCVAT_RULE_INCOME_ENTRYENTITY1("entryentity1", new MultiLangEnumBridge("其他发票不含税收入", "ValidateUtils_11", "taxc-tcvat"), "datatype1", ""),
    TCVAT_RULE_INCOME_ENTRYENTITY("entryentity", new MultiLangEnumBridge("未开票不含税收入", "ValidateUtils_11", "taxc-tcvat"), "datatype", "entryentityconfjson"),
    TCVAT_RULE_INCOME_ENTRYENTITY3("entryentity3", new MultiLangEnumBridge("未开票税额", "ValidateUtils_11", "taxc-tcvat"), "datatype3", "vatrate3"),
    TCVAT_RULE_DEDUCT_ENTRYENTITY("entryentity", new MultiLangEnumBridge("进项抵扣金额取数", "ValidateUtils_11", "taxc-tcvat"), "datatype", "entryentityconfjson"),
    TCVAT_RULE_DEDUCT_ENTRYENTITY1("entryentity1", new MultiLangEnumBridge("税额取数", "ValidateUtils_11", "taxc-tcvat"), "datatype1", "entryentity1confjson"),
    TCVAT_RULE_APPORTION_ENTRYENTITY1("entryentity1", "datatype12", "entryentity12confjson"),
    TCVAT_RULE_APPORTION_ENTRYENTITY12("entryentity12", "datatype1", "entryentity1confjson"),
    TCVAT_RULE_APPORTION_ENTRYENTITY11("entryentity11", "datatype11", "entryentity11confjson"),
    TCVAT_RULE_REFUND_ENTRYENTITY("entryentity", new MultiLangEnumBridge("上年度末资产总额取数配置", "ValidateUtils_17", "taxc-tcvat"), "datatype", "entryentityconfjson"),
    TCVAT_RULE_REFUND_ENTRYENTITY1("entryentity1", new MultiLangEnumBridge("特定行业不含税销售额取数配置", "ValidateUtils_18", "taxc-tcvat"), "datatype1", "entryentityconfjson1"),
    TCVAT_RULE_REFUND_ENTRYENTITY2("entryentity2", new MultiLangEnumBridge("全部不含税销售额取数配置", "ValidateUtils_19", "taxc-tcvat"), "datatype2", "entryentityconfjson2"),
    DEFAULT("entryentity", "datatype", "vatrate");
    /**
     * Key passed to getJSONArray on the imported bill data to get the entry lines.
     */
    private String entryEntity;
    private MultiLangEnumBridge entryEntityName;
    /**
     * Its string value is compared with the localized "direct fetch" label to decide which rate
     * rule applies.
     */
    private String dataTypeField;
    /**
     * Its value is parsed as a BigDecimal and must lie in (0,1] unless the fetch type is direct
     * fetch.
     */
    private String vatRateField;

    public String getEntryEntity() {
        return entryEntity;
    }

    /**
     * Enum constants are single shared instances, so these setters change the field names for
     * every caller in the same JVM.
     */
    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public String getDataTypeField() {
        return dataTypeField;
    }

    public void setDataTypeField(String dataTypeField) {
        this.dataTypeField = dataTypeField;
    }

    public String getVatRateField() {
        return vatRateField;
    }

    public void setVatRateField(String vatRateField) {
        this.vatRateField = vatRateField;
    }

    /**
     * Leaves entryEntityName null; the apportion constants and DEFAULT use this form.
     */
    TcvatEntryEntityVatRateEnum(String entryEntity, String dataTypeField, String vatRateField) {
        this.entryEntity = entryEntity;
        this.dataTypeField = dataTypeField;
        this.vatRateField = vatRateField;
    }

    TcvatEntryEntityVatRateEnum(String entryEntity, MultiLangEnumBridge entryEntityName, String dataTypeField, String vatRateField) {
        this.entryEntity = entryEntity;
        this.entryEntityName = entryEntityName;
        this.dataTypeField = dataTypeField;
        this.vatRateField = vatRateField;
    }

    public MultiLangEnumBridge getEntryEntityName() {
        return entryEntityName;
    }

    public void setEntryEntityName(MultiLangEnumBridge entryEntityName) {
        this.entryEntityName = entryEntityName;
    }
}
