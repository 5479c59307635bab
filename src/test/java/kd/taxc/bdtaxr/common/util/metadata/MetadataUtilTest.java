/*
 * Checks what MetadataUtil reads for one entity: its name and table, the type, precision, format,
 * length, required flag and base entity of each field, and combo items looked up by a plain or a
 * dotted entry path. It also checks four comma-separated field lists. These lists differ in
 * whether they hold entry and sub-entry paths, collection properties and large-text tags, and each
 * group of assertions fixes one of those choices. The test only reads metadata, so it needs no
 * store reset.
 */
package kd.taxc.bdtaxr.common.util.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.property.DecimalProp;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;

/**
 * Metadata of the entity defined in src/test/resources/entity/bdtaxr_test_meta.json.
 */
class MetadataUtilTest {

    private static final String ENTITY = "bdtaxr_test_meta";

    @Test
    void fieldListComboItemsAndSelectStrings() {
        EntityInfo info = MetadataUtil.getEntityById(ENTITY);
        assertEquals("元数据测试单", info.getEntityName());
        assertEquals("t_bdtaxr_test_meta", info.getTableName());
        // Collectors.toMap throws on a duplicate key, so this also requires each field id to occur
        // once in the field list.
        Map<String, EntityField> fields = info.getFieldList().stream()
                .collect(Collectors.toMap(EntityField::getFieldId, Function.identity()));
        EntityField amount = fields.get("amount");
        assertEquals("Decimal", amount.getFieldType());
        // The Decimal field has precision 23 and a format with four decimals, while the Integer
        // field count gets a format with none.
        assertEquals(23, amount.getPrecision());
        assertEquals("#####0.0000", amount.getFormatStr());
        assertEquals("#####0", fields.get("count").getFormatStr());
        assertEquals("Integer", fields.get("count").getFieldType());
        assertEquals(50, fields.get("billno").getMaxLength());
        assertTrue(fields.get("billno").isMustInput());
        assertEquals("单据编号", fields.get("billno").getFieldName());
        assertEquals("bos_org", fields.get("org").getBaseEntityId());
        assertEquals(2, fields.get("billstatus").getComboItems().size());
        assertTrue(Arrays.asList(info.getAllFields().split(",")).containsAll(Arrays.asList("billno", "amount", "entryentity")));

        assertEquals(2, MetadataUtil.getComboItems(ENTITY, "billstatus").size());
        // A field without combo items is expected to give null, not an empty list.
        assertNull(MetadataUtil.getComboItems(ENTITY, "amount"));
        // The dotted path reaches the combo field inside the entry; the map goes from item value
        // to item name.
        Map<String, String> kinds = MetadataUtil.getComboItemsMap(ENTITY, "entryentity.kind");
        assertEquals("简易", kinds.get("2"));
        assertEquals("10", MetadataUtil.getOrgFun(ENTITY, ENTITY, "org"));
        assertTrue(MetadataUtil.findProp(ENTITY, "entryentity.rate") instanceof DecimalProp);

        // top-level persisted properties; the entry (no column) is left out
        List<String> all = Arrays.asList(MetadataUtil.getAllFieldString(ENTITY).split(","));
        assertTrue(all.containsAll(Arrays.asList("id", "billno", "amount", "content")));
        assertFalse(all.contains("entryentity"));
        // own fields without collections, a large text read through its tag
        List<String> noCollection = Arrays.asList(MetadataUtil.getAllFieldStringNoCollection(ENTITY).split(","));
        // id is expected first here and again in the query list below.
        assertEquals("id", noCollection.get(0));
        assertTrue(noCollection.containsAll(Arrays.asList("billno", "skssqq", "content_tag")));
        assertFalse(noCollection.contains("content"));
        assertFalse(noCollection.contains("rate"));
        // fields of the entries and sub-entries with their paths, plus each entry's id and seq
        List<String> sub = Arrays.asList(MetadataUtil.getAllSubFieldString(ENTITY).split(","));
        assertTrue(sub.containsAll(Arrays.asList("id", "billno", "entryentity.rate", "entryentity.id",
                "entryentity.seq", "entryentity.subentryentity.remark", "entryentity.subentryentity.seq")));
        // The query list keeps top-level fields such as billstatus but, unlike the sub-field list,
        // leaves out entry fields such as rate.
        List<String> query = Arrays.asList(MetadataUtil.getAllFieldToQuery(ENTITY).split(","));
        assertEquals("id", query.get(0));
        assertTrue(query.contains("billstatus"));
        assertFalse(query.contains("rate"));
    }
}
