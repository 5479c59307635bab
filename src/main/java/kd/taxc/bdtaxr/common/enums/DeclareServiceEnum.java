/*
 * Maps each remote declaration operation to the app, service and method names of a business
 * service under the "taxc" cloud. It offers one generic entry point, getMethod, that dispatches a
 * call for a chosen constant. getMethod passes the constant's names and the caller's arguments to
 * DispatchServiceHelper, expects a BaseResult back, and unwraps its data payload to whatever type
 * the caller assigns it to. Failures never propagate: they are logged and become a null result,
 * the same as a null reply from the service.
 */
package kd.taxc.bdtaxr.common.enums;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public enum DeclareServiceEnum {
    /**
     * Every constant uses the "tpo" app; the fourth argument fills returnType, which only the
     * formula and field-type entries set, while the rest leave it empty.
     */
    GET_CAL_FORMULAS("tpo", "FormulaService", "getCalFormulas", "FormulaCollectionVo"),
    GET_CELLTYPE_FORMULAS("tpo", "FormulaService", "getCellTypeFormulas", "Map"),
    GET_CHECK_FORMULAS("tpo", "FormulaService", "getCheckFormulas", "Map"),
    GET_ALL_FIEDS_TYPE("tpo", "DeclareDataService","getAllFieldsType","Map"),
    GET_FIELDS_TYPE_SHOW("tpo", "DeclareDataService","getFieldsTypeToShow",""),
    GET_ALL_FIELDS_TYPE_SHOW("tpo", "DeclareDataService","getAllFieldTypeToShow",""),
    GET_DECLARE_DATA("tpo", "DeclareDataService","queryData",""),
    CALCULATE_DECLARE_DATA("tpo", "DeclareDataService","calculateData",""),
    CHANGE_DECLARE_DATA("tpo", "DeclareDataService","changeData",""),
    GET_DECLARE_SHOW_DATA("tpo", "DeclareDataService","changeToShow",""),
    GET_DECLARE_SAVE_DATA("tpo", "DeclareDataService","changeToSave",""),
    CHECK_DECLARE_DATA("tpo", "DeclareDataService","checkData",""),
    CAL_CHECK_FORMULAS("tpo", "DeclareDataService","calCheckFormulas",""),
    SAVE_DECLARE_DATA("tpo", "DeclareDataService","saveTaxDeclareData",""),
    GET_BASE_TEMPLATE("tpo", "DeclareTemplateService","getBaseTemplate",""),
    PARSE_TEMPLATE("tpo", "DeclareTemplateService","parseTemplate",""),
    GET_TEMPLATE_FEILD("tpo", "DeclareImportService","queryTemplateField",""),
    EXPORT_RESULT_EXCEL("tpo", "DeclareExportService","exportResultExcel",""),
    GET_BUILD_EXCEL("tpo", "DeclareExportService","getbuildExcelPath",""),



    ;
    /**
     * Shared by every constant and written to only when a call in getMethod fails.
     */
    private static Log logger = LogFactory.getLog(DeclareServiceEnum.class);

    /**
     * 服务包
     */
    private String appId;
    /**
     * 服务名
     */
    private String serviceName;
    /**
     * 方法名
     */
    private String methodName;

    /**
     * Short type name of the payload the operation returns, such as "Map" or
     * "FormulaCollectionVo", or an empty string.
     */
    private String returnType;

    DeclareServiceEnum(String appId, String serviceName, String methodName, String returnType) {
        this.appId = appId;
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.returnType = returnType;
    }

    /**
     * Calls the service named by the given constant with paras in the given order and returns
     * BaseResult.getData() cast to T. For example, Map m = getMethod(GET_CHECK_FORMULAS, x)
     * dispatches ("taxc", "tpo", "FormulaService", "getCheckFormulas", x). Null comes back both
     * when the service replies null and when any exception occurs, so callers cannot tell these
     * apart and must null-check.
     */
    public static <T> T getMethod(DeclareServiceEnum declareServiceEnum,
                                  Object... paras) {
        BaseResult result = null;
        try {
            // The BaseResult cast sits inside the try, so a reply of another type raises
            // ClassCastException here, which is caught and logged like a remote failure.
            result = (BaseResult) DispatchServiceHelper.invokeBizService("taxc", declareServiceEnum.getAppId(), declareServiceEnum.getServiceName(), declareServiceEnum.getMethodName(), paras);
        } catch (Exception e) {
            // The whole stack trace is logged as text because the exception is swallowed here, not
            // rethrown.
            String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
            logger.error("接口调用异常：" + exceptionStackTraceMessage);
        }
        if (result == null) {
            return null;
        }
        // Unchecked cast: T cannot be verified, so a payload of the wrong type fails only where
        // the caller uses the value, not here.
        return (T) result.getData();
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getReturnType() {
        return returnType;
    }
}
