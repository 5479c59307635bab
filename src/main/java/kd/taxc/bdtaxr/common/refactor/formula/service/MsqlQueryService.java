/*
 * Runs an msql text against metadata and returns rows. The text is checked by MsqlChecker,
 * lowercased, passed to MsqlOptimizer (on failure the lowercased text is used), then parsed by
 * MetaDataSqlParser into an SqlDataSet. Inner data sets are created when the parser reports
 * aliases, the outermost set is queried, and every data set is closed in a finally block. A shared
 * logs list gathers optimizer before/after text, parser logs and error traces. queryWithLog
 * returns those logs with a success flag and never throws; query throws and discards the logs.
 */
package kd.taxc.bdtaxr.common.refactor.formula.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.refactor.formula.optimize.MsqlOptimizer;
import kd.taxc.bdtaxr.common.refactor.formula.parse.MetaDataSqlParser;
import kd.taxc.bdtaxr.common.refactor.formula.utils.MsqlQueryUtil;
import kd.taxc.bdtaxr.common.refactor.formula.verify.MsqlChecker;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * msql取数服务
 */
public class MsqlQueryService {

    private static Log logger = LogFactory.getLog(MsqlQueryService.class);

    /**
     * 校验并执行sql，返回查询结果、执行状态及日志
     *
     * @param sql
     */
    public Map<String, Object> queryWithLog(String sql) {
        // Initial capacity 4 covers the three keys; "datas" is present only when the query
        // succeeded.
        HashMap<String, Object> resultMap = new HashMap<>(4);
        Boolean success = Boolean.FALSE;
        List<String> logs = new ArrayList<>(32);
        try {
            MsqlChecker.check(sql);
            // Passes false for isOnlyOne, while query passes true; the flag is forwarded unchanged
            // to MsqlQueryUtil.querySqlDataSet.
            List<Object> objects = queryLowerSql(sql, logs, false);
            // 将结果放到resultMap中
            resultMap.put("datas", objects);
            success = Boolean.TRUE;
        } catch (Exception e) {
            // Any check, parse or query exception is caught: success stays FALSE and the stack
            // trace is appended to logs for the caller.
            logger.error(e);
            logs.add(StringUtil.getStackTraceMessage(e));
        }
        resultMap.put("success", success);
        resultMap.put("logs", logs);
        return resultMap;
    }


    /**
     * 校验并执行sql，返回查询结果
     *
     * @param sql
     */
    public List<Object> query(String sql) {
        MsqlChecker.check(sql);
        // The logs list is created here and dropped after the call, so only the rows reach the
        // caller.
        return queryLowerSql(sql, new ArrayList<>(32), true);
    }


    /**
     * 查询入口
     *
     * @param sql
     */
    public List<Object> queryLowerSql(String sql, List<String> logs, boolean isOnlyOne) {
        long t1 = System.currentTimeMillis();
        String lowerSql = MsqlQueryUtil.toLowerSql(sql);
        // Defaulting to lowerSql means an optimizer exception below still leaves valid input for
        // the parser.
        String resultSql = lowerSql;
        // sql条件优化
        try {
            // Any exception here is logged and recorded in logs but does not stop the query;
            // parsing continues with the unoptimized text.
            resultSql = new MsqlOptimizer(lowerSql).doOptimize().getReusltSql();
            logs.add(String.format(ResManager.loadKDString("优化前sql：\n%s", "MsqlQueryService_1",
                    "taxc-bdtaxr-common", new Object[0]), lowerSql));
            logs.add(String.format(ResManager.loadKDString("优化后sql：\n%s", "MsqlQueryService_2",
                    "taxc-bdtaxr-common", new Object[0]), resultSql));
            if (logger.isDebugEnabled()) {
                logger.debug("MetadataGetValue.sql.MsqlOptimizer=优化sql原sql：{} \n优化后:{}", lowerSql, resultSql);
            }
        } catch (Exception e) {
            logger.error("MetadataGetValue.sql.MsqlOptimizer=优化异常,sql:" + lowerSql, e);
            logs.add(ResManager.loadKDString("优化异常详情如下\n", "MsqlQueryService_3",
                    "taxc-bdtaxr-common", new Object[0]));
            logs.add(StringUtil.getStackTraceMessage(e));
        }
        long t2 = System.currentTimeMillis();
        // t1 was taken before lowercasing, so this 100 ms threshold covers lowercasing plus
        // optimizing.
        if (t2 - t1 > 100) {
            logger.info("MetadataGetValue.sql.MsqlOptimizer=优化msql耗时:{}ms,原sql：{} \n优化后:{}", t2 - t1, lowerSql, resultSql);
        }
        long t3 = System.currentTimeMillis();
        // sql解析
        MetaDataSqlParser metaDataSqlParser = new MetaDataSqlParser(resultSql, 0);
        metaDataSqlParser.parse(true);
        SqlDataSet sqlDataSet = new SqlDataSet();
        sqlDataSet.setLevel(0);
        sqlDataSet.setSql(metaDataSqlParser.getSql());
        // The data set's name is set to the same SQL text as its sql field.
        sqlDataSet.setName(metaDataSqlParser.getSql());
        sqlDataSet.setWhere(metaDataSqlParser.getWhere());
        sqlDataSet.setFrom(metaDataSqlParser.getFrom());
        sqlDataSet.setSelectItems(metaDataSqlParser.getSelectList());
        sqlDataSet.setDataSetAliasHashMap(metaDataSqlParser.getDataSetAliasHashMap());
        long t4 = System.currentTimeMillis();
        long t = t4 - t3;
        if (t > 100) {
            logger.info("MetadataGetValue.sql.MetaDataSqlParser=解析msql耗时：{}ms", t);
        }
        // Parser logs are appended after the optimizer logs, so the list reads in processing
        // order.
        logs.addAll(metaDataSqlParser.getLogs());
        // 创建数据集
        try {
            // Inner data sets are built only when the parser found aliased data sets; otherwise
            // the outermost SQL is queried directly. The finally block closes the data sets
            // whether the query returns or throws.
            if (metaDataSqlParser.getDataSetAliasHashMap().size() > 0) {
                sqlDataSet.createDataSet(logs);
            }
            logs.add(String.format(ResManager.loadKDString("执行最外层数据集:\n%s", "MsqlQueryService_0",
                    "taxc-bdtaxr-common", new Object[0]), metaDataSqlParser.getSql()));
            return MsqlQueryUtil.querySqlDataSet(sqlDataSet, isOnlyOne);
        } finally {
            // 清除数据集
            MsqlQueryUtil.recursionCloseDataSet(sqlDataSet);
            // Total time is measured from t1, so it includes optimizing, parsing, data set
            // creation and the query; only runs over 1000 ms are logged.
            long t5 = System.currentTimeMillis();
            if (t5 - t1 > 1000) {
                logger.info("MetadataGetValue.sql.MsqlQueryService=查询总msql耗时：{}ms,msql:{}", t5 - t1, lowerSql);
            }
        }
    }

