/*
 * Builds field maps for new declaration main records and runs the queries, deletes and resets on
 * those records and their template tables. The create methods write flat maps whose keys join a
 * table, a row and a field with "#": set() fixes the prefix to row 1 of tcvat_nsrxx, and
 * multiSet() puts whatever table string it is given in front. The query methods assemble QFilter
 * lists from organization, type, tax period start and end, tax limit and optional extra equality
 * parameters, then return the first matching row. The delete and reset methods walk a template's
 * table map and remove child rows by sbbid, compared as a Long for the entities in
 * DeclareConstant.LONG_SBBID_ENTITIES and as a String for all others. When type is "qhjtbs" and a
 * groupid is given, the organization filter is handled differently.
 */
package kd.taxc.bdtaxr.common.db.table.tctb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.handler.NsrDeclareHandler;
import kd.taxc.bdtaxr.common.dto.DeclareTable;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.taxorg.TaxOrgUtil;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * Almost every member is static; the one instance method, createDeclareMain, is the
 * NsrDeclareHandler entry point and delegates to the static createYbnsr.
 */
public class YbnsrService implements NsrDeclareHandler {
    private static Log logger = LogFactory.getLog(YbnsrService.class);

    /**
     * Main declaration entity; it is the table prefix in set() keys and the target of most queries
     * here.
     */
    public static final String TCVAT_NSRXX = "tcvat_nsrxx";


    /**
     * Key separator, so a main-table field is stored as, for example, "tcvat_nsrxx#1#org".
     */
    public static final String SPLITSTRING = "#";
    /**
     * Set to "1" when a map is created, and cleared to null by resetYbnsrTable.
     */
    public static final String EWBLXH = "ewblxh";    //申报数据电子表格类型序号
    /**
     * Column in child tables that holds the id of the main declaration row.
     */
    public static final String SBBID = "sbbid";

    private static final String ORGID = "org";
    private static final String STATUS = "declarestatus";//申报状态
    private static final String PAY_STATUS = "paystatus";//缴纳状态
    private static final String SKSSQQ = "skssqq";// 税款所属期起始
    private static final String SKSSQZ = "skssqz";// 税款所属期截止
    private static final String SBRQ = "sbrq";// 申报日期
    /**
     * Stored in the "type" column of tcvat_nsrxx, whereas queryMultiDeclareMain filters on
     * "templatetype" instead.
     */
    private static final String NSRTYPE = "type";
    /**
     * Both the create methods and getQFilters derive this from the period start and end through
     * DateUtils.getTaxLimit, so lookups only match records whose period length agrees.
     */
    private static final String TAXLIMIT = "taxlimit";
    private static final String TEMPLATE_ID = "templateid";
    private static final String ID = "id";
    /**
     * The only table that also gets an organization filter on query and delete when a group
     * submission is detected.
     */
    public static final String GROUP_REGISTER_TABLE = "tcvvt_clique_mcinfo";
    public static final String GROUP_REGISTER_ORIGINAL_TABLE = "tcvvt_roll_list";

