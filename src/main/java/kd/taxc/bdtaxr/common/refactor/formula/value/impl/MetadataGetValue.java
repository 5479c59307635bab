/*
 * Evaluates metadata SQL formulas. Parameters written as #name are substituted from the context,
 * the query runs through MsqlQueryService, and results are cached in the context's metadata value
 * map under a hash of the unsubstituted formula. getValue checks the context's set of already-run
 * hashes, so each formula text is queried at most once per context, and it logs steps that exceed
 * time thresholds. getValueWithLog bypasses the cache, runs the query directly, and appends
 * localized progress messages, the returned rows and the service's own logs to the caller's list.
 */
package kd.taxc.bdtaxr.common.refactor.formula.value.impl;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.refactor.formula.context.Context;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.formula.service.MsqlQueryService;
import kd.taxc.bdtaxr.common.refactor.formula.utils.MsqlQueryUtil;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class MetadataGetValue  extends AbstractGetValue {
    private static Log logger = LogFactory.getLog(MetadataGetValue.class);
    public MetadataGetValue(Context context) {
        super(context);
    }

    @Override
    public String getValue(Object srcHash, FormulaVo srcFormulaVo) {
        long time = System.currentTimeMillis();
        // The hash comes from the raw text before parameter substitution, so identical formula
        // text within one context shares a cache entry even if parameter values differ.
        String md5 = StringUtil.hashFormulaStr((String) srcHash);
        long time2 = System.currentTimeMillis();
        if (time2 - time > 10)
            logger.info("MetadataGetValue.sql.hash=字符串转换1耗时cost:{}ms", (time2 - time));
        String sql = replaceFormula((String) srcHash);
        long time3 = System.currentTimeMillis();
        if (time3 - time2 > 10)
            logger.info("MetadataGetValue.sql.replace=字符串转换2耗时cost:{}ms", (time3 - time2));
        // The metadata value map is required; if it is null, the call throws instead of querying.
        if (null == getFormulaContext().getMetadataSqlValues()) {
            throw new KDBizException("Msql context must contains [MetadataSqlValues] feild");
        } else {
            // A hash already in msqlKeys returns the cached value as it is, which may be null when
            // the earlier query found no value.
            String values = getFormulaContext().getMetadataSqlValues().get(md5);
            if (!getFormulaContext().getMsqlKeys().contains(md5)) {
                long time4 = System.currentTimeMillis();
                // Only the first row is used; an error or an empty result gives null.
                Object row = queryMetadataObj(sql, srcFormulaVo);
                if (row instanceof Map) {
                    Map<String, Object> map = (Map) row;
                    for (Map.Entry entry : map.entrySet()) {
                        // A map row stores entries whose column starts with "key" under that
                        // column name and every other column under the hash; values is the one
                        // stored under the hash.
                        String key = entry.getKey().toString().startsWith("key") ? entry.getKey().toString() : md5;
                        getFormulaContext().getMetadataSqlValues().put(key, MsqlQueryUtil.objectToString(entry.getValue()));
                        if (md5.equals(key))
                            values = MsqlQueryUtil.objectToString(entry.getValue());
                    }
                } else {
                    // A null scalar is not cached, but the hash is still marked as run below, so
                    // the query is not repeated.
                    values = MsqlQueryUtil.objectToString(row);
                    if (values != null)
                        getFormulaContext().getMetadataSqlValues().put(md5, values);
                }
                getFormulaContext().getMsqlKeys().add(md5);
                long time5 = System.currentTimeMillis();
                if (time5 - time4 > 200)
                    logger.info("MetadataGetValue.sql.queryMetadataValue={},耗时cost:{}ms", sql, (time5 - time4));
            }
            if (System.currentTimeMillis() - time > 500)
                logger.info("MetadataGetValue.sql.total={},values={},cost:{}ms", sql, values, (System.currentTimeMillis() - time));
            return values;
        }
    }


    @Override
    public String replaceFormula(String srcFormula) {
        String f = srcFormula;
        // Each "#name" not followed by a further [A-Za-z0-9_] is replaced by the value as it is,
        // so a parameter whose name prefixes another leaves the longer one alone.
        for (Map.Entry<String, Object> entry : getFormulaContext().getParam().entrySet()) {
            if (StringUtil.isNotEmpty(entry.getKey())) {
                Object value = getFormulaContext().getParam().get(entry.getKey());
                if (null != value) {
                    // With params a=1 and ab=2, "#ab+#a" becomes "2+1" in either iteration order;
                    // quoteReplacement keeps "$" and "\" in values literal, and empty keys or null
                    // values leave their "#name" text untouched.
                    f = f.replaceAll('#' + Pattern.quote(entry.getKey()) + "(?!\\w)", Matcher.quoteReplacement(getFormulaContext().getParam().get(entry.getKey()).toString()));
                }
            }
        }
        return f;
    }

    @Override
    public String getValueWithLog(Object srcFormula, FormulaVo srcFormulaVo,List<String> logList) {
        logList.add(ResManager.loadKDString("M公式，开始运行！","MetadataGetValue_2","taxc-bdtaxr-common"));
        logList.add(srcFormula+"\n");
        String sql = replaceFormula((String) srcFormula);
        MsqlQueryService msqlQueryService=new MsqlQueryService();
        // Unlike getValue, this path neither reads nor fills the context caches.
        Map<String,Object> resultMap=msqlQueryService.queryWithLog(sql);
        String value=null;
        Boolean success= (Boolean) resultMap.get("success");
        // A false success flag logs the failure and returns null; a missing flag is treated as
        // success and reads "datas".
        if(Boolean.FALSE.equals(success)){
            logList.add(ResManager.loadKDString("M公式，运行失败！","MetadataGetValue_0","taxc-bdtaxr-common"));
        }else{
            List<Object> objects = (List<Object>) resultMap.get("datas");
            logList.add(String.format(ResManager.loadKDString("M公式，运行成功！查到记录%d条，明细如下：","MetadataGetValue_1","taxc-bdtaxr-common"),objects.size()));
            String rowsText=objects.stream().map(item-> MsqlQueryUtil.objectToString(item)).collect(Collectors.joining(","));
            logList.add(rowsText);
            // The value is the first row converted to a string, or null when there are no rows or
            // the first row is null.
            value=!EmptyCheckUtils.isEmpty(objects)&&objects.get(0)!=null?MsqlQueryUtil.objectToString(objects.get(0)):null;
        }
        // The service's own logs are appended after the outcome message in both branches.
        List<String> logs= (List<String>) resultMap.get("logs");
        logList.addAll(logs);
        logList.add(ResManager.loadKDString("M公式，运行结束！","MetadataGetValue_3","taxc-bdtaxr-common"));
        return value;
    }


    /**
     * Failures are logged together with the SQL and swallowed, so callers see null exactly as they
     * would for an empty result.
     */
    public static Object queryMetadataObj(String msql, FormulaVo srcFormulaVo) {
        List<Object> query = null;
        try {
            MsqlQueryService  msqlQueryService = new MsqlQueryService();

            query = msqlQueryService.query(msql);
        } catch (Exception e) {
            logger.error("MetadataGetValue.sql----query Msql error----------:" + msql + "----------" + e.getMessage());
        }
        return query != null && query.size() > 0 ? query.get(0) : null;
    }


}
