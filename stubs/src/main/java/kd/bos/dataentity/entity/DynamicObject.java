/* Stand-in of the platform, written from its callers here: a data entity typed by its metadata, with dotted paths and coercing setters. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return own(path);
        }
        Object head = own(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            head = rows.isEmpty() ? null : rows.get(0);
        }
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return head != null && "id".equals(rest) ? head : null;
    }

    private Object own(String name) {
        IDataEntityProperty prop = type.getProperty(name);
        if (prop == null) {
            throw new KDBizException(String.format("实体 %s 不存在属性 %s", type.getName(), name));
        }
        Object v = values.get(name);
        if (v == null && (prop instanceof EntryProp || prop instanceof MulBasedataProp)) {
            v = new DynamicObjectCollection(prop instanceof EntryProp ? ((EntryProp) prop).getItemType()
                    : ((MulBasedataProp) prop).getItemType(), this);
            values.put(name, v);
        }
        return v;
    }

    public void set(String name, Object value) {
        IDataEntityProperty prop = type.getProperty(name);
        if (prop == null) {
            throw new KDBizException(String.format("实体 %s 不存在属性 %s", type.getName(), name));
        }
        values.put(name, coerce((FieldProp) prop, value));
    }

    private Object coerce(FieldProp prop, Object v) {
        if (v == null) {
            return null;
        }
        switch (prop.getType()) {
            case "long":
                if ("id".equals(prop.getName()) && type instanceof MainEntityType && ((MainEntityType) type).isTextPk()) {
                    return String.valueOf(v);
                }
                return blank(v) ? null : toLong(v);
            case "integer":
                return blank(v) ? null : (int) toLong(v);
            case "decimal":
                return blank(v) ? null : new BigDecimal(String.valueOf(v instanceof DynamicObject ? toLong(v) : v));
            case "boolean":
                return toBoolean(v);
            case "date":
                return blank(v) ? null : toDate(v);
            case "mltext":
                return v instanceof LocaleDynamicObjectCollection ? v : text(v);
            case "basedata":
                return toBasedata(((BasedataProp) prop).getBaseEntityId(), v);
            case "entry":
            case "multibasedata":
                DynamicObjectCollection coll = (DynamicObjectCollection) own(prop.getName());
                if (v != coll) {
                    coll.clear();
                    for (Object row : v instanceof Collection ? (Collection<?>) v : java.util.List.of(v)) {
                        if (row instanceof DynamicObject) {
                            coll.add((DynamicObject) row);
                        } else {
                            coll.addNew().set("fbasedataid", row);
                        }
                    }
                }
                return coll;
            default:
                return v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : text(v);
        }
    }

    /** Whether a pk is unset: null, blank or 0. */
    public static boolean emptyPk(Object pk) {
        return pk == null || blank(pk) || "0".equals(String.valueOf(pk));
    }

    private static boolean blank(Object v) {
        return v instanceof String && ((String) v).trim().isEmpty();
    }

    private static Object toBasedata(String entity, Object v) {
        if (v instanceof DynamicObject || blank(v)) {
            return blank(v) ? null : v;
        }
        Object id = v instanceof Map ? ((Map<?, ?>) v).get("id") : v;
        if (emptyPk(id)) {
            return null;
        }
        if (!EntityMetadataCache.exists(entity)) {
            return id;
        }
        MainEntityType ref = EntityMetadataCache.getDataEntityType(entity);
        Object key = ref.isTextPk() ? String.valueOf(id) : (Object) toLong(id);
        DynamicObject found = Store.loadById(entity, key);
        if (found == null) {
            found = new DynamicObject(ref);
            found.set("id", key);
        }
        return found;
    }

    /** The plain value behind v: pk for base data, text for multi-language text. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleDynamicObjectCollection) {
            return ((LocaleDynamicObjectCollection) v).text();
        }
        return v;
    }

    public static String text(Object v) {
        v = plain(v);
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        return v == null ? null : String.valueOf(v);
    }

    public static long toLong(Object v) {
        v = plain(v);
        if (v == null || blank(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return new BigDecimal(String.valueOf(v).trim()).longValue();
    }

    public static boolean toBoolean(Object v) {
        v = plain(v);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(String.valueOf(v).trim()) || "1".equals(String.valueOf(v).trim()));
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return v == null ? null : new Date(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = String.valueOf(v).trim();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new KDBizException("日期格式错误: " + s);
        }
    }

    public String getString(String path) {
        return text(get(path));
    }

    public long getLong(String path) {
        return toLong(get(path));
    }

    public int getInt(String path) {
        return (int) toLong(get(path));
    }

    public boolean getBoolean(String path) {
        return toBoolean(get(path));
    }

    public Date getDate(String path) {
        return toDate(get(path));
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DynamicObject)) {
            return false;
        }
        DynamicObject other = (DynamicObject) o;
        Object pk = getPkValue();
        return !emptyPk(pk) && type.getName().equals(other.type.getName()) && Objects.equals(pk, other.getPkValue());
    }

    @Override
    public int hashCode() {
        Object pk = getPkValue();
        return !emptyPk(pk) ? Objects.hash(type.getName(), pk) : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue();
    }
}
