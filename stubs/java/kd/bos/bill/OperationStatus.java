/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.bill;

/** The status a form or bill is opened in. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
