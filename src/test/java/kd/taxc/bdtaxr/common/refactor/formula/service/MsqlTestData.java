package kd.taxc.bdtaxr.common.refactor.formula.service;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Orgs 01 总部 and 02 分部; invoices (test_msql_inv) of 01: 100.00 (goods 501, 601) and 50.50 (goods
 * 502), of 02: 7.00 (goods 503).
 */
final class MsqlTestData {

    static void load() {
        MemoryStore.reset();
        DynamicObject head = org("01", "总部");
        DynamicObject branch = org("02", "分部");
        invoice(head, "100.00", "501", "601");
        invoice(head, "50.50", "502");
        invoice(branch, "7.00", "503");
    }

    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    private static DynamicObject org(String number, String name) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("number", number);
        org.set("name", name);
        return save(org);
    }

    private static void invoice(DynamicObject org, String amount, String... goods) {
        DynamicObject inv = BusinessDataServiceHelper.newDynamicObject("test_msql_inv");
        inv.set("org", org);
        inv.set("amount", new BigDecimal(amount));
        inv.set("taxperiod", "2021-05");
        for (String code : goods) {
            inv.getDynamicObjectCollection("items").addNew().set("goodscode", code);
        }
        save(inv);
    }
}
