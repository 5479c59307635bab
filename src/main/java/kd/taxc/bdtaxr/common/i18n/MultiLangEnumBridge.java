package kd.taxc.bdtaxr.common.i18n;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * A user-visible text of an enum constant, resolved in the current language each time it is read.
 */
public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the three strings are kept, so the object stays serializable and is translated when
     * read.
     */
    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }

    public String getDescription() {
        // Returns the text in the current language, not the stored description as given.
        return loadKDString();
    }
}
