/*
 * Contract for removing source data linked to a declaration id, with separate entry points for
 * persisted and temporary source records.
 */
package kd.taxc.bdtaxr.common.taxsource.delete;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDeleteService {
    void deleteSourceData(Long sbbId, List<DynamicObject> sourceRelations);
    void deleteTemporarySourceData(Long sbbId, List<DynamicObject> sourceRelations);
}
