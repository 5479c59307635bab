// Stand-in of the host platform: a transaction scope. The in-memory store has no transactions:
// a rollback request has nothing to undo.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    /**
     * Empty here, whereas the platform undoes the scope's writes when it closes.
     */
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
