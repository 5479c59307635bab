/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Bill parameters, read from the store entity {@code bos_billparameter}: one row per bill, {@code formid} = the
 * bill's entity number, the parameters as fields of the row (e.g. Boolean {@code submitandaudit}).
 */
public class ParameterReader {

    static final String PARAMETER_ENTITY = "bos_billparameter";

    /** The bill's parameter row, or null when none is stored. */
    public static DynamicObject getBillParameter(String formId) {
        return BusinessDataServiceHelper.loadSingle(PARAMETER_ENTITY, "*", new QFilter[]{new QFilter("formid", "=", formId)});
    }
}
