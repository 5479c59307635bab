/*
 * Checks an msql text before it is run. The text is parsed with JSqlParser and accepted only when
 * it is exactly one SELECT with no INTO and no FOR clause. Any failure is thrown as a
 * KDBizException with a localized message, and the method returns nothing on success.
 */
package kd.taxc.bdtaxr.common.refactor.formula.verify;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * An msql must be one SELECT statement (no INTO, no FOR UPDATE); anything else is refused.
 */
public class MsqlChecker {

    public static void check(String sql) {
        if (StringUtil.isBlank(sql)) {
            throw new KDBizException(ResManager.loadKDString("msql为空。", "MsqlChecker_0", "taxc-bdtaxr-common"));
        }
        List<Statement> statements;
        // the parser works on a thread of this executor; it is ended whether or not the text parses
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            statements = CCJSqlParserUtil.parseStatements(sql, executor, null).getStatements();
        } catch (JSQLParserException e) {
            // When the parser wraps the real error, the cause's message is shown instead, since it
            // usually names the offending token.
            throw new KDBizException(String.format(ResManager.loadKDString("msql语法错误：%s", "MsqlChecker_1", "taxc-bdtaxr-common"),
                    e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
        } finally {
            executor.shutdown();
        }
        // "select 1; select 2" parses into two statements and "delete from t" is not a Select, so
        // both are refused here.
        if (statements.size() != 1 || !(statements.get(0) instanceof Select)) {
            throw new KDBizException(ResManager.loadKDString("msql只允许一条select语句。", "MsqlChecker_2", "taxc-bdtaxr-common"));
        }
        Statement statement = statements.get(0);
        // A SELECT … INTO table or SELECT … FOR UPDATE passes the statement-count check, so it is
        // refused here with the same message.
        if (statement instanceof PlainSelect && (((PlainSelect) statement).getIntoTables() != null
                || ((PlainSelect) statement).getForMode() != null)) {
            throw new KDBizException(ResManager.loadKDString("msql只允许一条select语句。", "MsqlChecker_2", "taxc-bdtaxr-common"));
        }
    }
}
