package kd.taxc.bdtaxr.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Levy items (征收品目) of the general fee declarations: their ids (tpo_zspm) and the fields of
 * totf_sjfzsf_dtb a zero declaration must leave at zero or empty.
 */
public class ZspmConstant {

    // Ids of the levy items; each is the item's number (0086 工会经费 ...).
    public static final Long ID_GHJH_ZPSM = 86L;
    /**
     * These are boxed Longs: compare them with equals, since == on Long objects tests identity.
     */
    public static final Long ID_GHCBJ_ZPSM = 87L;
    public static final Long ID_DFSLJSJJ_ZPSM = 89L;
    public static final Long ID_DWFHF_ZPSM = 90L;
    public static final Long ID_CZLJCLF_ZPSM = 91L;
    public static final Long ID_WHSYJSF_ZPSM = 96L;

    /**
     * 通用申报表: basis, payable, relief (with its code), paid and due must be zero.
     */
    public static final List<String> zeroFields_ty = Collections.unmodifiableList(Arrays.asList(
            "jsfyjs", "ynse", "jmse", "deductioncode", "yjse", "ybse"));

    /**
     * 非税收入通用申报表: also the fee base and its deduction.
     */
    public static final List<String> zeroFields_fssrty = Collections.unmodifiableList(Arrays.asList(
            "yjfjs", "yjfjscke", "jsfyjs", "ynse", "jmse", "deductioncode", "yjse", "ybse"));

    /**
     * Fields that must stay empty: none besides the zero fields.
     */
    public static final List<String> emptyFields = Collections.emptyList();
}
