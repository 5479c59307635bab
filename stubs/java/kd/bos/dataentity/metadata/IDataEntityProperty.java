// Stand-in of the host platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /** The column; empty when the property is not persisted. */
    String getAlias();

    LocaleString getDisplayName();

    IDataEntityType getParent();
}
