/* Stand-in of the platform, written from its callers here: the multi-sheet import engine, calling an HRImportPlugin's hooks in the platform's order. */
package kd.hr.impt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.ORM;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.*;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * Runs a multi-sheet import in memory and returns its ImportLog, which gathers row errors and
 * trace lines while the single custom-params map travels through every event. Rows pass the
 * plug-in's BEFORE validators, then one base data look-up per basedata field of each entity for
 * all its rows, where the plug-in may change the filters, results and matches, then the AFTER
 * validators. Only rows without a logged error go on to be loaded by id, billno or number, or else
 * created with field defaults and a generated long id. Their cells are applied, and rows whose
 * values fail are logged and dropped. The rest are saved per entity inside one transaction, where
 * objects lacking must-input values are reported rather than stored, and a runtime failure rolls
 * back and logs every sent row.
 */
public final class HRImportEngine {
    private HRImportEngine() {
    }

    /**
     * afterLoadStartPage, afterInitContext, beforeInitValidator, BEFORE validators, per base data column
     * beforeQueryRefBd / look-up / afterQueryRefBd / afterF7Matched, AFTER validators; rows with a logged error
     * stop; afterLoadEntity, beforeCallOperation, operation per entity, afterCallOperation or
     * afterDbTanRollback, afterImportComplete. One custom-params map throughout.
     */
    public static ImportLog run(HRImportPlugin plugin, List<ImportBillData> rows) {
        ImportLog log = new ImportLog();
        Map<String, Object> custom = new HashMap<>();
        RequestContext.get().newRequest();
        rows.forEach(r -> ImportSupport.cellsAsObjects(r.getData().getJSONObject(r.getMainEntityId()),
                EntityMetadataCache.getDataEntityType(r.getMainEntityId()), Map.of()));
        plugin.afterLoadStartPage(new AfterLoadStartPageEventArgs(custom));
        AfterInitContextArgs init = new AfterInitContextArgs(custom);
        plugin.afterInitContext(init);
        BeforeInitValidatorEventArgs bv = new BeforeInitValidatorEventArgs(custom);
        plugin.beforeInitValidator(bv);
        List<ImportBillData> live = new ArrayList<>(rows);
        validate(bv, ValidatorOrderEnum.BEFORE, live, log);
        lookups(plugin, live, log, custom);
        validate(bv, ValidatorOrderEnum.AFTER, live, log);
        List<ImportBillData> ok = live.stream().filter(r -> !log.hasRowError(r)).collect(Collectors.toList());
        log.addTrace("rows going on: " + ok + (ok.size() < rows.size() ? ", stopped: "
                + rows.stream().filter(r -> !ok.contains(r)).collect(Collectors.toList()) : ""));
        if (!ok.isEmpty()) {
            store(plugin, ok, log, custom);
        }
        plugin.afterImportComplete(new AfterImportCompleteArgs(custom));
        return log;
    }

    private static void validate(BeforeInitValidatorEventArgs bv, ValidatorOrderEnum order, List<ImportBillData> rows, ImportLog log) {
        bv.getValidators().forEach((slot, h) -> {
            ValidatorOrderEnum role = h.setValidatorRole();
            if ((role == null ? ValidatorOrderEnum.AFTER : role) == order) {
                int before = rows.size();
                h.validate(rows, log);
                log.addTrace("validator " + slot + " (" + order + "): " + before + " row(s) in, " + rows.size() + " left");
            }
        });
    }

    /** Each base data column of each entity, looked up once for all its rows. */
    private static void lookups(HRImportPlugin plugin, List<ImportBillData> rows, ImportLog log, Map<String, Object> custom) {
        Map<String, List<ImportBillData>> byEntity = rows.stream()
                .collect(Collectors.groupingBy(ImportBillData::getMainEntityId, LinkedHashMap::new, Collectors.toList()));
        byEntity.forEach((entity, list) -> {
            MainEntityType t = EntityMetadataCache.getDataEntityType(entity);
            for (IDataEntityProperty p : t.getProperties().values()) {
                FieldProp f = (FieldProp) p;
                if ("basedata".equals(f.getType())) {
                    lookup(plugin, entity, f, list, log, custom);
                }
            }
        });
    }

