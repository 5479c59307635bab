/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form;

/** The kind of a confirm box (its icon and wording on the client). */
public enum ConfirmTypes {
    Default, Save
}
