// Stand-in of the host platform: one validation message of an operation, about one bill.
package kd.bos.entity.validate;

public class ValidationErrorInfo {
    private final String message;

    /**
     * Keeps only the message, unlike the platform class, which also keeps the key, pk value,
     * indexes, code, title and level.
     */
    public ValidationErrorInfo(String errorKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
