/*
 * Checks static look-ups on the template, template-type, rule-type and levy-item enums and
 * constants, the hyperlink enum that builds form parameters from an accrual bill, and an enum that
 * reads its table mapping from the store when its class initialises. Each test starts on an empty
 * memory store. The last test needs a fresh copy of the enum class, because static initialisation
 * runs only once for each loaded class.
 */
package kd.taxc.bdtaxr.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.constant.RuleTypeEnum;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.dto.DeclareTable;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Look-ups through the enums and constants, and the pages they route to.
 */
class LookupEnumsTest {

    @BeforeEach
    void reset() {
        // Runs before each test, so the store-backed look-ups see only the rows that test saves.
        MemoryStore.reset();
    }

    @Test
    void templateAndLevyItemLookups() {
        assertEquals("tcvat_declare_home", TemplateEnum.getEnumByDeclareType("zzsybnsr").getDeclarePage());
        assertEquals("tcvat_draft_page_sjjt", TemplateEnum.getEnumByDeclareType("zzsybnsr", "sjjt").getDraftPage());
        // An unknown declare type falls back to DEFAULT instead of giving null.
        assertSame(TemplateEnum.DEFAULT, TemplateEnum.getEnumByDeclareType("no_such_type"));
        assertEquals("fcs", TemplateTypeConstant.getTypeByValue("cztdsys"));
        // Unlike TemplateEnum, this look-up gives null for an unknown type.
        assertNull(TemplateTypeConstant.getTypeByValue("no_such_type"));
        assertEquals("zzs", TemplateTypeConstant.getDraftTypeByDraftTemplateType("draft_zzsybnsr_yz_fzjg_sjjt"));
        assertTrue(TemplateTypeConstant.TCVAT_SJJT_TYPES.contains("draft_zzsybnsr_yz_fzjg_sjjt"));
        // The name passed in is not the constant's own name, so the look-up goes by a stored name
        // field.
        assertSame(RuleTypeEnum.NCP_CPXM, RuleTypeEnum.valueOfName("cpxm"));
        assertSame(RuleTypeEnum.NCPXM, RuleTypeEnum.valueOfName("ncpxm"));

        assertEquals(ZspmConstant.ID_DFSLJSJJ_ZPSM, ZspmEnum.getZspmIdByNameAndTemplateType("地方水利建设基金", "qtsf_fsstysbb"));
        // Compared as a list, so the order of the returned levy items matters.
        assertEquals(Arrays.asList(ZspmEnum.GHJH, ZspmEnum.GHCBJ, ZspmEnum.DFSLJSJJ), ZspmEnum.getZeroZspmEnums("qtsf_tysbb"));
        assertTrue(ZspmEnum.CZLJCLF.getZeroFields().contains("deductioncode"));
        assertEquals(BaseTaxCategory.JSXZSYXSFSR, ZspmEnum.getTaxcatetoryByZspmId(String.valueOf(ZspmConstant.ID_CZLJCLF_ZPSM)));
        assertSame(ZspmEnum.DFSLJSJJ, ZspmEnum.valueOfNumber("0089"));
    }

    @Test
    void accrualLinksOpenTheirPages() {
        // The org's name is copied into the orgname parameter of the season page.
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("id", 7L);
        org.set("name", "华南公司");
        DynamicObject taxtype = BusinessDataServiceHelper.newDynamicObject("bd_taxcategory");
        taxtype.set("id", BaseTaxCategory.YHS);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("bdtaxr_test_accrual");
        bill.set("id", 901L);
        bill.set("org", org);
        bill.set("taxtype", taxtype);
        bill.set("skssqq", DateUtils.stringToDate("2024-01-01"));
        bill.set("skssqz", DateUtils.stringToDate("2024-03-31"));
        bill.set("draftpurpose", "sjjt");

        // a property-tax link on a bill without template type: the draft type comes from its tax (stamp duty)
        FormShowParameter tcret = ProvisionHyperlinkParamsEnum.getEnumByTemplateType("fcs").createFormShowParameter(bill);
        // The property-tax link opens a bill form that carries the bill's primary key.
        assertTrue(tcret instanceof BillShowParameter);
        assertEquals("tcret_yhs_acccrual", tcret.getFormId());
        assertEquals("yhs", tcret.getCustomParams().get("drafttype"));
        assertEquals(901L, ((BillShowParameter) tcret).getPkId());

        // a quarterly income tax accrual opens its draft page for the season
        FormShowParameter qysds = ProvisionHyperlinkParamsEnum.getEnumByTemplateType("draft_qysdsjb").createFormShowParameter(bill);
        assertEquals("tccit_seasonal_declare", qysds.getFormId());
        Map<String, Object> params = qysds.getCustomParams();
        assertEquals("season", params.get("limit"));
        assertEquals("华南公司", params.get("orgname"));
        // The period end goes into the parameters as a formatted string, not as a Date.
        assertEquals("2024-03-31", params.get("skssqz"));
        assertEquals("计提底稿编制", qysds.getCaption());
        // Unknown template types fall back to DEFAULT, as in TemplateEnum.
        assertSame(ProvisionHyperlinkParamsEnum.DEFAULT, ProvisionHyperlinkParamsEnum.getEnumByTemplateType("no_such_type"));
    }

    @Test
    void modelsAreReadFromTheStoreAtClassLoad() throws Exception {
        // Saved before the fresh class is loaded, because the enum reads the store only while it
        // initialises.
        DynamicObject model = BusinessDataServiceHelper.newDynamicObject("tpo_model");
        model.set("id", 5001L);
        model.set("number", "TSD001");
        SaveServiceHelper.save(new DynamicObject[]{model});

        // the enum reads tpo_model once, when its class is initialised: load a fresh copy of it
        Class<?> fresh = new FreshLoader(MultiTableEnum.class).loadClass(MultiTableEnum.class.getName());
        // Called by reflection because the fresh class is a different Class from the
        // MultiTableEnum compiled into the test; the cast to DeclareTable works because that type
        // comes from the shared parent loader.
        DeclareTable table = (DeclareTable) fresh.getMethod("getDeclareTable", Long.class).invoke(null, 5001L);
        assertEquals("tpo_declare_main_tsd", table.getMainTable());
        assertEquals("tpo_declare_detail_tsd", fresh.getMethod("getDetailTable", Long.class).invoke(null, 5001L));
        // An id with no tpo_model record gives null.
        assertNull(fresh.getMethod("getDeclareTable", Long.class).invoke(null, 5002L));
    }

    /** Defines one class anew, everything else comes from the test's loader. */
    private static class FreshLoader extends ClassLoader {
        private final Class<?> target;

        FreshLoader(Class<?> target) {
            // The target's own loader is the parent, so every other class resolves to the same
            // Class objects the test already uses.
            super(target.getClassLoader());
            this.target = target;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only the target class is defined anew; every other name goes through normal parent
            // delegation.
            if (!name.equals(target.getName())) {
                return super.loadClass(name, resolve);
            }
            // The resource path is relative to the target's package, so its simple name is enough
            // to find its .class file.
            try (InputStream in = target.getResourceAsStream(target.getSimpleName() + ".class")) {
                byte[] bytes = new byte[in.available()];
                int n = 0;
                // read can return fewer bytes than asked, so it loops until the whole buffer is
                // filled.
                while (n < bytes.length) {
                    n += in.read(bytes, n, bytes.length - n);
                }
                // Defining the bytes in this loader makes a separate class whose static
                // initialiser runs again on first use.
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
