/*
 * Turns an msql into a query over generated entity data sets by walking the JSqlParser tree and
 * rewriting it in place. parseSelect gives each plain SELECT a Scope and registers its FROM and
 * JOIN items through addFromItem. A PathVisitor then rewrites the columns of the select list, ON,
 * WHERE, HAVING, GROUP BY and ORDER BY, adding each property path to the data set it belongs to.
 * Sub-queries get a child Scope, so a column naming an outer alias resolves outward. After parse,
 * the getters give the rewritten text, the top-level parts and the data sets.
 */
package kd.taxc.bdtaxr.common.refactor.formula.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.refactor.formula.service.SqlDataSet;
import kd.taxc.bdtaxr.common.refactor.formula.utils.MsqlQueryUtil;

/**
 * Parses an msql (a SELECT over entity numbers and property paths such as a.org.name or
 * a.entry.field) and rewrites it for the relational engine: every entity in a FROM or JOIN, at any
 * depth (derived tables, IN / EXISTS sub-queries), becomes an entity data set with a table of its
 * own, and every property path a quoted column of that table. A path is qualified by a table alias
 * (a.org.name), or unqualified and then of the first entity of its SELECT (org.name); a path on the
 * alias of a derived table names one of its columns, and reaches the entity itself when the derived
 * table is a "select *" over one entity.
 */
public class MetaDataSqlParser {

    /** the functions an msql may call (the engine's own functions, such as file access, stay out of reach) */
    private static final Set<String> FUNCTIONS = new HashSet<>(Arrays.asList("sum", "count", "avg", "max", "min", "abs",
            "round", "ceil", "floor", "coalesce", "ifnull", "nvl", "concat", "substring", "substr", "left", "right",
            "upper", "lower", "trim", "length", "replace", "year", "month", "day"));

    private final String srcSql;

    /**
     * Base depth: entities of the top SELECT get level + 1, and each nested sub-query or derived
     * table adds one more.
     */
    private final int level;

    private String sql;

    /**
     * WHERE, FROM with its joins, and the select items of the top SELECT are printed after the
     * rewrite; they stay null or empty when the top statement is a set operation such as UNION.
     */
    private String where;

    private String from;

    private List<String> selectList = new ArrayList<>();

    /**
     * Maps generated table name to data set, in the order met. Its size numbers the next name
     * (msql_t1, msql_t2, ...), so names stay unique within one instance and keep counting if parse
     * runs again.
     */
    private final Map<String, SqlDataSet> dataSetAliasHashMap = new LinkedHashMap<>();

    private final List<String> logs = new ArrayList<>();

    public MetaDataSqlParser(String sql, int level) {
        this.srcSql = sql;
        this.level = level;
    }

    /**
     * @param withDataSets true to build the entity data sets (else only the parts are read)
     */
    public void parse(boolean withDataSets) {
        Select select;
        try {
            select = (Select) CCJSqlParserUtil.parse(srcSql);
        } catch (JSQLParserException | ClassCastException e) {
            // A statement that is not a SELECT shows up as the ClassCastException; both cases
            // report the source text.
            throw new KDBizException(String.format(ResManager.loadKDString("msql语法错误：%s", "MsqlChecker_1", "taxc-bdtaxr-common"), srcSql));
        }
        // Without data sets the tree is not rewritten, so the parts read below keep the entity
        // numbers and property paths as written.
        if (withDataSets) {
            parseSelect(select, null, level);
        }
        PlainSelect plain = select instanceof PlainSelect ? (PlainSelect) select : null;
        if (plain != null) {
            where = plain.getWhere() == null ? null : plain.getWhere().toString();
            StringBuilder sb = new StringBuilder(String.valueOf(plain.getFromItem()));
            if (plain.getJoins() != null) {
                plain.getJoins().forEach(join -> sb.append(' ').append(join));
            }
            from = plain.getFromItem() == null ? null : sb.toString();
            plain.getSelectItems().forEach(item -> selectList.add(item.toString()));
        }
        sql = select.toString();
        logs.add(String.format(ResManager.loadKDString("解析后sql：\n%s", "MetaDataSqlParser_0", "taxc-bdtaxr-common"), sql));
    }

