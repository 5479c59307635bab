/*
 * Detaches source records from a declaration instead of deleting them. For each relation row it
 * zeroes that source entity's mapping field and removes that entity's rows from the source-mapping
 * table. The temporary variant only removes the mapping rows and leaves the source records as they
 * are.
 */
package kd.taxc.bdtaxr.common.taxsource.delete;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.SourceRelationConstant;

public class MappingDeleteService implements IDeleteService{

    @Override
    public void deleteSourceData(Long sbbId, List<DynamicObject> sourceRelations) {
        for (DynamicObject sourceRelation : sourceRelations) {
            String sourceEntity = sourceRelation.getString("source");
            String sbbIdField = sourceRelation.getString("mappingfield");
            // Loads only the mapping field, and only for records whose mapping field currently
            // holds sbbId.
            DynamicObject[] sourceList = BusinessDataServiceHelper.load(sourceEntity,sbbIdField,new QFilter[]{new QFilter(sbbIdField,QCP.equals,sbbId)});
            // Writing 0 breaks the link to this declaration while keeping the source record
            // itself.
            Arrays.stream(sourceList).forEach(source -> source.set(sbbIdField,0L));
            SaveServiceHelper.save(sourceList);
            // Scoping by taxsourcetype means mapping rows of other source entities under the same
            // declaration survive this iteration.
            QFilter q1 = new QFilter("sbbid", QCP.equals, sbbId);
            QFilter q2 = new QFilter("taxsourcetype", QCP.equals, sourceEntity);
            DeleteServiceHelper.delete(SourceRelationConstant.BDTAXR_SOURCE_MAPPING, new QFilter[]{q1, q2});
        }
    }

    @Override
    public void deleteTemporarySourceData(Long sbbId, List<DynamicObject> sourceRelations) {
        for (DynamicObject sourceRelation : sourceRelations) {
            String sourceEntity = sourceRelation.getString("source");
            QFilter q1 = new QFilter("sbbid", QCP.equals, sbbId);
            QFilter q2 = new QFilter("taxsourcetype", QCP.equals, sourceEntity);
            DeleteServiceHelper.delete(SourceRelationConstant.BDTAXR_SOURCE_MAPPING, new QFilter[]{q1, q2});
        }
    }
}
