/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.spread.event;

/**
 * The service a form registers (IFormView.addService) to answer its spread control; the spread model of the
 * form implements it.
 */
public interface ISpreadAction {
}
