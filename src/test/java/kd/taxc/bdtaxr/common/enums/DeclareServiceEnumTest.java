package kd.taxc.bdtaxr.common.enums;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class DeclareServiceEnumTest {

    @Test
    void remoteCallGivesTheDataOfItsResultOrNull() {
        MemoryStore.reset();
        DynamicObject declaration = BusinessDataServiceHelper.newDynamicObject("tcvat_nsrxx");
        // The id GET_DECLARE_DATA looks up below; 999 has no record, which makes that call fail.
        declaration.set("id", 5001L);
        declaration.set("billno", "SBB-1");
        SaveServiceHelper.save(new DynamicObject[]{declaration});

        // the data of the service's result, not the result itself
        Map<String, String> data = DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_DATA, 5001L);
        // Only the value is checked; the key billno comes back under is left open.
        assertTrue(data.containsValue("SBB-1"));
        // a failed result carries no data; a service nobody registered fails and is logged
        assertNull(DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_DATA, 999L));
        assertNull(DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CAL_FORMULAS, 1L));
    }
}