    /** The scope of one SELECT: its entity data sets and derived tables by qualifier. */
    private static class Scope {
        /**
         * Link to the enclosing SELECT's scope, followed outward by PathVisitor.visit(Column) for
         * correlated references.
         */
        private final Scope parent;
        /**
         * Qualifier (the alias, or the bare table name when there is none) to its entity data set.
         */
        private final Map<String, SqlDataSet> tables = new LinkedHashMap<>();
        /**
         * Alias of a derived table to the data set of the single entity it selects * from, or null
         * otherwise; a null entry still marks the alias as known.
         */
        private final Map<String, SqlDataSet> derived = new LinkedHashMap<>();

        Scope(Scope parent) {
            this.parent = parent;
        }
    }

    /**
     * Returns the scope of a plain SELECT, or null for a set operation, whose branches each get
     * their own scope under the same parent; a parenthesised SELECT is unwrapped at the same
     * depth.
     */
    private Scope parseSelect(Select select, Scope parent, int depth) {
        if (select instanceof ParenthesedSelect) {
            return parseSelect(((ParenthesedSelect) select).getSelect(), parent, depth);
        }
        if (select instanceof SetOperationList) {
            ((SetOperationList) select).getSelects().forEach(s -> parseSelect(s, parent, depth));
            return null;
        }
        if (!(select instanceof PlainSelect)) {
            throw unsupported(select);
        }
        PlainSelect ps = (PlainSelect) select;
        Scope scope = new Scope(parent);
        // All FROM and JOIN items are registered before any expression is visited, so an ON
        // condition may name a table joined after it.
        if (ps.getFromItem() != null) {
            addFromItem(ps.getFromItem(), scope, depth);
        }
        if (ps.getJoins() != null) {
            for (Join join : ps.getJoins()) {
                addFromItem(join.getRightItem(), scope, depth);
            }
        }
        PathVisitor visitor = new PathVisitor(scope, depth);
        for (SelectItem<?> item : ps.getSelectItems()) {
            Expression e = item.getExpression();
            // t.* and * carry no property path and are left unchanged.
            if (e instanceof AllTableColumns) {
                continue;
            }
            if (!(e instanceof AllColumns)) {
                e.accept(visitor);
            }
        }
        List<Expression> expressions = new ArrayList<>();
        if (ps.getJoins() != null) {
            ps.getJoins().forEach(join -> expressions.addAll(join.getOnExpressions()));
        }
        expressions.add(ps.getWhere());
        expressions.add(ps.getHaving());
        if (ps.getGroupBy() != null) {
            expressions.add(ps.getGroupBy().getGroupByExpressionList());
        }
        if (ps.getOrderByElements() != null) {
            for (OrderByElement order : ps.getOrderByElements()) {
                expressions.add(order.getExpression());
            }
        }
        for (Expression e : expressions) {
            if (e != null) {
                e.accept(visitor);
            }
        }
        return scope;
    }

    private void addFromItem(FromItem item, Scope scope, int depth) {
        if (item instanceof Table) {
            Table table = (Table) item;
            String entity = table.getFullyQualifiedName();
            SqlDataSet dataSet = new SqlDataSet();
            dataSet.setLevel(depth + 1);
            // Example: from bd_org o, as the first entity met, becomes from msql_t1 o with entity
            // bd_org and qualifier o; without an alias the qualifier is bd_org, so bd_org.name
            // still resolves. A schema prefix stays in the entity name but is removed from the
            // table.
            dataSet.setName("msql_t" + (dataSetAliasHashMap.size() + 1));
            dataSet.setEntityName(entity);
            dataSetAliasHashMap.put(dataSet.getName(), dataSet);
            String qualifier = table.getAlias() == null ? table.getName() : table.getAlias().getName();
            table.setSchemaName(null);
            table.setName(dataSet.getName());
            table.setAlias(new Alias(qualifier, false));
            scope.tables.put(qualifier, dataSet);
        } else if (item instanceof ParenthesedSelect) {
            ParenthesedSelect sub = (ParenthesedSelect) item;
            // The derived table's scope is parented to this scope's parent, not to this scope, so
            // it cannot see sibling FROM items but still sees enclosing SELECTs.
            Scope inner = parseSelect(sub.getSelect(), scope.parent, depth + 1);
            SqlDataSet star = null;
            // Only a select * (not t.*) over exactly one entity, with no derived table, lets the
            // outer alias reach that entity; outer paths such as d.org.name are then added to its
            // fields.
            if (inner != null && inner.tables.size() == 1 && inner.derived.isEmpty()) {
                List<SelectItem<?>> items = ((PlainSelect) sub.getSelect()).getSelectItems();
                if (items.size() == 1 && items.get(0).getExpression() instanceof AllColumns
                        && !(items.get(0).getExpression() instanceof AllTableColumns)) {
                    star = inner.tables.values().iterator().next();
                }
            }
            // A derived table without an alias is not registered, so its columns can only be used
            // unqualified.
            if (sub.getAlias() != null) {
                scope.derived.put(sub.getAlias().getName(), star);
            }
        } else {
            // Any other FROM item, such as a table function, is rejected.
            throw unsupported(item);
        }
    }

