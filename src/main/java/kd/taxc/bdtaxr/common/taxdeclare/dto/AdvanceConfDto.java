/*
 * Mutable, serializable carrier of one rule row's advanced configuration, filled through setters
 * and read by RuleTemplateService when it opens the configuration dialog.
 */
package kd.taxc.bdtaxr.common.taxdeclare.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 规则行高级配置的入参：取数方式、税率、高级配置及汇率配置
 */
public class AdvanceConfDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 取数方式 */
    private String datatype;
    /** 高级配置操作标识，也是配置弹框的回调标识 */
    private String advanceconfKey;
    /**
     * VAT rate, passed to the dialog as the vatrate parameter.
     */
    private BigDecimal vatrate;
    /**
     * Exchange-rate conversion JSON, sent to the dialog as convert_rate_json rather than under its
     * own name.
     */
    private String convertExrateJson;
    /**
     * Advanced configuration and its JSON form, passed through unchanged as advancedconf and
     * advancedconfjson.
     */
    private String advancedconf;
    private String advancedconfjson;

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getAdvanceconfKey() {
        return advanceconfKey;
    }

    public void setAdvanceconfKey(String advanceconfKey) {
        this.advanceconfKey = advanceconfKey;
    }

    public BigDecimal getVatrate() {
        return vatrate;
    }

    public void setVatrate(BigDecimal vatrate) {
        this.vatrate = vatrate;
    }

    public String getConvertExrateJson() {
        return convertExrateJson;
    }

    public void setConvertExrateJson(String convertExrateJson) {
        this.convertExrateJson = convertExrateJson;
    }

    public String getAdvancedconf() {
        return advancedconf;
    }

    public void setAdvancedconf(String advancedconf) {
        this.advancedconf = advancedconf;
    }

    public String getAdvancedconfjson() {
        return advancedconfjson;
    }

    public void setAdvancedconfjson(String advancedconfjson) {
        this.advancedconfjson = advancedconfjson;
    }
}
