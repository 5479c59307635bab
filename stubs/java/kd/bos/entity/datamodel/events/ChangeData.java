/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.entity.datamodel.events;

/** One changed value: the new value. */
public class ChangeData {

    private final Object newValue;

    public ChangeData(Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
