/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The log of a batch import: messages per data row, and which rows failed. {@code log(row, msg)} adds a
 * message; the {@code fail()} that follows marks that row failed.
 */
public class ImportLogger {

    /** One logged message. */
    public static class Entry {
        private final int row;
        private final String message;
        private boolean failed;

        Entry(int row, String message) {
            this.row = row;
            this.message = message;
        }

        @Override
        public String toString() {
            return "row " + row + (failed ? " failed: " : ": ") + message;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private Entry last;

    public ImportLogger log(Integer row, String message) {
        last = new Entry(row == null ? -1 : row, message);
        entries.add(last);
        return this;
    }

    public ImportLogger fail() {
        if (last != null) {
            last.failed = true;
        }
        return this;
    }

    /** Stand-in only: what was logged, in order. */
    public List<Entry> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
