/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Opens a list of a bill or base data (also the F7 selection list): the bill form, its filter and the org used. */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private long useOrgId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + "{billFormId=" + billFormId + ", useOrgId=" + useOrgId + ", filter="
                + listFilterParameter.getFilter() + "}";
    }
}
