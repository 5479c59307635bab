/*
 * Keeps one draft-status record in tctb_draft_main per combination of template type, org, start
 * date, end date and draft purpose. Every public draft method sends purpose "sjjt" to
 * TsdStatusUtils. Otherwise it builds the same five filters through buildQFilters, so create,
 * update, read and delete all address the same record. createStatus saves only when no match
 * exists and sends a draft SAVE message after a successful save, while delete sends a delete
 * message before removing rows. Separate helpers read declaration records from tcvat_nsrxx and
 * clear engine data for a template.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.mq.DeclareMQEvent;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.mq.draft.DraftMQSender;
import kd.taxc.bdtaxr.common.onekeygenerate.EngineHandler;
import kd.taxc.bdtaxr.common.onekeygenerate.EngineHandlerFactory;
import kd.taxc.bdtaxr.common.taxdeclare.TsdStatusUtils;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class StatusUtils {
	private static Log logger = LogFactory.getLog(StatusUtils.class);
    public static final String ENTITY = "tctb_draft_main";
    public static final String SAVE_OPERATION_KEY = "savedraftstatus";
    /**
     * In the code shown, STATUS_VAL0 and STATUS_VAL1 are used only as the "no" and "yes" results
     * of isDeclare.
     */
    public static final String STATUS_VAL0 = "0";
    public static final String STATUS_VAL1 = "1";
    public static final String STATUS_VAL2 = "2";
    public static final String STATUS_VAL3 = "3";
    public static final String STATUS_VAL4 = "4";
    public static final String STATUS_VAL5 = "5";
    public static final String STATUS_VAL6 = "6";
    public static final String STATUS_VAL7 = "7";
    
	/**
	 * Returns the newly built object whether or not its save succeeded, and returns null when a
	 * matching draft already exists; for "sjjt" it returns whatever TsdStatusUtils gives.
	 */
	public static DynamicObject createStatus(String templatetype, String orgid, String startdate, String enddate, String status, String draftpurpose, String accountorg) {
        if ("sjjt".equals(draftpurpose)) {
            return TsdStatusUtils.createStatus(templatetype, orgid, startdate, enddate, status, draftpurpose, accountorg);
        }
        List<QFilter> list = buildQFilters(templatetype,orgid,startdate,enddate,draftpurpose);
        // Uses the same filters as update, get and delete, where an empty purpose matches "nssb",
        // the same default stored below.
        DynamicObject existing = QueryServiceHelper.queryOne(ENTITY, "id", list.toArray(new QFilter[0]));
        if (existing == null) {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(ENTITY);
            DynamicObject dynamicObject = new DynamicObject(dataEntityType);
            dynamicObject.set("startdate", DateUtils.stringToDate(startdate));
            dynamicObject.set("enddate", DateUtils.stringToDate(enddate));
            // orgid must parse as a long here, while buildQFilters turns a blank orgid into 0; a
            // blank value therefore throws before anything is saved.
            dynamicObject.set("org", Long.valueOf(orgid));
            dynamicObject.set("status", status);
            dynamicObject.set("billstatus", "A");
            dynamicObject.set("templatetype", templatetype);
            dynamicObject.set("datasource", "hand");
            dynamicObject.set("drafttype", getDrafttype(templatetype));
            // isdeclare is set only when the caller passes "nssb" itself; an empty purpose still
            // stores "nssb" below but leaves this field unset.
            if("nssb".equals(draftpurpose)){ //纳税申报赋值是否存在申报信息
            	dynamicObject.set("isdeclare", isDeclare(orgid,startdate,enddate,templatetype));
            }
            dynamicObject.set("draftpurpose", StringUtils.isEmpty(draftpurpose)?"nssb":draftpurpose);
            // An empty accountorg or the literal text "null" is stored as 0; any other value must
            // parse as a long or this throws.
            dynamicObject.set("accountorg", StringUtils.isEmpty(accountorg) || "null".equals(accountorg) ? 0L : Long.parseLong(accountorg));
            //添加创建人
            dynamicObject.set("creator", RequestContext.get().getUserId());
            OperationResult result = OperationServiceHelper.executeOperate("save", ENTITY, new DynamicObject[]{dynamicObject}, OperateOption.create());
            // The message goes out only after a successful save, with the period dates parsed
            // again from the input strings.
            if (result.isSuccess()){
                // 生成DynamicObject增加MQ事件类型TYPE
                DraftMQSender.sendMQ(dynamicObject,DateUtils.stringToDate(startdate),DateUtils.stringToDate(enddate), DeclareMQType.DRAFT.name(), DeclareMQEvent.SAVE.name());
            }
            
            return dynamicObject;
        }
        return null;
    }
    
    /**
     * Returns "1" when tcvat_nsrxx has a row for this org and exact period whose type is one of
     * the mapped declaration types. For example, draft_qysdsnb checks qysdsnb, qysdsnb_fzjg and
     * qysds_hdzs_nb. It returns "0" when there is no such row or the template has no mapping.
     */
    private static String isDeclare(String orgid, String startdate, String enddate, String templatetype) {
    	String[] declareTemplate = getDeclareTemplate(templatetype);
    	if(declareTemplate==null) return STATUS_VAL0;
    	boolean exists = QueryServiceHelper.exists("tcvat_nsrxx", new QFilter[]{
	    			new QFilter("org", "=",Long.parseLong(orgid)),
					new QFilter("skssqq", "=", DateUtils.stringToDate(startdate)),
					new QFilter("skssqz", "=", DateUtils.stringToDate(enddate)),
					new QFilter("type", "in", declareTemplate)
    	});
    	if(exists){
    		return STATUS_VAL1;
    	}
		return STATUS_VAL0;
	}

    /**
     * Maps a draft template to the declaration types that count as already declared; any other
     * template yields null, which isDeclare treats as "0".
     */
    private static String[] getDeclareTemplate(String templatetype) {
    	if("draft_qysdsjb".equals(templatetype)){
    		return new String[]{"qysdsjb","qysds_hdzs_jb"};
    	}
    	if("draft_qysdsnb".equals(templatetype)){
    		return new String[]{"qysdsnb","qysdsnb_fzjg","qysds_hdzs_nb"};
    	}
    	if("draft_zzsybnsr".equals(templatetype)){
    		return new String[]{"zzsybnsr"};
    	}
    	if("draft_zzsxgmnsr".equals(templatetype)){
    		return new String[]{"zzsxgmnsr"};
    	}
    	if("draft_zzsybnsr_ybhz".equals(templatetype)){
    		return new String[]{"zzsybnsr_ybhz"};
    	}

		return null;
	}

	/**
	 * Only the two income-tax templates keep their own type, so every other template, unknown ones
	 * included, is stored as "zzs".
	 */
	private static String getDrafttype(String templatetype) {
    	if("draft_qysdsjb".equals(templatetype)){
    		return "qysdsjb";
    	}
    	if("draft_qysdsnb".equals(templatetype)){
    		return "qysdsnb";
    	}
		return "zzs";
	}

	/**
	 * Loads the full record so that only status changes before saving again. Nothing happens when
	 * no draft matches, and the save result is not checked.
	 */
	public static void updateStatus(String templatetype, String orgid, String startdate, String enddate, String status, String draftpurpose) {
        if ("sjjt".equals(draftpurpose)) {
            TsdStatusUtils.updateStatus(templatetype, orgid, startdate, enddate, status, draftpurpose);
        } else {
            List<QFilter> list = buildQFilters(templatetype,orgid,startdate,enddate,draftpurpose);
            DynamicObject existing = QueryServiceHelper.queryOne(ENTITY, "id", list.toArray(new QFilter[0]));
            if(existing != null){
                String id = existing.getString("id");
                DynamicObject draft = BusinessDataServiceHelper.loadSingle(id, ENTITY);
                draft.set("status", status);
                OperationServiceHelper.executeOperate("save", ENTITY, new DynamicObject[]{draft}, OperateOption.create());
            }
        }
    }

    public static String getStatus(String templatetype, String orgid, String startdate, String enddate, String draftpurpose) {
        if ("sjjt".equals(draftpurpose)) {
            return TsdStatusUtils.getStatus(templatetype, orgid, startdate, enddate, draftpurpose);
        } else {
            List<QFilter> list = buildQFilters(templatetype,orgid,startdate,enddate,draftpurpose);
            DynamicObject object = QueryServiceHelper.queryOne(ENTITY, "id,status", list.toArray(new QFilter[0]));
            // A missing draft reads as "1", so callers cannot tell an absent record from one whose
            // stored status is "1".
            String status = "1";
            if(object != null) {
                status = object.getString("status");
            }
            return status;
        }
    }

    public static DynamicObject queryOne(String templatetype, String orgid, String startdate, String enddate, String draftpurpose) {
        if ("sjjt".equals(draftpurpose)) {
            return TsdStatusUtils.queryOne(templatetype, orgid, startdate, enddate, draftpurpose);
        } else {
            List<QFilter> list = buildQFilters(templatetype,orgid,startdate,enddate,draftpurpose);
            return QueryServiceHelper.queryOne(ENTITY, "id,billno,status,type,billstatus,jtnumber", list.toArray(new QFilter[0]));
        }
    }

    /**
     * Every "X" in readNumber becomes the prefix. For example, readNumber "X-001" with purpose
     * "sjjt" and a draftType in TCVAT_SJJT_TYPES gives "VATACCURE-001". Because replaceAll is
     * used, a "$" or "\" in draftNumberPrefix is treated as a replacement pattern.
     */
    public static String getDraftNumber(String draftpurpose, String readNumber, String draftNumberPrefix, String draftType) {
        String prefix = "sjjt".equals(draftpurpose) ? (TemplateTypeConstant.TCVAT_SJJT_TYPES.contains(draftType) ? "VATACCURE" : "EITACCURE") : draftNumberPrefix;
        return readNumber.replaceAll("X", prefix);
    }




	/**
	 * The declaration type comes from removing "draft_" from the template type, so
	 * "draft_zzsybnsr" looks up "zzsybnsr"; only id and billstatus are returned.
	 */
	public static DynamicObject queryDeclareReport(String templatetype, String orgid, String startdate, String enddate) {
		List<QFilter> list = new ArrayList<QFilter>();
        list.add(new QFilter("org", "=", Long.valueOf(orgid)));
        list.add(new QFilter("type", "=", templatetype.replace("draft_", "")));
        list.add(new QFilter("skssqq", "=", DateUtils.stringToDate(startdate)));
        list.add(new QFilter("skssqz", "=", DateUtils.stringToDate(enddate)));
        return QueryServiceHelper.queryOne("tcvat_nsrxx", "id,billstatus", list.toArray(new QFilter[0]));
	}

    public static void delete(String templatetype, String orgid, String startdate, String enddate, String draftpurpose) {
        if ("sjjt".equals(draftpurpose)) {
            TsdStatusUtils.delete(templatetype, orgid, startdate, enddate, draftpurpose);
        } else {
            List<QFilter> list = buildQFilters(templatetype, orgid, startdate, enddate, draftpurpose);
            // Reads at most 10000 primary keys with no ordering.
            List<Object> ids = QueryServiceHelper.queryPrimaryKeys(ENTITY, list.toArray(new QFilter[0]), "", 10000);
            if (EmptyCheckUtils.isNotEmpty(ids)) {
                // Full objects are loaded before deleting so the message carries complete draft
                // data.
                DynamicObject[] drafts = BusinessDataServiceHelper.load(ids.toArray(new Object[ids.size()]), MetadataServiceHelper.getDataEntityType(ENTITY));
                // 生成DynamicObject增加MQ事件类型TYPE
                DraftMQSender.sendMQ(Arrays.asList(drafts), DeclareMQType.DRAFT.name(),
                        DeclareMQEvent.DELETE.name().toLowerCase());
                // Deletes by the same filters rather than by the loaded ids, so rows beyond the
                // 10000 keys are removed without a message. The event name is lowercased here,
                // while createStatus sends SAVE unchanged.
                DeleteServiceHelper.delete(ENTITY, list.toArray(new QFilter[0]));
            }
        }
    }
    
    /**
     * The template's declare type picks the handler and is also passed as both type arguments of
     * the engine model. Custom values describe the draft period, and then each engine the handler
     * lists deletes its data for that model.
     */
    public static void deleteDraftByTemplateType(TemplateEnum templateEnum, String orgid, String startdate,
                                                 String enddate, String draftpurpose) {
        // 获取引擎处理器
        try {
            EngineHandler handler = EngineHandlerFactory.createHandler(templateEnum.getDeclareType());
            // 前置-构建引擎模型-公共属性赋值
            EngineModel engineModel =
                    handler.getEngineModel(templateEnum.getDeclareType(), templateEnum.getDeclareType(), orgid,
                            DateUtils.stringToDate(startdate), DateUtils.stringToDate(enddate), startdate, enddate);
            // 草稿用途
            engineModel.addCustom("draftpurpose", draftpurpose);
            // 草稿所得税所属期
            engineModel.addCustom("taxperiod", startdate.substring(0, 7));
            // 草稿所得税期限
            int diffMonth = DateUtils.getMonthDiff(DateUtils.stringToDate(enddate), DateUtils.stringToDate(startdate));
            // The month difference is taken from end date to start date. A period within one month
            // gives 0 and "aysb", and any multi-month span such as a quarter gives "ajsb".
            engineModel.addCustom("deadLine", diffMonth == 0 ? "aysb" : "ajsb");
            engineModel.addCustom("skssqq", startdate);
            engineModel.addCustom("skssqz", enddate);
            engineModel.addCustom("taxPayerType", templateEnum.getDeclareType());

            handler.getEngineList().forEach(engine -> engine.deleteData(engineModel));
        } catch (RuntimeException e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Blank orgid is matched as org 0 and empty purpose as "nssb", so callers that omit them still
     * address one consistent record.
     */
    private static List<QFilter> buildQFilters(String templatetype, String orgid, String startdate, String enddate,String draftpurpose) {
    	String purpose = StringUtils.isEmpty(draftpurpose)? "nssb" : draftpurpose;
    	List<QFilter> list = new ArrayList<QFilter>();
		list.add(new QFilter("templatetype", "=", templatetype));
        list.add(new QFilter("startdate", "=", DateUtils.stringToDate(startdate)));
        list.add(new QFilter("enddate", "=", DateUtils.stringToDate(enddate)));
        list.add(new QFilter("org", "=", Long.parseLong(StringUtil.isNotBlank(orgid) ? orgid : "0")));
        list.add(new QFilter("draftpurpose", "=", purpose));
		return list;
	}
}
