// Stand-in of the host platform: opens transaction scopes (plain scopes, see TXHandle).
package kd.bos.db.tx;

public class TX {
    /**
     * In the platform this suspends any outer transaction and opens a new one; here no transaction
     * is opened.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
