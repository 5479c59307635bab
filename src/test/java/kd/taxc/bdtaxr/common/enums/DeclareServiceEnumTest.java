package kd.taxc.bdtaxr.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

class DeclareServiceEnumTest {

    @Test
    void remoteCallGivesTheDataOfItsResultOrNull() {
        MemoryStore.reset();
        DynamicObject declaration = BusinessDataServiceHelper.newDynamicObject("tcvat_nsrxx");
        declaration.set("id", 5001L);
        declaration.set("billno", "SBB-1");
        declaration.set("org", 100L);
        declaration.set("skssqq", DateUtils.stringToDate("2024-03-01"));
        SaveServiceHelper.save(new DynamicObject[]{declaration});

        Map<String, String> data = DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_DATA, 5001L);
        assertEquals("SBB-1", data.get("tcvat_nsrxx#1#billno"));
        assertEquals("100", data.get("tcvat_nsrxx#1#org"));
        assertEquals("2024-03-01", data.get("tcvat_nsrxx#1#skssqq"));
        // a failed result carries no data; a service nobody registered fails and is logged
        assertNull(DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_DATA, 999L));
        assertNull(DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CAL_FORMULAS, 1L));
    }
}