    private static void lookup(HRImportPlugin plugin, String entity, FieldProp f, List<ImportBillData> rows, ImportLog log, Map<String, Object> custom) {
        String field = f.getName();
        String base = f.getBaseEntityId();
        Map<ImportBillData, String[]> keys = new LinkedHashMap<>();
        List<Map<String, Object>> source = new ArrayList<>();
        for (ImportBillData r : rows) {
            JSONObject cells = r.getData().getJSONObject(entity);
            String[] key = cells == null ? null : ImportSupport.cellKey(cells.get(field), "number");
            if (key != null) {
                keys.put(r, key);
                Map<String, Object> val = new HashMap<>();
                val.put(key[0], key[1]);
                Map<String, Object> cond = new HashMap<>();
                cond.put("val", val);
                cond.put("data", r);
                source.add(cond);
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        String at = "lookup " + entity + "." + field + " -> " + base;
        if (!EntityMetadataCache.exists(base)) {
            log.addTrace(at + ": no such entity, values kept");
            return;
        }
        BeforeQueryRefBdEventArgs before = new BeforeQueryRefBdEventArgs(custom, field, base, source,
                new QFilter[]{ImportSupport.valuesFilter(keys.values())});
        plugin.beforeQueryRefBd(before);
        DynamicObject[] datas = ImportSupport.query(at, base, before.getFilters(), f, keys.keySet(), log);
        if (datas == null) {
            return;
        }
        AfterQueryRefBdEventArgs after = new AfterQueryRefBdEventArgs(custom, base, datas, true);
        plugin.afterQueryRefBd(after);
        ImportSupport.traceLeft(at, datas, after.getDatas(), log);
        keys.forEach((r, key) -> {
            JSONObject cells = r.getData().getJSONObject(entity);
            AfterF7MatchedEventArgs m = new AfterF7MatchedEventArgs(custom, field, cells, ImportSupport.matching(after.getDatas(), key));
            plugin.afterF7Matched(m);
            List<DynamicObject> found = m.getBaseDataDys() == null ? new ArrayList<>() : m.getBaseDataDys();
            ImportSupport.resolve(r, cells, f, key, found, "", log);
        });
    }

    /** Builds or loads the data entities, then the operation phase. */
    private static void store(HRImportPlugin plugin, List<ImportBillData> rows, ImportLog log, Map<String, Object> custom) {
        Map<DynamicObject, ImportBillData> origin = new IdentityHashMap<>();
        Map<String, List<DynamicObject>> loaded = new LinkedHashMap<>();
        List<DynamicObject> objs = new ArrayList<>();
        for (ImportBillData r : rows) {
            MainEntityType t = EntityMetadataCache.getDataEntityType(r.getMainEntityId());
            DynamicObject obj = stored(t, r.getData().getJSONObject(r.getMainEntityId()));
            if (obj != null) {
                loaded.computeIfAbsent(t.getName(), k -> new ArrayList<>()).add(obj);
            } else {
                obj = new DynamicObject(t);
                for (IDataEntityProperty p : t.getProperties().values()) {
                    if (((FieldProp) p).getDefValue() != null && !(p instanceof EntryProp)) {
                        obj.set(p.getName(), ((FieldProp) p).getDefValue());
                    }
                }
                if (!t.isTextPk()) {
                    obj.set("id", ORM.create().genLongId(t.getName()));
                }
            }
            origin.put(obj, r);
            objs.add(obj);
        }
        List<DynamicObject[]> listDys = loaded.values().stream().map(l -> l.toArray(new DynamicObject[0])).collect(Collectors.toList());
        log.addTrace("afterLoadEntity: stored entities updated " + loaded.values());
        plugin.afterLoadEntity(new AfterLoadEntityEventArgs(custom, listDys));
        for (DynamicObject obj : new ArrayList<>(objs)) {
            ImportBillData r = origin.get(obj);
            try {
                apply(obj, r.getData().getJSONObject(r.getMainEntityId()));
            } catch (RuntimeException e) {
                log.writeRowLog(r.getSheetName(), r.getStartIndex(), r.getEndIndex(), e.getMessage());
                objs.remove(obj);
            }
        }
        Map<String, String> ops = new LinkedHashMap<>();
        objs.forEach(o -> ops.putIfAbsent(o.getDynamicObjectType().getName(), "save"));
        BeforeCallOperationEventArgs bc = new BeforeCallOperationEventArgs(custom, objs.toArray(new DynamicObject[0]), ops);
        plugin.beforeCallOperation(bc);
        DynamicObject[] sent = bc.getDynamicObjects() == null ? new DynamicObject[0] : bc.getDynamicObjects();
        OperationResult result = new OperationResult();
        RuntimeException failed = null;
        try (TXHandle tx = TX.required()) {
            try {
                Map<String, List<DynamicObject>> byEntity = Arrays.stream(sent).collect(Collectors.groupingBy(
                        o -> o.getDynamicObjectType().getName(), LinkedHashMap::new, Collectors.toList()));
                byEntity.forEach((entity, list) -> operate(ops.getOrDefault(entity, "save"), entity, list, result, origin, log));
            } catch (RuntimeException e) {
                tx.markRollback();
                failed = e;
            }
        }
        if (failed != null) {
            log.addTrace("operation failed, rolled back: " + failed.getMessage());
            for (DynamicObject o : sent) {
                ImportBillData r = origin.get(o);
                if (r != null) {
                    log.writeRowLog(r.getSheetName(), r.getStartIndex(), r.getEndIndex(), "保存失败：" + failed.getMessage());
                }
            }
            plugin.afterDbTanRollback(new AfterDbTanRollbackEventArgs(custom));
        } else {
            plugin.afterCallOperation(new AfterCallOperationEventArgs(custom, result, sent));
        }
    }

    /** The stored entity a row updates: by its id, else by billno / number. */
    private static DynamicObject stored(MainEntityType t, JSONObject cells) {
        if (cells == null) {
            return null;
        }
        if (!ImportSupport.isEmpty(cells.get("id"))) {
            return Store.loadById(t.getName(), t.isTextPk() ? cells.getString("id") : (Object) cells.getLong("id"));
        }
        for (String k : new String[]{"billno", "number"}) {
            if (t.getProperties().containsKey(k) && !ImportSupport.isEmpty(cells.get(k))) {
                DynamicObject[] found = Store.load(t.getName(), null, new QFilter[]{new QFilter(k, "=", cells.getString(k))});
                return found.length > 0 ? found[0] : null;
            }
        }
        return null;
    }

    private static void apply(DynamicObject obj, JSONObject cells) {
        if (cells == null) {
            return;
        }
        cells.forEach((k, v) -> {
            IDataEntityProperty p = obj.getDataEntityType().getProperty(k);
            if (p instanceof FieldProp && !(p instanceof EntryProp) && !("id".equals(k) && ImportSupport.isEmpty(v))) {
                try {
                    obj.set(k, ImportSupport.comboValue((FieldProp) p, v));
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException(String.format("“%s”的值“%s”无效。", ((FieldProp) p).getCaption(), v));
                }
            }
        });
    }

    /** save / his_save / any other key: objects missing a must-input value are reported and not stored. */
    private static void operate(String op, String entity, List<DynamicObject> objs, OperationResult result,
                                Map<DynamicObject, ImportBillData> origin, ImportLog log) {
        ValidateResult errors = new ValidateResult();
        List<DynamicObject> good = new ArrayList<>();
        for (DynamicObject o : objs) {
            List<String> missing = ImportSupport.missing(o);
            if (missing.isEmpty()) {
                good.add(o);
                continue;
            }
            String msg = String.format("请填写“%s”。", String.join("”、“", missing));
            errors.addErrorInfo(new OperateErrorInfo(msg, o.getPkValue()));
            ImportBillData r = origin.get(o);
            if (r != null) {
                log.writeRowLog(r.getSheetName(), r.getStartIndex(), r.getEndIndex(), msg);
            }
        }
        if (!errors.getAllErrorInfo().isEmpty()) {
            result.getValidateResult().addValidateError(errors);
            result.setSuccess(false);
        }
        Object[] ids = Store.save(good.toArray(new DynamicObject[0]));
        result.getSuccessPkIds().addAll(Arrays.asList(ids));
        log.addTrace("operation " + op + " on " + entity + ": stored " + Arrays.toString(ids)
                + (errors.getAllErrorInfo().isEmpty() ? "" : ", not stored " + errors.getAllErrorInfo()));
    }
}
