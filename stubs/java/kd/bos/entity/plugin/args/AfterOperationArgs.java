// Stand-in of the host platform: the arguments of afterExecuteOperationTransaction: the operation's key.
package kd.bos.entity.plugin.args;

public class AfterOperationArgs {
    private final String operationKey;

    public AfterOperationArgs(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
