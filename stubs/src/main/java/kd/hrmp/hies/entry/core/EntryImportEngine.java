/* Stand-in of the platform, written from its callers here: the entry import engine (rows into a form's entry grid) and its template builder, calling an HREntryImportPlugin's hooks in the platform's order. */
package kd.hrmp.hies.entry.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.ImportSupport;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.hrmp.hies.entry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.entry.common.plugin.impt.*;

/**
 * Imports sheet rows into a form's entry grid and builds that entry's import template, calling the
 * plug-in's hooks in between and passing them one custom-params map per run. In importRows, text
 * base data cells first become look-up objects, and each base data column is then queried through
 * Store with filters the plug-in may change. Rows that already carry a row error are dropped after
 * the look-ups, the must-input check, the validators, the unique-field check and afterValidate.
 * Each surviving row gets a new entry row, with base data written as the matched record's id and
 * combo captions turned into their values. template builds an ID header and then one header per
 * field group, and returns whatever list beforeCreateHeaderColumn leaves.
 */
public final class EntryImportEngine {
    private EntryImportEngine() {
    }

    /**
     * afterInitContext, beforeTemplateValidate, per base data column beforeQueryRefBd / look-up / afterQueryRefBd,
     * beforeInitValidator, beforeValidate, must-input check and validators, unique fields, afterValidate,
     * beforeBackFillData, rows without errors written to the model's entry, afterBackFillData.
     */
    public static ImportLog importRows(HREntryImportPlugin plugin, IFormView view, String entryKey, List<ImportBillData> rows) {
        ImportLog log = new ImportLog();
        Map<String, Object> custom = new HashMap<>();
        IDataModel model = view.getModel();
        EntityType item = model.getDataEntityType().getAllEntities().get(entryKey);
        AfterInitContextArgs init = new AfterInitContextArgs(view, custom);
        plugin.afterInitContext(init);
        rows.forEach(r -> ImportSupport.cellsAsObjects(cells(r, entryKey), item, init.getF7formatCfg()));
        BeforeTemplateValidateEventArgs tv = new BeforeTemplateValidateEventArgs(view, custom);
        plugin.beforeTemplateValidate(tv);
        Set<String> ignore = new LinkedHashSet<>(init.getIgnoreValidateField());
        ignore.addAll(tv.getIgnoreValidateField());
        List<ImportBillData> live = new ArrayList<>(rows);
        for (ImportBillData r : live) {
            List<String> unknown = cells(r, entryKey).keySet().stream()
                    .filter(k -> !(item.getProperty(k) instanceof FieldProp) && !ignore.contains(k)).collect(Collectors.toList());
            if (!unknown.isEmpty()) {
                log.addTrace("template: " + r + " columns " + unknown + " are no fields of " + entryKey + ", not written");
            }
        }
        for (IDataEntityProperty p : item.getProperties().values()) {
            if ("basedata".equals(((FieldProp) p).getType())) {
                lookup(plugin, view, custom, entryKey, (FieldProp) p, live, log, ignore, init.getF7formatCfg());
            }
        }
        live.removeIf(log::hasRowError);
        BeforeInitValidatorEventArgs bi = new BeforeInitValidatorEventArgs(view, custom);
        plugin.beforeInitValidator(bi);
        plugin.beforeValidate(new BeforeValidateEventArgs(view, custom, live));
        validate(bi, ValidatorOrderEnum.BEFORE, live, log);
        for (ImportBillData r : live) {
            List<String> missing = item.getProperties().values().stream()
                    .filter(p -> p instanceof FieldProp && ((FieldProp) p).isMustInput() && !ignore.contains(p.getName())
                            && ImportSupport.isEmpty(cells(r, entryKey).get(p.getName())))
                    .map(p -> ((FieldProp) p).getCaption()).collect(Collectors.toList());
            if (!missing.isEmpty()) {
                log.writeRowLog(r.getSheetName(), r.getStartIndex(), r.getEndIndex(), String.format("请填写“%s”。", String.join("”、“", missing)));
            }
        }
        live.removeIf(log::hasRowError);
        validate(bi, ValidatorOrderEnum.AFTER, live, log);
        live.removeIf(log::hasRowError);
        unique(model, entryKey, item, init.getUniqueFields(), live, log);
        live.removeIf(log::hasRowError);
        plugin.afterValidate(new AfterValidateEventArgs(view, custom, live));
        live.removeIf(log::hasRowError);
        plugin.beforeBackFillData(new BeforeBackFillDataEventArgs(view, custom, live));
        for (ImportBillData r : live) {
            int idx = model.createNewEntryRow(entryKey);
            cells(r, entryKey).forEach((k, v) -> {
                IDataEntityProperty p = item.getProperty(k);
                Object val = v instanceof Map ? ((Map<?, ?>) v).get("id") : ImportSupport.comboValue(p instanceof FieldProp ? (FieldProp) p : null, v);
                if (p instanceof FieldProp && !(p instanceof EntryProp) && !"id".equals(k) && !"seq".equals(k) && val != null) {
                    try {
                        model.setValue(k, val, idx);
                    } catch (RuntimeException e) {
                        log.addTrace("  " + r + " " + k + " = " + v + " not written: " + e.getMessage());
                    }
                }
            });
            log.addTrace("row " + r + " written to " + entryKey + "[" + idx + "]");
        }
        plugin.afterBackFillData(new AfterBackFillDataEventArgs(view, custom));
        return log;
    }

