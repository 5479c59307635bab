package kd.taxc.bdtaxr.common.refactor.formula.utils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.refactor.formula.service.SqlDataSet;

/**
 * Helpers of the msql query.
 */
public class MsqlQueryUtil {

    /**
     * The msql in lower case, quoted texts ('...') kept as they are.
     */
    public static String toLowerSql(String sql) {
        if (sql == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(sql.length());
        boolean quoted = false;
        for (char c : sql.toCharArray()) {
            // Each quote toggles; a doubled quote inside a text toggles twice, so the text stays
            // as written. "WHERE N='Ab'" gives "where n='Ab'".
            if (c == '\'') {
                quoted = !quoted;
            }
            sb.append(quoted ? c : Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /**
     * The column of the relational engine holding a property path ("org.name" -> "org__name", quoted).
     */
    public static String columnName(String path) {
        // Quoted, so the name is kept as written and its dots cannot be read as table qualifiers.
        return '"' + path.replace(".", "__") + '"';
    }

    /**
     * Runs the query of the outermost data set; a row of one column is its value, a row of several
     * a map of column label to value. isOnlyOne: the first row only.
     */
    public static List<Object> querySqlDataSet(SqlDataSet dataSet, boolean isOnlyOne) {
        List<Object> rows = new ArrayList<>();
        // The tables must already be loaded by createDataSet on this same connection.
        try (Statement st = dataSet.getConnection().createStatement(); ResultSet rs = st.executeQuery(dataSet.getSql())) {
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            while (rs.next()) {
                if (count == 1) {
                    rows.add(rs.getObject(1));
                } else {
                    // Keys are column labels, so aliases name the values; column order is kept.
                    Map<String, Object> row = new LinkedHashMap<>(count * 2);
                    for (int i = 1; i <= count; i++) {
                        row.put(meta.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
                // With isOnlyOne the list holds at most one row; with no rows it is empty.
                if (isOnlyOne) {
                    break;
                }
            }
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
        return rows;
    }

    /**
     * Closes the database of the query; the tables of its entity data sets go with it.
     */
    public static void recursionCloseDataSet(SqlDataSet dataSet) {
        // A null data set is ignored.
        if (dataSet != null) {
            dataSet.close();
        }
    }

    public static String objectToString(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof BigDecimal) {
            // Plain digits with no exponent: 1E+3 gives "1000".
            return ((BigDecimal) obj).toPlainString();
        }
        if (obj instanceof Map || obj instanceof List) {
            // Maps and lists, as returned for multi-column rows, become JSON text.
            return JSON.toJSONString(obj);
        }
        return obj.toString();
    }
}