    /**
     * Passes a null billNo, so billno falls back to the id.
     */
    public static Map<String, String> createYbnsr(String id, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {
        return createYbnsr(id, null, type, orgId, startData, endData, isCreate, extendParams, templateId);
    }

    /**
     * Interface entry point; it adds nothing to the static builder it calls.
     */
    @Override
    public Map<String, String> createDeclareMain(String id, String billNo, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {
        return createYbnsr(id, billNo, type, orgId, startData, endData, isCreate, extendParams, templateId);
    }

    /**
     * 增值税申报表创建
     *
     * @param id
     * @param type
     * @param orgId
     * @param startData
     * @param endData
     * @param isCreate  是否新增
     * @return
     */
    public static Map<String, String> createYbnsr(String id, String billNo, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {

        // Each value goes through set(), so blank values are dropped and keys take the form
        // "tcvat_nsrxx#1#field"; for example orgId "100" becomes the entry "tcvat_nsrxx#1#org" =
        // "100".
        Map<String, String> map = new HashMap<>();
        set(map, ORGID, orgId);//所属组织
        set(map, STATUS, "editing");
        set(map, PAY_STATUS, "unpaid");
        set(map, SKSSQQ, startData);
        set(map, SKSSQZ, endData);
        set(map, NSRTYPE, type);
        // The template id is written only when the caller supplies one.
        if(templateId!=null){
            set(map, TEMPLATE_ID, String.valueOf(templateId));
        }
        set(map, TAXLIMIT, DateUtils.getTaxLimit(DateUtils.stringToDate(startData), DateUtils.stringToDate(endData)));
        set(map, EWBLXH, "1");//数据类型  1-初始数据
        // Archive status, creator and create time are set only for a new record, while modifier
        // and modify time below are refreshed on every call.
        if (isCreate) {
            set(map, "archivestatus","unfiled");//归档状态
            set(map, "creator", RequestContext.get().getUserId());//创建人
            set(map, "createtime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));//创建时间
        }
        set(map, "billstatus", "A");//单据状态
        set(map, "modifier", RequestContext.get().getUserId());//修改人
        set(map, "modifytime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));//修改时间
        set(map, ID, id);//id
        set(map, "billno", StringUtil.isNotBlank(billNo)?billNo:id);//单据编号默认id

        //获取所属组织基本信息 --增值税申报专用
        DynamicObject taxMain = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(Long.parseLong(orgId)).getData();
        // Without a tax main record for the organization, none of the taxpayer, address or bank
        // fields are added, but the period, status and flag fields still are.
        if (taxMain != null) {
            // The tax organization supplies the taxpayer identification code and the name through
            // TaxOrgUtil.
            DynamicObject taxorg = taxMain.getDynamicObject("taxorg");
            set(map, "nsrsbh", TaxOrgUtil.getUnifiedsocialcode(taxorg));
            set(map, "nsrmc", TaxOrgUtil.getTaxpayer(taxorg));
            set(map, "taxauthority", taxMain.getString("taxoffice.id"));
            set(map, "sshymc", taxMain.getString("codeandname.name"));
            set(map, "fddbrxm", taxMain.getString("legalpeople"));//法人
            set(map, "registertype", taxMain.getString("registertype.name"));
            set(map, "zcdz", "");
            set(map, "scjydz", "");
            set(map, "phonenum", taxMain.getString("contactinformation"));

            // The empty zcdz and scjydz calls above store nothing, because set() skips blank
            // values; these keys appear only when the branches below supply text. registeraddress
            // holds the id of a bd_admindivision row and is parsed as a Long further down.
            String registeraddress = taxMain.getString("registeraddress");
            if (StringUtils.isNotEmpty(registeraddress)) {
            	// The registered address detail becomes zcdz and is also appended to the handler
            	// address.
            	String registeraddrdetail = taxMain.getString("registeraddrdetail");
                set(map, "zcdz",registeraddrdetail);
            	//经办人地址：一般纳税人与小规模纳税人各取对应表的字段
            	String jbrdzKey = null;
            	// The declaration type chooses the table cell for the handler address: "zzsybnsr"
            	// or "zzsybnsr_ybhz" go to row 5 of the general-taxpayer main table, "zzsxgmnsr"
            	// goes to row 7 of the small-scale table, and any other type gets no handler
            	// address.
            	if("zzsybnsr".equals(type) || "zzsybnsr_ybhz".equals(type)) {
            		// This key points into another table's row, not tcvat_nsrxx, so it is written
            		// with map.put rather than set() to avoid the fixed prefix.
            		jbrdzKey = "tcvat_ybnsr_zb#5#jbrdz";
            	} else if("zzsxgmnsr".equals(type)) {
            		// Small-scale taxpayer form: row 7 of tcvat_xgm_zb.
            		jbrdzKey = "tcvat_xgm_zb#7#jbrdz";
            	}
            	// Only the two known taxpayer families trigger the extra division lookup.
            	if(jbrdzKey!=null) {
            		 // Looks up the administrative division by the id held in registeraddress and
            		 // reads only its full name.
            		 DynamicObject division =QueryServiceHelper.queryOne("bd_admindivision", "fullname", new QFilter[]{new QFilter("id", "=",Long.parseLong(registeraddress))});
                     // The division full name uses "_" between its levels.
                     String fullname = division.getString("fullname");
                     // For example, a full name "P_C_D" with detail "No.1 Road" ends up as
                     // "PCDNo.1 Road".
                     fullname = fullname.replace("_","");// 去掉行政区划全称中的分隔符
                     fullname = fullname + registeraddrdetail;
                     // Written directly, so the value is not checked for blank and the key keeps
                     // its own table and row prefix.
                     map.put(jbrdzKey, fullname);//经办人地址
            	}   
            }

            // actualaddress only decides whether the business address is filled; the stored text
            // comes from actualaddrdetail.
            String actualaddress = taxMain.getString("actualaddress");
            // The address detail goes to scjydz only when an actual address is set.
            if (StringUtils.isNotEmpty(actualaddress)) {
                set(map, "scjydz",  taxMain.getString("actualaddrdetail"));
            }
            // Only the first bank entry is used for the bank name and account.
            DynamicObjectCollection entryEntity = taxMain.getDynamicObjectCollection("entryentity");//获取选定银行账号
            // A null or empty bank collection leaves khyh and yhzh absent.
            if (null != entryEntity && entryEntity.size() > 0) {
                //开户银行
                set(map, "khyh", entryEntity.get(0).getString("bankname"));
                set(map, "yhzh", entryEntity.get(0).getString("bankacct"));
            }
        }
        set(map, "sblx", "1");//申报类型（1原始申报、0 更正申报）
        set(map, "serialno", "0");//申报单据批次号（原始申报为0，更正申报为序号）
        // Extra parameters are written after the defaults, so they can override any earlier key
        // with the same name; datatype is set afterwards and cannot be overridden. Values are
        // converted with toString.
        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                set(map, entry.getKey(), entry.getValue().toString());
            }
        }
        set(map, "datatype", "1");//初始 标签
        // Every key carries the "tcvat_nsrxx#1#" prefix, except the optional handler address key.
        return map;
    }

    /**
     * 增值税(合并纳税)申报表创建
     *
     * @param modelId
     * @param id
     * @param type
     * @param orgId
     * @param startData
     * @param endData
     * @param isCreate  是否新增
     * @return
     */
    public static Map<String, String> createMutiCnDeclareMain(long modelId, String id, String billNo, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {

        // Multi-table variant: every key is prefixed with the main table resolved from modelId,
        // through multiSet.
        Map<String, String> map = new HashMap<>();
        // The DeclareTable resolved from modelId names the main table that prefixes every key
        // below.
        DeclareTable declareTable = MultiTableEnum.getDeclareTable(modelId);
        String mainTable = declareTable.getMainTable();

        // Keys become "<mainTable>#field", for example "<mainTable>#org"; blank values are
        // skipped.
        multiSet(map, ORGID, orgId, mainTable);//所属组织
        multiSet(map, STATUS, "editing", mainTable);
        multiSet(map, PAY_STATUS, "unpaid", mainTable);
        multiSet(map, SKSSQQ, startData, mainTable);
        multiSet(map, SKSSQZ, endData, mainTable);
        multiSet(map, NSRTYPE, type, mainTable);
        // The template id is added only when the caller supplies it.
        if(templateId!=null){
            multiSet(map, TEMPLATE_ID, String.valueOf(templateId), mainTable);
        }
        // The tax limit is computed from the same start and end strings that getQFilters later
        // uses to find this record.
        multiSet(map, TAXLIMIT, DateUtils.getTaxLimit(DateUtils.stringToDate(startData), DateUtils.stringToDate(endData)), mainTable);
        multiSet(map, EWBLXH, "1", mainTable);//数据类型  1-初始数据

        // The id is written under the main table prefix.
        multiSet(map, ID, id, mainTable);//id
        // A blank billNo falls back to the id.
        multiSet(map, "billno", StringUtil.isNotBlank(billNo)?billNo:id, mainTable);//单据编号默认id

        //获取所属组织基本信息 --增值税申报专用
        DynamicObject taxMain = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(Long.parseLong(orgId)).getData();
        // taxauthority is set here only for the tpo_declare_main_tsc table; the getOrgInfoById
        // merge below writes the same key again from the same field whenever a tax main record
        // exists.
        if (taxMain != null && "tpo_declare_main_tsc".equals(mainTable)) {
            multiSet(map, "taxauthority", taxMain.getString("taxoffice.id"), mainTable);
        }

        // Marks the record as an original declaration with batch number 0.
        multiSet(map, "sblx", "1", mainTable);//申报类型（1原始申报、0 更正申报）
        multiSet(map, "serialno", "0", mainTable);//申报单据批次号（原始申报为0，更正申报为序号）
        multiSet(map, "datatype", "1", mainTable);//初始 标签

        // Queries the tax main record a second time and merges the taxpayer fields, replacing any
        // equal keys set above.
        map.putAll(getOrgInfoById(Long.parseLong(orgId), mainTable));
        // Adds the audit fields: creator and create time only when isCreate is true, and bill
        // status, modifier and modify time always.
        map.putAll(getAdditionalInfo(mainTable, isCreate));

        // Extra parameters are merged last and win over all other keys. Values must be Long or
        // String: Longs are converted with String.valueOf, and anything else is cast to String,
        // which fails for other types.
        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                if (entry.getValue() instanceof Long) {
                    multiSet(map, entry.getKey(), String.valueOf(entry.getValue()), mainTable);
                } else{
                    multiSet(map, entry.getKey(), (String) entry.getValue(), mainTable);
                }
            }
        }
        // Keys have the form "<mainTable>#field".
        return map;
    }

    /**
     * Returns the taxpayer fields of the organization under mainTable-prefixed keys, or an empty
     * map when no tax main record exists.
     */
    public static  Map<String, String> getOrgInfoById(long orgId, String mainTable){
        Map<String, String> map = new HashMap<>();

        //获取所属组织基本信息 --增值税申报专用
        DynamicObject taxMain = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(orgId).getData();
        if (taxMain != null) {
            DynamicObject taxorg = taxMain.getDynamicObject("taxorg");
            // The identification code and the name come from the tax organization, not from the
            // tax main record itself.
            multiSet(map, "nsrsbh", TaxOrgUtil.getUnifiedsocialcode(taxorg), mainTable);
            multiSet(map, "nsrmc", TaxOrgUtil.getTaxpayer(taxorg), mainTable);
            multiSet(map, "taxauthority", taxMain.getString("taxoffice.id"), mainTable);
            multiSet(map, "sshymc", taxMain.getString("codeandname.name"), mainTable);
            // The organization number is read through the tax organization's org reference.
            multiSet(map, "orgnumber", taxorg.getString("org.number"), mainTable);
            multiSet(map, "fddbrxm", taxMain.getString("legalpeople"), mainTable);//法人
            multiSet(map, "registertype", taxMain.getString("registertype.name"), mainTable);
        }
        return map;
    }


    /**
     * Same fields as the two-argument overload, but the tax main record is looked up per tax
     * system without a status condition, and the first result is used.
     */
    public static  Map<String, String> getOrgInfoById(long orgId, long taxSystem, String mainTable) {
        Map<String, String> map = new HashMap<>();

        List<DynamicObject> taxMainList = TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(Collections.singletonList(orgId), taxSystem).getData();
        // No tax main record for this organization and tax system gives an empty map.
        if (CollectionUtils.isEmpty(taxMainList)){
            return map;
        }
        // Only the first returned record is used.
        DynamicObject taxMain = taxMainList.get(0);
        if (taxMain != null) {
            DynamicObject taxorg = taxMain.getDynamicObject("taxorg");
            multiSet(map, "nsrsbh", TaxOrgUtil.getUnifiedsocialcode(taxorg), mainTable);
            multiSet(map, "nsrmc", TaxOrgUtil.getTaxpayer(taxorg), mainTable);
            multiSet(map, "taxauthority", taxMain.getString("taxoffice.id"), mainTable);
            multiSet(map, "sshymc", taxMain.getString("codeandname.name"), mainTable);
            multiSet(map, "orgnumber", taxorg.getString("org.number"), mainTable);
            multiSet(map, "fddbrxm", taxMain.getString("legalpeople"), mainTable);//法人
            multiSet(map, "registertype", taxMain.getString("registertype.name"), mainTable);
        }
        return map;
    }

    /**
     * The extra parameters overlay the taxpayer fields; every value is cast to String, so
     * non-String values fail.
     */
    public static  Map<String, String> getOrgInfoById(long orgId, String mainTable, Map<String, Object> extendParams){
        Map<String, String> map = getOrgInfoById(orgId, mainTable);

        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                multiSet(map, entry.getKey(), (String) entry.getValue(), mainTable);
            }
        }
        return map;
    }

