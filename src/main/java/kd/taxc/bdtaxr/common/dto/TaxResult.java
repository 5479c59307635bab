package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;

/**
 * Result of a tax data service: success flag, code, message and data.
 */
public class TaxResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only success() uses this code; fail() takes the caller's code, so check isSuccess.
     */
    private static final String SUCCESS_CODE = "200";

    private boolean success;
    private String code;
    private String message;
    private T data;

    private TaxResult(boolean success, String code, String message, T data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> TaxResult<T> success(T data) {
        // A success never has a message.
        return new TaxResult<>(true, SUCCESS_CODE, null, data);
    }

    /**
     * A refused result: the data (if any) says what was found, code and message say why.
     */
    public static <T> TaxResult<T> fail(String code, String message, T data) {
        return new TaxResult<>(false, code, message, data);
    }

    public boolean isSuccess() {
        return success;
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
