/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** The view of a bill list: its entity id is the list form's, its bill form is the listed entity; operations act on the selected rows. */
public class ListView extends FormView {

    private final List<Object> selectedPks = new ArrayList<>();

    public ListView(ListShowParameter parameter, FormView parentView) {
        super(parameter, parentView);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    /** Stand-in only: the user selects these rows (by primary key) of the list. */
    public void select(Object... pks) {
        selectedPks.clear();
        selectedPks.addAll(Arrays.asList(pks));
    }

    @Override
    protected OperationResult executeStoreOperation(String opType) {
        return OperationServiceHelper.executeOperate(opType, getBillFormId(), selectedPks.toArray(), OperateOption.create());
    }
}
