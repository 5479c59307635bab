/* Stand-in of app tctb's service EleAutoUpdate (registered as taxc.tctb.EleAutoUpdate): records each request in the store. */
package kd.taxc.tctb.mservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Element refresh of the tax platform app: a request to recompute the tax elements of an org for a period and a
 * declaration table type. The stand-in queues the request as a row of {@code tctb_element_refresh}: {@code orgid},
 * {@code bizdate}, {@code startdate}, {@code enddate}, {@code tabletype} (texts as given), {@code createtime}.
 */
public class EleAutoUpdateImpl {

    public void executorElement(String orgId, String bizDate, String startDate, String endDate, String tableType) {
        DynamicObject request = BusinessDataServiceHelper.newDynamicObject("tctb_element_refresh");
        request.set("orgid", orgId);
        request.set("bizdate", bizDate);
        request.set("startdate", startDate);
        request.set("enddate", endDate);
        request.set("tabletype", tableType);
        request.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{request});
    }
}