    private static JSONObject cells(ImportBillData r, String entryKey) {
        JSONObject c = r.getData().getJSONObject(entryKey);
        c = c != null ? c : r.getData().getJSONObject(r.getMainEntityId());
        return c != null ? c : new JSONObject();
    }

    private static void validate(BeforeInitValidatorEventArgs bi, ValidatorOrderEnum order, List<ImportBillData> rows, ImportLog log) {
        bi.getValidators().forEach((slot, h) -> {
            ValidatorOrderEnum role = h.setValidatorRole();
            if ((role == null ? ValidatorOrderEnum.AFTER : role) == order && !rows.isEmpty()) {
                int before = rows.size();
                h.validate(rows, log);
                log.addTrace("validator " + slot + ": " + before + " row(s) in, " + rows.stream().filter(r -> !log.hasRowError(r)).count() + " passed");
            }
        });
    }

    /**
     * A base data column: the engine's filter (enabled rows) as the plug-in leaves it. A field the plug-in set as
     * ignore-validate is not held to the plug-in's filters: when they let its value through nowhere it is matched
     * on the engine's own filter (the pre-onboarding import lets an old-scheme change action in so as to turn it
     * into its new-scheme pair).
     */
    private static void lookup(HREntryImportPlugin plugin, IFormView view, Map<String, Object> custom, String entryKey, FieldProp f,
                               List<ImportBillData> rows, ImportLog log, Set<String> ignore, Map<String, String> f7cfg) {
        String field = f.getName();
        String base = f.getBaseEntityId();
        String by = f7cfg.getOrDefault(field, "number");
        Map<ImportBillData, String[]> keys = new LinkedHashMap<>();
        for (ImportBillData r : rows) {
            String[] key = ImportSupport.cellKey(cells(r, entryKey).get(field), by);
            if (key != null) {
                keys.put(r, key);
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        String at = "lookup " + entryKey + "." + field + " -> " + base + " by " + by;
        if (!EntityMetadataCache.exists(base)) {
            log.addTrace(at + ": no such entity, values kept");
            return;
        }
        MainEntityType bt = EntityMetadataCache.getDataEntityType(base);
        BeforeQueryRefBdEventArgs before = new BeforeQueryRefBdEventArgs(view, custom, field, base, new QFilter[]{ImportSupport.defaultFilter(bt)});
        plugin.beforeQueryRefBd(before);
        DynamicObject[] datas = ImportSupport.query(at, base, before.getFilters(), f, keys.keySet(), log);
        if (datas == null) {
            return;
        }
        AfterQueryRefBdEventArgs after = new AfterQueryRefBdEventArgs(view, custom, field, base, datas);
        plugin.afterQueryRefBd(after);
        ImportSupport.traceLeft(at, datas, after.getDatas(), log);
        DynamicObject[] enabled = ignore.contains(field) ? Store.load(base, null, new QFilter[]{ImportSupport.defaultFilter(bt)}) : null;
        keys.forEach((r, key) -> {
            List<DynamicObject> found = ImportSupport.matching(after.getDatas(), key);
            String how = "";
            if (found.isEmpty() && enabled != null) {
                found = ImportSupport.matching(enabled, key);
                how = " (ignore-validate field: matched without the plug-in's filters)";
            }
            ImportSupport.resolve(r, cells(r, entryKey), f, key, found, how, log);
        });
    }

    /** Rows repeating the unique fields' values, of an earlier row or of a row already in the entry, are logged. */
    private static void unique(IDataModel model, String entryKey, EntityType item, List<String> fields, List<ImportBillData> rows, ImportLog log) {
        if (fields == null || fields.isEmpty()) {
            return;
        }
        String captions = fields.stream().map(k -> item.getProperty(k) instanceof FieldProp ? ((FieldProp) item.getProperty(k)).getCaption() : k)
                .collect(Collectors.joining("+"));
        Map<String, String> seen = new HashMap<>();
        int n = 0;
        for (DynamicObject row : model.getEntryEntity(entryKey)) {
            n++;
            String k = fields.stream().map(f -> String.valueOf(DynamicObject.plain(row.get(f)))).collect(Collectors.joining("|"));
            seen.putIfAbsent(k, "分录第" + n + "行");
        }
        for (ImportBillData r : rows) {
            List<Object> vals = fields.stream().map(f -> cells(r, entryKey).get(f))
                    .map(v -> v instanceof Map ? ((Map<?, ?>) v).get("id") : v).collect(Collectors.toList());
            if (vals.stream().anyMatch(ImportSupport::isEmpty)) {
                continue;
            }
            String k = vals.stream().map(String::valueOf).collect(Collectors.joining("|"));
            String first = seen.putIfAbsent(k, r.getSheetName() + " row " + r.getStartIndex());
            if (first != null) {
                log.writeRowLog(r.getSheetName(), r.getStartIndex(), r.getEndIndex(), String.format("“%s”与%s重复。", captions, first));
            }
        }
    }

    /**
     * The template's headers: entryentity_id first, then one per field group holding the entry's fields
     * (must-input captions marked *), then beforeCreateTemplate and beforeCreateHeaderColumn.
     * Header seq counts headers from 1; a field's seq counts its header's fields from 1.
     */
    public static List<KeyValue> template(HREntryImportPlugin plugin, IFormView view, String entryKey, String tplType) {
        Map<String, Object> custom = new HashMap<>();
        BeforeCreateTemplateEventArgs bt = new BeforeCreateTemplateEventArgs(view, custom, tplType);
        plugin.beforeCreateTemplate(bt);
        MainEntityType type = view.getModel().getDataEntityType();
        EntityType item = type.getAllEntities().get(entryKey);
        List<KeyValue> headers = new ArrayList<>();
        FieldHeaderWriterFormat idFormat = new FieldHeaderWriterFormat();
        List<KeyValue> idFields = new ArrayList<>();
        idFields.add(new KeyValue(entryKey + "_id", "ID", new FieldHeaderWriterFormat[]{idFormat}, 1));
        headers.add(new KeyValue(entryKey + "_id", new KeyValue(entryKey + "_id", idFields, "ID", 1), null, 1));
        type.getGroups().forEach((group, keys) -> {
            List<KeyValue> fields = new ArrayList<>();
            for (String k : keys) {
                IDataEntityProperty p = item.getProperty(k);
                if (p instanceof FieldProp && !(p instanceof EntryProp) && !"id".equals(k) && !"seq".equals(k)) {
                    FieldProp f = (FieldProp) p;
                    FieldHeaderWriterFormat fmt = new FieldHeaderWriterFormat();
                    fmt.setColWidth(20);
                    fmt.setMustInput(f.isMustInput());
                    String by = bt.getF7formatCfg().get(k);
                    String caption = (f.isMustInput() ? "*" : "") + f.getCaption() + (by == null || !"basedata".equals(f.getType()) ? "" : "." + by);
                    fields.add(new KeyValue(k, caption, new FieldHeaderWriterFormat[]{fmt}, fields.size() + 1));
                }
            }
            if (!fields.isEmpty()) {
                int seq = headers.size() + 1;
                headers.add(new KeyValue(group, new KeyValue(group, fields, group, seq), null, seq));
            }
        });
        BeforeCreateHeaderColumnEventArgs bh = new BeforeCreateHeaderColumnEventArgs(view, custom, tplType, headers);
        plugin.beforeCreateHeaderColumn(bh);
        return bh.getHeaderWriterFormats();
    }
}
