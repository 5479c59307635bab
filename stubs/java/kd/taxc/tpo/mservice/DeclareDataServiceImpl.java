/* Stand-in of app tpo's service DeclareDataService (registered as taxc.tpo.DeclareDataService): reads a declaration from the store. */
package kd.taxc.tpo.mservice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

/**
 * Declaration data of the template platform app. Only {@code queryData} is replaced: the stored fields of one
 * declaration main record ({@code tcvat_nsrxx}) as the "entity#row#field" map the declaration pages read.
 */
public class DeclareDataServiceImpl {

    private static final String MAIN = "tcvat_nsrxx";

    /**
     * The set fields of declaration {@code sbbid} as {@code tcvat_nsrxx#1#field} → text (dates yyyy-MM-dd,
     * basedata as their id); a failed result when there is no such declaration.
     */
    public BaseResult<Map<String, String>> queryData(Long sbbid) {
        DynamicObject[] mains = BusinessDataServiceHelper.load(new Object[]{sbbid}, EntityMetadataCache.getDataEntityType(MAIN));
        if (mains.length == 0) {
            return BaseResult.fail("申报表不存在：" + sbbid);
        }
        Map<String, String> data = new LinkedHashMap<>();
        for (IDataEntityProperty property : mains[0].getDataEntityType().getProperties()) {
            Object value = property instanceof DynamicCollectionProperty ? null : mains[0].get(property.getName());
            if (value instanceof Date) {
                data.put(MAIN + "#1#" + property.getName(), new SimpleDateFormat("yyyy-MM-dd").format((Date) value));
            } else if (value != null) {
                data.put(MAIN + "#1#" + property.getName(), mains[0].getString(property.getName()));
            }
        }
        return BaseResult.ok(data);
    }
}
