/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.plugin.impt;

import kd.bos.entity.MainEntityType;

/** Which entity the rows of an import map to. */
public class ImportEntityMapping {

    private final MainEntityType entityType;

    public ImportEntityMapping(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }
}
