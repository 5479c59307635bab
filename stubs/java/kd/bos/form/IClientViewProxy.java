/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form;

/** Sends commands to the client side of a view, for example a method call on one of its controls. */
public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);
}