    private static KDBizException unsupported(Object part) {
        return new KDBizException(String.format(ResManager.loadKDString("msql不支持：%s", "MetaDataSqlParser_1", "taxc-bdtaxr-common"), part));
    }

    /**
     * Rewrites the property paths of the expressions of one SELECT and parses its sub-queries.
     */
    private class PathVisitor extends ExpressionVisitorAdapter {
        private final Scope scope;
        private final int depth;

        PathVisitor(Scope scope, int depth) {
            this.scope = scope;
            this.depth = depth;
        }

        @Override
        public void visit(ParenthesedSelect select) {
            // Sub-queries in expressions (IN, EXISTS, scalar) get this scope as parent and one
            // more level of depth.
            parseSelect(select, scope, depth + 1);
        }

        @Override
        public void visit(Select select) {
            parseSelect(select, scope, depth + 1);
        }

        @Override
        public void visit(Function function) {
            // Names match case-insensitively; super.visit then walks the arguments, so columns
            // inside sum(a.amount) are rewritten and nested calls are checked too.
            if (!FUNCTIONS.contains(function.getName().toLowerCase(Locale.ROOT))) {
                throw unsupported(function);
            }
            super.visit(function);
        }

        @Override
        public void visit(Column column) {
            // Example: a.org.name gives qualifier a and path org.name. Scopes are searched from
            // this SELECT outward, checking tables before derived aliases at each level.
            String[] parts = column.getFullyQualifiedName().split("\\.");
            if (parts.length > 1) {
                String qualifier = parts[0];
                String path = String.join(".", Arrays.asList(parts).subList(1, parts.length));
                for (Scope s = scope; s != null; s = s.parent) {
                    if (s.tables.containsKey(qualifier)) {
                        s.tables.get(qualifier).getFields().add(path);
                        rewrite(column, qualifier, path);
                        return;
                    }
                    if (s.derived.containsKey(qualifier)) {
                        // A derived alias that is not a single-entity select * has no data set, so
                        // the column is renamed but no field is recorded.
                        if (s.derived.get(qualifier) != null) {
                            s.derived.get(qualifier).getFields().add(path);
                        }
                        rewrite(column, qualifier, path);
                        return;
                    }
                }
            }
            // When no qualifier is known, the whole text is the path, e.g. org.name or name, and
            // it goes to the first entity of this SELECT only, not of outer ones. With only
            // derived tables the column loses its qualifier; with neither, it is left unchanged.
            String path = String.join(".", parts);
            if (!scope.tables.isEmpty()) {
                Map.Entry<String, SqlDataSet> first = scope.tables.entrySet().iterator().next();
                first.getValue().getFields().add(path);
                rewrite(column, first.getKey(), path);
            } else if (!scope.derived.isEmpty()) {
                rewrite(column, null, path);
            }
        }

        private void rewrite(Column column, String qualifier, String path) {
            // The qualifier is the alias that addFromItem set on the table, and the column name is
            // MsqlQueryUtil's column for the path; a null qualifier drops the prefix.
            column.setTable(qualifier == null ? null : new Table(qualifier));
            column.setColumnName(MsqlQueryUtil.columnName(path));
        }
    }

    public String getSql() {
        return sql;
    }

    public String getWhere() {
        return where;
    }

    public String getFrom() {
        return from;
    }

    public List<String> getSelectList() {
        return selectList;
    }

    public Map<String, SqlDataSet> getDataSetAliasHashMap() {
        return dataSetAliasHashMap;
    }

    public List<String> getLogs() {
        return logs;
    }
}
