/*
 * Constant table of tax category ids, held as boxed Long values, with no methods or state beyond
 * these fields.
 */
package kd.taxc.bdtaxr.common.constant;

public class BaseTaxCategory {

    /**
     * Compare these with equals, not ==. Boxed Long identity is only reliable for the cached
     * values from -128 to 127, and the large ids further down lie outside that range.
     */
    public static final Long ZZS = 1L;
    public static final Long XFS = 2L;
    public static final Long QYSDS = 3L;
    public static final Long YHS = 8L;
    public static final Long FCS = 7L;
    public static final Long CZTDSYS = 9L;
    public static final Long QS = 16L;
    public static final Long TDZZS = 10L;
    public static final Long CCS = 11L;
    public static final Long HBS = 18L;

    public static final Long SZYS = 1307815368747699200L;           // 水资源税
    public static final Long GHJF = 1457212597437747200L;
    public static final Long SLJSJJ = 1457213022396239872L;
    public static final Long LJCLF = 1457213271932163072L;
    public static final Long WHSYJSF = 1457213499691257856L;
    public static final Long GHCBJ = 1549371200977776640L;

    public static final Long CWBB = 35L;    // 财务报表
    public static final Long QTSR = 1494905382647459840L;  //其他收入
    public static final Long SLHSZXSR = 1494907685638999040L;
    public static final Long JSXZSYXSFSR = 1494908195674754048L;
}
