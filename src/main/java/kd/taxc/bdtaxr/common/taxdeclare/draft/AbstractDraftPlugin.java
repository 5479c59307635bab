/*
 * Runs a multi-step tax draft page, where a subclass supplies the step-to-page map
 * (declarePageMap), the template type and engine hooks, and this class embeds each step's sub-page
 * into the content tab. The org and period come from hyperlink parameters or from menu defaults,
 * and are checked for zero declaration, licensing and a valid tax period. Next and forward move a
 * focus step kept in the page cache, persisting progress through StatusUtils, running the subclass
 * engine and holding a distributed cache key so the same org and period are not advanced twice at
 * once. The last step supports edit, save and cancel by reopening the declare page in edit or read
 * mode, plus submit (optionally followed by audit), recalculation, Excel export and opening the
 * declare form. Methods share state through page cache keys (org, dates, focus step, child page
 * id, bill status), and an optional attachment panel is synchronised with the draft record along
 * with cached permission flags.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.taxc.bdtaxr.common.constant.TaxConstant;
import kd.taxc.bdtaxr.common.dto.BaseRowModel;
import kd.taxc.bdtaxr.common.dto.DraftPluginDto;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.formula.biz.FormulaService;
import kd.taxc.bdtaxr.common.formula.cache.CacheUtils;
import kd.taxc.bdtaxr.common.helper.AttachmentHelper;
import kd.taxc.bdtaxr.common.helper.DistributeCacheHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.mq.accrual.AccrualMQSender;
import kd.taxc.bdtaxr.common.onekeygenerate.EngineHandler;
import kd.taxc.bdtaxr.common.onekeygenerate.EngineHandlerFactory;
import kd.taxc.bdtaxr.common.taxdeclare.DeclarePageType;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.bdtaxr.common.taxorg.TaxNameUtil;
import kd.taxc.bdtaxr.common.tctb.common.util.OrgCheckUtil;
import kd.taxc.bdtaxr.common.tctb.common.util.OrgUtils;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.tctb.common.util.TreeUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.bean.BeanUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.file.ExcelUtils;
import kd.taxc.bdtaxr.common.util.file.FileUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 报表草稿基类
 */
public abstract class AbstractDraftPlugin extends AbstractFormPlugin implements UploadListener {
    private static final Log LOGGER = LogFactory.getLog(AbstractDraftPlugin.class);
    /**
     * Page cache key for the id of the draft whose attachments are currently in the panel;
     * showAttachment uses it to skip reloading the same draft, and updateUrls uses it to know
     * which draft to save to.
     */
    private static final String DRAFT_ID = "draftId";
    /**
     * 按钮
     */
    protected static String BAR_KEY = "toolbarap";
    /**
     * Both toolbars are registered in registerListener, so their items all arrive in itemClick.
     */
    protected static String TOOL_BAR_DECLARE = "toolbarapdeclare";
    /**
     * Hidden together with TOOLBAR_FLEX when a hyperlink marks the declaration as finished.
     */
    public static final String FLEXPANELAP22 = "flexpanelap22";
    /**
     * 页签
     */
    protected static final String CONTENT_TAB = "tabcontent";
    /**
     * 计税组织
     */
    protected static final String ORGID_KEY = "orgid";
    /**
     * 变更前组织
     */
    protected static final String OLD_ORGID_KEY = "oldorgid";
    /**
     * 下一步按钮
     */
    protected static final String NEXT_KEY = "next";
    /**
     * 上一步按钮
     */
    protected static final String FORWARD_KEY = "forward";
    /**
     * 编辑按钮
     */
    protected static final String EDIT_KEY = "edit";
    /**
     * 保存按钮
     */
    protected static final String SAVE_KEY = "save";
    /**
     * 取消按钮
     */
    protected static final String CANCEL_KEY = "cancel";

    /**
     * 导出按钮
     */
    protected static final String EXPORTER_KEY = "exportsheet";
    /**
     * 提交按钮
     */
    protected static final String SUBMIT_KEY = "submit";
    /**
     * 重新计算按钮
     */
    protected static final String RECALC_KEY = "recalc";
    /**
     * 创建申报表按钮
     */
    protected static final String CREATESBB_KEY = "createsbb";

    /**
     * 新增集团底稿
     */
    protected static final String NEWJTD_KEY = "newjtd";
    /**
     * 机构
     */
    protected static final String ORG_SEL = "org";
    /**
     * 所属期起
     */
    protected static final String SKSSQQ = "skssqq";
    /**
     * 所属期止
     */
    protected static final String SKSSQZ = "skssqz";

    /**
     * 聚焦页面
     */
    protected static final String FOCUS_PAGE = "focuspage";
    /**
     * 缓存单据状态
     */
    protected static final String BILL_STATUS = "cache_billstatus";
    /**
     * 该组织应该走到的步骤状态
     */
    protected static final String STATUS = "status";
    /**
     * 只读标识
     */
    protected static final String READ_ONLY = "readonly";
    /**
     * 草稿按钮栏编号
     */
    protected static final String TOOLBAR_FLEX = "toolbarapflex";
    /**
     * 底稿编码字段
     */
    protected static final String RULE_CODE_FIELD = "draftnumber";
    /**
     * 底稿编码字符拼接连接符
     */
    protected static final String DRAFT_NUMBER_SEPARATOR = "_";
    /**
     * 申报是否已完成
     */
    private static boolean READONLY = false;
    /**
     * appid对应的category
     */
    private static Map<String, String> appidCategoryMap = new HashMap<>();

    /**
     * Prefix for a page cache key; the org id is appended, so each org's combined attachment
     * permission string is cached separately.
     */
    private static final String ATTACHMENT_VISIABLE = "attachment_visiable";

    static {
        // App id to category, passed to the license checks and used by save() to choose the
        // operation log; an app id not listed here maps to null.
        appidCategoryMap.put("tcvat", "zzs");
        appidCategoryMap.put("tccit", "qysds");
        appidCategoryMap.put("tcsd", "yhs");
        appidCategoryMap.put("tcct", "xfs");
    }

    /**
     * getDraftBillName and getDraftEntity pick DRAFT_SJJT_ENTITY when draftpurpose is "sjjt" and
     * this entity otherwise.
     */
    public static final String DRAFT_ENTITY = "tctb_draft_main";
    public static final String DRAFT_SJJT_ENTITY = "tpo_declare_main_tsd";

    /**
     * map结构-key = step,value = 步骤对应的申报页面类型
     */
    private Map<String, DeclarePageType> declarePageMap = new HashMap<>();

    /**
     * The map size is the step count and its keys are the step numbers as strings "1".."n";
     * registerListener, setButtonVisible and getDeclarePageEntity all rely on this.
     */
    protected Map<String, DeclarePageType> getDeclarePageMap() {
        return declarePageMap;
    }

    /**
     * The map must be filled before registerListener runs, because that method registers one step
     * control per entry; an empty map registers none.
     */
    public void setDeclarePageMap(Map<String, DeclarePageType> declarePageMap) {
        this.declarePageMap = declarePageMap;
    }

    @Override
    public void registerListener(EventObject e) {
        // Step controls are keyed "step1".."stepN"; click() strips the "step" prefix to get the
        // step number.
        for (int step = 1; step <= this.declarePageMap.size(); step++) {
            this.addClickListeners("step" + step);
        }
        addItemClickListeners(BAR_KEY, TOOL_BAR_DECLARE);

        // hasAttachment checks getAttachmentPanelName, while the control fetched here comes from
        // getAttachmentFieldName, so a subclass enabling attachments has to override both.
        if (this.hasAttachment()) {
            AttachmentPanel attachmentPanel = this.getView().getControl(this.getAttachmentFieldName());
            attachmentPanel.addUploadListener(this);
        }
    }

    /**
     * Key of the AttachmentPanel control; null by default, and only read when hasAttachment is
     * true.
     */
    public String getAttachmentFieldName() {
        return null;
    }

    public String getAttachmentPanelName() {
        return null;
    }

    /**
     * Attachments are enabled only when a subclass names the container that holds the attachment
     * panel.
     */
    public boolean hasAttachment() {
        return this.getAttachmentPanelName() != null;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        //隐藏编辑按钮
        this.getView().setVisible(Boolean.FALSE, EDIT_KEY, SUBMIT_KEY, SAVE_KEY, CANCEL_KEY, CREATESBB_KEY);

        // Custom params from the opener decide which load path runs and what the draft is for.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        //草稿的用途
        this.getPageCache().put("draftpurpose", customParams.get("draftpurpose") != null ? customParams.get("draftpurpose").toString() : "nssb");
        //从超链接载入页面
        if (customParams.get(ORGID_KEY) != null && customParams.get(SKSSQQ) != null && customParams.get(SKSSQZ) != null) {
            this.loadFromHyperLinkClick(customParams);
        } else {
            this.loadFromMenuClick(customParams);
        }
    }

    /**
     * 从申报进度的超链接载入页面
     */
    private void loadFromHyperLinkClick(Map<String, Object> customParams) {
        // The org id and dates are cast to String, so the opener must pass them as strings for
        // DateUtils.stringToDate to parse.
        String orgid = (String) customParams.get(ORGID_KEY);

        // READONLY is a static field set from the declarefinish flag; when true, the toolbars are
        // hidden, getBillStatus skips its already-submitted tip, and lastOrNextStep refuses to
        // move past stored progress.
        READONLY = customParams.get("declarefinish") == null ? false : (Boolean) (customParams.get("declarefinish"));
        this.getView().setVisible(!READONLY, FLEXPANELAP22, TOOLBAR_FLEX);

        this.getModel().setValue(ORG_SEL, orgid);
        // Org and dates are kept both in the model (for display) and in the page cache as strings,
        // which later handlers read instead of the model.
        this.getPageCache().put(ORGID_KEY, orgid);
        String skssqqstr = (String) customParams.get(SKSSQQ);
        Date skssqq = DateUtils.stringToDate(skssqqstr);
        this.getModel().setValue(SKSSQQ, skssqq);
        this.getPageCache().put(SKSSQQ, skssqqstr);
        String skssqzstr = (String) customParams.get(SKSSQZ);
        Date skssqz = DateUtils.stringToDate(skssqzstr);
        this.getModel().setValue(SKSSQZ, skssqz);
        this.getPageCache().put(SKSSQZ, skssqzstr);
        // setRuleCode builds the draft number from the cached org and dates, so it must run after
        // they are cached.
        this.setRuleCode();
        // Unlike the menu path, no zero-declaration or license check runs here before step 1 is
        // shown.
        this.loadData((Date) this.getModel().getValue(SKSSQQ), (Date) this.getModel().getValue(SKSSQZ));
    }

