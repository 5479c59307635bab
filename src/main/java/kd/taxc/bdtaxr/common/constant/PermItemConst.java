/*
 * Permission item ids as interface constants, which are implicitly public static final strings.
 * The values are opaque ids, matched as exact strings.
 */
package kd.taxc.bdtaxr.common.constant;

public interface PermItemConst {
    String VIEW = "47150e89000000ac";
    String ADDNEW = "47156aff000000ac";
    String EDIT = "4715a0df000000ac";

    /**
     * EDIT_BIANJI is a separate id from EDIT, not an alias.
     */
    String EDIT_BIANJI = "0AQ3YJ2LET+U";
    String DELETE = "4715e1f1000000ac";
    String DISABLE ="47160c2b000000ac";
    String AUDIT = "47162f66000000ac";
    String UNAUDIT = "47165e8e000000ac";
    String ENABLE = "4730fc5d000000ac";
    String DESKTOP = "4730fc9d000000ac";
    String PRINT = "4730fc9e000000ac";
    String SUBMIT = "804f6478000000ac";
    String DISPOSE = "80513207000000ac";
    String ASSIGN = "80513208000000ac";
    String ANTIASSIGN = "80513209000000ac";
    String DOWNLOAD = "4730fc9f000007ae";
    String IMPORT = "4730fc9f000003ae";
    String EXPORT = "4730fc9f000004ae";
    String SAVE = "0=KX5+QVF5+R";

    String ATT_UPLOAD = "2NJ5SR4NUEJ=";
    String ATT_DOWNLOAD = "2NJ5XVVCMBCL";
    String ATT_DELETE = "2NJ5YJOIS+MJ";
    String ATT_PREVIEW = "2NJ5VA7D2ONF";
    String ATT_ALTER = "2NJ5W8AA040D";
    
    /**
     * These two are not permission ids but the flag values "1" and "0".
     */
    String VISIABLE_TRUE ="1";
    String VISIABLE_FALSE ="0";
}
