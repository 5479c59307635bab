package kd.taxc.bdtaxr.common.refactor.formula.service;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.utils.MsqlQueryUtil;

/**
 * A data set of an msql. The outermost one holds the query (rewritten for the relational engine,
 * an in-memory H2 database that lives as long as the query) and, by table name, the data sets of
 * the entities it reads. An entity data set loads the property paths the query uses from the rows
 * of its entity in the store into a table of that name, one column per path.
 */
public class SqlDataSet {

    /**
     * An unnamed in-memory H2 database is private to its one connection and dropped when it
     * closes. Unquoted names fold to lower case, which matches toLowerSql.
     */
    private static final String URL = "jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE";

    private int level;

    private String sql;

    private String name;

    private String where;

    private String from;

    private List<String> selectItems;

    /**
     * Keyed by the name the query uses for the table; load order follows insertion.
     */
    private Map<String, SqlDataSet> dataSetAliasHashMap = new LinkedHashMap<>();

    private String entityName;

    private final Set<String> fields = new LinkedHashSet<>();

    private Connection connection;

    private SqlDataSet parent;

    /**
     * Loads every entity data set of this query into the database.
     */
    public void createDataSet(List<String> logs) {
        // All tables go into the one database of this outermost data set. The first failing load
        // stops the rest.
        for (SqlDataSet dataSet : dataSetAliasHashMap.values()) {
            dataSet.load(getConnection(), logs);
        }
    }

    private void load(Connection conn, List<String> logs) {
        // With no paths the table still gets an id column, one row per entity row.
        List<String> paths = new ArrayList<>(fields.isEmpty() ? Collections.singleton("id") : fields);
        // For an entity data set this text only records the load, for the log; the query run is
        // the outermost one's.
        sql = "select " + String.join(",", paths) + " from " + entityName;
        // No filter: every row of the entity is loaded.
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, String.join(",", paths), new QFilter[0]);
        List<Object[]> values = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Object[] line = new Object[paths.size()];
            for (int i = 0; i < paths.size(); i++) {
                Object v = row.get(paths.get(i));
                // A basedata value is stored as its primary key.
                line[i] = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            values.add(line);
        }
        StringBuilder create = new StringBuilder("create table ").append(name).append(" (");
        StringBuilder insert = new StringBuilder("insert into ").append(name).append(" values (");
        for (int i = 0; i < paths.size(); i++) {
            // The type comes from the loaded values. A column with no non-null value takes its
            // type from the metadata.
            String type = columnType(values, i);
            create.append(i == 0 ? "" : ", ").append(MsqlQueryUtil.columnName(paths.get(i))).append(' ')
                    .append(type == null ? metadataType(paths.get(i)) : type);
            insert.append(i == 0 ? "?" : ", ?");
        }
        try (Statement st = conn.createStatement()) {
            st.execute(create.append(')').toString());
            try (PreparedStatement ps = conn.prepareStatement(insert.append(')').toString())) {
                for (Object[] line : values) {
                    for (int i = 0; i < line.length; i++) {
                        // A Date goes in as a Timestamp to fill the timestamp column.
                        ps.setObject(i + 1, line[i] instanceof Date ? new Timestamp(((Date) line[i]).getTime()) : line[i]);
                    }
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            // Only the message of the SQL error is passed on.
            throw new KDBizException(e.getMessage());
        }
        // The log line holds the table name, the load text and the row count.
        logs.add(String.format(ResManager.loadKDString("创建数据集%1$s：%2$s，%3$d行", "SqlDataSet_0", "taxc-bdtaxr-common"),
                name, sql, values.size()));
    }

    /**
     * The column type of the values in column i: whole numbers, decimals (scale of the largest),
     * timestamps, booleans, else text (also for a column of mixed kinds); null without any value.
     */
    private static String columnType(List<Object[]> values, int i) {
        String type = null;
        int scale = 0;
        for (Object[] line : values) {
            Object v = line[i];
            String t;
            if (v == null) {
                continue;
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short) {
                t = "bigint";
            } else if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
                t = "decimal";
                // The scale is capped at 18; for example 1.5 and 2.125 give decimal(38,3).
                scale = Math.max(scale, Math.min(18, new BigDecimal(v.toString()).scale()));
            } else if (v instanceof Date) {
                t = "timestamp";
            } else if (v instanceof Boolean) {
                t = "boolean";
            } else {
                t = "varchar";
            }
            if (type == null || type.equals(t)) {
                type = t;
            } else if (type.matches("bigint|decimal") && t.matches("bigint|decimal")) {
                type = "decimal";
            } else {
                // Any other mix ends the scan as text.
                return "varchar";
            }
        }
        // A column of whole numbers only stays bigint, with no scale.
        return "decimal".equals(type) ? "decimal(38," + scale + ")" : type;
    }

    /**
     * The column type of a property path by the entity's metadata (through basedata and entries).
     */
    private String metadataType(String path) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            DynamicProperty property = type.getProperty(parts[i]);
            if (property == null) {
                // A path part unknown to the metadata is bigint when named id, else text.
                return "id".equals(parts[i]) ? "bigint" : "varchar";
            }
            // The next path part is looked up in the basedata entity or entry row; for example
            // "org.name" reads name on org's entity.
            if (property instanceof BasedataProp) {
                type = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            } else if (property instanceof DynamicCollectionProperty) {
                type = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
            }
            if (i == parts.length - 1) {
                // Basedata as the last part is its primary key, matching the key stored by load.
                Class<?> javaType = property instanceof BasedataProp ? Long.class : property.getPropertyType();
                return sqlType(javaType);
            }
        }
        return "varchar";
    }

    private static String sqlType(Class<?> javaType) {
        if (javaType == null) {
            return "varchar";
        } else if (Long.class.equals(javaType) || Integer.class.equals(javaType) || long.class.equals(javaType)
                || int.class.equals(javaType)) {
            return "bigint";
        } else if (BigDecimal.class.equals(javaType)) {
            // Without values there is no scale to measure, so 10 is used.
            return "decimal(38,10)";
        } else if (Date.class.isAssignableFrom(javaType)) {
            return "timestamp";
        } else if (Boolean.class.equals(javaType) || boolean.class.equals(javaType)) {
            return "boolean";
        }
        return "varchar";
    }

    /**
     * The database of the query, opened on first use; entity data sets use the outermost one's.
     */
    public Connection getConnection() {
        // Entity data sets delegate, so every table of one query sits in one database.
        if (parent != null) {
            return parent.getConnection();
        }
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(URL);
            } catch (SQLException e) {
                throw new KDBizException(e.getMessage());
            }
        }
        return connection;
    }

    /**
     * Closes the database of the outermost data set, and with it the tables of its entity data sets
     * (the database is private to the query); an entity data set has no database of its own.
     */
    public void close() {
        try {
            if (connection != null) {
                connection.close();
                // Reset so a later getConnection opens a new, empty database.
                connection = null;
            }
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSelectItems(List<String> selectItems) {
        this.selectItems = selectItems;
    }

    public Map<String, SqlDataSet> getDataSetAliasHashMap() {
        return dataSetAliasHashMap;
    }

    public void setDataSetAliasHashMap(Map<String, SqlDataSet> dataSetAliasHashMap) {
        this.dataSetAliasHashMap = dataSetAliasHashMap;
        // Only the data sets in the map given here get this one as parent.
        dataSetAliasHashMap.values().forEach(dataSet -> dataSet.parent = this);
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** property paths loaded by an entity data set */
    public Set<String> getFields() {
        // The live set: paths added to it are loaded by load.
        return fields;
    }
}
