/*
 * Clears the tax-source data tied to one declaration. It reads the source relations registered for
 * the declaration type and hands them, with the declaration id, to a master-slave delete service.
 * That service removes the source data and the temporary source data.
 */
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.taxsource.delete.IDeleteService;
import kd.taxc.bdtaxr.common.taxsource.delete.MasterSlaveDeleteService;

/**
 * 申报表关联的税源数据：税源关系（bdtaxr_source_relation）按申报表类型登记税源实体（source）、
 * 其临时表（sourcetemp）和映射字段（mappingfield）。
 */
public class SourceOperateHelper {

    private static final String SOURCE_RELATION = "bdtaxr_source_relation";

    /**
     * 删除申报表的税源数据与临时税源数据；该类型没有登记税源关系时不删除任何数据。
     */
    public static void deleteSourceEntity(String declareType, long sbbid) {
        List<DynamicObject> relations = new ArrayList<>(QueryServiceHelper.query(SOURCE_RELATION,
                "templatetype,source,sourcetemp,mappingfield",
                new QFilter[]{new QFilter("templatetype", "=", declareType)}));
        if (relations.isEmpty()) {
            return;
        }
        IDeleteService deleteService = new MasterSlaveDeleteService();
        // Source data is deleted before temporary source data, and both calls get the same
        // relation rows.
        deleteService.deleteSourceData(sbbid, relations);
        deleteService.deleteTemporarySourceData(sbbid, relations);
    }
}
