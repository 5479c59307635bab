/*
 * Deletes declaration-linked source rows by sbbid from the entity named in each relation row. The
 * tcret_yhs_tax_source_info source is handed to MappingDeleteService, so its records are unlinked
 * rather than deleted. The temporary variant deletes from each relation's sourcetemp entity and
 * has no such special case.
 */
package kd.taxc.bdtaxr.common.taxsource.delete;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class MasterSlaveDeleteService implements IDeleteService {

    @Override
    public void deleteSourceData(Long sbbId, List<DynamicObject> sourceRelations) {
        for (DynamicObject sourceRelation : sourceRelations) {
            String entity = sourceRelation.getString("source");
            // This source keeps its records and has only the link cleared; continue skips the
            // plain sbbid delete below.
            if ("tcret_yhs_tax_source_info".equals(entity)) {
                MappingDeleteService service = new MappingDeleteService();
                service.deleteSourceData(sbbId, Collections.singletonList(sourceRelation));
                continue;
            }
            DeleteServiceHelper.delete(entity, new QFilter[]{new QFilter("sbbid", QCP.equals, sbbId)});
        }
    }

    @Override
    public void deleteTemporarySourceData(Long sbbId, List<DynamicObject> sourceRelations) {
        for (DynamicObject sourceRelation : sourceRelations) {
            String entity = sourceRelation.getString("sourcetemp");
            DeleteServiceHelper.delete(entity, new QFilter[]{new QFilter("sbbid", QCP.equals, sbbId)});
        }
    }

}
