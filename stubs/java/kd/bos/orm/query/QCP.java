// Stand-in of the host platform: the comparison operators of QFilter.
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
    public static final String in = "in";
    public static final String is_null = "is null";

    private QCP() {
    }
}
