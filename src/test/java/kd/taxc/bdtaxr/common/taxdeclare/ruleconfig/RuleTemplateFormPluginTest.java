/*
 * Drives RuleTemplateFormPlugin on in-memory form views for the deduction and refund rule forms.
 * The checks cover picking a data source and the F7 filter on amount fields. They also cover the
 * filter-condition and advanced-configuration child forms, whose returned data is read back into
 * the entry row. open defines a form with the plugin, a container holding entryentity and two
 * do-nothing operations, then shows it for org 101. shown fetches the most recently shown child
 * form after checking its form id.
 */
package kd.taxc.bdtaxr.common.taxdeclare.ruleconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.draft.AbstractDraftPluginTest;
import kd.taxc.bdtaxr.common.util.DeclareUtilsTest;

class RuleTemplateFormPluginTest {

    /**
     * Only the store is reset; each test defines its form again through open.
     */
    @AfterEach
    void tearDown() {
        MemoryStore.reset();
    }

    @Test
    void ruleRowPicksItsSourceFieldFilterAndAdvancedConfiguration() {
        // Org 101 matches the orgid passed by open; the table F7 below is expected to use it as
        // its use org.
        DeclareUtilsTest.save("bos_org", "id", 101L, "name", "甲公司");
        DeclareUtilsTest.save("tctb_datasource", "id", 11L, "name", "tdm_balance_new", "ischild", "true");
        for (String field : new String[]{"closinglocalcurrency", "debitlocalcurrency", "creditlocalcurrency"}) {
            // Three fields hang under data source 11 with no fixed ids, so the amount field is
            // later found by name.
            DeclareUtilsTest.save("tctb_datasource_field", "tableid", 11L, "fieldname", field, "fieldsubname", "tdm_balance_new");
        }
        FormView view = open("tcvat_rule_deduction");
        // A freshly opened deduction form is expected to default ruletype to "private".
        assertEquals("private", view.getModel().getValue("ruletype"));
        view.getModel().createNewEntryRow("entryentity");

        // setting on a row with no table only raises a notification; no child form opens.
        view.invokeOperation("setting");
        assertEquals("请先选择数据源。", view.getNotifications().get(0).getText());
        // conditionjson is set first so the table change can be seen clearing it back to null.
        view.getModel().setValue("conditionjson", "{}", 0);
        view.getModel().setValue("table", 11L, 0);
        assertNull(view.getModel().getValue("conditionjson", 0));
        assertEquals(101L, view.selectF7("table", 0).getUseOrgId());
        // a deduction rule on the balance table offers only the debit and credit local-currency fields
        QFilter offered = view.selectF7("amountfield", 0).getListFilterParameter().getFilter();
        DynamicObjectCollection fields = QueryServiceHelper.query("tctb_datasource_field", "id,fieldname", new QFilter[]{offered});
        assertEquals(Arrays.asList("debitlocalcurrency", "creditlocalcurrency"),
                fields.stream().map(f -> f.getString("fieldname")).collect(Collectors.toList()));
        // The field the filter left out is set directly by id, and the plugin is expected to turn
        // absolute on for it.
        view.getModel().setValue("amountfield", QueryServiceHelper.queryOne("tctb_datasource_field", "id",
                new QFilter[]{new QFilter("fieldname", "=", "closinglocalcurrency")}).get("id"), 0);
        assertEquals(Boolean.TRUE, view.getModel().getValue("absolute", 0));

        view.invokeOperation("setting");
        // The filter form receives the data source name as entityNumber, so conditions are built
        // against that table.
        FormView filter = shown(view, "bdtaxr_filtercondition");
        assertEquals("tdm_balance_new", filter.getFormShowParameter().getCustomParams().get("entityNumber"));
        // The description is only checked after close, once the child form's returned map has been
        // handed back to the row.
        filter.returnDataToParent(AbstractDraftPluginTest.map("filterdescription", "科目 = 6001", "filtervalue", "{\"f\":1}"));
        filter.close();
        assertEquals("科目 = 6001", view.getModel().getValue("filtercondition", 0));

        // With data type "2" and a VAT rate of 0.13 on the row, setadvancedconf passes the rate to
        // the child form as a custom parameter.
        view.getModel().setValue("datatype", "2", 0);
        view.getModel().setValue("vatrate", new BigDecimal("0.13"), 0);
        view.invokeOperation("setadvancedconf");
        FormView conf = shown(view, "bdtaxr_advancedconf");
        // compareTo is used, not equals, because BigDecimal equals also compares scale: 0.13 and
        // 0.130 are unequal under equals but compare to 0.
        assertEquals(0, new BigDecimal("0.13").compareTo((BigDecimal) conf.getFormShowParameter().getCustomParams().get("vatrate")));
        conf.returnDataToParent(AbstractDraftPluginTest.map("vatrate", new BigDecimal("0.09")));
        conf.close();
        // The child's returned 0.09 replaces the row's earlier 0.13.
        assertEquals(0, new BigDecimal("0.09").compareTo((BigDecimal) view.getModel().getValue("vatrate", 0)));
    }

    @Test
    void refundMainEntryKeepsItsAdvancedConfiguration() {
        DeclareUtilsTest.save("bos_org", "id", 101L, "name", "甲公司");
        DeclareUtilsTest.save("tctb_datasource", "id", 11L, "name", "tdm_balance_new", "ischild", "true");
        // The field gets a fixed id 21 so it can be set on the row by id directly.
        DeclareUtilsTest.save("tctb_datasource_field", "id", 21L, "tableid", 11L, "fieldname", "debitlocalcurrency");
        FormView view = open("tcvat_rule_refund");
        view.getModel().createNewEntryRow("entryentity");
        view.getModel().setValue("table", 11L, 0);
        view.getModel().setValue("amountfield", 21L, 0);
        // Refund rows with data type "3" are checked to store the returned configuration text and
        // JSON in entryentityconf and entryentityconfjson.
        view.getModel().setValue("datatype", "3", 0);
        view.invokeOperation("setadvancedconf");
        FormView conf = shown(view, "bdtaxr_advancedconf");
        conf.returnDataToParent(AbstractDraftPluginTest.map("advancedconf", "按科目", "advancedconfjson", "{\"k\":1}",
                "vatrate", new BigDecimal("0.09")));
        conf.close();
        assertEquals("按科目", view.getModel().getValue("entryentityconf", 0));
        assertEquals("{\"k\":1}", view.getModel().getValue("entryentityconfjson", 0));
    }

    private static FormView open(String formId) {
        // Both operations map to donothing, so invoking them leaves the plugin's handling as the
        // only effect.
        FormView.defineForm(formId, AbstractDraftPluginTest.map("plugins", Arrays.asList(RuleTemplateFormPlugin.class),
                "controls", AbstractDraftPluginTest.map("conentpanel", AbstractDraftPluginTest.map("type", "Container",
                        "items", Arrays.asList("entryentity"))),
                "operations", AbstractDraftPluginTest.map("setting", "donothing", "setadvancedconf", "donothing")));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // orgid 101 is the org the plugin reads from the show parameter and the table F7 is
        // expected to carry.
        parameter.setCustomParam("orgid", 101L);
        return FormView.show(parameter);
    }

    private static FormView shown(FormView view, String formId) {
        // Child forms are listed in order shown, so the last entry is the one the preceding
        // operation opened.
        FormShowParameter last = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals(formId, last.getFormId());
        // The child view is looked up by the page id of that show parameter and cast to FormView
        // to drive it.
        return (FormView) view.getView(last.getPageId());
    }
}
