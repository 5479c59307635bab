/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

/** A form operation that touches no data: only the plug-ins act on it (beforeDoOperation, afterDoOperation). */
public class Donothing extends FormOperate {

    public Donothing(String operateKey) {
        super(operateKey);
    }
}
