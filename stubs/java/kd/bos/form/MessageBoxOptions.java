/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form;

/** The buttons of a message box. */
public enum MessageBoxOptions {
    OKCancel, YesNo
}
