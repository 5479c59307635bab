/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.workflow.api;

import java.io.Serializable;

/** A workflow process in progress for a business object. */
public class BizProcessStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String businessKey;

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }
}
