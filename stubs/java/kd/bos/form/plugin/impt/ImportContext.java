/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.plugin.impt;

/** What a batch import runs for: the app and the entity imported into. */
public class ImportContext {

    private final String appId;
    private final String billFormId;

    public ImportContext(String appId, String billFormId) {
        this.appId = appId;
        this.billFormId = billFormId;
    }

    public String getAppId() {
        return appId;
    }

    public String getBillFormId() {
        return billFormId;
    }
}
