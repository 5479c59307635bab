package kd.taxc.bdtaxr.common.util.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

class DataFormatUtilsTest {

    private static EntityField field(String type, int scale) {
        EntityField field = new EntityField();
        field.setFieldType(type);
        field.setScale(scale);
        return field;
    }

    @Test
    void valuesAreRoundedToTheFieldType() {
        assertEquals("12.35", DataFormatUtils.dataFormatByFieldType("12.345", field("Decimal", 2)));
        assertEquals("1000.0000", DataFormatUtils.dataFormatByFieldType("1E3", field("Decimal", 4)));
        assertEquals("13", DataFormatUtils.dataFormatByFieldType("12.5", field("Integer", 0)));
        // text fields, text values, blanks and unknown fields pass through
        assertEquals("12.345", DataFormatUtils.dataFormatByFieldType("12.345", field("Text", 0)));
        assertEquals("abc", DataFormatUtils.dataFormatByFieldType("abc", field("Decimal", 2)));
        assertEquals("", DataFormatUtils.dataFormatByFieldType("", field("Decimal", 2)));
        assertEquals("7.1", DataFormatUtils.dataFormatByFieldType("7.1", null));
        assertNull(DataFormatUtils.dataFormatByFieldType(null, field("Decimal", 2)));
    }

    @Test
    void blanksCountAsZero() {
        assertEquals(0, BigDecimalUtil.toBigDecimal(null).signum());
        assertEquals(0, BigDecimalUtil.toBigDecimal(" ").signum());
        assertEquals(new BigDecimal("0.00"), BigDecimalUtil.toBigDecimal("0.00"));
        assertEquals("1,234.57", BigDecimalUtil.format("1234.565", "#,##0.00"));
    }
}
