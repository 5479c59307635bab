/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.operate;

/** An operation of a form, known by its key (save, submit, a toolbar action...). */
public class FormOperate {

    private final String operateKey;
    private final String entityId;

    public FormOperate(String operateKey, String entityId) {
        this.operateKey = operateKey;
        this.entityId = entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getEntityId() {
        return entityId;
    }
}
