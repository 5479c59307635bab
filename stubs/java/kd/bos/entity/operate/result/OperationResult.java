// Stand-in of the host platform: the result of an operation: success, the pks it handled, the
// validation messages. getMessage() gives the message set, else the validation messages joined.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        if (message != null || errors.isEmpty()) {
            return message;
        }
        return errors.stream().map(ValidationErrorInfo::getMessage).collect(Collectors.joining("\r\n"));
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** Adds a validation message; the operation is then not successful. */
    public void addErrorInfo(ValidationErrorInfo info) {
        errors.add(info);
        success = false;
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errors;
    }
}
