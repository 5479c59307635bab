/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form;

/** Where a shown form opens. */
public enum ShowType {
    MainNewTabPage, InContainer, Modal
}
