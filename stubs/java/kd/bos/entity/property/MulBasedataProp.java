// Stand-in of the host platform: a multi-select basedata field, a collection of rows each holding
// "fbasedataid" (the referenced object) and "fbasedataid_id" (its id).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty {
    private String baseEntityId;
    private String displayProp = "name";

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /** The id property of the rows ("fbasedataid_id"). */
    public LongProp getRefIdProp() {
        return ((BasedataProp) getItemType().getProperty("fbasedataid")).getRefIdProp();
    }
}
