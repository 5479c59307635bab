/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.control.events;

import java.util.EventObject;

/** Told when the user clicks a control (button, label, step header); the event source is the control. */
public interface ClickListener {
    default void click(EventObject evt) {
    }
}
