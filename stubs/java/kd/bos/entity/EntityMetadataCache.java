// Stand-in of the host platform: entity types built from the definition files on the classpath
// (resource "entity/<number>.json"); an entity with no definition gets an open type whose
// properties are those set on its objects. Types are cached until MemoryStore.reset().
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        if (number == null) {
            throw new IllegalArgumentException("entity number is null");
        }
        return CACHE.computeIfAbsent(number, EntityMetadataCache::build);
    }

    /** Stand-in: forgets the built types (MemoryStore.reset() calls it). */
    public static void clearCache() {
        CACHE.clear();
    }

    private static MainEntityType build(String number) {
        JSONObject def = readDefinition(number);
        MainEntityType main = new MainEntityType(number);
        if (def == null) {
            main.setOpen(true);
            main.setAlias(number);
            main.registerProperty(pk("id", "fid"));
            return main;
        }
        main.setAlias(def.getString("table") == null ? number : def.getString("table"));
        main.setDisplayName(new LocaleString(def.getString("name")));
        main.registerProperty(pk("id", "fid"));
        addFields(main, def.getJSONObject("fields"));
        addEntries(main, main, def.getJSONObject("entries"));
        return main;
    }

    private static JSONObject readDefinition(String number) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = EntityMetadataCache.class.getClassLoader();
        }
        try (InputStream in = cl.getResourceAsStream("entity/" + number + ".json")) {
            if (in == null) {
                return null;
            }
            return JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class, Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read entity definition " + number, e);
        }
    }

    private static LongProp pk(String name, String alias) {
        LongProp pk = new LongProp();
        pk.setName(name);
        pk.setAlias(alias);
        pk.setPrimaryKey(true);
        return pk;
    }

    private static void addEntries(MainEntityType main, EntityType owner, JSONObject entries) {
        if (entries == null) {
            return;
        }
        for (String key : entries.keySet()) {
            JSONObject def = entries.getJSONObject(key);
            EntityType entry = new EntityType(key);
            entry.setParent(owner);
            entry.setAlias(def.getString("table") == null ? owner.getAlias() + "_" + key : def.getString("table"));
            entry.setDisplayName(new LocaleString(def.getString("name") == null ? key : def.getString("name")));
            entry.registerProperty(pk("id", "fentryid"));
            IntegerProp seq = new IntegerProp();
            seq.setName("seq");
            seq.setAlias("fseq");
            entry.registerProperty(seq);
            main.addEntity(entry);
            addFields(entry, def.getJSONObject("fields"));
            addEntries(main, entry, def.getJSONObject("entries"));
            EntryProp prop = owner == main ? new EntryProp() : new SubEntryProp();
            prop.setName(key);
            prop.setAlias("");
            prop.setDisplayName(entry.getDisplayName());
            prop.setItemType(entry);
            owner.registerProperty(prop);
        }
    }

    private static void addFields(EntityType owner, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            JSONObject def = fields.getJSONObject(key);
            String type = def.getString("type");
            if ("MulBasedata".equals(type) || "Attachment".equals(type)) {
                owner.registerProperty(mulBasedata(owner, key, def));
                owner.addField(owner.getProperty(key));
                continue;
            }
            FieldProp prop = newField(type, key, def);
            prop.setName(key);
            prop.setAlias(def.getString("alias") == null ? key : def.getString("alias"));
            prop.setDisplayName(new LocaleString(def.getString("name") == null ? key : def.getString("name")));
            prop.setMustInput(def.getBooleanValue("mustInput"));
            prop.setDefaultValue(def.get("default"));
            owner.registerProperty(prop);
            owner.addField(prop);
            if (prop instanceof BasedataProp) {
                LongProp refId = new LongProp(key + "_id", (BasedataProp) prop);
                ((BasedataProp) prop).setRefIdProp(refId);
                owner.registerProperty(refId);
            } else if (prop instanceof LargeTextProp) {
                TextProp tag = new TextProp();
                tag.setName(key + "_tag");
                tag.setAlias(prop.getAlias() + "_tag");
                tag.setDisplayName(prop.getDisplayName());
                tag.setMaxLenth(Integer.MAX_VALUE);
                owner.registerProperty(tag);
            }
        }
    }

    private static FieldProp newField(String type, String key, JSONObject def) {
        String t = type == null ? "Text" : type;
        switch (t) {
            case "Text":
            case "LargeText": {
                TextProp p = "Text".equals(t) ? new TextProp() : new LargeTextProp();
                if (def.containsKey("maxLength")) {
                    p.setMaxLenth(def.getIntValue("maxLength"));
                } else if (p instanceof LargeTextProp) {
                    p.setMaxLenth(Integer.MAX_VALUE);
                }
                p.setMinLenth(def.getIntValue("minLength"));
                return p;
            }
            case "Decimal":
            case "Amount":
            case "Integer": {
                DecimalProp p = "Integer".equals(t) ? new IntegerProp() : new DecimalProp();
                if (def.containsKey("precision")) {
                    p.setPrecision(def.getIntValue("precision"));
                }
                if (def.containsKey("scale")) {
                    p.setScale(def.getIntValue("scale"));
                }
                p.setMin(def.getBigDecimal("min"));
                p.setMax(def.getBigDecimal("max"));
                return p;
            }
            case "Long":
                return new LongProp();
            case "Date":
            case "DateTime": {
                DateTimeProp p = "Date".equals(t) ? new DateProp() : new DateTimeProp();
                if (def.getString("format") != null) {
                    p.setDateFormat(def.getString("format"));
                }
                return p;
            }
            case "Boolean":
                return new BooleanProp();
            case "Combo": {
                ComboProp p = new ComboProp();
                JSONArray items = def.getJSONArray("items");
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        p.getComboItems().add(new ValueMapItem(null, item.getString("value"),
                                new LocaleString(item.getString("name"))));
                    }
                }
                return p;
            }
            case "Basedata":
            case "Org":
            case "User": {
                // A User field becomes a plain BasedataProp on bos_user in this stub, whereas the
                // platform gives user fields a property class of their own.
                BasedataProp p = "Org".equals(t) ? new OrgProp() : new BasedataProp();
                String base = def.getString("baseEntity");
                p.setBaseEntityId(base != null ? base : "Org".equals(t) ? "bos_org" : "User".equals(t) ? "bos_user" : null);
                if (p.getBaseEntityId() == null) {
                    throw new IllegalArgumentException("basedata field " + key + " has no baseEntity");
                }
                if (def.getString("displayProp") != null) {
                    p.setDisplayProp(def.getString("displayProp"));
                }
                if (p instanceof OrgProp) {
                    ((OrgProp) p).setOrgFunc(def.getString("orgFunc"));
                }
                return p;
            }
            // Any field type not listed above stops the build here, whereas the platform offers
            // many more kinds of field.
            default:
                throw new IllegalArgumentException("unknown field type " + type + " of field " + key);
        }
    }

    private static MulBasedataProp mulBasedata(EntityType owner, String key, JSONObject def) {
        String base = def.getString("baseEntity") != null ? def.getString("baseEntity") : "bd_attachment";
        DynamicObjectType rowType = new DynamicObjectType(key);
        rowType.setParent(owner);
        rowType.setAlias(owner.getAlias() + "_" + key);
        rowType.registerProperty(pk("pkid", "fpkid"));
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setAlias("fbasedataid");
        ref.setBaseEntityId(base);
        rowType.registerProperty(ref);
        LongProp refId = new LongProp("fbasedataid_id", ref);
        ref.setRefIdProp(refId);
        rowType.registerProperty(refId);
        MulBasedataProp prop = new MulBasedataProp();
        prop.setName(key);
        prop.setAlias(def.getString("alias") == null ? key : def.getString("alias"));
        prop.setDisplayName(new LocaleString(def.getString("name") == null ? key : def.getString("name")));
        prop.setItemType(rowType);
        prop.setBaseEntityId(base);
        if (def.getString("displayProp") != null) {
            prop.setDisplayProp(def.getString("displayProp"));
        }
        return prop;
    }
}
