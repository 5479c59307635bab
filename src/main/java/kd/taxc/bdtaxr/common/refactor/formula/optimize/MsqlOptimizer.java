/*
 * Parses an msql into a JSqlParser tree and walks every SELECT in it: set-operation branches,
 * derived tables in FROM and JOIN, and sub-queries inside WHERE. Each WHERE is rewritten in place
 * and the tree is then printed back as the result. Sub-queries are simplified before their
 * enclosing WHERE, so conditions are compared in their already simplified text. Call doOptimize
 * before reading the result.
 */
package kd.taxc.bdtaxr.common.refactor.formula.optimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SetOperationList;

/**
 * Simplifies the WHERE conditions of an msql, in every sub-query: conditions joined by AND that
 * are repeated are kept once, and always-true comparisons of two equal constants (1 = 1) are
 * dropped.
 */
public class MsqlOptimizer {

    private final String sql;

    /**
     * Starts as the input text, so getReusltSql returns it unchanged if doOptimize was never
     * called or threw.
     */
    private String resultSql;

    public MsqlOptimizer(String lowerSql) {
        this.sql = lowerSql;
        this.resultSql = lowerSql;
    }

    public MsqlOptimizer doOptimize() throws JSQLParserException {
        // A statement that parses but is not a SELECT ends here in a ClassCastException; a syntax
        // error surfaces as JSQLParserException.
        Select select = (Select) CCJSqlParserUtil.parse(sql);
        optimize(select);
        resultSql = select.toString();
        return this;
    }

    public String getReusltSql() {
        return resultSql;
    }

    private void optimize(Select select) {
        if (select instanceof ParenthesedSelect) {
            optimize(((ParenthesedSelect) select).getSelect());
        } else if (select instanceof SetOperationList) {
            ((SetOperationList) select).getSelects().forEach(this::optimize);
        } else if (select instanceof PlainSelect) {
            PlainSelect ps = (PlainSelect) select;
            optimizeFrom(ps.getFromItem());
            if (ps.getJoins() != null) {
                for (Join join : ps.getJoins()) {
                    optimizeFrom(join.getRightItem());
                }
            }
            // Sub-queries go first: x in (select ... where 1 = 1 and b = 2) and x in (select ...
            // where b = 2) only print alike, and so merge, once their inner WHERE is simplified.
            // ON and HAVING are left as written.
            if (ps.getWhere() != null) {
                ps.getWhere().accept(new SubSelects());
                ps.setWhere(simplify(ps.getWhere()));
            }
        }
    }

    private void optimizeFrom(FromItem item) {
        if (item instanceof ParenthesedSelect) {
            optimize((ParenthesedSelect) item);
        }
    }

    /**
     * Example: a = 1 AND 1 = 1 AND a = 1 splits into three parts, drops 1 = 1, keeps the first a =
     * 1 and returns a = 1. When every part is a tautology the result is null, which removes the
     * WHERE.
     */
    private static Expression simplify(Expression where) {
        List<Expression> parts = new ArrayList<>();
        split(where, parts);
        Map<String, Expression> kept = new LinkedHashMap<>();
        for (Expression part : parts) {
            if (!isTautology(part)) {
                kept.putIfAbsent(part.toString(), part);
            }
        }
        Expression result = null;
        for (Expression part : kept.values()) {
            result = result == null ? part : new AndExpression(result, part);
        }
        return result;
    }

    /**
     * Only the AND tree is flattened; an OR or a parenthesised group stays one part, so duplicates
     * inside it remain.
     */
    private static void split(Expression e, List<Expression> parts) {
        if (e instanceof AndExpression) {
            split(((AndExpression) e).getLeftExpression(), parts);
            split(((AndExpression) e).getRightExpression(), parts);
        } else {
            parts.add(e);
        }
    }

    private static boolean isTautology(Expression e) {
        if (!(e instanceof EqualsTo)) {
            return false;
        }
        Expression l = ((EqualsTo) e).getLeftExpression();
        Expression r = ((EqualsTo) e).getRightExpression();
        // Both sides must be literals with equal printed text: 1 = 1 and 'x' = 'x' qualify, while
        // 1 = '1' and a = a do not.
        return isConstant(l) && isConstant(r) && l.toString().equals(r.toString());
    }

    private static boolean isConstant(Expression e) {
        return e instanceof net.sf.jsqlparser.expression.LongValue || e instanceof net.sf.jsqlparser.expression.StringValue;
    }

    private class SubSelects extends ExpressionVisitorAdapter {
        @Override
        public void visit(ParenthesedSelect select) {
            optimize(select);
        }

        @Override
        public void visit(Select select) {
            optimize(select);
        }
    }
}