    /**
     * Manual driver: runs sql7 through query, prints the rows and the elapsed milliseconds, then
     * parses sql3 without executing it.
     */
    public static void main(String[] args) {
        String sql2 = "select sum(invoice_amount) from rim_inv_special where tax_org = '100000' and tax_period >= '2021-06-01' and tax_period <= '2021-06-30 23:59:59' and invoice_status = '0' and authenticate_flag in ('2','3') and deduction_purpose='1'";
        String sql3 = "select sum(a.calctaxamount * a.verifyrate) from tcret_yhs_tax_account a left join tcret_ysh_tax_source_de b on a.serialno=b.serialno where a.org='100000' and a.skssqq >= '2021-01-01 00:00:00' and a.skssqz <= '2021-12-31 00:00:00'";
        String sql4 = "select sum(a.calctaxamount * a.verifyrate) from tcret_yhs_tax_account a left join tcret_ysh_tax_source_de b on a.serialno=b.serialno where a.org in (select id from bos_org where number='00') and a.skssqq >= '2021-01-01 00:00:00' and a.skssqz <= '2021-12-31 00:00:00'";
        String sql5 = "select count(id) from tdm_invoice_input where org='100000' and taxperiod = '2021-05' and invoicestatus = '0' and selectstatus= '1' and certstatus IN ('1','2' ) and specialinvoiceitems.spe_goodscode like '5%'";
        String sql51 = "select count(a.id) from tdm_invoice_input a where a.org='100000' and a.taxperiod = '2021-05' and a.invoicestatus = '0' and a.selectstatus= '1' and a.certstatus IN ('1','2' ) and a.specialinvoiceitems.spe_goodscode like '5%'";
        String sql6 = "select count(a.id) from tdm_invoice_input a where a.org in (select id from bos_org where number='00') and a.taxperiod = '2021-05' and a.invoicestatus = '0' and a.selectstatus= '1' and a.certstatus in ('1','2' ) and a.specialinvoiceitems.spe_goodscode like '5%'";
        String sql7 = "select count(a.id) from tdm_invoice_input a where a.org in (select v.orgid from tctb_tax_main v left join bos_org b on v.orgid = b.id where b.number='00') and a.taxperiod = '2021-05' and a.invoicestatus = '0' and a.selectstatus= '1' and a.certstatus in ('1','2' ) and a.specialinvoiceitems.spe_goodscode like '5%'";
        String sql8 = "select count(a.baseinvoicetype.number) from tdm_invoice_input a where a.org.name in (select name from bos_org where number='00') and a.taxperiod = '2021-05' and a.invoicestatus = '0' and a.selectstatus= '1' and a.certstatus in ('1','2' ) and a.specialinvoiceitems.spe_goodscode like '5%'";
        String sql9 = "select sum(c.calctaxamount) from (select d.calctaxamount,d.org from (select a.calctaxamount,a.org,a.gathernumber from tcret_yhs_tax_account a inner join  tcret_yhs_tax_account_fb  b on a.org=b.org) d  where d.org='1' and d.gathernumber='9d0821612ad44f648ca5b1819a403274') c\n" +
                "inner join (select * from tcret_yhs_tax_account_fb where org='1' and taxsourceno='9d0821612ad44f648ca5b1819a403274') b on c.org=b.org";
        long l = System.currentTimeMillis();
        System.out.println(new MsqlQueryService().query(sql7));
        System.out.println(String.format("use time:%d", System.currentTimeMillis() - l));
        MetaDataSqlParser metaDataSqlParser = new MetaDataSqlParser(sql3, 0);
        metaDataSqlParser.parse(true);
    }
}
