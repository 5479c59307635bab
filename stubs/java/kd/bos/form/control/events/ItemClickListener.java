/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.control.events;

/** Told when the user clicks an item of a toolbar. */
public interface ItemClickListener {
    default void itemClick(ItemClickEvent evt) {
    }
}
