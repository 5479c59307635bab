/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a bill form; with a pk the stored bill is loaded, otherwise a new one is created. */
public class BillShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    @Override
    public String toString() {
        return super.toString() + (pkId == null ? "" : "{pkId=" + pkId + "}");
    }
}
