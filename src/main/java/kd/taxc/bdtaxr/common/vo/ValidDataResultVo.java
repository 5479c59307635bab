/*
 * Result object built through four static factories, two for success and two for failure.
 * success() sets only the flag, so message, pkids and operationResult stay null unless a factory
 * fills them. pkids and operationResult have no setters, so only the factories can set them.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Outcome of a check or of a batch operation: success flag, message, the ids that went through
 * and, when the platform operation refused, its result.
 */
public class ValidDataResultVo {

    private boolean success;
    private String message;
    private List<Object> pkids;
    private OperationResult operationResult;

    public static ValidDataResultVo success() {
        ValidDataResultVo vo = new ValidDataResultVo();
        vo.setSuccess(true);
        return vo;
    }

    /**
     * Builds on success() and stores the given list reference, not a copy, so later changes to
     * that list show here.
     */
    public static ValidDataResultVo success(String message, List<Object> pkids) {
        ValidDataResultVo vo = success();
        vo.setMessage(message);
        vo.pkids = pkids;
        return vo;
    }

    public static ValidDataResultVo fail(String message) {
        ValidDataResultVo vo = new ValidDataResultVo();
        vo.setSuccess(false);
        vo.setMessage(message);
        return vo;
    }

    /**
     * Builds on fail(message), so success stays false; the result is attached as given and may be
     * null.
     */
    public static ValidDataResultVo fail(String message, OperationResult operationResult) {
        ValidDataResultVo vo = fail(message);
        vo.operationResult = operationResult;
        return vo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getPkids() {
        return pkids;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
