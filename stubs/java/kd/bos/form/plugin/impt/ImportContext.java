/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.plugin.impt;

/** What a batch import runs for: the app. */
public class ImportContext {

    private final String appId;

    public ImportContext(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
