/*
 * Serves as the form plugin for tax rule template forms, where each entry table's fields share a
 * base name plus an entry suffix (for example table11 and amountfield11 belong to entryentity11,
 * and the main entry has an empty suffix). initialize registers the plugin as F7 listener on those
 * fields, and beforeF7Select then narrows which data sources and amount fields can be picked.
 * Choosing a data source resets dependent row values in propertyChanged. The setting and
 * setadvancedconf operations in beforeDoOperation open dialogs for the focused row, and
 * closedCallBack writes the returned values back into that row's fields using the suffix carried
 * by the action id.
 */
package kd.taxc.bdtaxr.common.taxdeclare.ruleconfig;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleTypeEnum;
import kd.taxc.bdtaxr.common.enums.DataType;
import kd.taxc.bdtaxr.common.enums.RuleCodeEnum;
import kd.taxc.bdtaxr.common.taxdeclare.dto.AdvanceConfDto;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class RuleTemplateFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Base name of the filter description field; openSettingPage appends the entry suffix before
     * reading it from the selected row.
     */
    private static final String KEY_FILTERCONDITION = "filtercondition";
    private static final String KEY_CONDITIONJSON = "conditionjson";
    /**
     * Removed from an entry grid's key to get its suffix, so entryentity3 yields 3 and entryentity
     * yields an empty suffix.
     */
    private static final String ENTRY_ENTITY_KEY = "entryentity";
    /**
     * Maps the current form's entity name to the bill name used for the suffix lookup and
     * rule-type checks; every entry maps a name to itself, and only forms listed here can pass
     * those lookups.
     */
    private static final Map<String, String> formToBillMap = new LinkedHashMap<>();
    /**
     * Suffixes used to build field names for each bill; an empty string stands for the main entry.
     * A bill with no entry here sends initialize to its grid-scanning branch.
     */
    private static final Map<String, String[]> billEntitySuffix = new LinkedHashMap<>();
    /**
     * Data source id compared, as a Long, with the chosen data source in beforeF7Select for the
     * income form's suffixes 11 and 3.
     */
    private static final String SIM_VATINVOICE = "1163062995127970816";

    /**
     * The only amount field record id offered when the SIM_VATINVOICE data source is chosen on
     * those entries.
     */
    private static final String SIM_VATINVOICE_TAX = "1163062995136359510";
    /**
     * Entity number that, together with SIM_VATINVOICE_VEHICLES, makes openSettingPage pass the
     * NO_SPECIAL and NO_TAXRATE flags.
     */
    private static final String SIM_VATINVOICE_NUMBER = "sim_vatinvoice";

    private static final String SIM_VATINVOICE_VEHICLES = "sim_vatinvoice_vehicles";

    static {
        // The deduction form is mapped but has no suffix list, so getBillEntitys returns null for
        // it.
        formToBillMap.put("tcvat_rule_income", "tcvat_rule_income");
        formToBillMap.put("tcvat_rule_apportion", "tcvat_rule_apportion");
        formToBillMap.put("tcvat_rule_apportion_inh", "tcvat_rule_apportion_inh");
        formToBillMap.put("tcret_rule_fcczzj", "tcret_rule_fcczzj");
        // 减项规则：无固定分录后缀，分录按面板中的表格注册
        formToBillMap.put("tcvat_rule_deduction", "tcvat_rule_deduction");
        // The income form gets listeners on amountfield, amountfield1, amountfield11 and
        // amountfield3 and the matching table fields.
        billEntitySuffix.put("tcvat_rule_income", new String[]{"", "1", "11", "3"});
        billEntitySuffix.put("tcvat_rule_apportion", new String[]{"", "1", "11", "12"});
        billEntitySuffix.put("tcvat_rule_apportion_inh", new String[]{"", "1", "11", "12"});
        // 只有一个分录
        billEntitySuffix.put("tcret_rule_fcczzj", new String[]{""});
    }

    @Override
    public void initialize() {
        // A null result means the current form is not one of the four rule forms with a suffix
        // list, so listeners are found by walking the panel's entry grids instead of using the
        // fixed suffix list.
        String[] entitys = getBillEntitys();
        // Fixed-suffix branch: getControl is used without a null check, so every field named from
        // the suffix list must exist on the form.
        if (entitys != null) {
            for (String entitySuffix : entitys) {
                BasedataEdit amountfield = getControl("amountfield" + entitySuffix);
                amountfield.addBeforeF7SelectListener(this);
                BasedataEdit tablefield = getControl("table" + entitySuffix);
                tablefield.addBeforeF7SelectListener(this);
            }
            // 附表 12 的数据源字段
            BasedataEdit tablefield = getControl("table12");
            // Registered after the loop because table12 does not appear in any suffix list.
            tablefield.addBeforeF7SelectListener(this);
        } else {
            // Fallback branch: collects every entry grid under conentpanel, including nested
            // containers, and derives each suffix from the grid's entry key.
            List<Control> items = ((Container) getControl("conentpanel")).getItems();
            List<EntryGrid> allEntryGrid = findAllEntryGrid(items);
            for (EntryGrid entryGrid : allEntryGrid) {
                String entryKey = entryGrid.getEntryKey();
                String entitySuffix = entryKey.replace(ENTRY_ENTITY_KEY, "");
                BasedataEdit amountfield = getControl("amountfield" + entitySuffix);
                // Null checks are needed here because a scanned grid need not have an amount or
                // table field.
                if (amountfield != null) {
                    amountfield.addBeforeF7SelectListener(this);
                }
                BasedataEdit tablefield = getControl("table" + entitySuffix);
                if (tablefield != null) {
                    tablefield.addBeforeF7SelectListener(this);
                }
            }
        }
    }

    /**
     * Walks the controls depth-first and keeps screen order; nested containers are searched
     * recursively, and controls that are neither grids nor containers are skipped.
     */
    private List<EntryGrid> findAllEntryGrid(List<Control> items) {
        List<EntryGrid> result = new ArrayList<>(items.size());
        for (Control item : items) {
            if (item instanceof EntryGrid) {
                result.add((EntryGrid) item);
            } else if (item instanceof Container) {
                List<EntryGrid> subEntryGrid = findAllEntryGrid(((Container) item).getItems());
                result.addAll(subEntryGrid);
            }
        }
        return result;
    }

    /**
     * Two-step lookup: form entity name to bill name, then bill name to suffix list. It returns
     * null when either step has no entry.
     */
    private String[] getBillEntitys() {
        String currentPage = this.getModel().getDataEntityType().getName();
        String entityName = formToBillMap.get(currentPage);
        return billEntitySuffix.get(entityName);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Values passed by the caller through the form's custom parameters seed the new record.
        // The org is left unset when no orgid is given, and ruletype falls back to "private".
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object orgid = customParams.get("orgid");
        if (orgid != null) {
            this.getModel().setValue("org", orgid);
        }
        Object ruletype = customParams.get("ruletype");
        if (null == ruletype) {
            this.getModel().setValue("ruletype", "private");
        } else {
            this.getModel().setValue("ruletype", ruletype);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only Donothing operations are handled; any other operation continues unchanged.
        if (args.getSource() instanceof Donothing) {
            String key = ((Donothing) args.getSource()).getOperateKey();
            if (!key.startsWith("setting") && !key.startsWith("setadvancedconf")) {
                return;
            }
            String entitySuffix = "";
            // The suffix is whatever follows the prefix, so "setting11" targets entryentity11,
            // table11 and conditionjson11 on the grid's focused row.
            if (key.startsWith("setting")) {
                entitySuffix = key.replace("setting", "");
                EntryGrid entryentity = this.getControl("entryentity" + entitySuffix);
                int focusRow = entryentity.getEntryState().getFocusRow();
                DynamicObject tabletype = (DynamicObject) this.getModel().getValue("table" + entitySuffix, focusRow);
                // Without a data source there is no entity to filter, so the tip is shown and the
                // operation is cancelled.
                if (tabletype == null) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请先选择数据源。",
                                    "RuleTemplateFormPlugin_0",
                                    "taxc-bdtaxr-common"));
                    args.setCancel(true);
                    return;
                }
                String formId = getView().getFormShowParameter().getFormId();
                // On the apportion form's main entry, the one data source with this id returns
                // here without cancelling and without opening the filter page.
                if ("tcvat_rule_apportion".equals(formId) && "setting".equals(key) && Objects.equals(tabletype.getLong("id"), 1366529236009019392L)) {
                    return;
                }
                String ischild = tabletype.getString("ischild");
                String entityNumber = tabletype.getString("name");
                // A data source with ischild "false" and a non-blank subname is filtered on its
                // subname rather than its name.
                if ("false".equals(ischild) && StringUtil.isNotBlank(tabletype.getString("subname"))) {
                    entityNumber = tabletype.getString("subname");
                }

                // The action id "setting" plus the suffix comes back in closedCallBack, where the
                // suffix picks the row and fields to write.
                this.openSettingPage(focusRow, tabletype.getLong("id"), entityNumber, "entryentity" + entitySuffix , "conditionjson" + entitySuffix , "setting" + entitySuffix, entitySuffix);
            }

            if (key.startsWith("setadvancedconf")) {
                entitySuffix = key.replace("setadvancedconf", "");
                EntryGrid entryentity = this.getControl("entryentity" + entitySuffix);
                int focusRow = entryentity.getEntryState().getFocusRow();
                DynamicObject tabletype = (DynamicObject) this.getModel().getValue("table" + entitySuffix, focusRow);
                if (tabletype == null) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请先选择数据源。",
                                    "RuleTemplateFormPlugin_0",
                                    "taxc-bdtaxr-common"));
                    args.setCancel(true);
                    return;
                }
                // Reads the focused row's amount field, data type and rate-related values into an
                // AdvanceConfDto, then hands it to RuleTemplateService.operationConfigClick
                // together with the grid, the view and this plugin.
                DynamicObject amountfield = (DynamicObject) this.getModel().getValue("amountfield" + entitySuffix, focusRow);
                String datatype = (String) this.getModel().getValue("datatype" + entitySuffix, focusRow);
                // 分摊规则中取数方式为直接取数时无需高级配置
                if (datatype.equals(DataType.ZJQS.getCode()) && "tcvat_rule_apportion".equals(this.getView().getEntityId())) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("当前规则行的取数方式等于”直接取数“，无需配置”高级配置“。",
                                    "RuleTemplateFormPlugin_5",
                                    "taxc-bdtaxr-common"));
                    return;
                }
                AdvanceConfDto advanceConfDto = new AdvanceConfDto();
                advanceConfDto.setDatatype(datatype);
                // 标识key 通过key获取
                advanceConfDto.setAdvanceconfKey(key);
                setVatrate(advanceConfDto, entitySuffix, focusRow, datatype);

                setEntryEntityConf(advanceConfDto, entitySuffix, focusRow, datatype);
                // exratejson is read only if the form's entity metadata defines that field for
                // this suffix, so forms without it are left alone.
                if (this.getModel().getDataEntityType().getAllFields().containsKey("exratejson" + entitySuffix)) {
                    String exratejson = (String) this.getModel().getValue("exratejson" + entitySuffix, focusRow);
                    advanceConfDto.setConvertExrateJson(exratejson);
                }
                RuleTemplateService.operationConfigClick(advanceConfDto, args, entryentity, amountfield, tabletype.getLong("id"), this.getView(), focusRow, "entryentity", this);

            }
        }

    }

    /**
     * The rate defaults to zero. It is read from vatrate plus the suffix only for the HSJHSSE and
     * BHSJHSSE data types. The income form's main entry and the refund form's sub-entries then
     * replace it with entryentityconfjson parsed as a number, whatever the data type.
     */
    public void setVatrate(AdvanceConfDto advanceConfDto, String entitySuffix,int focusRow, String datatype) {
        BigDecimal vatrate = BigDecimal.ZERO;
        if (datatype.equals(DataType.HSJHSSE.getCode()) || datatype.equals(DataType.BHSJHSSE.getCode())) {
            vatrate = (BigDecimal) this.getModel().getValue("vatrate" + entitySuffix, focusRow);
        }
        // 收入规则主分录的税率存放在 entryentityconfjson 中
        if ("tcvat_rule_income".equals(this.getView().getEntityId()) && StringUtil.isEmpty(entitySuffix)) {
            vatrate = new BigDecimal((String) this.getModel().getValue("entryentityconfjson", focusRow));
        } else if ("tcvat_rule_refund".equals(this.getView().getEntityId()) && !StringUtil.isEmpty(entitySuffix)) {
            vatrate = new BigDecimal((String) this.getModel().getValue("entryentityconfjson" + entitySuffix, focusRow));
        }
        advanceConfDto.setVatrate(vatrate);
    }

    /**
     * Only the refund form's main entry supplies advanced conf values; every other form or suffix
     * sets both DTO fields to null.
     */
    public void setEntryEntityConf(AdvanceConfDto advanceConfDto, String entitySuffix,int focusRow, String datatype) {
        String entryentityconf = null;
        String entryentityconfjson = null;
        if ("tcvat_rule_refund".equals(this.getView().getEntityId()) && StringUtil.isEmpty(entitySuffix)) {
            entryentityconf = (String) this.getModel().getValue("entryentityconf", focusRow);
            entryentityconfjson = (String) this.getModel().getValue("entryentityconfjson", focusRow);
        }
        advanceConfDto.setAdvancedconf(entryentityconf);
        advanceConfDto.setAdvancedconfjson(entryentityconfjson);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // The action id is "setting" or "setadvancedconf" followed by the entry suffix, and the
        // suffix selects which entry and fields receive the returned data. A null return is
        // skipped and leaves the row unchanged.
        String key = evt.getActionId();
        // 过滤弹框返回处理
        if (evt.getActionId().startsWith("setting")) {
            // 根据表体后缀不同，获取到不同分录
            String entitySuffix = key.replace("setting", "");
            Map<String, Object> filterData = (Map) evt.getReturnData();
            if (filterData != null) {
                // The target is the entry's current row at the time the dialog closes.
                int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity" + entitySuffix);
                // Both the readable description and the filter JSON are stored, so openSettingPage
                // can pass them back when the dialog reopens.
                getModel().setValue("filtercondition" + entitySuffix, filterData.get("filterdescription"), currentRowIndex);
                getModel().setValue("conditionjson" + entitySuffix, filterData.get("filtervalue"), currentRowIndex);
            }
        }
        if (evt.getActionId().startsWith("setadvancedconf")) {
            String entitySuffix = key.replace("setadvancedconf", "");
            Map<String, Object> filterData = (Map) evt.getReturnData();
            if (filterData != null) {
                int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity" + entitySuffix);
                // The row's data type decides where the returned rate is stored. On the income
                // main entry and refund sub-entries it goes to entryentityconfjson unless the mode
                // is direct retrieval. On the refund main entry the advancedconf pair is stored
                // instead. Elsewhere it goes to vatrate only for HSJHSSE and BHSJHSSE.
                Object datatype = getModel().getValue("datatype" + entitySuffix, currentRowIndex);
                // 收入规则主分录的税率写回 entryentityconfjson
                if ("tcvat_rule_income".equals(this.getView().getEntityId()) && StringUtil.isEmpty(entitySuffix) && !DataType.ZJQS.getCode().equals(datatype)) {
                    getModel().setValue("entryentityconfjson",filterData.get("vatrate"), currentRowIndex);
                } else if ("tcvat_rule_refund".equals(this.getView().getEntityId())) {
                   if (StringUtils.isEmpty(entitySuffix)) {
                       getModel().setValue("entryentityconf" + entitySuffix,filterData.get("advancedconf"), currentRowIndex);
                       getModel().setValue("entryentityconfjson" + entitySuffix,filterData.get("advancedconfjson"), currentRowIndex);
                   } else if (!datatype.equals(DataType.ZJQS.getCode())) {
                       // On the refund form's sub-entries entryentityconfjson holds the rate,
                       // written unless the mode is direct retrieval.
                       getModel().setValue("entryentityconfjson" + entitySuffix,filterData.get("vatrate"), currentRowIndex);
                   }
                } else if (datatype.equals(DataType.HSJHSSE.getCode()) || datatype.equals(DataType.BHSJHSSE.getCode())) {
                    getModel().setValue("vatrate" + entitySuffix , filterData.get("vatrate"), currentRowIndex);
                }
                // The returned convert_rate_json is written only if this entry defines exratejson,
                // matching the read in beforeDoOperation.
                if (this.getModel().getDataEntityType().getAllFields().containsKey("exratejson" + entitySuffix)) {
                    getModel().setValue("exratejson" + entitySuffix , filterData.get("convert_rate_json"), currentRowIndex);
                }
            }
        }
    }

    /**
     * Opens the bdtaxr_filtercondition dialog as a modal. The selected row's current filter JSON
     * and description are passed so the dialog starts from the saved condition, and actionId
     * routes its result to closedCallBack.
     */
    protected void openSettingPage(int rowIndex, long entityId, String entityNumber, String entityfield, String conditionjson, String actionId, String entitySuffix) {
        DynamicObject selectedRow = getModel().getEntryRowEntity(entityfield, rowIndex);

        FormShowParameter formshowParameter = new FormShowParameter();
        formshowParameter.setFormId("bdtaxr_filtercondition");
        CloseCallBack closeCallBack = new CloseCallBack(this, actionId);
        formshowParameter.setCloseCallBack(closeCallBack);
        formshowParameter.setCustomParam("entityId", entityId);
        formshowParameter.setCustomParam("entityNumber", entityNumber);
        formshowParameter.setCustomParam("filterJson", selectedRow.get(conditionjson));
        formshowParameter.setCustomParam("description", selectedRow.get(KEY_FILTERCONDITION + entitySuffix));
        // The org id and rule type are passed on only when present, so the dialog receives no
        // value for a missing org or rule type.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        Object ruleType = getView().getFormShowParameter().getCustomParams().get("ruletype");
        if (null != ruleType) {
            formshowParameter.setCustomParam("ruletype", ruleType);
        }
        if (org != null) {
            formshowParameter.setCustomParam("orgid", org.getString("id"));
        }

        String currentPage = this.getModel().getDataEntityType().getName();
        String entityName = formToBillMap.get(currentPage);
        // On the income form's entries 1 and 11, the two invoice entity numbers set the NO_SPECIAL
        // and NO_TAXRATE flags for the dialog.
        if (RuleTypeEnum.INCOME.getEntry().equals(entityName) && (Objects.equals(entityNumber, SIM_VATINVOICE_NUMBER) || Objects.equals(entityNumber, SIM_VATINVOICE_VEHICLES))
                && Lists.newArrayList(new String[]{"1", "11"}).contains(entitySuffix)) {
            formshowParameter.setCustomParam("NO_SPECIAL", "true");
            formshowParameter.setCustomParam("NO_TAXRATE", "true");
        }
        formshowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formshowParameter);
    }

    /**
     * 按数据源及规则类型过滤金额字段和数据源的可选范围
     * @param evt the <code>BeforeF7SelectEvent</code>
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // 获取后缀
        if (evt.getProperty().getName().startsWith("amountfield")) {
            // The amount field list is limited to fields of the row's chosen data source. Later
            // checks replace that filter, so the last matching rule wins.
            String key = evt.getProperty().getName();
            String suffix = key.replace("amountfield", "");
            int rowIndex = getModel().getEntryCurrentRowIndex("entryentity" + suffix);
            DynamicObject tabletype = (DynamicObject) getModel().getValue("table" + suffix, rowIndex);
            if (tabletype == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选择数据源。",
                                "RuleTemplateFormPlugin_0",
                                "taxc-bdtaxr-common"));
                evt.setCancel(true);
                return;
            }
            QFilter tableFilter = new QFilter("tableid", "=", tabletype.get("id"));
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            formShowParameter.getListFilterParameter().setFilter(tableFilter);
            String currentPage = this.getModel().getDataEntityType().getName();
            String entityName = formToBillMap.get(currentPage);
            // 减项规则选择余额表时，只开放借方、贷方本位币字段
            if (RuleTypeEnum.REDUCE.getEntry().equals(entityName)) {
                // Replaces the data-source filter with data source AND (debit OR credit local
                // currency).
                if ("tdm_balance_new".equals(tabletype.get("name"))) {
                    QFilter fieldFilter = new QFilter("fieldname", "=", "debitlocalcurrency")
                            .or(new QFilter("fieldname", "=", "creditlocalcurrency"));
                    formShowParameter.getListFilterParameter().setFilter(tableFilter.and(fieldFilter));
                }
            }
            // 收入规则中计税方式为 MS 且选择余额表时，只开放借方、贷方本位币字段
            if (RuleTypeEnum.INCOME.getEntry().equals(entityName)){
                DynamicObject taxation = (DynamicObject) this.getModel().getValue("taxation");
                // This check applies only when the taxation value is set and its number is "MS".
                if (null != taxation && taxation.getString("number").equals("MS")) {
                    if ("tdm_balance_new".equals(tabletype.get("name"))) {
                        QFilter fieldFilter = new QFilter("fieldname", "=", "debitlocalcurrency")
                                .or(new QFilter("fieldname", "=", "creditlocalcurrency"));
                        formShowParameter.getListFilterParameter().setFilter(tableFilter.and(fieldFilter));
                    }
                }

                // 附表 11、3 选择进项发票数据源时，金额字段限定为指定字段
                if (Lists.newArrayList(new String[]{"11", "3"}).contains(suffix) && Objects.equals(tabletype.get("id"), Long.valueOf(SIM_VATINVOICE))) {
                    formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "=", Long.parseLong(SIM_VATINVOICE_TAX)));
                }
            }
        }

        // table12 also matches this prefix, so it gets the same org and rule-type filtering.
        if (evt.getProperty().getName().startsWith("table")) {
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // 通过组织进行过滤
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            if (org != null){
                // The list is shown in the context of the record's org when one is set.
                formShowParameter.setUseOrgId(org.getLong("id"));
            }

            String formId = getView().getFormShowParameter().getFormId();
            // RuleCodeEnum gives the rule type for this form. When it is blank, no data-source
            // restriction is applied.
            String ruleType = RuleCodeEnum.getRuleType(formId);
            if (StringUtil.isNotBlank(ruleType)) {
                QFilter filter = new QFilter("basedataid.billno","=",ruleType);
                // Selectable data sources are the ids of tctb_datasource_pkrules records whose
                // basedataid billno equals the rule type.
                DynamicObjectCollection collection = QueryServiceHelper.query("tctb_datasource_pkrules", "id", new QFilter[] {filter});
                formShowParameter.getListFilterParameter().setFilter(new QFilter("id","in", collection.stream().map(e->e.getLong("id")).collect(Collectors.toList())));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String eventName = e.getProperty().getName();
        String formId = getView().getFormShowParameter().getFormId();
        // 收入规则附表 12 数据源变更时清空发票过滤条件
        if (eventName.equals("table12") && "tcvat_rule_income".equals(formId)) {
            int rowIndex = getModel().getEntryCurrentRowIndex("invoiceentity");
            getModel().setValue("invoicefiltercondition", null, rowIndex);
            getModel().setValue("invoiceconditionjson", null, rowIndex);
            return;
        }
        // 数据源变更时清空金额字段、过滤描述、过滤配置，并取消绝对值
        if (eventName.startsWith("table")) {
            // For example, "table3" clears amountfield3, filtercondition3 and conditionjson3 and
            // unticks absolute3 on entryentity3's current row. An amount field or filter built on
            // the old source would not match the new one.
            String suffix = eventName.replace("table", "");
            int rowIndex = getModel().getEntryCurrentRowIndex("entryentity" + suffix);
            getModel().setValue("amountfield" + suffix, null, rowIndex);
            getModel().setValue("filtercondition" + suffix, null, rowIndex);
            getModel().setValue("conditionjson" + suffix, null, rowIndex);
            getModel().setValue("absolute" + suffix, false, rowIndex);
        // 金额字段变更时，余额表的期初、期末字段自动勾选绝对值
        } else if (eventName.startsWith("amountfield")) {
            String suffix = eventName.replace("amountfield", "");
            // Only the first change in the set is examined.
            DynamicObject changeAmount = (DynamicObject) (e.getChangeSet()[0].getNewValue());
            int rowIndex = getModel().getEntryCurrentRowIndex("entryentity" + suffix);
            // Clearing the amount field returns early and leaves absolute as it was.
            if (changeAmount == null) {
                return;
            }
            String amountValue = changeAmount.getString("fieldname");
            // fieldsubname holds the table the amount field belongs to, so the check matches both
            // the table and the column. For example, gl_balance with endlocal ticks absolute,
            // while gl_balance with a debit column unticks it.
            String table = changeAmount.getString("fieldsubname");
            BiPredicate<String, String> tdmBalance = predicate("tdm_balance_new", Lists.newArrayList(new String[]{"closinglocalcurrency", "openinglocalcurrency"}));
            BiPredicate<String, String> glBalance = predicate("gl_balance", Lists.newArrayList(new String[]{"beginlocal", "endlocal"}));
            if (tdmBalance.test(table, amountValue) || glBalance.test(table, amountValue)) {
                getModel().setValue("absolute" + suffix, true, rowIndex);
            }  else {
                getModel().setValue("absolute" + suffix, false, rowIndex);
            }
        }
    }


    /**
     * 校验数据源和金额字段是否匹配
     * @param table 数据源
     * @param columns 金额字段key列表
     */
    private static BiPredicate<String, String> predicate(String table, List<String> columns) {
        // The returned test passes only when the table name equals the given table and the column
        // is in the list; a null table name fails.
        return (tableName, columnName) -> {
            return table.equals(tableName) && columns.contains(columnName);
        };
    }

    // meta 配置时所需要 bizname
    private static List<String> getBizName() {
        // Each label is loaded through ResManager with its own resource key, so the list order is
        // fixed by the call order.
        return Arrays.asList(ResManager.loadKDString("财务云.凭证","RuleTemplateFormPlugin_1", "taxc-bdtaxr-common"),
                ResManager.loadKDString("财务云.科目余额表","RuleTemplateFormPlugin_2", "taxc-bdtaxr-common"),
                ResManager.loadKDString("凭证表","RuleTemplateFormPlugin_3", "taxc-bdtaxr-common"),
                ResManager.loadKDString("科目余额表","RuleTemplateFormPlugin_4", "taxc-bdtaxr-common"));
    }

}
