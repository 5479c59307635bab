/*
 * Seeds a template, a declaration with two detail rows and formula rows in the memory store, then
 * opens the print form from a declaration edit view and reads back the spreadsheet JSON the plugin
 * puts into the spreadap control. The parent's page cache carries the dynamic-row list, and the
 * child's custom parameters carry template type, template id and declaration id. The assertions
 * check filled values, code and reference cells shown as text, the extra sheet row made for the
 * second detail row, the kept merge and the locked flag.
 */
package kd.taxc.bdtaxr.common.declare.formplugin.template;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The print preview of a declaration opened from the declaration page, with a dynamic row, a combo
 * and an F7 cell, and a sheet with one merged area.
 */
class DeclarePrintPluginTest {

    /**
     * Detail entity; it must match both the entry added to the template type and the entityId in
     * the dynamic-row list.
     */
    private static final String DTB = "totf_sjfzsf_dtb";

    @Test
    void previewFillsCellsExpandsDynamicRowsAndLocksCells() {
        // Clears rows left by other tests, since every look-up below goes through the shared
        // store.
        MemoryStore.reset();
        save("bos_org", "id", 100L, "number", "O1", "name", "示例纳税主体");
        DynamicObject type = save("tpo_template_type", "id", 3001L, "number", "qtsf_tysbb", "maintable", "tcvat_nsrxx");
        // The entry is added after the first save, so the type is saved a second time to keep its
        // detail entity.
        type.getDynamicObjectCollection("entryentity").addNew().set("entityid", DTB);
        SaveServiceHelper.save(new DynamicObject[]{type});
        // Row 0 is a title spanned over two columns, row 1 holds main-table keys and row 2 the
        // detail keys; bare keys and keys wrapped in ${...} are both replaced, as the assertions
        // on rows 1 and 2 show.
        String content = "{\"sheets\":{\"s1\":{\"rowCount\":3,\"data\":{\"dataTable\":{"
                + "\"0\":{\"0\":{\"value\":\"title\",\"style\":{}}},"
                + "\"1\":{\"0\":{\"value\":\"tcvat_nsrxx#1#org\",\"style\":{}},\"1\":{\"value\":\"${tcvat_nsrxx#1#skssqq}\"}},"
                + "\"2\":{\"0\":{\"value\":\"" + DTB + "#1#zsxm\"},\"1\":{\"value\":\"${" + DTB + "#1#deductioncode}\"}}}},"
                + "\"spans\":[{\"row\":0,\"col\":0,\"rowCount\":1,\"colCount\":2}]}}}";
        save("bdtaxr_template_main", "id", 2001L, "number", "T1", "type", 3001L, "content_tag", content);
        // This row's formulaname lists val/text pairs, so the stored deduction code 01 is printed
        // as its text 01|减免.
        save("bdtaxr_formula_edit", "templateid", "2001", "taxtype", "qtsf_tysbb", "formulatype", "3", "celltype", "2",
                "formulakey", DTB + "#1#deductioncode", "formulaname", "[{\"val\":\"01\",\"text\":\"01|减免\"}]");
        // Points the org cell at bos_org, so the stored id 100 is printed as the org's name.
        save("bdtaxr_formula_edit", "templateid", "2001", "taxtype", "qtsf_tysbb", "formulatype", "3", "celltype", "5",
                "formulakey", "tcvat_nsrxx#1#org", "formulaname", "[{\"val\":\"bos_org\",\"text\":\"组织\"}]");
        save("tcvat_nsrxx", "id", 5001L, "org", 100L, "skssqq", "2024-01-01");
        // Two detail rows for one template row: the first fills row 2, the second gets a new row
        // below it and has no deduction code.
        save(DTB, "sbbid", "5001", "zsxm", "城市维护建设税", "deductioncode", "01");
        save(DTB, "sbbid", "5001", "zsxm", "教育费附加");

        FormView.defineForm("bdtaxr_declare_print", Collections.singletonMap("plugins",
                Collections.singletonList(DeclarePrintPlugin.class.getName())));
        FormShowParameter parentParam = new FormShowParameter();
        parentParam.setFormId("bdtaxr_declare_edit");
        FormView parent = FormView.show(parentParam);
        // The list names the detail entity and carries two row entries, one for each saved detail
        // row.
        parent.getPageCache().put("dynRowList", "[{\"dynRowNo\":\"d1\",\"entityId\":\"" + DTB + "\",\"startRow\":1,\"rowList\":[{},{}]}]");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bdtaxr_declare_print");
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("templateType", "qtsf_tysbb");
        customParams.put("templateId", 2001L);
        customParams.put("sbbid", "5001");
        param.getCustomParams().putAll(customParams);
        // Shown from the parent view, the page whose cache holds dynRowList.
        parent.showForm(param);

        JSONObject sheet = JSONObject.parseObject((String) ((FormView) parent.getView(param.getPageId())).getControlData("spreadap"))
                .getJSONObject("sheets").getJSONObject("s1");
        JSONObject table = sheet.getJSONObject("data").getJSONObject("dataTable");
        assertEquals("示例纳税主体", table.getJSONObject("1").getJSONObject("0").getString("value"));
        assertEquals("2024-01-01", table.getJSONObject("1").getJSONObject("1").getString("value"));
        assertEquals("城市维护建设税", table.getJSONObject("2").getJSONObject("0").getString("value"));
        assertEquals("01|减免", table.getJSONObject("2").getJSONObject("1").getString("value"));
        assertEquals("教育费附加", table.getJSONObject("3").getJSONObject("0").getString("value"));
        // Three template rows plus the one row added for the second detail row.
        assertEquals(4, sheet.getIntValue("rowCount"));
        // The title merge is still the only span after the row is added.
        assertEquals(1, sheet.getJSONArray("spans").size());
        assertTrue(table.getJSONObject("0").getJSONObject("0").getJSONObject("style").getBooleanValue("locked"));
    }
}
