/*
 * Exercises two utilities on bills built in memory. BeanCopyUtils copies a bill and its entry rows
 * into another object, and BeanUtils turns a collection of bills into RowDto rows that ExcelUtils
 * writes to a spreadsheet, which is then read back with EasyExcel. Both tests get their source
 * bills from the bill helper. That helper gives every bill the same id, status, date and two entry
 * rows, so only billno and amount tell bills apart. MemoryStore is reset before each test.
 */
package kd.taxc.bdtaxr.common.util.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.annotation.ExcelProperty;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.annotation.BeanFieldExpandName;
import kd.taxc.bdtaxr.common.annotation.BeanFieldFormatter;
import kd.taxc.bdtaxr.common.annotation.BeanIgnoreField;
import kd.taxc.bdtaxr.common.dto.BaseRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.file.ExcelUtils;

/**
 * Copying an object with an entry, and entry rows to export DTOs.
 */
class BeanUtilsTest {

    private static final String ENTITY = "bdtaxr_test_meta";

    /** An export row as a draft defines one. */
    public static class RowDto extends BaseRowModel {
        /**
         * Each annotation case appears once: a plain header, a number pattern, a date pattern, a
         * renamed source field, a field with no matching property and an ignored field. The
         * assertions in rowsBecomeFormattedDtosAndExport fix the result of each case.
         */
        @ExcelProperty("billno")
        private String billno;
        // header "amount" is an export data key: it is shown as 金额
        @ExcelProperty("amount")
        @BeanFieldFormatter("#,##0.00")
        private String amount;
        /**
         * The bill stores 2024-03-01 as a Date, so this pattern is expected to give 2024/03/01 in
         * the DTO.
         */
        @ExcelProperty("skssqq")
        @BeanFieldFormatter("yyyy/MM/dd")
        private String skssqq;
        // reads "billstatus"
        @BeanFieldExpandName("status")
        private String bill;
        /**
         * The entity has no property of this name, and the test expects an empty string here, not
         * null.
         */
        private String nosuchfield;
        /**
         * Left null by the conversion, and setIgnoreFileds is expected to set it back to null
         * after a setter has filled it.
         */
        @BeanIgnoreField
        private String orgName;

        /**
         * setValueBySetMethodName reaches setOrgName by its name as a string, so renaming that
         * setter breaks the call in the test.
         */
        public String getBillno() { return billno; }
        public void setBillno(String billno) { this.billno = billno; }
        public String getAmount() { return amount; }
        public void setAmount(String amount) { this.amount = amount; }
        public String getSkssqq() { return skssqq; }
        public void setSkssqq(String skssqq) { this.skssqq = skssqq; }
        public String getBill() { return bill; }
        public void setBill(String bill) { this.bill = bill; }
        public String getNosuchfield() { return nosuchfield; }
        public void setNosuchfield(String nosuchfield) { this.nosuchfield = nosuchfield; }
        public String getOrgName() { return orgName; }
        public void setOrgName(String orgName) { this.orgName = orgName; }
    }

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    /**
     * Builds an unsaved bill that varies only in billno and amount. The amount string goes through
     * BigDecimal, so "1234.5" keeps one decimal and the formatter decides how many are shown.
     * Every bill gets id 11, status C, skssqq 2024-03-01 and two entry rows with rates 0.13 and
     * 0.06, in that order.
     */
    private static DynamicObject bill(String billno, String amount) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        bill.set("id", 11L);
        bill.set("billno", billno);
        bill.set("amount", new BigDecimal(amount));
        bill.set("billstatus", "C");
        bill.set("skssqq", DateUtils.stringToDate("2024-03-01"));
        // Rows added to the returned collection are the bill's own entry rows; the copy test reads
        // them back through the source bill.
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
        for (String rate : new String[]{"0.13", "0.06"}) {
            DynamicObject row = entry.addNew();
            row.set("rate", new BigDecimal(rate));
            row.set("kind", "1");
        }
        return bill;
    }

    @Test
    void copyTakesFieldsAndEntryRows() {
        DynamicObject source = bill("SB-1", "5");
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        // The target gets one row of its own with rate 0.09. The size check below then shows this
        // row is replaced: keeping it beside the two copied rows would give 3.
        target.getDynamicObjectCollection("entryentity").addNew().set("rate", new BigDecimal("0.09"));

        BeanCopyUtils.copyDynamicObject(source, target);
        assertEquals(11L, target.getLong("id"));
        assertEquals("SB-1", target.getString("billno"));
        DynamicObjectCollection rows = target.getDynamicObjectCollection("entryentity");
        // the target's own row is replaced by the source's rows
        assertEquals(2, rows.size());
        assertEquals(new BigDecimal("0.06"), rows.get(1).getBigDecimal("rate"));
        // The copied row must not equal the source's row, so the copy is expected to create new
        // rows, not share the source's.
        assertNotEquals(source.getDynamicObjectCollection("entryentity").get(1), rows.get(1));

        DynamicObject other = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        // The same copy without the id, so other ends up with an id other than 11.
        BeanCopyUtils.copyDynamicObjectWithoutEntityid(source, other);
        assertEquals("SB-1", other.getString("billno"));
        assertNotEquals(11L, other.getLong("id"));
    }

    @Test
    void rowsBecomeFormattedDtosAndExport() throws Exception {
        DynamicObjectCollection col = new DynamicObjectCollection();
        col.add(bill("SB-1", "1234.5"));
        col.add(bill("SB-2", "7"));

        // A null target list makes the call create one and return it, here with one DTO per bill,
        // in collection order.
        List<? extends BaseRowModel> result = BeanUtils.dynamicToDto(RowDto.class.getName(), null, col, null);
        assertEquals(2, result.size());
        RowDto first = (RowDto) result.get(0);
        assertEquals("SB-1", first.getBillno());
        // 1234.5 with #,##0.00 gives 1,234.50: a group separator at the thousands and two
        // decimals.
        assertEquals("1,234.50", first.getAmount());
        assertEquals("2024/03/01", first.getSkssqq());
        assertEquals("C", first.getBill());
        assertEquals("", first.getNosuchfield());
        assertNull(first.getOrgName());

        // the rows of a second collection are appended to the same list
        BeanUtils.dynamicToDto(RowDto.class.getName(), result, col, null);
        // 2 earlier DTOs plus 2 new ones. The list returned by the first call must therefore
        // accept further additions.
        assertEquals(4, result.size());

        // orgName is filled through its setter, then setIgnoreFileds runs over the whole list, so
        // the null check below shows the ignored field was cleared.
        BeanUtils.setValueBySetMethodName(RowDto.class.getName(), "setOrgName", first, "org A", String.class);
        BeanUtils.setIgnoreFileds(RowDto.class.getName(), result);
        assertNull(first.getOrgName());

        // Four DTOs go out. Reading with headRowNumber(0) returns the header row as data as well,
        // so 1 header plus 4 rows gives 5, and row 2 is SB-2 with amount 7 shown as 7.00.
        File file = ExcelUtils.exportExcel(result);
        List<Map<Integer, String>> sheet = EasyExcel.read(file).sheet().headRowNumber(0).doReadSync();
        assertEquals("billno", sheet.get(0).get(0));
        assertEquals("金额", sheet.get(0).get(1));
        assertEquals("7.00", sheet.get(2).get(1));
        assertEquals(5, sheet.size());
        // The exported file stays on disk until here, and delete returning true also shows it
        // existed.
        assertTrue(file.delete());
    }
}
