/*
 * Shared string keys for the multi-dimension report forms. They include form ids for models, row
 * and column members, report items, and rule and template-rule forms. They also include a default
 * model id, rule scope codes, formula type names, a join separator and declare operation names.
 * Three lookup maps tie the formula types to forms: rule form id to type, type back to rule form
 * id, and type to template rule form id.
 */
package kd.taxc.bdtaxr.common.multidimension;

import java.util.HashMap;
import java.util.Map;

/**
 * 多维度相关
 */
public class MultiDiConstant {


    /**
     * 表单标识
     */
    public static final String TPO_MODEL = "tpo_model";

    /**
     * Rule and template-rule form ids each come in fetch, check and style variants that line up
     * with the three formula type names below.
     */
    public static final String TPO_COL_MEMBER = "tpo_col_member";

    public static final String TPO_ROW_MEMBER = "tpo_row_member";

    public static final String TPO_REPORT_ITEM = "tpo_report_item";

    public static final String TPO_RULE_CHECK = "tpo_rule_check";

    public static final String TPO_RULE_FETCH = "tpo_rule_fetch";

    public static final String TPO_RULE_STYLE = "tpo_rule_style";

    public static final String TPO_TEMPLATE_RULE_CHECK = "tpo_template_rule_check";

    public static final String TPO_TEMPLATE_RULE_FETCH = "tpo_template_rule_fetch";

    public static final String TPO_TEMPLATE_RULE_STYLE = "tpo_template_rule_style";

    public static final String TPO_TEMPLATE = "tpo_template";

    public static final String TPO_FORMULA_BZ = "tpo_formula_bz";

    public static final String TPO_FORMULA_CONFIG = "tpo_formula_config";

    public static final String TPO_ROWCOL_SETTING = "tpo_rowcol_setting";

    public static final String TPO_RULE_SELECT_DIALOG = "tpo_rule_select_dialog";

    /**
     * 默认模型id
     */
    public static final Long DEFAULT_MODEL = 1472330177106149376L;


    /**
     * 报表规则适用范围 拼接需要
     */
    public static final String FIT_TYPE_BBX = "BBXGZ";

    public static final String FIT_TYPE_TY = "TYXGZ";


    /**
     * 公式单据类型
     */
    public static final String FETCH  = "fetch";

    public static final String CHECK = "check";

    public static final String STYLE = "style";

    /**
     * Maps each rule form id to its formula type, for example tpo_rule_check to check.
     * FORMULA_BILL_TYPE_MAP below is its exact inverse, so adding a type means updating both. Each
     * map is an anonymous HashMap subclass filled in an initializer block, and capacity 4 covers
     * the three entries.
     */
    public static Map<String,String> FORMULA_BILL_MAP = new HashMap<String,String>(4){
        {
            put(TPO_RULE_FETCH,FETCH);
            put(TPO_RULE_CHECK,CHECK);
            put(TPO_RULE_STYLE,STYLE);
        }
    };

    public static Map<String,String> FORMULA_BILL_TYPE_MAP = new HashMap<String,String>(4){
        {
            put(FETCH,TPO_RULE_FETCH);
            put(CHECK,TPO_RULE_CHECK);
            put(STYLE,TPO_RULE_STYLE);
        }
    };

    /**
     * Maps the same three types to template-level rule forms instead, for example style to
     * tpo_template_rule_style. These maps are public, non-final and mutable, so every user shares
     * and can alter the same entries.
     */
    public static Map<String,String> TEMPLATE_FORMULA_MAP = new HashMap<String,String>(4){
        {
            put(FETCH,MultiDiConstant.TPO_TEMPLATE_RULE_FETCH);
            put(CHECK,MultiDiConstant.TPO_TEMPLATE_RULE_CHECK);
            put(STYLE,MultiDiConstant.TPO_TEMPLATE_RULE_STYLE);
        }
    };

    /**
     * 拼接
     */
    public static final String SPLIT_STRING = "#";


    /**
     * 申报保存操作
     */
    public static final String TAX_DECLARE_ADD = "add";
    public static final String TAX_DECLARE_EDIT = "edit";
    public static final String TAX_DECLARE_SAVE = "save";

}
