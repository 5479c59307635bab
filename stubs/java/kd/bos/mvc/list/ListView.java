/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.mvc.list;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

/** The view of a bill list: its entity id is the list form's, its bill form is the listed entity. */
public class ListView extends FormView {

    public ListView(ListShowParameter parameter, FormView parentView) {
        super(parameter, parentView);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }
}