    /**
     * 从菜单进入页面
     *
     * @param customParams 自定义参数
     */
    private void loadFromMenuClick(Map<String, Object> customParams) {
        // The app id selects the zero-declaration parameter and the license category.
        String appId = this.getView().getFormShowParameter().getAppId();
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs(getView());
        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
        String paramOrgid = (String) customParams.get("org");
        // Uses the "org" parameter when it is not blank, otherwise the current request org;
        // OrgCheckUtil.setDefaultOrg then resolves it against the permitted orgs in col, and null
        // means no usable org.
        Long org = (StringUtil.isNotBlank(paramOrgid)) ? Long.parseLong(paramOrgid) : RequestContext.get().getOrgId();
        Long orgid = OrgCheckUtil.setDefaultOrg(getView(), org, col);

        // Read from the custom params rather than the cache; it only chooses which
        // zero-declaration message to show.
        String draftpurpose = (String) customParams.getOrDefault("draftpurpose", "nssb");
        if (orgid != null) {
            // The org must be set before initStartAndEndDate and the org name lookup that follow.
            this.getModel().setValue(ORG_SEL, orgid);
            this.getPageCache().put(ORGID_KEY, String.valueOf(orgid));
            // 设置默认日期
            this.initStartAndEndDate(false);
            // Org name used only in the zero-declaration message; it is empty when the model holds
            // no org.
            String orgname = this.getModel().getValue(ORG_SEL) == null ? "" : ((DynamicObject) this.getModel().getValue(ORG_SEL)).getString("name");
            // 组织的章程里面设置了零申报
            boolean zerodeclare = SystemParamUtil.getZeroDeclareParameter(appId, "zerodeclare", orgid);
            // For a zero-declaration org, the steps are reset, and the org is cleared in both
            // model and cache, so later clicks and steps see no org.
            if (zerodeclare) {
                if ("sjjt".equals(draftpurpose)) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("【%s】为核定零申报组织，不支持编制计提底稿。", "OrgCheckUtil_16", "taxc-bdtaxr-common"), orgname));
                } else {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("【%s】为核定零申报组织，不支持编制计税底稿。", "OrgCheckUtil_14", "taxc-bdtaxr-common"), orgname));
                }
                DraftStepsUtils.resetSteps(this.getDeclarePageMap().size(), "0", "0", this.getView());
                this.getModel().setValue(ORG_SEL, null);
                this.getPageCache().put(ORGID_KEY, null);
                return;
            }
            // A true result from either check blocks the org; the draft license check is skipped
            // when the app id is empty or "tam".
            boolean isTrue = OrgCheckUtil.withoutLicenseCheck(this.getView(), String.valueOf(orgid), appId, appidCategoryMap.get(appId));
            boolean hasLicense = false;
            if (StringUtil.isNotEmpty(appId) && !"tam".equals(appId)) {
                hasLicense = OrgCheckUtil.draftLicenseCheck(this.getView(), String.valueOf(orgid), appId, appidCategoryMap.get(appId));
            }
            // A blocked org gets the same reset as zero declaration, but with no message shown
            // here.
            if (isTrue || hasLicense) {
                DraftStepsUtils.resetSteps(this.getDeclarePageMap().size(), "0", "0", this.getView());
                this.getModel().setValue(ORG_SEL, null);
                this.getPageCache().put(ORGID_KEY, null);
            } else{
                // 子类自定义业务判断逻辑
                if(!doCustomInAfterCreateNewData(String.valueOf(orgid), getPageCache().get(SKSSQQ), getPageCache().get(SKSSQZ))){
                    return;
                }
                loadData((Date) this.getModel().getValue(SKSSQQ), (Date) this.getModel().getValue(SKSSQZ));
            }
        } else {
            // No permitted org could be resolved, so the steps are reset and the user is told to
            // configure a tax org.
            DraftStepsUtils.resetSteps(this.getDeclarePageMap().size(), "0", "0", this.getView());
            this.getView().showErrorNotification(ResManager.loadKDString("当前没有可用的税务组织，请前往基础资料进行配置或联系管理员！", "AbstractDraftPlugin_0", "taxc-bdtaxr-common"));
        }
    }

    /**
     * Handles changes to the org and to the two dates; a change that passes its checks falls
     * through to loadData for the new selection.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        // Events with no change set are ignored.
        if (changeData == null || changeData.length == 0) return;

        String name = e.getProperty().getName();
        // Other fields are left to subclasses.
        if (!name.equals(ORG_SEL) && !name.equals(SKSSQQ) && !name.equals(SKSSQZ)) return;

        switch (name) {
            case ORG_SEL:
                // Only the first change entry is read.
                DynamicObject newOrg = (DynamicObject) changeData[0].getNewValue();
                // 组织被清空时恢复为原组织
                if (null == newOrg) {
                    // A cleared org is replaced with the org id still held in the cache, so the
                    // page never stays without an org.
                    this.getView().getModel().setValue(ORG_SEL, this.getPageCache().get(ORGID_KEY));
                    return;
                }
                String neworgid = newOrg.getString("id");
                String appid = this.getView().getFormShowParameter().getAppId();
                // 零申报条件判断
                String draftpurpose = (String) this.getView().getFormShowParameter().getCustomParams().getOrDefault("draftpurpose", "nssb");
                // The new org id is parsed as a long for the zero-declaration lookup.
                boolean zerodeclare = SystemParamUtil.getZeroDeclareParameter(appid, "zerodeclare", Long.parseLong(neworgid));
                if (zerodeclare) {
                    if ("sjjt".equals(draftpurpose)) {
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("【%s】为核定零申报组织，不支持编制计提底稿。",
                                "OrgCheckUtil_13", "taxc-bdtaxr-common"), newOrg.getString("name")));
                    } else {
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("【%s】为核定零申报组织，不支持编制计税底稿。",
                                "OrgCheckUtil_14", "taxc-bdtaxr-common"), newOrg.getString("name")));
                    }
                    // Reverts the model to the cached org; the cache is not updated, so it still
                    // holds the last accepted org.
                    this.getView().getModel().setValue(ORG_SEL, this.getPageCache().get(ORGID_KEY));
                    return;
                }
                // 许可校验，不通过时恢复为原组织
                boolean checkResult = OrgCheckUtil.withoutLicenseCheck(this.getView(), neworgid, appid, appidCategoryMap.get(appid));
                boolean hasLicense = OrgCheckUtil.draftLicenseCheck(this.getView(), neworgid, appid, appidCategoryMap.get(appid));
                if (checkResult || hasLicense) {
                    this.getView().getModel().setValue(ORG_SEL, this.getPageCache().get(ORGID_KEY));
                    return;
                }
                // The cache takes the new org only after every check has passed; the default
                // period is then recalculated and code-driven date changes are flagged.
                this.getPageCache().put(ORGID_KEY, neworgid);
                this.initStartAndEndDate(true);
                break;
            case SKSSQQ:
                // Changing a date needs an org, because the later lookups are keyed by org.
                if (null == this.getModel().getValue(ORG_SEL)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择税务组织", "AbstractDraftPlugin_10", "taxc-bdtaxr-common"));
                    return;
                }
                // 由代码设置日期触发的变更不处理
                if (StringUtil.isNotEmpty(this.getPageCache().get("code_change_start"))) {
                    this.getPageCache().remove("code_change_start");
                    return;
                }
                Date startDate = (Date) changeData[0].getNewValue();
                // The cache takes the chosen date even if it fails validation; only the reload is
                // skipped then.
                this.getPageCache().put(SKSSQQ, DateUtils.format(startDate));
                // The other bound comes from the cached end date, not from the model.
                if (!this.isValidDates(startDate, DateUtils.stringToDate(this.getPageCache().get(SKSSQZ)))) {
                    return;
                }
                break;
            case SKSSQZ:
                if (null == this.getModel().getValue(ORG_SEL)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择税务组织", "AbstractDraftPlugin_10", "taxc-bdtaxr-common"));
                    return;
                }
                if (StringUtil.isNotEmpty(this.getPageCache().get("code_change_end"))) {
                    this.getPageCache().remove("code_change_end");
                    return;
                }
                Date endDate = (Date) changeData[0].getNewValue();
                this.getPageCache().put(SKSSQZ, DateUtils.format(endDate));
                // Same rule as the start date, with the cached start date as the other bound.
                if (!this.isValidDates(DateUtils.stringToDate(this.getPageCache().get(SKSSQQ)), endDate)) {
                    return;
                }
                break;
        }
        // Reached only when the org or a date change has passed its checks.
        this.loadData((Date) this.getModel().getValue(SKSSQQ), (Date) this.getModel().getValue(SKSSQZ));
    }

    /**
     * 所选日期、报表类型所属期是否匹配
     */
    protected boolean isValidDates(Date startDate, Date endDate) {
        // The range is valid if DateUtils accepts it for any one of the allowed tax limits; for
        // example, with limits month and season, a match on season alone is enough. An empty limit
        // list returns false with no message.
        boolean isvalid = false;
        String[] taxLimits = this.getTaxLimits();
        if (taxLimits.length == 0) {
            return false;
        }
        for (String taxLimit : taxLimits) {
            isvalid |= DateUtils.validDateRange(taxLimit, startDate, endDate);
        }
        if (!isvalid) {
            String errMsg = buildErrorMsg(taxLimits);
            // The tip lists every allowed tax-period name, so the user sees what is accepted.
            this.getView().showTipNotification(errMsg);
            return false;
        }
        return true;
    }

    /**
     * 所选日期、报表类型所属期是否匹配
     */
    protected boolean isValidDateNoMsg(Date startDate, Date endDate) {
        // Same OR test as isValidDates, but without showing any notification.
        boolean isvalid = false;
        String[] taxLimits = this.getTaxLimits();
        if (taxLimits.length == 0) {
            return false;
        }
        for (String taxLimit : taxLimits) {
            isvalid |= DateUtils.validDateRange(taxLimit, startDate, endDate);
        }
        return isvalid;
    }

    /**
     * Fills the period template with the display names of all allowed limits from TaxConstant,
     * joined with "、"; for two limits, two names are joined.
     */
    private String buildErrorMsg(String[] taxLimits) {
        String msgTmp = ResManager.loadKDString("所属税期必须为%s", "AbstractDraftPlugin_1", "taxc-bdtaxr-common");
        List<String> nameList = new ArrayList<>(taxLimits.length);
        for (String taxLimit : taxLimits) {
            nameList.add(TaxConstant.getTaxLimitNameMap().get(taxLimit));
        }
        return String.format(msgTmp, String.join("、", nameList));
    }

    /**
     * 1.实现上一步、下一步逻辑 2.创建保存报表、编辑报表按钮
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // Only step navigation, save and cancel are date-checked here; other toolbar items go
        // through afterDoOperation, which runs its own check.
        List<String> itemButton = Arrays.asList(NEXT_KEY, FORWARD_KEY, SAVE_KEY, CANCEL_KEY);
        String itemKey = evt.getItemKey();
        if (itemButton.contains(itemKey) && !this.isValidDates((Date) this.getModel().getValue(SKSSQQ), (Date) this.getModel().getValue(SKSSQZ))) {
            return;
        }
        switch (itemKey) {
            case NEXT_KEY:
            case FORWARD_KEY:
                lastOrNextStep(itemKey);
                break;
            case SAVE_KEY:
                LocaleString saveMsg = new LocaleString(ResManager.loadKDString("数据保存中，请稍等（3S）", "AbstractDraftPlugin_2", "taxc-bdtaxr-common"));
                // The loading mask is shown for 3000 ms while save() runs.
                this.getView().showLoading(saveMsg, 3000);
                save();
                break;
            case CANCEL_KEY:
                LocaleString cancelMsg = new LocaleString(ResManager.loadKDString("取消编辑中，请稍等（3S）", "AbstractDraftPlugin_3", "taxc-bdtaxr-common"));
                this.getView().showLoading(cancelMsg, 3000);
                // The formula state held in the page cache is dropped first, then the last step is
                // reopened in read mode, which discards unsaved edits on screen.
                FormulaService.cancel(this.getPageCache());
                this.operationSbb("read");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Every operation below requires the current dates to be valid for the template.
        super.afterDoOperation(afterDoOperationEventArgs);
        if (!this.isValidDates((Date) this.getModel().getValue(SKSSQQ), (Date) this.getModel().getValue(SKSSQZ))) {
            return;
        }
        // The operate key is matched against the same key constants as the toolbar items.
        String itemKey = afterDoOperationEventArgs.getOperateKey();
        switch (itemKey) {
            case EDIT_KEY:
                operationSbb("edit");
                break;
            case SUBMIT_KEY:
                submit();
                break;
            case RECALC_KEY:
                recalc();
                break;
            case CREATESBB_KEY:
                createsbb();
                break;
            case NEWJTD_KEY:
                newJtd();
                break;
            case EXPORTER_KEY:
                export();
                break;
            default:
                break;
        }
    }

    /**
     * 导出是当前页签的数据
     */
    private void export() {
        // Needs an org in the model, since its name goes into both the row data and the file name.
        String draftnumber = (String) this.getModel().getValue(RULE_CODE_FIELD);
        DynamicObject org = (DynamicObject) this.getModel().getValue(ORG_SEL);
        String orgName = org.getString("name");
        String skssqq = DateUtils.format((Date) this.getModel().getValue(SKSSQQ));
        String skssqz = DateUtils.format((Date) this.getModel().getValue(SKSSQZ));
        // "sheetName" is only used to build the file name.
        String sheetName = this.getPageCache().get("sheetName");
        // An empty or null list (for example, no child page or no entry name) results in a tip
        // instead of a file.
        List<? extends BaseRowModel> data = this.getExportData(orgName, skssqq, skssqz);

        if (CollectionUtils.isEmpty(data)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前页签没有可导出的数据！", "AbstractDraftPlugin_25", "taxc-bdtaxr-common"), 2000);
            return;
        }
        LOGGER.info("draftExport data: {}", JSONObject.toJSONString(data));
        // When the Excel builder returns null, the method ends without a message.
        File file = ExcelUtils.exportExcel(data);
        LOGGER.info("draftExport data: {}", JSONObject.toJSONString(file));
        if (file == null) {
            return;
        }
        LOGGER.info("draftExport exist: {}", file.exists());
        LOGGER.info("draftExport file: {}", file.getAbsolutePath());

        // The name joins draft number, org name, start, end and sheet name with no separators,
        // then ".xlsx" is added when uploading.
        String fileName = draftnumber + orgName + skssqq + skssqz + sheetName;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The workbook is copied into the platform temp file cache, and the returned URL is
            // opened so the browser downloads it.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".xlsx", in, 5000);
            LOGGER.info("draftExport urls: {}", url);
            this.getView().openUrl(url);
        } catch (Exception e) {
            // Any failure while reading or uploading is rethrown as a KDBizException carrying the
            // original exception text.
            throw new KDBizException(e, new ErrorCode("", e.toString()));
        } finally {
            // The stream is closed and the local file deleted on every path, whether or not the
            // upload worked.
            FileUtils.safeClose(in);
            file.delete();
        }
    }

    /**
     * Builds export rows from the entry of the child page stored under "draftPageId"; returns null
     * when there is no child view or when the entry name or DTO plugin name is missing from the
     * cache.
     */
    protected List<? extends BaseRowModel> getExportData(String orgName, String skssqq, String skssqz) {
        //获取草稿子页面
        IFormView childView = this.getView().getView(this.getPageCache().get("draftPageId"));
        if (childView == null) {
            return null;
        }

        IDataModel childModel = childView.getModel();
        String entryEntityName = this.getPageCache().get("entryEntityName");
        String pluginName = this.getView().getPageCache().get("draftDataDtoPluginName");
        LOGGER.info("draftExport params --- orgName: {}, skssqq: {}, skssqz: {}, entryEntityName: {}, pluginName: {}",
                orgName, skssqq, skssqz, entryEntityName, pluginName);
        if (StringUtil.isBlank(entryEntityName) || StringUtil.isBlank(pluginName)) {
            return null;
        }
        DynamicObjectCollection col = childModel.getEntryEntity(entryEntityName);
        // BeanUtils turns each entry row into a DTO of the class named by pluginName.
        List<? extends BaseRowModel> result = BeanUtils.dynamicToDto(pluginName, null, col, null);
        String pluginFeildExpandStr = this.getPageCache().get("pluginFeildExpandStr");
        //加载行数据，也可是有扩展实体的数据
        if (StringUtil.isNotBlank(pluginFeildExpandStr)) {
            DynamicObjectCollection expandCol = childModel.getEntryEntity(entryEntityName + pluginFeildExpandStr);
            result = BeanUtils.dynamicToDto(pluginName, result, expandCol, pluginFeildExpandStr);
        }
        //每行数据设置所属机构，所属期起，所属期止
        result.forEach((BaseRowModel el) -> {
            Object obj = el;
            obj = BeanUtils.setValueBySetMethodName(pluginName, "setOrgName", obj, orgName, String.class);
            obj = BeanUtils.setValueBySetMethodName(pluginName, "setSkssqq", obj, skssqq, String.class);
            obj = BeanUtils.setValueBySetMethodName(pluginName, "setSkssqz", obj, skssqz, String.class);
            el = JSONObject.parseObject(JSONObject.toJSONString(obj), el.getClass());
        });
        return result;
    }

    /**
     * 新增集团底稿
     */
    protected void newJtd() {
    }

    /**
     * Opens the declare form for this template in a new main tab, passing the cached org and
     * period; only the "tccit_seasonal_declare2" page also gets refresh=true.
     */
    private void createsbb() {
        Map<String, Object> customParams = new HashMap<>();
        String orgId = this.getPageCache().get(ORGID_KEY);
        String skssqq = this.getPageCache().get(SKSSQQ);
        String skssqz = this.getPageCache().get(SKSSQZ);
        customParams.put(ORGID_KEY, orgId);
        customParams.put(SKSSQQ, skssqq);
        customParams.put(SKSSQZ, skssqz);
        String declarePage = TemplateEnum.getEnumByDraftType(this.getTemplateType()).getDeclarePage();
        if ("tccit_seasonal_declare2".equals(declarePage)) {
            customParams.put("refresh", "true");
        }
        PageShowCommon.showForm(ShowType.MainNewTabPage, declarePage, this.getView(), customParams, this);
    }

    /**
     * Submits the bill behind the draft for the cached org, period and purpose, then audits it
     * when the bill parameters ask for that; with no bill found, the user is told to regenerate
     * the draft.
     */
    private void submit() {
        String draftpurpose = this.getDraftpurpose();
        DynamicObject declare = this.queryDraftBillObject(
                this.getTemplateType(), this.getPageCache().get(ORGID_KEY), this.getPageCache().get(SKSSQQ), this.getPageCache().get(SKSSQZ), draftpurpose);
        if (declare != null) {
            String entity;
            // Picks the bill entity: draft_qysdsjb goes to the sjjt list or the seasonal bill
            // depending on purpose, draft_qysdsnb to the year bill, the five listed sjjt VAT
            // templates to their query entity, and any other template to tcvat_query_ybnsr.
            switch (this.getTemplateType()) {
                case "draft_qysdsjb":
                    if ("sjjt".equals(draftpurpose)) {
                        entity = "tccit_sjjt_list";
                    } else {
                        entity = "tccit_seasonal_dg_bill";
                    }
                    break;
                case "draft_qysdsnb":
                    entity = "tccit_year_dg_bill";
                    break;
                // 计提纳税申报表(增值税)
                case "draft_zzsybnsr_sjjt":
                case "draft_zzsybnsr_ybhz_sjjt":
                case "draft_zzsybnsr_hz_zjg_sjjt":
                case "draft_zzsybnsr_yz_zjg_sjjt":
                case "draft_zzsxgmnsr_sjjt":
                    entity = "tcvat_sjjt_draft_query";
                    break;
                default:
                    entity = "tcvat_query_ybnsr";
                    break;
            }
            // 将草稿对应的单据直接进行提交
            OperationResult result = OperationServiceHelper.executeOperate("submit", entity, new Object[]{declare.get("id")}, OperateOption.create());
            boolean isSubmitSuccess = result.isSuccess();
            boolean isAuditSuccess = true;

            // 提交成功且报表单据参数启用了前台提交即审核时，则执行审核
            boolean isSubmitandaudit = Optional.ofNullable(ParameterReader.getBillParameter(entity))
                    .map(e -> e.getBoolean("submitandaudit")).orElse(false);
            if (isSubmitSuccess && isSubmitandaudit) {
                // The audit result replaces the submit result, so any failure shown below is the
                // audit's.
                result = OperationServiceHelper.executeOperate("audit", entity, new Object[]{declare.get("id")}, OperateOption.create());
                isAuditSuccess = result.isSuccess();
            }

            // 隐藏：编辑，提交，保存，重新计算，取消按钮
            if (isSubmitSuccess) {
                // After a successful submit, the draft can no longer be edited, saved or
                // recalculated from this page.
                this.getView().setVisible(Boolean.FALSE, EDIT_KEY, SUBMIT_KEY, SAVE_KEY, RECALC_KEY, CANCEL_KEY);

                if (isAuditSuccess) {
                    // The success text names audit or submit depending on which operation ran
                    // last.
                    String msg = isSubmitandaudit ?
                            ResManager.loadKDString("审核成功。", "AbstractDraftPlugin_26", "taxc-bdtaxr-common") :
                            ResManager.loadKDString("提交成功。", "AbstractDraftPlugin_4", "taxc-bdtaxr-common");
                    this.getView().showSuccessNotification(msg);
                }
            }

            // On failure, the result of the last operation run is shown so its errors are visible.
            if (!isSubmitSuccess || !isAuditSuccess) {
                this.getView().showOperationResult(result);
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("底稿数据不存在或已被删除，请重新生成！", "AbstractDraftPlugin_5", "taxc-bdtaxr-common"));
        }
    }

    /**
     * 底稿保存
     */
    public void save() {
        //获取草稿子页面
        String pageid = this.getPageCache().get("declarepageid");
        // The child view comes from "declarepageid", which showInnerTbPage and operationSbb keep
        // up to date.
        IFormView childView = this.getView().getView(pageid);
        //获取子页面草稿插件
        FormViewPluginProxy pluginProxy = childView.getService(FormViewPluginProxy.class);
        //获取子页面草稿插件的缓存
        IPageCache childPageCache = childView.getService(IPageCache.class);
        //获取插件列表
        List<IFormPlugin> pluginList = pluginProxy.getPlugIns();
        //遍历寻找草稿操作插件
        IFormPlugin taxDeclarePlugin = null;
        for (IFormPlugin plugin : pluginList) {
            String name = plugin.getPluginName();
            // Only the first matching plugin is used.
            if (name.endsWith("TaxDeclarePlugin")) {
                taxDeclarePlugin = plugin;
                break;
            }
        }

        if (taxDeclarePlugin != null) {
            //找到子页面草稿操作插件，获取插件的class，准备方法的反射代操作
            Class<?> pluginClass = taxDeclarePlugin.getClass();
            try {
                //获取草稿操作插件的保存方法
                Method saveClick = pluginClass.getMethod("saveClick", IPageCache.class);
                //反射操作
                saveClick.invoke(taxDeclarePlugin, childPageCache);
            } catch (Exception e) {
                // Any reflection or save exception ends here with a generic failure notice, and
                // read mode is not restored.
                this.getView().showErrorNotification(ResManager.loadKDString("保存失败", "AbstractDraftPlugin_6", "taxc-bdtaxr-common"));
                return;
            }
            //保存成功后回到查看界面
            this.operationSbb("read");
        }
        // The operation log entry is chosen by category: zzs and yhs use their own draft pages,
        // xfs logs under "tcct", and other categories write no log.
        Object draftnumber = this.getModel().getValue(RULE_CODE_FIELD);
        String appId = this.getView().getFormShowParameter().getAppId();
        String appname = appidCategoryMap.get(appId);
        String operateName = ResManager.loadKDString("保存", "AbstractDraftPlugin_21", "taxc-bdtaxr-common");
        String operateDescription = String.format(ResManager.loadKDString("底稿编码为%s的底稿保存成功", "AbstractDraftPlugin_22", "taxc-bdtaxr-common"), draftnumber);
        if ("zzs".equals(appname)) {
            OperatorDialogUtils.operateDialog("zzs", "tcvat_draft_page", operateName, operateDescription);
        }
        if ("yhs".equals(appname)) {
            OperatorDialogUtils.operateDialog("yhs", "tcsd_draft_page", operateName, operateDescription);
        }
        if ("xfs".equals(appname)) {
            OperatorDialogUtils.operateDialog("tcct", "tcct_draft_edit", operateName, operateDescription);
        }
    }

    /**
     * Asks for confirmation before recalculating; the answer arrives in confirmCallBack under the
     * RECALC_KEY callback id.
     */
    private void recalc() {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(RECALC_KEY, this);
        Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "AbstractDraftPlugin_7", "taxc-bdtaxr-common"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认", "AbstractDraftPlugin_8", "taxc-bdtaxr-common"));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = getMsg();
        getView().showConfirm(msg, "", options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

    /**
     * Subclasses can override this to change the confirmation text.
     */
    protected String getMsg(){
        return ResManager.loadKDString("重新计算将导致原有底稿数据被清空且重新计算，是否要执行此操作？", "AbstractDraftPlugin_9", "taxc-bdtaxr-common");
    }

    /**
     * Step indicator clicks: with no org, the status is "0", so no step can open.
     */
    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        String orgId = this.getPageCache().get(ORGID_KEY);
        String startdate = this.getPageCache().get(SKSSQQ);
        String enddate = this.getPageCache().get(SKSSQZ);
        String draftpurpose = this.getPageCache().get("draftpurpose");
        // The status is the highest step reached for this template, org, period and purpose, as
        // stored by StatusUtils.
        String status = null == orgId ? "0" : StatusUtils.getStatus(this.getTemplateType(), orgId, startdate, enddate, draftpurpose);
        if (key.startsWith("step")) {
            // 增加状态控制
            if (orgId != null && !TaxcMainDataServiceHelper.isTaxcMainByOrgId(Long.valueOf(orgId)).getData()) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前税务组织未审核或不可用，无法执行当前操作。", "AbstractDraftPlugin_27", "taxc-bdtaxr-common"));
                return;
            }
            String step = key.replace("step", "");
            String focuspage = this.getPageCache().get(FOCUS_PAGE);
            // Clicking the step already in focus does nothing.
            if (step.equals(focuspage)) {
                return;
            }
            // Only steps already reached can be opened; for example, with status "3", steps 1 to 3
            // open and step 4 is silently ignored.
            if (Integer.parseInt(status) >= Integer.parseInt(step)) {
                if (showInnerTbPage(step, orgId)) {
                    // Reaching step 3 calls the markEditStatus hook.
                    if ("3".equals(step)) {
                        markEditStatus();
                    }
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // On a confirmed recalculation, engine data and draft data are deleted, the stored status
        // goes back to "1", step 1 is shown, and the cached formula result is cleared.
        String callBackId = e.getCallBackId();
        if (RECALC_KEY.equals(callBackId)) {
            if (e.getResult() == MessageBoxResult.Yes) {
                String orgId = this.getPageCache().get(ORGID_KEY);
                String startdate = this.getPageCache().get(SKSSQQ);
                String enddate = this.getPageCache().get(SKSSQZ);
                String draftpurpose = this.getPageCache().get("draftpurpose");
                if (orgId == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择税务组织", "AbstractDraftPlugin_10", "taxc-bdtaxr-common"));
                    return;
                }
                String templateType = getTemplateType();
                // The handler is chosen by the declare type linked to this template; each of its
                // engines deletes its own data for the period.
                EngineHandler handler = EngineHandlerFactory.createHandler(TemplateEnum.getEnumByDraftType(templateType).getDeclareType());
                EngineModel engineModel = this.getEngineModel(orgId, startdate, enddate, draftpurpose);
                handler.getEngineList().forEach(engine -> engine.deleteData(engineModel));
                deleteAllDraftData(templateType, orgId, startdate, enddate);
                // Progress is reset so later Next clicks run the engine again from step 1.
                StatusUtils.updateStatus(templateType, orgId, startdate, enddate, "1", draftpurpose);
                this.showInnerTbPage("1", orgId);
                CacheUtils.getInstance().setDataResult(this.getPageCache(), null);
            }
        }
    }

    /**
     * Builds the engine input from the period plus custom values; taxperiod is the first seven
     * characters of startdate, and deadLine and taxPayerType are read from the cache and may be
     * null.
     */
    protected EngineModel getEngineModel(String orgId, String startdate, String enddate, String draftpurpose){
        EngineModel engineModel = new EngineModel(orgId, startdate, enddate);
        engineModel.addCustom("draftpurpose", draftpurpose);
        engineModel.addCustom("taxperiod", startdate.substring(0, 7));
        engineModel.addCustom("deadLine", this.getPageCache().get("deadLine"));
        engineModel.addCustom("skssqq", startdate);
        engineModel.addCustom("skssqz", enddate);
        engineModel.addCustom("taxPayerType", this.getPageCache().get("taxPayerType"));
        return engineModel;
    }

    /**
     * 点亮进度
     */
    protected void lightenForStatus(String focuspage, String status) {
        DraftStepsUtils.resetSteps(this.declarePageMap.size(), focuspage, status, this.getView());
        this.setButtonVisible(focuspage);
        this.getPageCache().put(FOCUS_PAGE, focuspage);
    }

    /**
     * 控制按钮可见性
     */
    protected void setButtonVisible(String focuspage) {
        if ("1".equals(focuspage)) {
            this.getView().setVisible(Boolean.FALSE,
                    FORWARD_KEY, EDIT_KEY, EXPORTER_KEY, SUBMIT_KEY, CREATESBB_KEY, SAVE_KEY, CANCEL_KEY, NEWJTD_KEY);
            this.getView().setVisible(Boolean.TRUE, NEXT_KEY);
        } else if (focuspage.equals(String.valueOf(this.declarePageMap.size()))) {
            this.getView().setVisible(Boolean.TRUE, FORWARD_KEY, CREATESBB_KEY);
            if ("A".equals(this.getPageCache().get(BILL_STATUS)) || StringUtils.isBlank(this.getPageCache().get(BILL_STATUS))) {
                this.getView().setVisible(Boolean.TRUE, SUBMIT_KEY, EDIT_KEY);
            } else {
                this.getView().setVisible(Boolean.FALSE, SUBMIT_KEY, EDIT_KEY);
            }
            this.getView().setVisible(Boolean.FALSE, EXPORTER_KEY, NEXT_KEY, SAVE_KEY, CANCEL_KEY);
        } else {
            this.getView().setVisible(Boolean.TRUE, EXPORTER_KEY, FORWARD_KEY, NEXT_KEY);
            this.getView().setVisible(Boolean.FALSE, EDIT_KEY, SUBMIT_KEY, CREATESBB_KEY, SAVE_KEY, CANCEL_KEY, NEWJTD_KEY);
        }
    }

    /**
     * 展示指定步骤的子页面
     */
    protected boolean showInnerTbPage(String focuspage, String orgId) {
        if (!this.beforeShowInnerTbPage(focuspage, orgId)) {
            return false;
        }
        if (!this.isValidDates((Date) this.getModel().getValue(SKSSQQ), (Date) this.getModel().getValue(SKSSQZ))) {
            return false;
        }
        String startdate = this.getPageCache().get(SKSSQQ);
        String enddate = this.getPageCache().get(SKSSQZ);
        String draftpurpose = this.getPageCache().get("draftpurpose");
        String templateType = this.getTemplateType();
        if (StringUtil.isBlank(templateType)) {
            return false;
        }
        // 总分机构模板不支持，隐藏重新计算按钮并提示
        if (templateType.endsWith("zzsybnsr_zjg") || templateType.endsWith("zzsybnsr_fzjg")) {
            this.getView().setVisible(Boolean.FALSE, RECALC_KEY);
            this.getView().showTipNotification(ResManager.loadKDString("航空运输企业暂不支持汇总申报", "DeclareHomeUtils_4", "taxc-tcvat"), null);
            return false;
        } else {
            this.getView().setVisible(Boolean.TRUE, RECALC_KEY);
        }
        // The status is re-read from storage and cached, so setButtonVisible and the child page
        // see the latest progress.
        String status = StatusUtils.getStatus(templateType, orgId, startdate, enddate, draftpurpose);
        this.getPageCache().put(STATUS, status);
        // Below step 6, no step may be more than one past stored progress; for example, with
        // status "2", step 3 is allowed and step 4 is refused.
        if (Integer.parseInt(focuspage) < 6) {
            if (Integer.parseInt(focuspage) - Integer.parseInt(status) > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("此步骤未进行完毕或失败，不能进行下一步操作!", "AbstractDraftPlugin_11", "taxc-bdtaxr-common"));
                return false;
            }
        }
        // The draft number is refreshed when entering the first step or step 6.
        if ("1".equals(focuspage) || "6".equals(focuspage)) {
            this.setRuleCode();
        }
        setButtonStyle(focuspage);
        // Subclass params come first; the common keys put below overwrite any subclass value under
        // the same key.
        Map<String, Object> customParams = this.createCustomParams(orgId, startdate, enddate, status, focuspage);
        customParams.put(ORGID_KEY, orgId);
        customParams.put(STATUS, status);
        String rootPageId = this.getView().getPageId();
        customParams.put("rootPageId", rootPageId);
        customParams.put(SKSSQQ, startdate);
        customParams.put(SKSSQZ, enddate);
        customParams.put("totalsteps", this.getDeclarePageMap().size());
        customParams.put(FOCUS_PAGE, focuspage);
        customParams.put("draftpurpose", draftpurpose);
        // isSubmitOrAudit also caches the bill status, which lightenForStatus then reads when
        // choosing buttons, so it must run first.
        boolean readonly = this.isSubmitOrAudit(rootPageId, orgId, startdate, enddate, draftpurpose);
        DynamicObject draftObject = StatusUtils.queryOne(templateType, orgId, startdate, enddate, draftpurpose);
        // 根据底稿来动态展示附件面板
        this.showAttachment(draftObject, readonly);
        // 只读时隐藏重新计算按钮
        this.getView().setVisible(!readonly, RECALC_KEY);
        customParams.put("billstatus", this.getPageCache().get(BILL_STATUS));
        customParams.put("readonly", readonly);

        //创建草稿子页面参数
        FormShowParameter param = createShowParameter(focuspage, orgId, startdate, enddate, readonly);
        if (null != param) {
            param.setCustomParams(customParams);
            param.getOpenStyle().setShowType(ShowType.InContainer);
            param.getOpenStyle().setTargetKey(CONTENT_TAB);
            String pageid = param.getPageId();
            // The new page id is cached so that save, operationSbb and Next can reach this child
            // page.
            this.getPageCache().put("declarepageid", pageid);

            //点亮进度条，设置按钮
            this.lightenForStatus(focuspage, status);

            String appId = this.getView().getFormShowParameter().getAppId();
            // A zero-declaration org still sees the page, but with an error notice and the content
            // tab disabled.
            boolean zerodeclare = SystemParamUtil.getZeroDeclareParameter(appId, "zerodeclare", Long.parseLong(orgId));
            if (zerodeclare) {
                String orgname = OrgUtils.getOrgNameById(orgId);
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("【%s】为核定零申报组织，不支持编制计税底稿。",
                        "OrgCheckUtil_13", "taxc-bdtaxr-common"), orgname));
            }
            // 组织的章程里面设置了零申报 控制页面不可编辑
            this.getView().setEnable(!zerodeclare, CONTENT_TAB);

            this.getView().showForm(param);
        }
        return true;
    }

    /**
     * Sets the right margin of the step toolbar from the step's page type style, defaulting to
     * "0px", by sending the nested map s → m → r to the client; the focus step must exist in
     * declarePageMap.
     */
    public void setButtonStyle(String focuspage) {
        Map<String, Object> style = new HashMap<>(1);
        Map<String, Object> map = new HashMap<>(1);
        Map<String, Object> margin = new HashMap<>();
        DeclarePageType declarePageType = this.declarePageMap.get(focuspage);
        String pageTypeStyle = declarePageType.getStyle();
        if (StringUtil.isBlank(pageTypeStyle)) {
            pageTypeStyle = "0px";
        }
        margin.put("r", pageTypeStyle);
        style.put("m", margin);
        map.put("s", style);
        this.getView().updateControlMetadata(TOOLBAR_FLEX, map);
    }

    /**
     * Refuses the period when the org's registration time is after the period end; a blank org id,
     * a missing main record or a missing registration time all pass.
     */
    private boolean verifyRegisterTime(String orgId, String enddate) {
        boolean registered = true;
        if (StringUtil.isNotBlank(orgId)) {
            DynamicObject dynamicObject = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(Long.parseLong(orgId)).getData();
            if (dynamicObject == null) {
                return true;
            }
            Date fregistertime = dynamicObject.getDate("registertime");
            if (Objects.nonNull(fregistertime)) {
                if (fregistertime.after(DateUtils.stringToDate(enddate))) {
                    registered = false;
                    this.getView().showErrorNotification(ResManager.loadKDString("当前确认申报的所属税期不得早于企业登记时间", "AbstractDraftPlugin_12", "taxc-bdtaxr-common"));
                }
            }
            return registered;
        }
        return true;
    }

    /**
     * "Form" pages open as a plain form and "Bill" pages as a bill loaded with the id found by
     * queryDynamicObject (new if none); both open in view status when read-only and edit status
     * otherwise.
     */
    private FormShowParameter createShowParameter(String focuspage, String orgId, String startdate, String enddate, boolean readonly) {

        DeclarePageType declarePageType = this.declarePageMap.get(focuspage);
        String entity = declarePageType.getEntity();

        if (declarePageType.getShowType().equals("Form")) {
            FormShowParameter param = new FormShowParameter();
            param.setFormId(entity);
            param.setStatus(readonly ? OperationStatus.VIEW : OperationStatus.EDIT);
            return param;
        } else if (declarePageType.getShowType().equals("Bill")) {
            BillShowParameter billParam = new BillShowParameter();
            billParam.setFormId(entity);
            billParam.setStatus(readonly ? OperationStatus.VIEW : OperationStatus.EDIT);
            DynamicObject object = this.queryDynamicObject(focuspage, this.getTemplateType(), orgId, startdate, enddate);
            if (object != null) {
                billParam.setPkId(object.get("id"));
            }
            return billParam;
        }
        return null;
    }

    /**
     * 查询指定条件的底稿对应的申报表是否被审核/提交
     */
    private boolean isSubmitOrAudit(String rootPageId, String orgId, String startdate, String enddate, String draftpurpose) {
        String billstatus = "A";
        String message = ResManager.loadKDString("申报表", "AbstractDraftPlugin_18", "taxc-bdtaxr-common");
        String templateid = this.getTemplateType();
        // 判断底稿对应的申报表的单据状态
        if (!"sjjt".equals(draftpurpose)) {
            DynamicObject declareReportStatus = StatusUtils.queryDeclareReport(templateid, orgId, startdate, enddate);
            if (declareReportStatus != null) {
                billstatus = declareReportStatus.getString("billstatus");
            }
        }

        // 判断底稿的单据状态
        if ("A".equals(billstatus)) {
            DynamicObject object = StatusUtils.queryOne(this.getTemplateType(), orgId, startdate, enddate, draftpurpose);
            if (object != null) {
                billstatus = object.getString("billstatus");
                message = ResManager.loadKDString("底稿", "AbstractDraftPlugin_19", "taxc-bdtaxr-common");
            }
        }

        return this.getBillStatus(rootPageId, billstatus, startdate, enddate, message);
    }

    /**
     * Caches the bill status in the root view's page cache and reports read-only for any non-blank
     * status other than "A"; "C" is shown as audited and any other such status as submitted.
     */
    private boolean getBillStatus(String rootPageId, String billstatus, String startdate, String enddate, String message) {
        IFormView rootView = this.getView().getView(rootPageId);
        IPageCache rootCache = rootView.getService(IPageCache.class);
        rootCache.put(BILL_STATUS, billstatus);
        if (StringUtils.isNotBlank(billstatus) && !"A".equals(billstatus)) {
            DynamicObject org = (DynamicObject) rootView.getModel().getValue(ORG_SEL);
            String orgName = null != org ? org.getString("name") : "";
            String statusName = ResManager.loadKDString("提交", "AbstractDraftPlugin_13", "taxc-bdtaxr-common");
            if ("C".equals(billstatus)) {
                statusName = ResManager.loadKDString("审核", "AbstractDraftPlugin_14", "taxc-bdtaxr-common");
            }
            String taxlimitStr = DateUtils.getTaxLimitTips(DateUtils.stringToDate(startdate), DateUtils.stringToDate(enddate));
            // The tip appears only when DateUtils returns a non-empty period label, and it is
            // suppressed when READONLY is set.
            if (!taxlimitStr.equals("")) {
                if (!READONLY) {
                    String msg = String.format(ResManager.loadKDString("%1$s组织%2$s属期%3$s已%4$s，不支持修改。", "AbstractDraftPlugin_15", "taxc-bdtaxr-common"), orgName, taxlimitStr, message, statusName);
                    rootView.showTipNotification(msg, 5000);
                }
                this.getView().sendFormAction(rootView);
            }
            return true;
        }
        return false;
    }

    /**
     * Reopens the last step's page in "edit" or "read" mode, reusing the current child page's
     * params, sheet id and sheet name so the same sheet stays in view; a child page must already
     * exist under "declarepageid".
     */
    public void operationSbb(String operationType) {
        String oldPageId = this.getPageCache().get("declarepageid");
        IFormView childView = this.getView().getView(oldPageId);
        IPageCache childPageCache = childView.getService(IPageCache.class);
        String sheetId = childPageCache.get("sheetid");
        String sheetname = childPageCache.get("sheetname");
        Map<String, Object> customParams = childView.getFormShowParameter().getCustomParams();
        FormShowParameter param = new FormShowParameter();
        customParams.put("operation", operationType);
        customParams.put("sheetid", sheetId);
        // refresh=false is passed in the reused params for the reopened page.
        customParams.put("refresh", "false");
        if (StringUtils.isNotBlank(sheetname)) {
            customParams.put("sheetname", sheetname);
        }
        param.setFormId(getDeclarePageEntity());
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey(CONTENT_TAB);
        String pageid = param.getPageId();
        // The new page id replaces the old one in the cache and in the params, so later saves
        // reach the reopened page.
        this.getPageCache().put("declarepageid", pageid);
        customParams.put("declarepageid", pageid);
        param.setCustomParams(customParams);
        this.getView().showForm(param);
        // Edit mode swaps the edit button for save and cancel; read mode does the reverse.
        if ("edit".equals(operationType)) {
            this.getView().setVisible(Boolean.FALSE, "edit");
            this.getView().setVisible(Boolean.TRUE, "save");
            this.getView().setVisible(Boolean.TRUE, "cancel");
        } else {
            this.getView().setVisible(Boolean.TRUE, "edit");
            this.getView().setVisible(Boolean.FALSE, "save");
            this.getView().setVisible(Boolean.FALSE, "cancel");
        }
    }

    /**
     * 上一步、下一步
     */
    private void lastOrNextStep(String itemKey) {
        // Moves the focus one step forward or back; Next also saves and computes data as needed
        // while holding a distributed key.
        String focusPage = this.getPageCache().get(FOCUS_PAGE);
        // A cached "taxorg" takes precedence over the selected org.
        String orgId = null != this.getPageCache().get("taxorg") ? this.getPageCache().get("taxorg") : this.getPageCache().get(ORGID_KEY);
        String startdate = this.getPageCache().get(SKSSQQ);
        String enddate = this.getPageCache().get(SKSSQZ);
        String draftpurpose = this.getDraftpurpose();
        String accountorg = this.getPageCache().get("accountorg");
        String status = StatusUtils.getStatus(
                this.getTemplateType(), orgId, startdate, enddate, draftpurpose);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        READONLY = customParams.get("declarefinish") == null ? false : (Boolean) (customParams.get("declarefinish"));
        // In a finished (read-only) declaration, Next cannot go past stored progress; for example,
        // at focus "2" with status "2", moving to 3 is refused.
        if (READONLY && NEXT_KEY.equals(itemKey) && Integer.parseInt(focusPage) + 1 > Integer.parseInt(status)) {
            this.getView().showErrorNotification(ResManager.loadKDString("系统未检测到有存储的底稿数据", "DeclareShowPlugin_0", "taxc-bdtaxr-common"));
            return;
        }

        // A missing focus step or org is reported as no org selected.
        if (focusPage == null || orgId == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择税务组织", "AbstractDraftPlugin_10", "taxc-bdtaxr-common"));
            return;
        }
        // 税务组织状态校验
        if (!TaxcMainDataServiceHelper.isTaxcMainByOrgId(Long.valueOf(orgId)).getData()) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前税务组织未审核或不可用，无法执行当前操作。",
                    "AbstractDraftPlugin_27", "taxc-bdtaxr-common"));
            return;
        }
        this.getPageCache().put(STATUS, status);
        if (NEXT_KEY.equals(itemKey)) {
            String newFocusPage = String.valueOf(Integer.parseInt(focusPage) + 1);
            if (focusPage.equals("1")) {
                // Only the move from step 1 checks that the period does not end before the org's
                // registration.
                boolean registered = verifyRegisterTime(orgId, enddate);
                if (!registered) {
                    return;
                }
            }
            if (!this.checkBeforeNextStep(orgId, startdate, enddate, status, newFocusPage)) {
                return;
            }

            // Declare type "312" blocks every Next move.
            if ("312".equals(this.getPageCache().get("declaretype"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前组织本年度暂不需要出具申请表", "AbstractDraftPlugin_20", "taxc-bdtaxr-common"));
                return;
            }

            // 并发处理
            String appid = this.getView().getFormShowParameter().getAppId();
            // The lock key carries app id, org id, start date and end date.
            String key = String.format("tax_%s_%s_%s_%s", appid, orgId, startdate, enddate);
            // The key is held for 300 (passed to DistributeCacheHelper.put); if another request
            // already holds it, this click returns with no message, and the key is always removed
            // in the finally block.
            if (StringUtil.isBlank(DistributeCacheHelper.get(key))) {
                DistributeCacheHelper.put(key, "draft", 300);
                LOGGER.info("========================createDraftCache=======,cacheKey=" + key);
            } else {
                return;
            }
            try {
                // 判断是否需要保存草稿
                if (newFocusPage.equals("2") && "1".equals(status) || newFocusPage.equals("7") && "6".equals(status)) {
                    String policypageid = this.getPageCache().get("declarepageid");
                    DynamicObject dataEntity = this.getView().getView(policypageid).getModel().getDataEntity(true);
                    // A failed save shows its result and stops the move; the finally block still
                    // releases the key.
                    OperationResult result = OperationServiceHelper.executeOperate("save", dataEntity.getDataEntityType().getName(), new DynamicObject[]{dataEntity}, OperateOption.create());
                    if (!result.isSuccess()) {
                        this.getView().showOperationResult(result);
                        return;
                    }
                    StatusUtils.createStatus(this.getTemplateType(),
                            this.getPageCache().get(ORGID_KEY),
                            this.getPageCache().get(SKSSQQ),
                            this.getPageCache().get(SKSSQZ),
                            "2",
                            draftpurpose,
                            accountorg
                    );

                    DraftStepsUtils.resetSteps(this.getDeclarePageMap().size(), this.getPageCache().get(FOCUS_PAGE), "2", this.getView());

                    // Runs after the status record exists, so the draft bill is written for the
                    // same org, period and purpose.
                    saveDraftNumber(orgId, startdate, enddate, draftpurpose, accountorg);
                }

                // 计算数据
                if (Integer.parseInt(newFocusPage) > Integer.parseInt(status)) {
                    this.runEngineBeforeNextStep(new DraftPluginDto(orgId, startdate, enddate, status, newFocusPage));
                    //点击下一步时，会更新底稿的状态，记录底稿用户当前填写进度
                    StatusUtils.updateStatus(
                            this.getTemplateType(),
                            orgId,
                            startdate,
                            enddate,
                            newFocusPage,
                            draftpurpose
                    );
                    // 点亮进度条
                    DraftStepsUtils.resetSteps(this.getDeclarePageMap().size(), newFocusPage, status, this.getView());
                }

                //展示当前步骤所需显示的页面
                if (this.showInnerTbPage(newFocusPage, orgId)) {
                    // The focus step changes only when the page was actually shown.
                    this.getPageCache().put(FOCUS_PAGE, newFocusPage);
                    if ("3".equals(newFocusPage)) {
                        this.markEditStatus();
                    }
                }
            } finally {
                DistributeCacheHelper.remove(key);
                LOGGER.info("========================DeleteDraftCache=======,cacheKey=" + key);
            }
        } else {
            // Going back only shows the previous step: it takes no key, saves nothing and leaves
            // stored progress unchanged.
            String newFocusPage = String.valueOf(Integer.parseInt(focusPage) - 1);
            if (this.showInnerTbPage(newFocusPage, orgId)) {
                this.getPageCache().put(FOCUS_PAGE, newFocusPage);
            }
        }
    }

    /**
     * Hook called after step 3 is shown from a click or Next; the default does nothing.
     */
    protected void markEditStatus(){

    }

    /**
     * Creates the draft bill the first time (status "A", dates in fields that depend on purpose,
     * org, template, purpose, account org), or reloads the existing one; then sets type and
     * number, saves, notifies the accrual queue for sjjt, and writes the operation log.
     */
    protected void saveDraftNumber(String orgId, String startdate, String enddate, String draftpurpose, String accountorg) {
        String dgType = getDgType();
        DynamicObject billObject = this.queryDraftBillObject(this.getTemplateType(), orgId, startdate, enddate, draftpurpose);
        DynamicObject dynamicObject;
        if (null == billObject) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(this.getDraftBillName(draftpurpose));
            dynamicObject.set("billstatus", "A");
            if ("sjjt".equals(draftpurpose)) {
                dynamicObject.set("skssqq", DateUtils.stringToDate(startdate));
                dynamicObject.set("skssqz", DateUtils.stringToDate(enddate));
            } else {
                dynamicObject.set("startdate", DateUtils.stringToDate(startdate));
                dynamicObject.set("enddate", DateUtils.stringToDate(enddate));
            }
            dynamicObject.set("org", Long.valueOf(orgId));
            dynamicObject.set("templatetype", this.getTemplateType());
            dynamicObject.set("billno", this.getModel().getValue(RULE_CODE_FIELD));
            dynamicObject.set("draftpurpose", draftpurpose);
            // accountorg must be a numeric string here, because Long.valueOf parses it.
            dynamicObject.set("accountorg", Long.valueOf(accountorg));
        } else {
            dynamicObject = BusinessDataServiceHelper.loadSingle(billObject.getLong("id"), this.getDraftBillName(draftpurpose));
        }

        // An existing non-blank type is kept; otherwise the type comes from the number prefix
        // through getDgType.
        dynamicObject.set("type", billObject != null && StringUtil.isNotBlank(billObject.getString("type")) ? billObject.getString("type") : dgType);
        dynamicObject.set("billno", this.getModel().getValue(RULE_CODE_FIELD));
        OperationResult result = OperationServiceHelper.executeOperate("save",
                this.getDraftBillName(draftpurpose), new DynamicObject[]{dynamicObject}, OperateOption.create());
        // A failed save shows its result and skips both the queue message and the log.
        if (!result.isSuccess()) {
            this.getView().showOperationResult(result);
            return;
        }
        if ("sjjt".equals(draftpurpose)) {
            AccrualMQSender.sendMQ(dynamicObject);
        }
        String appId = this.getView().getFormShowParameter().getAppId();
        String operateName = ResManager.loadKDString("保存", "DeferPayRptPlugin_15", "taxc-bdtaxr");
        String operateDescription = String.format(ResManager.loadKDString("编号为%s的底稿,保存成功", "AbstractDraftPlugin_24", "taxc-bdtaxr-common"), this.getModel().getValue(RULE_CODE_FIELD));
        // The log is always written against tcvat_draft_page, under the tax name resolved from the
        // app id.
        OperatorDialogUtils.operateDialog(TaxNameUtil.getTaxName(appId), "tcvat_draft_page", operateName, operateDescription);
    }

    /**
     * 点击下一步前执行的动作，如计算数据等
     *
     * @param dto DraftPluginDto类型值
     */
    protected abstract void runEngineBeforeNextStep(DraftPluginDto dto);

    /**
     * Handles the client save callback: saves the child page's data, always shows the result, and
     * on success creates the status record at "1" and redraws the steps.
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        if (StatusUtils.SAVE_OPERATION_KEY.equals(e.getName())) {
            String policypageid = this.getPageCache().get("declarepageid");
            String draftpurpose = this.getDraftpurpose();
            String accountorg = this.getPageCache().get("accountorg");
            //获取最新的底稿数据
            DynamicObject dataEntity = this.getView().getView(policypageid).getModel().getDataEntity(true);
            //保存底稿数据
            OperationResult result = OperationServiceHelper.executeOperate("save", dataEntity.getDataEntityType().getName(), new DynamicObject[]{dataEntity}, OperateOption.create());
            this.getView().showOperationResult(result);
            if (result.isSuccess()) {
                StatusUtils.createStatus(this.getTemplateType(),
                        this.getPageCache().get(ORGID_KEY),
                        this.getPageCache().get(SKSSQQ),
                        this.getPageCache().get(SKSSQZ),
                        "1",
                        draftpurpose,
                        accountorg
                );
                //点亮进度条
                DraftStepsUtils.resetSteps(this.getDeclarePageMap().size(), this.getPageCache().get(FOCUS_PAGE), "1", this.getView());
            }
        }
    }

    /**
     * 初始化开始时间和结束时间
     */
    protected void initStartAndEndDate(boolean orgChange) {
        String[] taxLimits = getTaxLimits();

        if (taxLimits.length == 0) {
            return;
        }
        // 按首个税期类型取上一期的起止日期作为默认值
        Date skssqq;
        Date skssqz;
        String taxLimit = getTaxLimits()[0];
        switch (taxLimit) {
            case "year":
                skssqq = DateUtils.getFirstDateOfYear(DateUtils.addYear(new Date(), -1));
                skssqz = DateUtils.getLastDateOfYear(skssqq);
                break;
            case "halfyear":
                skssqq = DateUtils.getFirstDateOfHalfYear(DateUtils.addMonth(new Date(), -6));
                skssqz = DateUtils.getLastDateOfHalfYear(skssqq);
                break;
            case "season":
                skssqq = DateUtils.getFirstDateOfSeason(DateUtils.addMonth(new Date(), -3));
                skssqz = DateUtils.getLastDateOfSeason(skssqq);
                break;
            default:
                skssqq = DateUtils.getFirstDateOfMonth(DateUtils.addMonth(new Date(), -1));
                skssqz = DateUtils.getLastDateOfMonth(skssqq);
                break;
        }
        // 切换组织时，若日期与控件中的不一致，则标记本次变更由代码触发
        if (orgChange) {
            if (!StringUtil.equals(DateUtils.format(skssqq), DateUtils.format((Date) this.getModel().getValue(SKSSQQ)))) {
                this.getPageCache().put("code_change_start", "true");
            }
        }
        this.getModel().setValue(SKSSQQ, skssqq);
        // The cache gets the formatted date right after the model, because other handlers read the
        // cache.
        this.getPageCache().put(SKSSQQ, DateUtils.format(skssqq));
        if (orgChange) {
            if (!StringUtil.equals(DateUtils.format(skssqz), DateUtils.format((Date) this.getModel().getValue(SKSSQZ)))) {
                this.getPageCache().put("code_change_end", "true");
            }
        }
        this.getModel().setValue(SKSSQZ, skssqz);
        this.getPageCache().put(SKSSQZ, DateUtils.format(skssqz));
    }

    /**
     * The default ignores both dates and shows step 1 for the cached org; subclasses may override
     * it.
     */
    protected void loadData(Date startDate, Date endDate) {
        this.showInnerTbPage("1", this.getPageCache().get(ORGID_KEY));
    }

    /**
     * Allowed tax-period types; the first entry also chooses the default period in
     * initStartAndEndDate.
     */
    protected String[] getTaxLimits() {
        return new String[]{"month"};
    }

    /**
     * Subclass gate checked first in showInnerTbPage; returning false shows nothing.
     */
    protected boolean beforeShowInnerTbPage(String focuspage, String orgId) {
        return true;
    }

    /**
     * Menu-path gate; returning false stops before loadData.
     */
    protected boolean doCustomInAfterCreateNewData(String orgId, String skssqq, String skssqz){
        return true;
    }

    /**
     * 获取草稿模板类型
     *
     * @return 模板类型
     */
    public abstract String getTemplateType();

    /**
     * The declare page is the entity of the last step, whose key equals the map size.
     */
    private String getDeclarePageEntity() {
        return this.declarePageMap.get(String.valueOf(this.declarePageMap.size())).getEntity();
    }

    /**
     * 根据不同的草稿插件创建不同的自定义参数对象
     *
     * @param orgId     机构ID
     * @param startdate 所属期起
     * @param enddate   所属期止
     * @param status    完成状态
     * @param focuspage 聚焦页面
     * @return 自定义参数对象
     */
    public abstract Map<String, Object> createCustomParams(String orgId, String startdate, String enddate, String status, String focuspage);

    /**
     * 下一步前的校验
     *
     * @param orgId         机构ID
     * @param startdate     所属期起
     * @param enddate       所属期止
     * @param status        状态
     * @param newFocusPage  聚焦页面
     * @return 校验结果，true继续下一步，false终止
     */
    public abstract boolean checkBeforeNextStep(String orgId, String startdate, String enddate, String status, String newFocusPage);

    /**
     * 查询步骤页面对应的单据
     * @param focuspage 展示步骤
     * @param templateType 模板类型
     * @param orgId 组织ID
     * @param startdate 开始时间
     * @param enddate 结束时间
     * @return 动态实体
     */
    protected abstract DynamicObject queryDynamicObject(String focuspage, String templateType, String orgId, String startdate, String enddate);

    /**
     * 删除应重新计算而失效的底稿数据
     */
    protected abstract void deleteAllDraftData(String templateType, String orgId, String startdate, String enddate);

    /**
     * Uses the stored draft bill number unless the refreshDraftNumber param is true; otherwise
     * reuses a number cached for this org, period and template, or takes a new one from the code
     * rule with "X" replaced by the prefix.
     */
    protected void setRuleCode() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Boolean resetDraftNumber = (Boolean) customParams.get("refreshDraftNumber");
        String templateType = this.getTemplateType();
        String orgId = this.getPageCache().get(ORGID_KEY);
        String startdate = this.getPageCache().get(SKSSQQ);
        String enddate = this.getPageCache().get(SKSSQZ);
        String draftpurpose = this.getDraftpurpose();
        DynamicObject draftBill = queryDraftBillObject(templateType, orgId, startdate, enddate, draftpurpose);
        if (!Boolean.TRUE.equals(resetDraftNumber) && EmptyCheckUtils.isNotEmpty(draftBill) && StringUtil.isNotEmpty(draftBill.getString("billno"))) {
            this.getModel().setValue(RULE_CODE_FIELD, draftBill.get("billno"));
        } else {
            String replaceStart = startdate.replace("-", "");
            String replaceEnd = enddate.replace("-", "");
            // The key is org, start, end and template joined by "_" with hyphens removed from the
            // dates, so each combination keeps one generated number for the life of the page.
            String cacheKey = orgId + DRAFT_NUMBER_SEPARATOR + replaceStart + DRAFT_NUMBER_SEPARATOR + replaceEnd + DRAFT_NUMBER_SEPARATOR + templateType;
            String cachedNumber = this.getPageCache().get(cacheKey);
            if (StringUtil.isEmpty(cachedNumber)) {
                String draftBillName = getDraftBillName();
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(draftBillName);
                String readNumber = CodeRuleServiceHelper.getNumber(draftBillName, dynamicObject, orgId);
                String draftNumberPrefix = this.getNumberPrefix();
                // Without a configured prefix, an error is shown and the draft number field is
                // left unchanged.
                if(StringUtil.isEmpty(draftNumberPrefix)){
                    String format = String.format(ResManager.loadKDString("%s模板的底稿编制前缀未配置","AbstractDraftPlugin_16","taxc-bdtaxr-common"),templateType);
                    this.getView().showErrorNotification(format);
                    return;
                }
                readNumber = getDraftNumber(draftpurpose, readNumber, draftNumberPrefix);
                this.getPageCache().put(cacheKey, readNumber);
                this.getModel().setValue(RULE_CODE_FIELD, readNumber);
            } else {
                this.getModel().setValue(RULE_CODE_FIELD, cachedNumber);
            }
        }

    }

    /**
     * Falls back to "nssb" when no purpose is cached.
     */
    private String getDraftpurpose() {
        return this.getPageCache().get("draftpurpose") != null ? this.getPageCache().get("draftpurpose") : "nssb";
    }

    /**
     * Replaces every "X" in the code-rule number with "EITACCURE" for sjjt drafts, otherwise with
     * the template prefix; for example, "X-001" with prefix "P" becomes "P-001".
     */
    protected String getDraftNumber(String draftpurpose,String readNumber, String draftNumberPrefix) {
        return readNumber.replaceAll("X", "sjjt".equals(draftpurpose) ? "EITACCURE" : draftNumberPrefix);
    }

    /**
     * 底稿编码前缀，用于按模板区分的底稿编码配置
     * @return 底稿编码前缀
     */
    protected String getNumberPrefix() {
        // Prefix configured per template in DraftConstant.
        return DraftConstant.getDraftNumberPrefix(this.getTemplateType());
    }

    /**
     * 底稿单
     * @return 底稿单据
     */
    protected DynamicObject queryDraftBillObject(String templateType, String orgId, String startdate, String enddate, String draftpurpose) {
        // Subclasses may override how the draft bill is found; submit, setRuleCode and
        // saveDraftNumber all call this.
        return StatusUtils.queryOne(templateType, orgId, startdate, enddate, draftpurpose);
    }

    protected String getDraftBillName(String draftpurpose) {
        if("sjjt".equals(draftpurpose)){
            return DRAFT_SJJT_ENTITY;
        }
        return DRAFT_ENTITY;
    }

    protected String getDraftBillName() {
        return DRAFT_ENTITY;
    }

    /**
     * Type is the second "-"-separated part of the prefix, so prefix "A-B" gives "B"; a prefix
     * without "-" throws an index exception.
     */
    protected String getDgType() {
        return getNumberPrefix().split("-")[1];
    }

    /**
     * Fills the attachment panel for the draft shown: it clears the panel when there is no draft,
     * does nothing more when it is the same draft as last time, and otherwise reloads that draft's
     * files with temporary URLs, creator names and permission flags; upload is enabled only when
     * not read-only and the upload permission is "1".
     */
    public void showAttachment(DynamicObject draftObject, boolean readonly) {
        String appId = this.getView().getFormShowParameter().getServiceAppId();

        if (hasAttachment() && AttachmentHelper.isDraftAttachmentType(appId)) {
            String attachmentFieldName = getAttachmentFieldName();
            String formId = this.getView().getFormShowParameter().getFormId();
            String orgId = this.getPageCache().get(ORGID_KEY);
            // Nothing is loaded or enabled without an org in the cache.
            if (StringUtil.isEmpty(orgId) || StringUtil.eqNull(orgId)) {
                return;
            }
            //权限-上传权限
            String visiableUpload = AttachmentHelper.queryPermissionByOrg("2NJ5SR4NUEJ=", RequestContext.get().getCurrUserId(), Long.parseLong(orgId), appId, formId);
            this.getView().setEnable(!Objects.equals(readonly, Boolean.TRUE) && Objects.equals("1", visiableUpload), attachmentFieldName);
            // 点开页签，重新把对应附件数据加载进去
            if (draftObject == null) {
                this.clearAttachment();
                this.getPageCache().remove(DRAFT_ID);
            } else {
                String draftid = draftObject.getString("id");
                String lastDraftid = this.getPageCache().get(DRAFT_ID);
                // 同一底稿不重新加载
                if (Objects.equals(lastDraftid, draftid)) return;
                // The new draft id is recorded before loading, so a later call for the same draft
                // returns early.
                this.getPageCache().put(DRAFT_ID, draftid);
                //点击别的页签，必须先将上一页签的附件数据清除
                this.clearAttachment();

                List<Map<String, Object>> attachments = new ArrayList<>();
                HashMap<String, Object> uidToUserNameMap = new HashMap<>();
                String draftEntity = getDraftEntity();
                if (QueryServiceHelper.exists(draftEntity, Long.parseLong(draftid))) {
                    DynamicObject draft = BusinessDataServiceHelper.loadSingle(Long.parseLong(draftid), draftEntity);
                    DynamicObjectCollection attachmentFields = (DynamicObjectCollection) draft.get("attachment");
                    if (null != attachmentFields && attachmentFields.size() > 0) {
                        // The linked attachment ids are collected into a set and fetched in a
                        // single query.
                        Set<Object> fbasedataidIds = attachmentFields.stream().map(a -> a.get("fbasedataid_id")).collect(Collectors.toSet());
                        DynamicObjectCollection bd_attachments = QueryServiceHelper.query("bd_attachment", MetadataUtil.getAllSubFieldString("bd_attachment"), new QFilter("id", "in", fbasedataidIds).toArray());
                        for (DynamicObject attachment : bd_attachments) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("type", attachment.getString("type"));
                            String url = attachment.getString("url");
                            try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
                                // Each stored file is copied into the temp file cache for 3600
                                // (passed to saveAsFullUrl) so the panel gets a URL it can
                                // display.
                                String tempUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(attachment.getString("name"), new BufferedInputStream(inputStream), 3600);
                                map.put("url", tempUrl);
                                map.put("uid", attachment.getString("uid"));
                                map.put("name", attachment.getString("name"));
                                map.put("size", attachment.get("size"));
                                map.put("fattachmentpanel", "attachmentpanel");
                                map.put("entityNum", this.getView().getEntityId());
                                map.put("lastModified", attachment.getDate("modifytime"));
                                // 设置创建时间与上传时间用于展示
                                Date createtime = attachment.getDate("createtime");
                                if (createtime != null) {
                                    map.put("createdate", createtime.getTime());
                                    map.put("uploadTime", createtime.getTime());
                                }
                                // 设置创建人用于展示
                                Object creator = attachment.get("creator");
                                // Assumes creator is a Long user id; a failure here is caught
                                // below and the attachment is left out.
                                Map<String, Object> userInfoByID = UserServiceHelper.getUserInfoByID((Long) creator);
                                //获取人员的名称
                                String name = (String) userInfoByID.getOrDefault("name", "");
                                map.put("creator", new LocaleString(name));
                                uidToUserNameMap.put(attachment.getString("uid"), new LocaleString(name));
                                map.put("status", "success");
                                map.put("client", "web");
                                attachments.add(map);
                            } catch (Exception e) {
                                // An attachment whose file or creator lookup fails is logged and
                                // left out; the others still load.
                                LOGGER.error("saveAsFullUrl errors:" + e.getMessage());
                            }
                        }
                    }
                }
                // 底稿如果有附件添加的话，将先前的附件添加进来
                if (EmptyCheckUtils.isNotEmpty(attachments)) {
                    AttachmentPanel attachmentPanel = this.getControl(this.getAttachmentFieldName());
                    // The "codeOpAtt" flag makes afterUpload ignore this programmatic upload, so
                    // loading does not write back to the draft.
                    this.getPageCache().put("codeOpAtt", "1");
                    try {
                        attachmentPanel.upload(attachments);
                    } catch (Exception e) {
                        LOGGER.error("upload attachments errors:" + e.getMessage());
                    }
                    this.getPageCache().remove("codeOpAtt");
                    //添加权限字段,利用css处理附件上传的样式
                    String visible = this.getAttachmentPermission();
                    // The permission string and creator names are added to the maps after the
                    // upload; an unknown uid gets an empty name.
                    attachments.forEach(a -> {
                        a.put("creator", uidToUserNameMap.getOrDefault(a.get("uid"), new LocaleString("")));
                        a.put("visible", visible);
                    });
                    //将创建人与实际匹配
                    IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                    // The maps are sent to the client control's addAttachment method.
                    clientViewProxy.invokeControlMethod(attachmentFieldName, "addAttachment", new Object[]{attachments});
                    Container panel = this.getControl(this.getAttachmentPanelName());
                    //设置附件面板为折叠
                    panel.setCollapse(true);
                }
            }
            // The control is refreshed on every path that passed the org check.
            this.getView().updateView(this.getAttachmentFieldName());
        }
    }

    /**
     * 底稿实体标识
     */
    protected String getDraftEntity() {
        // Same entity choice as getDraftBillName, but based on the cached purpose.
        return "sjjt".equals(this.getDraftpurpose())?DRAFT_SJJT_ENTITY:DRAFT_ENTITY;
    }

    /**
     * Removes every file from the panel under the "codeOpAtt" flag, so afterRemove does not save
     * the emptied panel to the draft.
     */
    private void clearAttachment() {
        AttachmentPanel attachmentPanel = this.getControl(this.getAttachmentFieldName());
        this.getPageCache().put("codeOpAtt", "1");
        attachmentPanel.getAttachmentData().forEach(a -> attachmentPanel.remove(a));
        this.getPageCache().remove("codeOpAtt");
    }

    /**
     * 将附件面板数据保存到底稿
     * @param draftId 底稿ID
     */
    public void saveAttachment(String draftId) {
        if (this.hasAttachment()) {
            String appId = this.getView().getFormShowParameter().getServiceAppId();
            if (AttachmentHelper.isDraftAttachmentType(appId)) {
                AttachmentPanel attachmentPanel = this.getControl(this.getAttachmentFieldName());
                List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();

                String draftEntity = getDraftEntity();
                if (QueryServiceHelper.exists(draftEntity, Long.parseLong(draftId))) {
                    DynamicObject draft = BusinessDataServiceHelper.loadSingle(Long.parseLong(draftId), draftEntity);
                    DynamicObjectCollection attachmentFields = draft.getDynamicObjectCollection("attachment");
                    try (TXHandle h = TX.requiresNew()) {
                        try {
                            AttachmentHelper.updateAttachmentField(attachmentData, attachmentFields, "tctb", draftEntity, Long.parseLong(draftId));
                        } catch (Exception e) {
                            // On failure, the inner transaction is marked for rollback, the error
                            // is logged and the exception is rethrown, so the draft save below
                            // does not run.
                            h.markRollback();
                            LOGGER.error("save attachments error", e);
                            throw e;
                        }
                    }
                    // A failed save is reported with its message only.
                    OperationResult result = SaveServiceHelper.saveOperate("save", draftEntity, new DynamicObject[]{draft}, OperateOption.create());
                    if (!result.isSuccess()) {
                        this.getView().showErrorNotification(result.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the preview, download, rename and delete permission results concatenated in that
     * order and caches them per org; with no org it returns "0000", and if each check returns "1"
     * or "0", preview and download only would give "1100".
     */
    private String getAttachmentPermission() {
        String orgId = this.getPageCache().get(ORGID_KEY);
        if (StringUtil.isEmpty(orgId) || StringUtil.eqNull(orgId)) {
            return "0000";
        }
        String attachmentVisiable = this.getPageCache().get(ATTACHMENT_VISIABLE + orgId);
        long org = Long.parseLong(orgId);
        String appId = this.getView().getFormShowParameter().getServiceAppId();
        String formId = this.getView().getFormShowParameter().getFormId();
        if (StringUtil.isNotEmpty(attachmentVisiable)) {
            // A cached value for this org skips the four permission queries.
            return attachmentVisiable;
        }
        //权限-预览权限
        Long userId = RequestContext.get().getCurrUserId();
        String visiablePreview = AttachmentHelper.queryPermissionByOrg("2NJ5VA7D2ONF", userId, org, appId, formId);
        //权限-下载权限
        String visiableDownload = AttachmentHelper.queryPermissionByOrg("2NJ5XVVCMBCL", userId, org, appId, formId);
        //权限-重命名权限
        String visiableRename = AttachmentHelper.queryPermissionByOrg("2NJ5W8AA040D", userId, org, appId, formId);
        //权限-删除权限
        String visiableDelete = AttachmentHelper.queryPermissionByOrg("2NJ5YJOIS+MJ", userId, org, appId, formId);
        attachmentVisiable = visiablePreview + visiableDownload + visiableRename + visiableDelete;
        this.getPageCache().put(ATTACHMENT_VISIABLE + orgId, attachmentVisiable);
        return attachmentVisiable;
    }

    /**
     * Files uploaded by the user are saved to the draft straight away.
     */
    @Override
    public void afterUpload(UploadEvent evt) {
        this.updateUrls(evt.getUrls());
    }

    /**
     * Adds the permission flags to each uploaded or removed file map and saves the panel to the
     * current draft; it skips this without an org, during programmatic loads or clears, or when no
     * draft id is cached.
     */
    private void updateUrls(Object[] urls) {
        String orgId = this.getPageCache().get(ORGID_KEY);
        if (StringUtil.isEmpty(orgId) || StringUtil.eqNull(orgId)) {
            return;
        }
        if (EmptyCheckUtils.isNotEmpty(urls) && !this.getPageCache().getAll().containsKey("codeOpAtt")) {
            //添加权限字段,利用css处理附件上传的样式
            String visible = this.getAttachmentPermission();
            for (Object url : urls) {
                Map<String, Object> map = (Map) url;
                map.put("visible", visible);
            }
            String draftid = this.getPageCache().get(DRAFT_ID);
            // 底稿ID为空时不保存
            if (StringUtil.isNotEmpty(draftid)) {
                this.saveAttachment(draftid);
            }
        }
    }

    /**
     * Removal goes through the same path, so the draft's attachment field follows the panel.
     */
    @Override
    public void afterRemove(UploadEvent evt) {
        this.updateUrls(evt.getUrls());
    }

}
