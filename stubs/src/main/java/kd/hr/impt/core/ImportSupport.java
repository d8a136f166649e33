/* Stand-in of the platform, written from its callers here: steps both import engines share: reading a base data cell, matching it, combo captions, empty values. */
package kd.hr.impt.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

public final class ImportSupport {
    private ImportSupport() {
    }

    /** The base data the filters let through, traced; null (each row logged) when the query fails. */
    public static DynamicObject[] query(String at, String base, QFilter[] filters, FieldProp f, Collection<ImportBillData> rows, ImportLog log) {
        try {
            DynamicObject[] datas = Store.load(base, null, filters);
            log.addTrace(at + ": filters " + Arrays.toString(filters) + " let through " + ids(datas));
            return datas;
        } catch (RuntimeException e) {
            log.addTrace(at + ": filters " + Arrays.toString(filters) + " failed: " + e.getMessage());
            rows.forEach(r -> log.writeRowLog(r.getSheetName(), r.getStartIndex(), r.getEndIndex(),
                    String.format("“%s”查询失败：%s", f.getCaption(), e.getMessage())));
            return null;
        }
    }

    /** Traces what afterQueryRefBd left, when it changed the rows. */
    public static void traceLeft(String at, DynamicObject[] datas, DynamicObject[] left, ImportLog log) {
        if (!ids(left).equals(ids(datas))) {
            log.addTrace(at + ": afterQueryRefBd left " + ids(left));
        }
    }

    /** A cell matched by exactly one record becomes its JSON; none or several are logged on the row. */
    public static void resolve(ImportBillData r, JSONObject cells, FieldProp f, String[] key, List<DynamicObject> found, String how, ImportLog log) {
        if (found.size() == 1) {
            cells.put(f.getName(), toJson(found.get(0)));
            log.addTrace("  " + r + " " + key[1] + " -> " + found.get(0).getPkValue() + how);
        } else {
            log.addTrace("  " + r + " " + key[1] + " -> " + (found.isEmpty() ? "no match" : "several " + ids(found)));
            log.writeRowLog(r.getSheetName(), r.getStartIndex(), r.getEndIndex(), String.format(found.isEmpty()
                    ? "“%s”的值“%s”不存在或不符合条件。" : "“%s”的值“%s”匹配到多条数据。", f.getCaption(), key[1]));
        }
    }

    /** Base data cells given as text become the object the look-up takes: {by: text}, or {"number": a, "name": b} for "a##b". */
    public static void cellsAsObjects(JSONObject cells, EntityType t, Map<String, String> by) {
        for (IDataEntityProperty p : t.getProperties().values()) {
            Object v = cells == null ? null : cells.get(p.getName());
            if ("basedata".equals(((FieldProp) p).getType()) && v instanceof String && !((String) v).replace("##", "").trim().isEmpty()) {
                String[] parts = ((String) v).split("##", -1);
                JSONObject j = new JSONObject(true);
                j.put(parts.length > 1 ? "number" : by.getOrDefault(p.getName(), "number"), parts[0].trim());
                if (parts.length > 1) {
                    j.put("name", parts[1].trim());
                }
                cells.put(p.getName(), j);
            }
        }
    }

    /** {property, value} a base data cell is matched by: text by `by` (number: the part before "##"); a JSON by its `by`, number, name or id. Null when empty. */
    public static String[] cellKey(Object cell, String by) {
        if (cell instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) cell;
            for (String k : new String[]{by, "number", "name", "id"}) {
                if (!isEmpty(m.get(k))) {
                    return new String[]{k, String.valueOf(m.get(k)).trim()};
                }
            }
            return null;
        }
        if (isEmpty(cell)) {
            return null;
        }
        String s = String.valueOf(cell).trim();
        if ("number".equals(by) && s.contains("##")) {
            s = s.substring(0, s.indexOf("##")).trim();
        }
        return s.isEmpty() ? null : new String[]{by, s};
    }

    public static boolean matches(DynamicObject d, String[] key) {
        if ("id".equals(key[0])) {
            return key[1].equals(String.valueOf(d.getPkValue()));
        }
        return d.containsProperty(key[0]) && key[1].equals(d.getString(key[0]));
    }

    public static List<DynamicObject> matching(DynamicObject[] datas, String[] key) {
        return datas == null ? new java.util.ArrayList<>()
                : Arrays.stream(datas).filter(d -> matches(d, key)).collect(Collectors.toList());
    }

    /** A matched base data row as the cell's new value: {id, number, name}. */
    public static JSONObject toJson(DynamicObject d) {
        JSONObject j = new JSONObject(true);
        j.put("id", d.getPkValue());
        for (String k : new String[]{"number", "name"}) {
            if (d.containsProperty(k)) {
                j.put(k, d.getString(k));
            }
        }
        return j;
    }

    /** The engine's own look-up filter: enabled rows where the entity has `enable`, else all. */
    public static QFilter defaultFilter(MainEntityType t) {
        return t.getProperties().containsKey("enable") ? new QFilter("enable", "=", "1") : QFilter.of("1=1");
    }

    /** Filter of the cells' values, OR-ed by the property each is matched by. */
    public static QFilter valuesFilter(Collection<String[]> keys) {
        Map<String, List<String>> by = keys.stream().collect(Collectors.groupingBy(k -> k[0], java.util.LinkedHashMap::new,
                Collectors.mapping(k -> k[1], Collectors.toList())));
        QFilter f = null;
        for (Map.Entry<String, List<String>> e : by.entrySet()) {
            List<?> vals = "id".equals(e.getKey()) ? e.getValue().stream().map(ImportSupport::idOf).collect(Collectors.toList())
                    : e.getValue().stream().distinct().collect(Collectors.toList());
            QFilter one = new QFilter(e.getKey(), "in", vals);
            f = f == null ? one : f.or(one);
        }
        return f == null ? QFilter.of("1!=1") : f;
    }

    private static Object idOf(String s) {
        return s.matches("-?\\d+") ? (Object) Long.valueOf(s) : s;
    }

    public static String ids(Collection<DynamicObject> datas) {
        return datas == null ? "[]" : datas.stream().map(d -> String.valueOf(d.getPkValue())).collect(Collectors.joining(", ", "[", "]"));
    }

    public static String ids(DynamicObject[] datas) {
        return datas == null ? "[]" : ids(Arrays.asList(datas));
    }

    /** A combo cell given by caption becomes its value; any other value stays. */
    public static Object comboValue(FieldProp p, Object v) {
        if (p != null && "combo".equals(p.getType()) && v instanceof String && !p.getComboItems().containsKey(v)) {
            for (Map.Entry<String, String> e : p.getComboItems().entrySet()) {
                if (e.getValue().equals(v)) {
                    return e.getKey();
                }
            }
        }
        return v;
    }

    public static boolean isEmpty(Object v) {
        if (v instanceof LocaleDynamicObjectCollection) {
            v = ((LocaleDynamicObjectCollection) v).text();
        }
        return v == null || v instanceof String && ((String) v).trim().isEmpty()
                || v instanceof Collection && ((Collection<?>) v).isEmpty();
    }

    /** Must-input fields of the entity that the data entity leaves empty, by caption. */
    public static List<String> missing(DynamicObject obj) {
        return obj.getDataEntityType().getProperties().values().stream()
                .filter(p -> p instanceof FieldProp && ((FieldProp) p).isMustInput() && isEmpty(obj.get(p.getName())))
                .map(p -> ((FieldProp) p).getCaption()).collect(Collectors.toList());
    }
}