    /**
     * Tax-system variant with the same String-only extra parameter overlay.
     */
    public static  Map<String, String> getOrgInfoById(long orgId, long taxSystem, String mainTable, Map<String, Object> extendParams){
        Map<String, String> map = getOrgInfoById(orgId, taxSystem, mainTable);

        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                multiSet(map, entry.getKey(), (String) entry.getValue(), mainTable);
            }
        }
        return map;
    }

    /**
     * Builds the audit fields. mainTable may already contain a row index, as in
     * "gtcp_declare_main#1", which yields keys such as "gtcp_declare_main#1#creator".
     */
    public static  Map<String, String> getAdditionalInfo(String mainTable, boolean isCreate){
        Map<String, String> map = new HashMap<>();

        if (isCreate) {
            // The current user comes from the request context, so a request context must be
            // present.
            multiSet(map, "creator", RequestContext.get().getUserId(), mainTable);//创建人
            multiSet(map, "createtime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), mainTable);//创建时间
        }
        multiSet(map, "billstatus", "A", mainTable);//单据状态
        multiSet(map, "modifier", RequestContext.get().getUserId(), mainTable);//修改人
        // Formatted as "yyyy-MM-dd HH:mm:ss" text like the other time fields.
        multiSet(map, "modifytime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), mainTable);//修改时间

        return map;
    }

    /**
     * A blank value leaves the key absent instead of storing an empty string, so existing data
     * under that key is not touched by a later merge.
     */
    private static void multiSet(Map<String, String> map, String key, String value, String mainTable){
        if (StringUtil.isNotBlank(value)) {
            map.put(mainTable + SPLITSTRING + key, value);
        }
    }

    /**
     * Same as the base builder plus a maindataid link, which is skipped when blank.
     */
    public static Map<String, String> createYbnsr(String id, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, String mainDataId, Long templateId) {
        Map<String, String> map = createYbnsr(id, type, orgId, startData, endData, isCreate, extendParams, templateId);
        set(map, "maindataid", mainDataId);
        return map;
    }

    /**
     * Always targets row 1 of tcvat_nsrxx; for example key "sblx" becomes "tcvat_nsrxx#1#sblx".
     */
    private static void set(Map<String, String> map, String key, String value) {
        if (StringUtil.isNotBlank(value)) {
            map.put(TCVAT_NSRXX + SPLITSTRING + "1" + SPLITSTRING + key, value);
        }
    }

    /**
     * 获取上期id
     * @param orgid
     * @param type
     * @param startData
     * @param endData
     */
    public static String queryYbnsrPre(String orgid, String type, String startData, String endData) {
        // month -1 shifts both the start and the end back one month, so a March period finds
        // February. The tax limit still comes from the unshifted dates, so the earlier record must
        // have the same period length. Returns the text "0" when nothing is found.
        DynamicObject ybnsrObj = queryYbnsr(orgid, type, startData, endData, -1, null);
        if (null != ybnsrObj) {
            return ybnsrObj.getString("id");
        }
        return "0";
    }

    /**
     * 获取上期id
     * @param orgid
     * @param type
     * @param startData
     * @param endData
     * @param month  月份数量  前3个月  -3
     */
    public static String queryYbnsrPre(String orgid, String type, String startData, String endData, int month) {
        // month shifts both period bounds, for example -3 for the quarter before; the result is
        // "0" when no record matches.
        DynamicObject ybnsrObj = queryYbnsr(orgid, type, startData, endData, month, null);
        if (null != ybnsrObj) {
            return ybnsrObj.getString("id");
        }
        return "0";
    }

    /**
     * 获取上期id
     * @param orgid
     * @param type
     * @param startData
     */
    public static String queryYbnsrPreByDatePoint(String orgid, String type, String startData) {
        // Takes the day one month before the start and finds the record whose period contains it.
        // There is no tax limit filter, so a monthly or a quarterly record can match.
        Date datePoint = DateUtils.addMonth(DateUtils.stringToDate(startData), -1);
        DynamicObject ybnsrObj = queryYbnsrByDatePoint(orgid, type, datePoint);
        if (null != ybnsrObj) {
            return ybnsrObj.getString("id");
        }
        return "0";
    }

    /**
     * Returns the first record whose period spans datePoint, with only its id loaded, or null.
     */
    public static DynamicObject queryYbnsrByDatePoint(String orgid, String type, Date datePoint) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(ORGID, "=", Long.parseLong(orgid)));
        qFilters.add(new QFilter(NSRTYPE, "=", type));
        qFilters.add(new QFilter(SKSSQQ, "<=", datePoint));
        qFilters.add(new QFilter(SKSSQZ, ">=", datePoint));
        // Only the id column is selected.
        DynamicObjectCollection rows = QueryServiceHelper.query(TCVAT_NSRXX, ID, qFilters.toArray(new QFilter[qFilters.size()]));
        if (null != rows && rows.size() > 0) {
            return rows.get(0);
        }
        return null;
    }

    /**
     * A blank sbbid becomes a filter on id 0; non-numeric text throws NumberFormatException.
     */
    public static DynamicObject queryYbnsr(String sbbid) {
        QFilter qFilter = new QFilter(ID, "=", EmptyCheckUtils.isEmpty(sbbid) ? 0L: Long.parseLong(sbbid));
        return getDynamicObjectByFilters(null, Collections.singletonList(qFilter));
    }

    /**
     * 查询上年同期申报表
     *
     * @param orgid
     * @param type
     * @param startData
     * @param endData
     */
    public static String queryYbnsrPreYear(String orgid, String type, String startData, String endData) {
        // Looks up December of the previous year: a start in year Y gives Y-1-12-01 to Y-1-12-31.
        // The tax limit is derived from these dates, so only a December record with a one-month
        // period matches.
        int year = DateUtils.getYearOfDate(DateUtils.stringToDate(startData));
        // month 0 keeps these dates unshifted.
        DynamicObject ybnsrObj = queryYbnsr(orgid, type, year - 1 + "-12-01", year - 1 + "-12-31", 0, null);
        if (null != ybnsrObj) {
            return ybnsrObj.getString("id");
        }
        return "0";
    }

    /**
     * 增值税申报表查询id
     *
     * @param orgid
     * @param type
     * @param startData
     * @param endData
     * @param extendParams 额外参数
     */
    public static DynamicObject queryYbnsr(String orgid, String type, String startData, String endData, Map<String, Object> extendParams) {
        // month 0 means an exact match on the period start.
        return queryYbnsr(orgid, type, startData, endData, 0, extendParams);
    }

    /**
     * 查询多表申报主表
     * @param mainTable
     * @param orgId
     * @param type
     * @param startData
     * @param endData
     * @return
     */
    public static DynamicObject queryMultiDeclareMain(String mainTable, long orgId, String type, String startData, String endData, QFilter extendFilter) {

        // With month fixed at 0, addMonth leaves both dates unchanged.
        int month =0;
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(ORGID, "=",orgId));
        // This main table is filtered on templatetype rather than on the type column.
        qFilters.add(new QFilter("templatetype", "=", type));
        // The start must match exactly, and the end must fall on or before the last day of the end
        // date's month.
        qFilters.add(new QFilter(SKSSQQ, "=", DateUtils.addMonth(DateUtils.stringToDate(startData), month)));
        qFilters.add(new QFilter(SKSSQZ, "<=", DateUtils.getLastDateOfMonth(DateUtils.addMonth(DateUtils.stringToDate(endData), month))));
        if (extendFilter != null) {
            qFilters.add(extendFilter);
        }
        QFilter[] qFilterArr = new QFilter[qFilters.size()];
        // MetadataUtil returns the field names as one comma-separated string.
        String allFieldString = MetadataUtil.getAllFieldString(mainTable);
        String[] allFields = allFieldString.split(",");
        StringBuilder loadFields = new StringBuilder();
        // The attachment field is dropped from the load list. A comma goes before every field but
        // the first one kept, so no empty field name is produced.
        for (int i = 0; i < allFields.length; i++) {
            String fieldName = allFields[i];
            if (!fieldName.equals("attachment")) {
                if (loadFields.length() > 0) {
                    loadFields.append(",");
                }
                loadFields.append(fieldName);
            }
        }
        // load returns full entity objects of mainTable with the listed fields, not plain query
        // rows.
        DynamicObject[] rows = BusinessDataServiceHelper.load(mainTable,loadFields.toString(), qFilters.toArray(qFilterArr));
        if (null != rows && rows.length>0) {
            // Only the first matching record is returned; null when none.
            return rows[0];
        }
        return null;
    }

    /**
     * Returns status, organization and id of every matching record across the listed
     * organizations; no tax limit filter is applied.
     */
    public static DynamicObjectCollection queryZzsSbb(List<String>  orgList, String type, String startData, String endData){

        // Each organization id is parsed to Long, so any non-numeric entry throws.
        QFilter orgidFilter = new QFilter(ORGID, "in",orgList.stream().map(Long::parseLong).collect(Collectors.toList()));
        QFilter stypeFilter = new QFilter(NSRTYPE, "=", type);
        // A shift of 0 months leaves the start date as parsed.
        QFilter startDataFilter = new QFilter(SKSSQQ, "=", DateUtils.addMonth(DateUtils.stringToDate(startData), 0));
        QFilter endDataFilter = new QFilter(SKSSQZ, "<=", DateUtils.getLastDateOfMonth(DateUtils.addMonth(DateUtils.stringToDate(endData), 0)));

        return QueryServiceHelper.query(TCVAT_NSRXX, "declarestatus,org,id", new QFilter[]{orgidFilter, stypeFilter, startDataFilter, endDataFilter});
    }

    /**
     * Unlike queryZzsSbb, this is a range query: periods starting on or after the start and ending
     * on or before the end, with an exact tax limit given as text.
     */
    public static DynamicObjectCollection querySbbs(List<String>  orgList, String type, String taxLimit, String startData, String endData){

        QFilter orgidFilter = new QFilter(ORGID, "in",orgList.stream().map(Long::parseLong).collect(Collectors.toList()));
        QFilter stypeFilter = new QFilter(NSRTYPE, "=", type);
        QFilter limitFilter = new QFilter(TAXLIMIT, "=", taxLimit);
        // The start and end are adjusted with DateUtils.getDayFirst and getDayLast before
        // comparison.
        QFilter startDataFilter = new QFilter(SKSSQQ, ">=", DateUtils.getDayFirst(DateUtils.stringToDate(startData)));
        QFilter endDataFilter = new QFilter(SKSSQZ, "<=", DateUtils.getDayLast(DateUtils.stringToDate(endData)));

        return QueryServiceHelper.query(TCVAT_NSRXX, "declarestatus,org,id", new QFilter[]{orgidFilter, stypeFilter, limitFilter, startDataFilter, endDataFilter});
    }

    /**
     *  是否 存在此申报类型
     * @param orgList
     * @param typeList
     * @param taxLimit
     * @param startData
     * @param endData
     * @return
     */
    public static boolean isExistsSbbs(List<String>  orgList, List<String> typeList, String taxLimit, String startData, String endData){

        // The types are matched with "in", and the period start must be equal, not merely later.
        QFilter orgidFilter = new QFilter(ORGID, "in",orgList.stream().map(Long::parseLong).collect(Collectors.toList()));
        QFilter stypeFilter = new QFilter(NSRTYPE, "in", typeList);
        QFilter limitFilter = new QFilter(TAXLIMIT, "=", taxLimit);
        QFilter startDataFilter = new QFilter(SKSSQQ, "=", DateUtils.getDayFirst(DateUtils.stringToDate(startData)));
        QFilter endDataFilter = new QFilter(SKSSQZ, "<=", DateUtils.getDayLast(DateUtils.stringToDate(endData)));

        // Reports only whether a row exists; no data is loaded.
        return QueryServiceHelper.exists(TCVAT_NSRXX, new QFilter[]{orgidFilter, stypeFilter, limitFilter, startDataFilter, endDataFilter});
    }

    /**
     * 增值税申报表查询id
     *
     * @param orgid
     * @param stype
     * @param startData
     * @param endData
     * @param month        月份数量  前3个月  -3
     * @param extendParams 额外参数
     * @return 多期
     */
    public static DynamicObject queryYbnsrDateRange(String orgid, String stype, String startData, String endData, int month, Map<String, Object> extendParams) {
        // dateRange true switches the start condition from equality to greater or equal, so any
        // period starting on or after the shifted start qualifies.
        List<QFilter> qFilters = getQFilters(orgid, stype, startData, endData, month, true, extendParams);
        return getDynamicObjectByFilters(extendParams, qFilters);
    }

    /**
     * Adds an equality filter for each extra parameter, appending to the caller's list, then
     * queries all tcvat_nsrxx fields and returns the first row, or null.
     */
    private static DynamicObject getDynamicObjectByFilters(Map<String, Object> extendParams, List<QFilter> qFilters) {
        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                Object value = entry.getValue();
                // groupid arrives as text or a number and is parsed to Long before comparison.
                if(entry.getKey().equals("groupid")){
                    value =   Long.parseLong(value.toString());
                }
                QFilter extendFilter = new QFilter(entry.getKey(), "=", value);
                qFilters.add(extendFilter);
            }
        }
        QFilter[] qFilterArr = new QFilter[qFilters.size()];
        // All queryable fields of the main entity are selected.
        String allFieldString = MetadataUtil.getAllFieldToQuery(TCVAT_NSRXX);
        DynamicObjectCollection rows = QueryServiceHelper.query(TCVAT_NSRXX, allFieldString, qFilters.toArray(qFilterArr));
        if (null != rows && rows.size() > 0) {
            return rows.get(0);
        }
        return null;
    }

    /**
     * 增值税申报表查询id
     *
     * @param orgid
     * @param stype
     * @param startData
     * @param endData
     * @param month        月份数量  前3个月  -3
     * @param extendParams 额外参数
     * @return 单期
     */
    public static DynamicObject queryYbnsr(String orgid, String stype, String startData, String endData, int month, Map<String, Object> extendParams) {
        // dateRange false requires the period start to equal the shifted start.
        List<QFilter> qFilters = getQFilters(orgid, stype, startData, endData, month, false, extendParams);
        return getDynamicObjectByFilters(extendParams, qFilters);
    }

    /**
     * 增值税申报表查询  根据主表单据
     *
     * @param stype
     * @param mainDataId
     * @param extendParams 额外参数
     * @return 单期
     */
    public static DynamicObject queryYbnsr(String stype, String mainDataId, Map<String, Object> extendParams) {
        // Finds the declaration linked to a main data record of the given type; mainDataId must be
        // numeric.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(NSRTYPE, "=", stype));
        qFilters.add(new QFilter("maindataid", "=", Long.parseLong(mainDataId)));
        return getDynamicObjectByFilters(extendParams, qFilters);
    }

    /**
     * In a group submission the organization filter is left out; the groupid in extendParams,
     * added later by getDynamicObjectByFilters, takes its place.
     */
    public static List<QFilter> getQFilters(String orgid, String stype, String startData, String endData, int month, boolean dateRange, Map<String, Object> extendParams) {
        List<QFilter> qFilters = new ArrayList<>();
        //集团汇总
        if(!checkGroupSubmmitted(stype, extendParams)){
            qFilters.add(new QFilter(ORGID, "=", Long.parseLong(orgid)));
        }

        qFilters.add(new QFilter(NSRTYPE, "=", stype));
        if (dateRange) {
            qFilters.add(new QFilter(SKSSQQ, ">=", DateUtils.addMonth(DateUtils.stringToDate(startData), month)));
        } else {
            qFilters.add(new QFilter(SKSSQQ, "=", DateUtils.addMonth(DateUtils.stringToDate(startData), month)));
        }
        // The end bound is the last day of the month of the end date after the month shift.
        qFilters.add(new QFilter(SKSSQZ, "<=", DateUtils.getLastDateOfMonth(DateUtils.addMonth(DateUtils.stringToDate(endData), month))));
        // The tax limit uses the unshifted dates, so month shifts only move the period and never
        // change its length.
        qFilters.add(new QFilter(TAXLIMIT, "=", DateUtils.getTaxLimit(DateUtils.stringToDate(startData), DateUtils.stringToDate(endData))));
        return qFilters;
    }

    /**
     * 查询申报表关联各表的信息
     * 例：查询增值税附表七,type为附表七类型即可
     *
     * @param type
     * @param sbbid
     * @return
     */
    public static Map<String, DynamicObjectCollection> queryYbnsrTable(String type, String sbbid, String orgId, Map<String, Object> extendParams) {
        // Chooses the template lookup by type, through TemplateUtils for types in DECLARE_TWO_TYPE
        // and TemplateUtilsOld for all others, then queries each table and keeps only those that
        // return rows.
        Map<String, DynamicObjectCollection> map = new HashMap<>();
        Map<String, String> tableMap;
        if (TemplateTypeConstant.DECLARE_TWO_TYPE.contains(type)) {
            tableMap = TemplateUtils.queryEntityByTypeId(type);
        } else {
            tableMap = TemplateUtilsOld.queryEntityByTypeId(type);
        }

        // Only the table names, which are the map keys, are used.
        for (String t : tableMap.keySet()) {
            DynamicObjectCollection data = queryTable(t, sbbid, orgId, type, extendParams);
            if (null != data && data.size() > 0) {
                map.put(t, data);
            }
        }
        return map;
    }

    /**
     * 查询申报表关联各表的信息
     * 例：查询增值税附表七,type为附表七类型即可
     *
     * @param sbbid
     * @param tableMap
     * @return
     */
    public static Map<String, DynamicObjectCollection> queryYbnsrTable(String sbbid, Map<String, String> tableMap) {
        // Queries each table of a given table map for this sbbid and keeps only non-empty results.
        Map<String, DynamicObjectCollection> map = new HashMap<>();
        for (String t : tableMap.keySet()) {
            DynamicObjectCollection data = queryTable(t, sbbid);
            if (null != data && data.size() > 0) {
                map.put(t, data);
            }
        }
        return map;
    }

    /**
     * A non-numeric sbbid is logged and fid stays 0, so id and Long sbbid filters then look for 0
     * while String sbbid filters use the raw text. A failed query is logged and the result is
     * null.
     */
    public static DynamicObjectCollection queryTable(String tableName, String sbbid) {
        QFilter qFilter = null;
        long fid = 0;
        try {
            fid = Long.parseLong(sbbid);
        } catch (Exception e) {
            logger.error(e);
        }
        // Main tables are keyed by their own id, not by sbbid.
        if (tableName.equals(TCVAT_NSRXX) || tableName.equals("tcetr_declare_main")) {
            qFilter = new QFilter(ID, "=", fid);
        } else {
            // Entities listed in LONG_SBBID_ENTITIES store sbbid as a number, so the filter value
            // must be a Long.
            if (DeclareConstant.LONG_SBBID_ENTITIES.contains(tableName)) {
                qFilter = new QFilter(SBBID, "=", fid);
            } else {
                qFilter = new QFilter(SBBID, "=", sbbid);
            }
        }
        DynamicObjectCollection rows = null;
        // Query errors are logged with the field list and the filter and are not rethrown.
        try {
            rows = QueryServiceHelper.query(tableName, MetadataUtil.getAllFieldStringNoCollection(tableName), new QFilter[]{qFilter});
        } catch (Exception e) {
            logger.error("AllField=" + MetadataUtil.getAllFieldStringNoCollection(tableName));
            logger.error("qFilter=" + qFilter.toString());
            logger.error("tableName=" + tableName, e);
        }
        return rows;
    }

    //删除申报表所有表的数据
    public static boolean deleteYbnsrTable(String type, String sbbid, String orgId, Map<String, Object> extendParams) {
        // Both forms are prepared because some tables store sbbid as a String and others as a
        // Long; sbbid and orgId must be numeric.
        QFilter qFilter = new QFilter(SBBID, "=", sbbid);
        QFilter longSbbidFilter = new QFilter(SBBID, "=", Long.parseLong(sbbid));
        QFilter orgFilter = new QFilter(ORGID, "=", Long.parseLong(orgId));
        Map<String, String> tableMap;
        if (TemplateTypeConstant.DECLARE_TWO_TYPE.contains(type)) {
            tableMap = TemplateUtils.queryEntityByTypeId(type);
        } else {
            tableMap = TemplateUtilsOld.queryEntityByTypeId(type);
        }
        // The main table and tcvat_prepay_declare_bill are kept; in a group submission the group
        // register table is additionally limited to this organization.
        for (String t : tableMap.keySet()) {//例外，主申报表相关表不需要删除
            if (t.equals(TCVAT_NSRXX) || t.equals("tcvat_prepay_declare_bill")) {
                continue;
            }
            // True only for the group register table when the type is "qhjtbs" with a groupid.
            if (checkTableNeedGroupSubmitted(type, extendParams, t)) {
                if(DeclareConstant.LONG_SBBID_ENTITIES.contains(t)){
                    DeleteServiceHelper.delete(t, new QFilter[]{longSbbidFilter, orgFilter});
                }else {
                    DeleteServiceHelper.delete(t, new QFilter[]{qFilter, orgFilter});
                }
            } else {
                if(DeclareConstant.LONG_SBBID_ENTITIES.contains(t)){
                    DeleteServiceHelper.delete(t, new QFilter[]{longSbbidFilter});
                }else {
                    DeleteServiceHelper.delete(t, new QFilter[]{qFilter});
                }
            }
        }
        return true;
    }

    //删除申报表所有表的数据
    public static boolean deleteYbnsrTable(String type, String sbbid, String orgId, Map<String, Object> extendParams, Map<String, String> tableMap) {
        // Same rules as the overload above, but the caller supplies the table map; a null map
        // deletes nothing and still returns true.
        QFilter orgFilter = new QFilter(ORGID, "=", Long.parseLong(orgId));
        if (tableMap != null) {
            for (String t : tableMap.keySet()) {//例外，主申报表相关表不需要删除
                if (t.equals(TCVAT_NSRXX) || t.equals("tcvat_prepay_declare_bill")) {
                    continue;
                }
                // sbbid is compared as a Long in the tables that store it as one, else as a String.
                QFilter qFilter = new QFilter(SBBID, "=", DeclareConstant.LONG_SBBID_ENTITIES.contains(t) ? (Object) Long.parseLong(sbbid) : sbbid);
                if (checkTableNeedGroupSubmitted(type, extendParams, t)) {
                    DeleteServiceHelper.delete(t, new QFilter[]{qFilter, orgFilter});
                } else {
                    DeleteServiceHelper.delete(t, new QFilter[]{qFilter});
                }
            }
        }
        return true;
    }

    /**
     * Deletes a declaration: loads the main row, fetches the template's table map from the
     * TemplateService business service, deletes the main row, then the child rows, the source
     * entity and the pay records. When the main row has no template id, nothing is deleted and the
     * method still returns true.
     */
    public static boolean deleteYbnsrTable(String sbbid) {
        if(StringUtils.isBlank(sbbid)){
            return false;
        }
        // The type is read from this loaded object later, after the main row has been deleted.
        DynamicObject declareMain = BusinessDataServiceHelper.loadSingle(sbbid, TCVAT_NSRXX);
        String strTempId = declareMain.getString(TEMPLATE_ID);
        if(StringUtils.isNotBlank(strTempId)){
            Long templateId = Long.parseLong(strTempId);
            // The map keys are the entity names of the template.
            Map<String, String> metadataMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "TemplateService",
                    "getMetadata", new Object[]{templateId});
            //删除主表数据
            DeleteServiceHelper.delete(TCVAT_NSRXX, new QFilter[]{new QFilter(ID, "=", Long.valueOf(sbbid))});
            // The String sbbid filter is shared by the non-Long child tables and by the pay record
            // delete.
            QFilter qFilter = new QFilter(SBBID, "=", sbbid);

            if (metadataMap != null) {
                for (String t : metadataMap.keySet()) {//例外，主申报表相关表不需要删除
                if(DeclareConstant.LONG_SBBID_ENTITIES.contains(t)) {
                    DeleteServiceHelper.delete(t, new QFilter[]{new QFilter(SBBID, "=", Long.parseLong(sbbid))});
                }else{
                    // Guards the main table, which was already deleted above.
                    if(!TCVAT_NSRXX.equals(t)) {
                        DeleteServiceHelper.delete(t, new QFilter[]{qFilter});
                    }
                }
                }
            }
            // Removes the source entity linked to this declaration type and id.
            SourceOperateHelper.deleteSourceEntity(declareMain.getString("type"), Long.parseLong(sbbid));

            //删除缴款记录
            DeleteServiceHelper.delete("bdtaxr_pay_record", new QFilter[] {qFilter});

        }
        return true;
    }


    /**
     * Unlike deleteYbnsrTable, this keeps the main row: it clears its ewblxh field, saves it, then
     * deletes the template's child rows. The template id comes from the caller; a blank one leaves
     * everything untouched but still returns true.
     */
    public static boolean resetYbnsrTable(String sbbid, String strTempId) {
        if(StringUtils.isBlank(sbbid)){
            return false;
        }
        DynamicObject declareMain = BusinessDataServiceHelper.loadSingle(sbbid, TCVAT_NSRXX);
        logger.info("重置该模板数据" + strTempId);
        if(StringUtils.isNotBlank(strTempId)){
            Long templateId = Long.parseLong(strTempId);
            Map<String, String> metadataMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "TemplateService",
                    "getMetadata", new Object[]{templateId});
            logger.info("重置该模板数据1"+ (metadataMap==null?"":metadataMap.size()));

            //清空主表的ewblxh字段
            EntityInfo entityInfo = MetadataUtil.getEntityById(TCVAT_NSRXX);
            // Scans the entity metadata so ewblxh is cleared only if the entity defines that
            // field.
            for (EntityField entityField : entityInfo.getFieldList()) {
                //获取字段id
                String fieldId = entityField.getFieldId();
                if(EWBLXH.equals(fieldId)){
                    declareMain.set(fieldId, null);
                }
            }
            // The main row is saved before the child rows are removed.
            SaveServiceHelper.save(new DynamicObject[]{declareMain});
            // String form of sbbid for the tables not in LONG_SBBID_ENTITIES.
            QFilter qFilter = new QFilter(SBBID, "=", sbbid);

            if (metadataMap != null) {
                for (String t : metadataMap.keySet()) {//例外，主申报表相关表不需要删除
                    if(DeclareConstant.LONG_SBBID_ENTITIES.contains(t)) {
                        logger.info("删除nxx表以外的数据");
                        DeleteServiceHelper.delete(t, new QFilter[]{new QFilter(SBBID, "=", Long.parseLong(sbbid))});
                    }else{
                        if(!TCVAT_NSRXX.equals(t)) {
                            logger.info("删除nxx表以外的数据");
                            DeleteServiceHelper.delete(t, new QFilter[]{qFilter});
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Like the two-argument queryTable, but sbbid must be numeric, exceptions propagate, and the
     * group register table is narrowed to the organization in a group submission.
     */
    public static DynamicObjectCollection queryTable(String tableName, String sbbid, String orgId, String type, Map<String, Object> extendParams) {
        QFilter qFilter = null;
        if (tableName.equals(TCVAT_NSRXX)) {
            qFilter = new QFilter(ID, "=", Long.parseLong(sbbid));
        } else {
            qFilter = new QFilter(SBBID, "=", sbbid);
            if (DeclareConstant.LONG_SBBID_ENTITIES.contains(tableName)) {
                qFilter = new QFilter(SBBID, "=", Long.parseLong(sbbid));
            }
            if (checkTableNeedGroupSubmitted(type, extendParams, tableName)) {
                // and() combines the sbbid and organization conditions into one filter.
                qFilter = qFilter.and(new QFilter(ORGID, "=", Long.parseLong(orgId)));
            }

        }

        return QueryServiceHelper.query(tableName, MetadataUtil.getAllFieldStringNoCollection(tableName), new QFilter[]{qFilter});
    }

    /**
     * Both conditions must hold, so other tables are never narrowed by organization.
     */
    private static boolean checkTableNeedGroupSubmitted(String type, Map<String, Object> extendParams, String tableName) {
        return checkGroupSubmmitted(type, extendParams) && StringUtils.equals(GROUP_REGISTER_TABLE, tableName);
    }

    /**
     * Requires the exact type "qhjtbs" and a non-blank groupid value.
     */
    public static boolean checkGroupSubmmitted(String type, Map<String, Object> extendParams) {
        if(StringUtils.equals("qhjtbs", type) && EmptyCheckUtils.isNotEmpty(extendParams) && StringUtils.isNotBlank(extendParams.get("groupid"))){
            return true;
        }
        return false;
    }

    /** 组合申报的申报主表 */
    private static final String GTCP_DECLARE_MAIN = "gtcp_declare_main";

    /**
     * 组合申报主表：按给出的字段（组织、国家、税种、所属期起止）逐一相等查询，没有时为 null
     */
    public static DynamicObject queryYbnsr(Map<String, Object> params) {
        // Each entry becomes an equality filter named by its key; an empty map gives no filter at
        // all. Only the id is selected.
        List<QFilter> qFilters = new ArrayList<>();
        params.forEach((key, value) -> qFilters.add(new QFilter(key, "=", value)));
        return QueryServiceHelper.queryOne(GTCP_DECLARE_MAIN, ID, qFilters.toArray(new QFilter[0]));
    }

    /**
     * 组合申报：删除模板各表中 sbbid 为主表 id 的行（主表不删）
     */
    public static boolean deleteYbnsrTable(String sbbid, Map<String, String> tableMap) {
        // Both main tables are skipped; a null table map deletes nothing.
        if (tableMap != null) {
            for (String t : tableMap.keySet()) {
                if (t.equals(GTCP_DECLARE_MAIN) || t.equals(TCVAT_NSRXX)) {
                    continue;
                }
                // Long sbbid for the entities in LONG_SBBID_ENTITIES, the raw text for the rest.
                Object value = DeclareConstant.LONG_SBBID_ENTITIES.contains(t) ? (Object) Long.parseLong(sbbid) : sbbid;
                DeleteServiceHelper.delete(t, new QFilter[]{new QFilter(SBBID, "=", value)});
            }
        }
        return true;
    }

    /**
     * 组合申报主表的基本信息（gtcp_declare_main#1#字段）：组织、国家、税种、所属期、模板、状态
     *
     * @param params orgId、country、taxtype、startDate、endDate、templateId
     */
    public static Map<String, String> createYbnsr(String id, boolean isCreate, Map<String, Object> params) {
        // The row index is built into the prefix, so getAdditionalInfo yields keys like
        // "gtcp_declare_main#1#modifier".
        String row = GTCP_DECLARE_MAIN + SPLITSTRING + "1";
        Map<String, String> map = getAdditionalInfo(row, isCreate);
        map.put(row + SPLITSTRING + ID, id);
        // The bill number always equals the id here.
        map.put(row + SPLITSTRING + "billno", id);
        // These put calls skip the blank check used by multiSet, so each key is always present;
        // String.valueOf turns a missing parameter into the text "null".
        map.put(row + SPLITSTRING + ORGID, String.valueOf(params.get("orgId")));
        map.put(row + SPLITSTRING + "country", String.valueOf(params.get("country")));
        map.put(row + SPLITSTRING + "taxtype", String.valueOf(params.get("taxtype")));
        map.put(row + SPLITSTRING + SKSSQQ, String.valueOf(params.get("startDate")));
        map.put(row + SPLITSTRING + SKSSQZ, String.valueOf(params.get("endDate")));
        map.put(row + SPLITSTRING + TEMPLATE_ID, String.valueOf(params.get("templateId")));
        // New records start with the editing status constant.
        map.put(row + SPLITSTRING + STATUS, DeclareConstant.DECLARE_STATUS_EDITING);
        return map;
    }
}
