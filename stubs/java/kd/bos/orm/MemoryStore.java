// Stand-in of the host platform's database (stand-in only, no such class in the host): one table of
// rows per entity number, kept in memory. Reached through the host APIs (QueryServiceHelper,
// BusinessDataServiceHelper, SaveServiceHelper, DeleteServiceHelper, DBServiceHelper,
// OperationServiceHelper); tests clear it with reset().
// Stored rows are copies: basedata fields hold the referenced id (so a later change of the
// referenced row shows on the next read), entries hold copies of their rows. Reads return copies.
// Paths: "field", "basedata.field", "entry.field", "entry.subentry.field" (a sub-entry may also be
// named directly, "subentry.field"); "x_id" is the id of basedata x. A query or filter over entry
// fields works on the rows of the entry joined to their bill (a bill with no rows gives one row of
// nulls), a basedata field to its row (none when the id is not stored: "org.name" is null);
// load, exists and delete take the bills with at least one matching joined row.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final long FIRST_ID = 100000L;
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final List<Runnable> RESET_LISTENERS = new CopyOnWriteArrayList<>();
    private static long nextId = FIRST_ID;

    private MemoryStore() {
    }

    /** Clears every table, the id sequence and the metadata cache, then runs the reset listeners. */
    public static void reset() {
        synchronized (MemoryStore.class) {
            TABLES.clear();
            nextId = FIRST_ID;
        }
        EntityMetadataCache.clearCache();
        for (Runnable r : RESET_LISTENERS) {
            r.run();
        }
    }

    /** Other stand-in parts (caches, sequences) register here to be cleared by reset(). */
    public static void addResetListener(Runnable listener) {
        RESET_LISTENERS.add(listener);
    }

    /** Increasing ids, above every id saved so far. */
    public static synchronized long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId++;
        }
        return ids;
    }

    // ------------------------------------------------------------------ writes

    /** Inserts or updates the objects (ids given to new objects and entry rows, seq renumbered). */
    public static synchronized void save(DynamicObject[] objects) {
        if (objects == null) {
            return;
        }
        for (DynamicObject obj : objects) {
            if (obj == null) {
                continue;
            }
            prepare(obj);
            Map<Object, DynamicObject> table = table(obj.getDataEntityType().getName());
            Object pk = key(obj.getPkValue());
            DynamicObject stored = copy(obj, true);
            DynamicObject existing = table.get(pk);
            if (existing != null && obj.getPartialNames() != null) {
                for (String name : obj.getPartialNames()) {
                    String column = column(obj.getDataEntityType(), name);
                    if (stored.containsRawValue(column)) {
                        existing.putRawValue(column, stored.getRawValue(column));
                    }
                }
            } else {
                table.put(pk, stored);
            }
        }
    }

    /** Deletes the bills matching the filters; returns how many. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> table = table(entity);
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : select(entity, filters, null, -1)) {
            pks.add(key(row.getPkValue()));
        }
        pks.forEach(table::remove);
        return pks.size();
    }

    public static synchronized int deleteByPks(String entity, Object[] pks) {
        int n = 0;
        for (Object pk : pks) {
            n += table(entity).remove(key(pk)) == null ? 0 : 1;
        }
        return n;
    }

    // ------------------------------------------------------------------ reads

    /** A copy of the stored row, or null. */
    public static synchronized DynamicObject loadByPk(String entity, Object pk) {
        DynamicObject row = table(entity).get(key(pk));
        return row == null ? null : copy(row, false);
    }

    /** Copies of the stored rows of these pks, in that order; missing pks are left out. */
    public static synchronized DynamicObject[] loadByPks(String entity, Object[] pks) {
        List<DynamicObject> list = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = loadByPk(entity, pk);
            if (row != null) {
                list.add(row);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * Copies of the bills matching the filters. With selected fields (not blank, not "*") the
     * objects are partial: a save writes back only those fields and the ones set afterwards.
     */
    public static synchronized DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        Set<String> partial = null;
        if (fields != null && !fields.trim().isEmpty() && !"*".equals(fields.trim())) {
            partial = new HashSet<>();
            partial.add("id");
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            for (String[] col : parseSelect(type, fields)) {
                partial.add(col[0].split("\\.")[0]);
            }
        }
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject row : select(entity, filters, orderBy, top)) {
            DynamicObject obj = copy(row, false);
            obj.setPartialNames(partial);
            list.add(obj);
        }
        return list.toArray(new DynamicObject[0]);
    }

    /** The referenced base-data object: a copy of the stored row, or an object holding only the id. */
    public static DynamicObject reference(String entity, Object id) {
        DynamicObject row = loadByPk(entity, id);
        if (row == null) {
            row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
            row.set("id", id);
        }
        return row;
    }

    public static synchronized boolean exists(String entity, QFilter[] filters) {
        return !select(entity, filters, null, 1).isEmpty();
    }

    public static synchronized List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : select(entity, filters, orderBy, top)) {
            pks.add(row.getPkValue());
        }
        return pks;
    }

    /**
     * Rows keyed by the selected names ("a", "org.name", "entry.f") or their "as" aliases; basedata
     * values are ids. One row per joined entry row when entry fields are selected.
     */
    public static synchronized DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String[]> cols = parseSelect(type, fields);
        List<String> selectPaths = new ArrayList<>();
        cols.forEach(c -> selectPaths.add(c[0]));
        List<String> selectKeys = collectionKeys(type, selectPaths);
        List<Ctx> found = match(type, entity, filters, orderBy, selectPaths, selectKeys);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String[] c : cols) {
            if (rowType.getProperty(c[1]) == null) {
                rowType.registerSimpleProperty(c[1], Object.class);
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Ctx ctx : found) {
            if (top > 0 && result.size() >= top) {
                break;
            }
            DynamicObject out = new DynamicObject(rowType);
            for (String[] c : cols) {
                Object v = resolve(ctx, c[0]);
                out.putRawValue(c[1], v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
            result.add(out);
        }
        return result;
    }

    // ------------------------------------------------------------------ engine

    private static final class Ctx {
        final DynamicObject main;
        final Map<String, DynamicObject> rows;

        Ctx(DynamicObject main, Map<String, DynamicObject> rows) {
            this.main = main;
            this.rows = rows;
        }
    }

    /** The stored rows (not copies) of the bills matching the filters, ordered, at most top. */
    private static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (Ctx ctx : match(type, entity, filters, orderBy, new ArrayList<>(), new ArrayList<>())) {
            if (top > 0 && rows.size() >= top) {
                break;
            }
            rows.add(ctx.main);
        }
        return rows;
    }

    /**
     * Joined rows matching all filters, sorted; distinct over the main row and the rows of the
     * entries in distinctKeys.
     */
    private static List<Ctx> match(MainEntityType type, String entity, QFilter[] filters, String orderBy,
                                   List<String> selectPaths, List<String> distinctKeys) {
        List<String> paths = new ArrayList<>(selectPaths);
        List<QFilter> active = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    active.add(f);
                    f.properties().forEach(p -> paths.add(canonical(type, p)));
                }
            }
        }
        List<String[]> order = parseOrder(type, orderBy);
        order.forEach(o -> paths.add(o[0]));
        List<String> keys = collectionKeys(type, paths);
        List<Ctx> found = new ArrayList<>();
        Set<List<Object>> seen = new HashSet<>();
        for (DynamicObject row : new ArrayList<>(table(entity).values())) {
            for (Ctx ctx : contexts(row, keys)) {
                boolean ok = true;
                for (QFilter f : active) {
                    if (!f.test(p -> resolve(ctx, canonical(type, p)))) {
                        ok = false;
                        break;
                    }
                }
                if (!ok) {
                    continue;
                }
                List<Object> identity = new ArrayList<>();
                identity.add(row);
                for (String k : distinctKeys) {
                    identity.add(ctx.rows.get(k));
                }
                if (seen.add(identity)) {
                    found.add(ctx);
                }
            }
        }
        if (!order.isEmpty()) {
            Comparator<Ctx> cmp = null;
            for (String[] o : order) {
                Comparator<Ctx> c = (x, y) -> QFilter.compare(resolve(x, o[0]), resolve(y, o[0]));
                if ("desc".equals(o[1])) {
                    c = c.reversed();
                }
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            found.sort(cmp);
        }
        return found;
    }

    /** Every row of the main object joined with one row of each entry in keys (parents first). */
    private static List<Ctx> contexts(DynamicObject main, List<String> keys) {
        List<Ctx> list = new ArrayList<>();
        list.add(new Ctx(main, new HashMap<>()));
        for (String key : keys) {
            List<Ctx> next = new ArrayList<>();
            int dot = key.lastIndexOf('.');
            for (Ctx ctx : list) {
                DynamicObject parent = dot < 0 ? main : ctx.rows.get(key.substring(0, dot));
                String name = dot < 0 ? key : key.substring(dot + 1);
                DynamicObjectCollection rows = parent == null ? null : parent.getDynamicObjectCollection(name);
                if (rows == null || rows.isEmpty()) {
                    Map<String, DynamicObject> m = new HashMap<>(ctx.rows);
                    m.put(key, null);
                    next.add(new Ctx(main, m));
                } else {
                    for (DynamicObject r : rows) {
                        Map<String, DynamicObject> m = new HashMap<>(ctx.rows);
                        m.put(key, r);
                        next.add(new Ctx(main, m));
                    }
                }
            }
            list = next;
        }
        return list;
    }

    /** The value of a path in a joined row: basedata as its id, a collection as the joined row's id. */
    private static Object resolve(Ctx ctx, String path) {
        String[] segs = path.split("\\.");
        Object cur = ctx.main;
        String prefix = null;
        for (int i = 0; i < segs.length; i++) {
            if (!(cur instanceof DynamicObject)) {
                return null;
            }
            DynamicObject o = (DynamicObject) cur;
            String seg = segs[i];
            prefix = prefix == null ? seg : prefix + "." + seg;
            boolean last = i == segs.length - 1;
            DynamicProperty p = o.getDataEntityType().getProperty(seg);
            if (p == null && !o.getDataEntityType().isOpen()) {
                throw new IllegalArgumentException(String.format("实体 %s 不存在属性 %s（%s）",
                        o.getDataEntityType().getName(), seg, path));
            }
            if (p instanceof BasedataProp) {
                Object raw = o.getRawValue(seg);
                Object id = raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw;
                if (last) {
                    return id == null ? 0L : id;
                }
                cur = raw instanceof DynamicObject ? raw
                        : id == null ? null : table(((BasedataProp) p).getBaseEntityId()).get(key(id));
                continue;
            }
            Object v = o.get(seg);
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection coll = (DynamicObjectCollection) v;
                DynamicObject row = ctx.rows.containsKey(prefix) ? ctx.rows.get(prefix) : coll.isEmpty() ? null : coll.get(0);
                if (row == null) {
                    return null;
                }
                if (last) {
                    return p instanceof MulBasedataProp ? row.get("fbasedataid_id") : row.getPkValue();
                }
                boolean viaRef = p instanceof MulBasedataProp && row.getDataEntityType().getProperty(segs[i + 1]) == null;
                cur = viaRef ? row.get("fbasedataid") : row;
                continue;
            }
            cur = v;
        }
        return cur instanceof DynamicObject ? ((DynamicObject) cur).getPkValue() : cur;
    }

    /** A path with a sub-entry named directly gets its parent entries in front. */
    private static String canonical(MainEntityType type, String path) {
        path = path.trim();
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        if (type.getProperty(head) != null) {
            return path;
        }
        EntityType e = type.getAllEntities().get(head);
        if (e == null || e == type) {
            return path;
        }
        StringBuilder prefix = new StringBuilder();
        for (IDataEntityType p = e.getParent(); p != null && p != type; p = p.getParent()) {
            prefix.insert(0, p.getName() + ".");
        }
        return prefix + path;
    }

    /** The entry paths ("entry", "entry.subentry") the paths go through, parents first. */
    private static List<String> collectionKeys(MainEntityType type, Collection<String> paths) {
        Set<String> keys = new LinkedHashSet<>();
        for (String path : paths) {
            DynamicObjectType t = type;
            String prefix = null;
            for (String seg : path.split("\\.")) {
                DynamicProperty p = t.getProperty(seg);
                if (!(p instanceof DynamicCollectionProperty)) {
                    break;
                }
                prefix = prefix == null ? seg : prefix + "." + seg;
                keys.add(prefix);
                t = ((DynamicCollectionProperty) p).getItemType();
                if (t == null) {
                    break;
                }
            }
        }
        List<String> list = new ArrayList<>(keys);
        list.sort(Comparator.comparingInt(k -> k.split("\\.").length));
        return list;
    }

    private static final Pattern AS = Pattern.compile("(?is)^(.+?)\\s+as\\s+(\\S+)$");

    /** [path, result name] of each selected item. */
    private static List<String[]> parseSelect(MainEntityType type, String fields) {
        List<String[]> cols = new ArrayList<>();
        if (fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
            for (Object p : type.getProperties()) {
                if (!(p instanceof DynamicCollectionProperty)) {
                    String name = ((DynamicProperty) p).getName();
                    cols.add(new String[]{name, name});
                }
            }
            return cols;
        }
        for (String item : fields.split(",")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            Matcher m = AS.matcher(item);
            String path = m.matches() ? m.group(1).trim() : item;
            cols.add(new String[]{canonical(type, path), m.matches() ? m.group(2) : item});
        }
        return cols;
    }

    /** [path, "asc"|"desc"] of each order item. */
    private static List<String[]> parseOrder(MainEntityType type, String orderBy) {
        List<String[]> order = new ArrayList<>();
        if (orderBy == null) {
            return order;
        }
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            order.add(new String[]{canonical(type, parts[0]), parts.length > 1 ? parts[1].toLowerCase() : "asc"});
        }
        return order;
    }

    // ------------------------------------------------------------------ rows

    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** The key of a pk: numbers and digit strings as Long. */
    private static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) pk).trim());
        }
        return pk;
    }

    private static boolean isEmptyId(Object pk) {
        return pk == null || "".equals(pk.toString().trim()) || Long.valueOf(0L).equals(key(pk));
    }

    /** Gives ids to the object and its rows where missing, renumbers seq, keeps the sequence above saved ids. */
    private static void prepare(DynamicObject obj) {
        DynamicObjectType type = obj.getDataEntityType();
        String pkName = type.getPrimaryKey() == null ? "id" : type.getPrimaryKey().getName();
        Object pk = obj.containsProperty(pkName) || type.isOpen() ? obj.get(pkName) : null;
        if (isEmptyId(pk)) {
            obj.set(pkName, genLongIds(1)[0]);
        } else if (key(pk) instanceof Long && (Long) key(pk) >= nextId) {
            nextId = (Long) key(pk) + 1;
        }
        for (Object p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(((DynamicProperty) p).getName());
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    if (row.containsProperty("seq")) {
                        row.set("seq", i + 1);
                    }
                    prepare(row);
                }
            }
        }
    }

    /** The stored column a set name writes: "x_id" writes basedata x. */
    private static String column(DynamicObjectType type, String name) {
        if (name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            if (type.getProperty(base) instanceof BasedataProp) {
                return base;
            }
        }
        return name;
    }

    /** A deep copy; for the store, basedata values become ids. */
    private static DynamicObject copy(DynamicObject src, boolean forStore) {
        DynamicObjectType type = src.getDataEntityType();
        DynamicObject dst = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.getRawValues().entrySet()) {
            Object v = e.getValue();
            DynamicProperty p = type.getProperty(e.getKey());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection c = new DynamicObjectCollection(rows.getDynamicObjectType(), dst);
                for (DynamicObject row : rows) {
                    DynamicObject r = copy(row, forStore);
                    r.setParent(dst);
                    c.add(r);
                }
                v = c;
            } else if (forStore && p instanceof BasedataProp && v != null) {
                v = ((BasedataProp) p).toId(v);
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            dst.putRawValue(e.getKey(), v);
        }
        return dst;
    }
}
