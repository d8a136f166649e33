/* Stand-in of the platform, written from its callers here: the one in-memory H2 database that holds every entity. */
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * Plays the part of the platform's database and data services with one in-memory H2 database. Each
 * entity's tables and columns are created on first use from its metadata rather than from deployed
 * tables.
 */
public final class Store {
    private static Connection conn;
    private static final Set<String> READY = new HashSet<>();
    private static int txDepth;
    private static boolean rollback;

    private Store() {
    }

    public static synchronized Connection connection() {
        try {
            if (conn == null) {
                conn = DriverManager.getConnection("jdbc:h2:mem:store;DB_CLOSE_DELAY=-1");
            }
            return conn;
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /** Drops every table: a fresh, empty store. */
    public static synchronized void reset() {
        exec("DROP ALL OBJECTS", List.of());
        READY.clear();
    }

    public static synchronized void begin() {
        try {
            if (txDepth++ == 0) {
                rollback = false;
                connection().setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static synchronized void end(boolean markRollback) {
        rollback |= markRollback;
        try {
            if (--txDepth == 0) {
                if (rollback) {
                    conn.rollback();
                } else {
                    conn.commit();
                }
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static synchronized int exec(String sql, List<Object> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                Object p = params.get(i);
                ps.setObject(i + 1, p instanceof Date ? new Timestamp(((Date) p).getTime()) : p);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static List<Map<String, Object>> select(String sql, Object param) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            if (param != null) {
                ps.setObject(1, param);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static String column(FieldProp p) {
        switch (p.getType()) {
            case "integer":
                return "INT";
            case "long":
                return "BIGINT";
            case "decimal":
                return "DECIMAL(38,10)";
            case "boolean":
                return "BOOLEAN";
            case "date":
                return "TIMESTAMP";
            default:
                return "VARCHAR";
        }
    }

    private static synchronized void ensure(MainEntityType type) {
        if (!READY.add(type.getName())) {
            return;
        }
        table(type, type.isTextPk() ? "fid VARCHAR PRIMARY KEY" : "fid BIGINT PRIMARY KEY");
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                table(((EntryProp) p).getItemType(), "fentryid BIGINT PRIMARY KEY, fid VARCHAR, fseq INT");
            } else if (p instanceof MulBasedataProp) {
                exec("CREATE TABLE IF NOT EXISTS " + ((MulBasedataProp) p).getItemType().getAlias()
                        + " (fpkid BIGINT PRIMARY KEY, fid VARCHAR, fbasedataid VARCHAR)", List.of());
            }
        }
    }

    private static void table(EntityType type, String keys) {
        exec("CREATE TABLE IF NOT EXISTS " + type.getAlias() + " (" + keys + ")", List.of());
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (!(p instanceof EntryProp || p instanceof MulBasedataProp || "id".equals(p.getName()) || "seq".equals(p.getName()))) {
                exec("ALTER TABLE " + type.getAlias() + " ADD COLUMN IF NOT EXISTS f" + p.getName() + " " + column((FieldProp) p), List.of());
            }
        }
    }

    /** The entity's stored rows that meet the filters, ordered by id, base data loaded. */
    public static synchronized DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        // The field list is only checked: every property is still loaded, where the platform's
        // load returns objects holding just the listed fields.
        check(type, selectFields);
        ensure(type);
        List<DynamicObject> out = new ArrayList<>();
        // Every row is read and the filters are tested in Java on the built objects, where the
        // platform turns the filters into SQL.
        for (Map<String, Object> row : select("SELECT * FROM " + type.getAlias() + " ORDER BY fid", null)) {
            DynamicObject obj = build(type, row, 0);
            if (QFilter.testAll(filters, obj)) {
                out.add(obj);
            }
        }
        if (!type.isTextPk()) {
            out.sort((a, b) -> Long.compare(a.getLong("id"), b.getLong("id")));
        }
        return out.toArray(new DynamicObject[0]);
    }

    private static void check(MainEntityType type, String selectFields) {
        if (selectFields == null || selectFields.trim().isEmpty()) {
            return;
        }
        for (String f : selectFields.split(",")) {
            String[] segs = f.trim().split("\\.");
            IDataEntityProperty p = "id".equals(segs[0]) ? type.getProperty("id") : type.findField(segs[0]);
            if (p instanceof EntryProp && segs.length > 1) {
                p = ((EntryProp) p).getItemType().getProperty(segs[1]);
            }
            if (p == null) {
                throw new KDBizException(String.format("实体 %s 不存在属性 %s", type.getName(), f.trim()));
            }
        }
    }

    public static synchronized DynamicObject loadById(String entity, Object id) {
        return loadById(entity, id, 0);
    }

    private static DynamicObject loadById(String entity, Object id, int depth) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        ensure(type);
        List<Map<String, Object>> rows = select("SELECT * FROM " + type.getAlias() + " WHERE fid = ?", id);
        return rows.isEmpty() ? null : build(type, rows.get(0), depth);
    }

    private static DynamicObject build(EntityType type, Map<String, Object> row, int depth) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", type instanceof MainEntityType ? row.get("fid") : row.get("fentryid"));
        for (IDataEntityProperty p : type.getProperties().values()) {
            String name = p.getName();
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                EntityType item = ((EntryProp) p).getItemType();
                for (Map<String, Object> r : select("SELECT * FROM " + item.getAlias() + " WHERE fid = ? ORDER BY fseq", String.valueOf(obj.getPkValue()))) {
                    DynamicObject e = build(item, r, depth);
                    e.set("seq", r.get("fseq"));
                    rows.add(e);
                }
            } else if (p instanceof MulBasedataProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                for (Map<String, Object> r : select("SELECT * FROM " + ((MulBasedataProp) p).getItemType().getAlias() + " WHERE fid = ? ORDER BY fpkid", String.valueOf(obj.getPkValue()))) {
                    DynamicObject e = rows.addNew();
                    e.set("id", r.get("fpkid"));
                    e.set("fbasedataid", ref(((MulBasedataProp) p).getBaseEntityId(), r.get("fbasedataid"), depth));
                }
            } else if (p instanceof BasedataProp) {
                obj.set(name, ref(((BasedataProp) p).getBaseEntityId(), row.get("f" + name), depth));
            } else if (!"id".equals(name) && !"seq".equals(name)) {
                obj.set(name, row.get("f" + name));
            }
        }
        return obj;
    }

    private static Object ref(String entity, Object id, int depth) {
        if (id == null || !EntityMetadataCache.exists(entity)) {
            return id;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        Object key = type.isTextPk() ? String.valueOf(id) : (Object) DynamicObject.toLong(id);
        DynamicObject found = depth < 3 ? loadById(entity, key, depth + 1) : null;
        if (found == null) {
            found = new DynamicObject(type);
            found.set("id", key);
        }
        return found;
    }

    /** Stores each data entity (a new id when it has none), its entries and multi base data rows. */
    public static synchronized Object[] save(DynamicObject... objs) {
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            DynamicObject obj = objs[i];
            MainEntityType type = (MainEntityType) obj.getDynamicObjectType();
            ensure(type);
            if (DynamicObject.emptyPk(obj.getPkValue())) {
                obj.set("id", ORM.create().genLongId(type.getName()));
            }
            ORM.seen(obj.getPkValue());
            write(type, obj, "fid", obj.getPkValue(), null, 0);
            ids[i] = obj.getPkValue();
        }
        return ids;
    }

    private static void write(EntityType type, DynamicObject obj, String key, Object id, Object parent, int seq) {
        StringJoiner cols = new StringJoiner(",");
        StringJoiner marks = new StringJoiner(",");
        List<Object> params = new ArrayList<>();
        cols.add(key);
        marks.add("?");
        params.add(id);
        if (parent != null) {
            cols.add("fid").add("fseq");
            marks.add("?").add("?");
            params.add(String.valueOf(parent));
            params.add(seq);
        }
        for (IDataEntityProperty p : type.getProperties().values()) {
            String name = p.getName();
            if (p instanceof EntryProp || p instanceof MulBasedataProp) {
                String table = p instanceof EntryProp ? ((EntryProp) p).getItemType().getAlias() : ((MulBasedataProp) p).getItemType().getAlias();
                // Every save deletes the entity's entry and multi base data rows and writes them
                // again, renumbering seq from 1. The platform's save instead updates existing
                // entry rows by their ids.
                exec("DELETE FROM " + table + " WHERE fid = ?", List.of(String.valueOf(id)));
                int n = 0;
                for (DynamicObject row : obj.getDynamicObjectCollection(name)) {
                    if (row.getLong("id") == 0) {
                        row.set("id", ORM.create().genLongId(name));
                    }
                    if (p instanceof EntryProp) {
                        row.set("seq", ++n);
                        write(((EntryProp) p).getItemType(), row, "fentryid", row.getPkValue(), id, n);
                    } else {
                        exec("INSERT INTO " + table + " (fpkid, fid, fbasedataid) VALUES (?,?,?)",
                                List.of(row.getPkValue(), String.valueOf(id), String.valueOf(DynamicObject.plain(row.get("fbasedataid")))));
                    }
                }
            } else if (!"id".equals(name) && !"seq".equals(name)) {
                Object v = DynamicObject.plain(obj.get(name));
                if (v == null && "boolean".equals(((FieldProp) p).getType())) {
                    v = false; // a boolean column is never null on the platform
                }
                cols.add("f" + name);
                marks.add("?");
                params.add(p instanceof BasedataProp && v != null ? String.valueOf(v) : v);
            }
        }
        exec("MERGE INTO " + type.getAlias() + " (" + cols + ") KEY(" + key + ") VALUES (" + marks + ")", params);
    }

    /** Deletes the entity's rows that meet the filters, with their entries; returns how many. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObject[] rows = load(entity, null, filters);
        for (DynamicObject row : rows) {
            for (IDataEntityProperty p : type.getProperties().values()) {
                if (p instanceof EntryProp || p instanceof MulBasedataProp) {
                    String table = p instanceof EntryProp ? ((EntryProp) p).getItemType().getAlias() : ((MulBasedataProp) p).getItemType().getAlias();
                    exec("DELETE FROM " + table + " WHERE fid = ?", List.of(String.valueOf(row.getPkValue())));
                }
            }
            exec("DELETE FROM " + type.getAlias() + " WHERE fid = ?", List.of(row.getPkValue()));
        }
        return rows.length;
    }

    /** A data entity of that entity built from JSON-like values: base data by id, entries as lists of rows. */
    public static DynamicObject fromMap(String entity, Map<String, Object> row) {
        return fill(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), row);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fill(DynamicObject obj, Map<String, Object> row) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            IDataEntityProperty p = obj.getDynamicObjectType().getProperty(e.getKey());
            if (p instanceof EntryProp && e.getValue() instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                for (Object r : (List<Object>) e.getValue()) {
                    fill(rows.addNew(), (Map<String, Object>) r);
                }
            } else {
                obj.set(e.getKey(), e.getValue());
            }
        }
        return obj;
    }
}
