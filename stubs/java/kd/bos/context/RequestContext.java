/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.context;

/**
 * The current request: who is signed in and in which organisation. The stand-in holds one context for the
 * process; tests and the example set it with {@link #setCurrUserId(long)} / {@link #setOrgId(long)}
 * (stand-in-only setters).
 */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    /** Stand-in only. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    /** Stand-in only. */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
