/*
 * Copies a declaration's source data between a main entity and its temporary counterpart, keyed by
 * sbbid. saveSourceData copies temporary to main and saveTemporarySourceData copies main to
 * temporary. Both go through saveEntry, which clears the target, loads the origin rows by primary
 * key, copies each into a new target object and saves them in one batch.
 */
package kd.taxc.bdtaxr.common.taxsource.save;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.bean.BeanCopyUtils;

public class MasterSlaveSaveService implements ISaveService {

    @Override
    public void saveSourceData(Long sbbId, List<DynamicObject> sourceRelations) {
        QFilter[] qFilters = {new QFilter("sbbid", QCP.equals, sbbId)};
        for (DynamicObject sourceRelation : sourceRelations) {

            String sourceEntity = sourceRelation.getString("source");
            String sourceEntityTemp = sourceRelation.getString("sourcetemp");
            saveEntry(sourceEntity, sourceEntityTemp, qFilters);

        }
    }

    @Override
    public void saveTemporarySourceData(Long sbbId, List<DynamicObject> sourceRelations) {
        QFilter[] qFilters = {new QFilter("sbbid", QCP.equals, sbbId)};
        for (DynamicObject sourceRelation : sourceRelations) {

            String sourceEntity = sourceRelation.getString("source");
            String sourceEntityTemp = sourceRelation.getString("sourcetemp");
            // Same call as in saveSourceData with the two entities swapped, so data flows from the
            // main entity into the temporary one.
            saveEntry(sourceEntityTemp, sourceEntity, qFilters);

        }
    }

    /**
     * 实现数据从一个表保存到到另外一个表
     * @param toEntity 保存目标表
     * @param fromEntity 保存源表
     * @param qFilters 查询条件
     */
    private void saveEntry( String toEntity, String fromEntity,  QFilter[] qFilters) {
        // Drops target rows already tied to this sbbid, so the copy replaces the declaration's
        // data instead of appending to it.
        DeleteServiceHelper.delete(toEntity, qFilters);
        List<Object> pkids =
                QueryServiceHelper.queryPrimaryKeys(fromEntity, qFilters, null, -1);

        // Also removes target rows whose id matches any origin primary key, even under another
        // sbbid, so no older row with one of those ids is left in the target.
        DeleteServiceHelper.delete(toEntity, new QFilter[]{new QFilter("id", QCP.in, pkids)});

        DynamicObject[] sources =
                BusinessDataServiceHelper.load(pkids.toArray(), MetadataServiceHelper.getDataEntityType(fromEntity));
        List<DynamicObject> targetList = new ArrayList<>(sources.length);

        // A new target object is created per origin row, and BeanCopyUtils fills it from the
        // loaded origin.
        for (DynamicObject source : sources) {
            DynamicObject target = BusinessDataServiceHelper.newDynamicObject(toEntity);
            BeanCopyUtils.copyDynamicObject(source, target);
            targetList.add(target);
        }
        // With no origin rows this saves an empty array and the target simply ends up cleared for
        // this sbbid.
        SaveServiceHelper.save(targetList.toArray(new DynamicObject[0]));
    }

}
