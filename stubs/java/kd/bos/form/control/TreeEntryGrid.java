/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.control;

/** The grid of a tree-shaped entry. */
public class TreeEntryGrid extends EntryGrid {
}
