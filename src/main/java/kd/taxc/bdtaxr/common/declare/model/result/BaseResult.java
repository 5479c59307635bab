/*
 * Wraps a declaration service outcome as a code, message and data. Instances come only from the
 * static ok and fail factories, so the code is always OK or FAIL.
 */
package kd.taxc.bdtaxr.common.declare.model.result;

import java.io.Serializable;

/**
 * Result of a declaration service call: code (OK or FAIL), message and data.
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String OK = "200";
    /**
     * Callers can compare against OK, but this failure code is private, so code that is not OK is
     * read as failure.
     */
    private static final String FAIL = "500";

    private String code;
    private String message;
    private T data;

    private BaseResult(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> BaseResult<T> ok() {
        // The resulting data is null.
        return ok(null);
    }

    public static <T> BaseResult<T> ok(T data) {
        return new BaseResult<>(OK, null, data);
    }

    public static <T> BaseResult<T> fail(String message) {
        return new BaseResult<>(FAIL, message, null);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
