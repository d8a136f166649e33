/* Stand-in of the platform, written from its callers here: the view of an open form; holds the plug-ins, control states, page cache, events and runs operations. */
package kd.bos.mvc;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

/**
 * This view has no client. Whatever the platform would show or send to the user is appended to the
 * events list instead. Control states are kept in maps that snapshot reads back.
 */
public class FormView implements IFormView {
    private final FormShowParameter param;
    private final MainEntityType type;
    private final FormView parent;
    private final DataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final Map<String, TreeMap<Integer, Boolean>> rowEnable = new LinkedHashMap<>();
    private final Map<String, Boolean> mustInput = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> meta = new LinkedHashMap<>();
    private final Map<String, int[]> selections = new HashMap<>();
    private final List<FormShowParameter> shown = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private OperationStatus status;
    private boolean closed;
    private boolean returned;
    private Object returnedData;

    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            if (value == null) {
                cache.remove(key);
            } else {
                cache.put(key, value);
            }
        }

        public void remove(String key) {
            cache.remove(key);
        }

        public void saveChanges() {
        }
    };

    public FormView(FormShowParameter param, MainEntityType type, FormView parent) {
        this.param = param;
        this.type = type;
        this.parent = parent;
        this.status = param.getStatus();
        this.model = new DataModel(this, type);
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    void fire(Consumer<AbstractFormPlugin> hook) {
        new ArrayList<>(plugins).forEach(hook);
    }

    void bind() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    public DataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            String kind = type.getControls().get(key);
            FieldProp f = kind == null ? type.findField(key) : null;
            if ("attachment".equals(kind)) {
                c = new AttachmentPanel(key, this);
            } else if (kind != null) {
                c = new Control(key, this);
            } else if (f == null) {
                return null;
            } else if ("entry".equals(f.getType())) {
                c = new EntryGrid(key, this);
            } else if (f.getType().endsWith("basedata")) {
                c = new BasedataEdit(key, this);
            } else {
                c = new FieldEdit(key, this);
            }
            controls.put(key, c);
        }
        return (T) c;
    }

    public FormShowParameter getFormShowParameter() {
        return param;
    }

    public FormView getParentView() {
        return parent;
    }

    public String getEntityId() {
        return type.getName();
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public void setVisible(Boolean visible, String... keys) {
        Arrays.stream(keys).forEach(k -> this.visible.put(k, visible));
    }

    public void setEnable(Boolean enable, String... keys) {
        Arrays.stream(keys).forEach(k -> this.enable.put(k, enable));
    }

    public void setEnable(Boolean enable, int row, String... keys) {
        Arrays.stream(keys).forEach(k -> rowEnable.computeIfAbsent(k, x -> new TreeMap<>()).put(row, enable));
    }

    /** Stand-in extra, behind FieldEdit.setMustInput. */
    public void setMustInput(String key, boolean must) {
        mustInput.put(key, must);
    }

    public void showErrorNotification(String msg) {
        events.add("error notification: " + msg);
    }

    public void showTipNotification(String msg) {
        events.add("tip notification: " + msg);
    }

    public void showSuccessNotification(String msg) {
        events.add("success notification: " + msg);
    }

    public void showMessage(String msg) {
        events.add("message: " + msg);
    }

    /**
     * Only records the parameter. Unlike the platform, no child form opens and none of its
     * plug-ins run, so a close callback arrives only when closedCallBack is called directly.
     */
    public void showForm(FormShowParameter parameter) {
        shown.add(parameter);
        events.add("form shown: " + parameter);
    }

    /**
     * Only save, submit, unsubmit and refresh do anything here, and none of them runs the
     * validation or operation plug-ins the platform runs. Submit and unsubmit set billstatus and
     * then fall through to save. Any other key just fires the before and after events and reports
     * success.
     */
    public OperationResult invokeOperation(String operateKey) {
        FormOperate op = new FormOperate(operateKey, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            events.add("operation " + operateKey + " cancelled");
            return result;
        }
        try {
            DynamicObject data = model.getDataEntity();
            switch (operateKey) {
                case "submit":
                case "unsubmit":
                    if (data.containsProperty("billstatus")) {
                        data.set("billstatus", "submit".equals(operateKey) ? "B" : "A");
                    }
                case "save":
                    Store.save(data);
                    result.getSuccessPkIds().add(data.getPkValue());
                    break;
                case "refresh":
                    Object pk = data.getPkValue();
                    DynamicObject stored = isEmptyPk(pk) ? null : Store.loadById(type.getName(), pk);
                    if (stored != null) {
                        model.setDataEntity(stored);
                    }
                    bind();
                    break;
                default:
                    break;
            }
            events.add("operation " + operateKey + " done");
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            events.add("operation " + operateKey + " failed: " + e.getMessage());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || pk instanceof Number && ((Number) pk).longValue() == 0;
    }

    public void returnDataToParent(Object data) {
        returned = true;
        returnedData = data;
        events.add("returned to parent: " + JSON.toJSONString(data));
    }

    /** beforeClosed, pageRelease; a parent gets closedCallBack when the form was shown with one. */
    public void close() {
        if (closed) {
            return;
        }
        // The event's cancel flag is not read here, so the form always closes, whereas the
        // platform leaves the form open when a plug-in cancels.
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        fire(p -> p.pageRelease(new EventObject(this)));
        markClosed("closed");
        CloseCallBack cb = param.getCloseCallBack();
        if (parent != null && cb != null) {
            parent.closedCallBack(cb.getActionId(), returnedData);
        }
    }

    void markClosed(String event) {
        closed = true;
        events.add(event);
    }

    /** A child form closed: to the plug-in of the callback shown with that action id, else to all. */
    public void closedCallBack(String actionId, Object returnData) {
        events.add("closed callback " + actionId + ": " + JSON.toJSONString(returnData));
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, actionId, returnData);
        Object target = null;
        for (FormShowParameter p : shown) {
            CloseCallBack cb = p.getCloseCallBack();
            if (cb != null && cb.getActionId().equals(actionId) && cb.getPlugin() instanceof AbstractFormPlugin) {
                target = cb.getPlugin();
            }
        }
        if (target != null) {
            ((AbstractFormPlugin) target).closedCallBack(e);
        } else {
            fire(p -> p.closedCallBack(e));
        }
    }

    /**
     * The platform pushes that view's pending updates to the client; here the call is only
     * recorded.
     */
    public void sendFormAction(IFormView view) {
        events.add("form action sent to " + view.getEntityId());
    }

    /**
     * Empty here. The platform sends the control's current value to the client, but this view has
     * no client and snapshot reads the model directly.
     */
    public void updateView(String key) {
    }

    public void updateView(String key, int row) {
    }

    public void updateControlMetadata(String key, Map<String, Object> meta) {
        this.meta.put(key, meta);
    }

    public void addClickListener(AbstractFormPlugin plugin, String... keys) {
        Arrays.stream(keys).forEach(k -> clickListeners.computeIfAbsent(k, x -> new ArrayList<>()).add(plugin));
    }

    /** A click on that control, to the plug-ins listening to it. */
    public void click(String key) {
        events.add("click " + key);
        Control c = getControl(key);
        Control source = c == null ? new Control(key, this) : c;
        new ArrayList<>(clickListeners.getOrDefault(key, List.of())).forEach(p -> p.click(new EventObject(source)));
    }

    public int addRow(String entry) {
        return model.createNewEntryRow(entry);
    }

    public void deleteRows(String entry, int[] rows) {
        select(entry, rows);
        model.deleteEntryRows(entry, rows);
    }

    /** Selects rows of the form's first entry. */
    public void select(int[] rows) {
        type.getAllEntities().keySet().stream().filter(k -> !k.equals(type.getName())).findFirst()
                .ifPresent(entry -> select(entry, rows));
    }

    public void select(String entry, int[] rows) {
        selections.put(entry, rows.clone());
        if (rows.length > 0) {
            model.setEntryCurrentRowIndex(entry, rows[0]);
        }
    }

    public int[] getSelectRows(String entry) {
        return selections.getOrDefault(entry, new int[0]);
    }

    void rowsDeleted(String entry, int[] removed) {
        selections.remove(entry);
        rowEnable.forEach((key, rows) -> {
            if (entry.equals(model.entryOf(key))) {
                TreeMap<Integer, Boolean> kept = new TreeMap<>();
                rows.forEach((r, v) -> {
                    if (Arrays.binarySearch(removed, r) < 0) {
                        kept.put(r - (int) Arrays.stream(removed).filter(x -> x < r).count(), v);
                    }
                });
                rowEnable.put(key, kept);
            }
        });
    }

    /** Opens the look-up of a base data field on that row: beforeF7Select to its listeners, then the rows let through. */
    public F7Result f7(String field, int row) {
        Control c = getControl(field);
        if (!(c instanceof BasedataEdit)) {
            throw new KDBizException("不是基础资料字段: " + field);
        }
        FieldProp prop = type.findField(field);
        String entry = model.entryOf(field);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        FormShowParameter lookup = new FormShowParameter();
        lookup.setFormId(prop.getBaseEntityId());
        lookup.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(c, prop, row, lookup);
        for (BeforeF7SelectListener l : new ArrayList<>(((BasedataEdit) c).getBeforeF7SelectListeners())) {
            l.beforeF7Select(evt);
        }
        // Unlike the platform, which opens the look-up list for the user to pick from, the custom
        // filters are run here against the stored rows at once, and nothing is picked or set into
        // the field. An entity with no metadata gives no rows.
        String entity = prop.getBaseEntityId();
        List<DynamicObject> rows = !EntityMetadataCache.exists(entity) ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(Store.load(entity, null, evt.getCustomQFilters().toArray(new QFilter[0]))));
        return new F7Result(evt.getCustomQFilters(), lookup, rows);
    }

    /** The flat state of the form: values, control states, page cache, status, caption, closed, returned data. */
    public Map<String, String> snapshot() {
        Map<String, String> s = new LinkedHashMap<>();
        DynamicObject data = model.getDataEntity();
        for (IDataEntityProperty p : type.getProperties().values()) {
            String name = p.getName();
            if (p instanceof FieldProp && "entry".equals(((FieldProp) p).getType())) {
                EntityType item = type.getAllEntities().get(name);
                DynamicObjectCollection rows = data.getDynamicObjectCollection(name);
                for (int i = 0; i < rows.size(); i++) {
                    for (String f : item.getProperties().keySet()) {
                        if (!"id".equals(f) && !"seq".equals(f)) {
                            put(s, "value " + f + "[" + i + "]", plain(rows.get(i).get(f), f));
                        }
                    }
                }
            } else {
                put(s, "value " + name, plain(data.get(name), name));
            }
        }
        visible.forEach((k, v) -> s.put("visible " + k, String.valueOf(v)));
        enable.forEach((k, v) -> s.put("enable " + k, String.valueOf(v)));
        rowEnable.forEach((k, rows) -> rows.forEach((r, v) -> s.put("enable " + k + "[" + r + "]", String.valueOf(v))));
        mustInput.forEach((k, v) -> s.put("mustinput " + k, String.valueOf(v)));
        cache.forEach((k, v) -> s.put("cache " + k, v));
        meta.forEach((k, v) -> s.put("meta " + k, JSON.toJSONString(v)));
        put(s, "status", status == null ? null : status.name());
        put(s, "caption", param.getCaption() != null ? param.getCaption() : type.getCaption());
        put(s, "closed", closed ? "true" : null);
        put(s, "returned", returned ? JSON.toJSONString(returnedData) : null);
        return s;
    }

    /** Append-only: notifications, messages, forms shown, operations run, clicks, close. */
    public List<String> events() {
        return events;
    }

    private static void put(Map<String, String> s, String key, String value) {
        if (value != null) {
            s.put(key, value);
        }
    }

    /** A value as plain text: base data as its pk, multi-language text as its text, dates yyyy-MM-dd; null when empty. */
    public static String plain(Object v, String field) {
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof LocaleDynamicObjectCollection) {
            LocaleDynamicObjectCollection texts = (LocaleDynamicObjectCollection) v;
            String text = texts.isEmpty() || field == null ? null : texts.get(0).getString(field);
            return text == null || text.isEmpty() ? null : text;
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> ids = ((DynamicObjectCollection) v).stream()
                    .map(r -> plain(r.containsProperty("fbasedataid") ? r.get("fbasedataid") : r.getPkValue(), null))
                    .collect(Collectors.toList());
            return ids.isEmpty() ? null : ids.toString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(v);
    }
}
