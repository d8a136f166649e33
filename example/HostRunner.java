// The example that plays the host: reads a scenario file, starts the plug-in it names the way the platform would, prints what came of it.
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.ext.hr.web.vo.HrUserContext;
import kd.bos.ext.hr.web.vo.HrUserVO;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.mvc.F7Result;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.FormView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.HRImportEngine;
import kd.hrmp.hies.entry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.entry.core.EntryImportEngine;

/**
 * Drives one plug-in through a JSON scenario the way the platform host would, and prints each step
 * with its visible effects. run seeds the store from the scenario's data, sets the current user
 * and HR client, and builds a HostRunner. Its begin starts the plug-in as a task, an entry-import
 * plug-in, a plain import plug-in or a form plug-in, and step applies each scenario step to the
 * current view. Every opened view is registered through watch. report runs after begin and after
 * every step, including a failed one, and prints each watched view's field changes and new events
 * since the previous report.
 */
public class HostRunner {
    /**
     * Entry key used with entry-import plug-ins: import data is wrapped under it, and it is the
     * entry passed to EntryImportEngine for templates and imports.
     */
    private static final String ENTRY = "entryentity";
    /**
     * Kept so need can name the plug-in, doImport can default the entity to the start form, and
     * open steps can inherit the start settings.
     */
    private final JSONObject start;
    /**
     * Created reflectively from start.plugin by its no-arg constructor; its type decides how begin
     * starts it and which import engine doImport uses.
     */
    private final Object plugin;
    /**
     * Null until a form is opened; task and plain import plug-ins leave it null, so form steps
     * fail through need; an open step replaces it.
     */
    private FormView view;                                  // the form the steps act on
    /**
     * Insertion order keeps report output in opening order; watch makes the labels unique.
     */
    private final Map<String, FormView> views = new LinkedHashMap<>();   // label -> every view watched
    /**
     * Per view, the snapshot kept at the last report; the next report compares against it to print
     * additions, changes and removals.
     */
    private final Map<FormView, Map<String, String>> snaps = new HashMap<>();
    /**
     * Per view, how many of its events report has already printed, so each event is printed once.
     */
    private final Map<FormView, Integer> seen = new HashMap<>();

    /**
     * Static so run can read it after the steps; run's catch sets it, and run resets it at the
     * start of each run.
     */
    private static boolean failed;

    /**
     * Exits with 2 on a wrong argument count and with 1 when any step failed; otherwise main
     * returns normally.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: HostRunner <scenario.json>");
            System.exit(2);
        }
        if (!run(args[0])) {
            System.exit(1);
        }
    }

    /** Runs one scenario file; false when a step failed. The store keeps what the run left. */
    public static boolean run(String path) throws Exception {
        // Reset first because the flag is static and would otherwise carry over from an earlier
        // run in the same JVM.
        failed = false;
        // OrderedField keeps the JSON key order, so data rows are saved and custom params are
        // passed in file order.
        JSONObject sc = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"), Feature.OrderedField);
        // Emptied before seeding, so each run starts with only its own data rows.
        Store.reset();
        JSONObject data = sc.getJSONObject("data");
        if (data != null) {
            // data maps an entity name to an array of row objects; each row is converted by
            // Store.fromMap and saved in order.
            for (String entity : data.keySet()) {
                for (Object row : data.getJSONArray(entity)) {
                    Store.save(Store.fromMap(entity, (JSONObject) row));
                }
            }
        }
        // A missing user key gives 0 through getLongValue.
        RequestContext.get().setCurrUserId(sc.getLongValue("user"));
        // Without a client key the HR user context is set to null, not left as an earlier run set
        // it.
        HrUserContext.set(sc.getString("client") == null ? null : new HrUserVO(sc.getString("client")));
        JSONObject start = sc.getJSONObject("start");
        // Constructing the host instantiates the plug-in, so a bad class name throws here before
        // any step, and run passes the exception on.
        HostRunner host = new HostRunner(start);
        host.begin();
        JSONArray steps = sc.getJSONArray("steps");
        // steps is optional; steps are numbered from 1 because begin prints as step 0.
        for (int i = 0; steps != null && i < steps.size(); i++) {
            try {
                host.step(i + 1, steps.getJSONObject(i));
            } catch (Exception e) {
                failed = true;
                System.out.println("[" + (i + 1) + "] failed: " + e);
                host.report(i + 1);
            }
        }
        // After all steps, prints every stored row of each entity listed under show, formatted by
        // plain(DynamicObject).
        JSONArray show = sc.getJSONArray("show");
        for (int i = 0; show != null && i < show.size(); i++) {
            String entity = show.getString(i);
            System.out.println("== " + entity);
            for (DynamicObject row : Store.load(entity, null, null)) {
                System.out.println(plain(row));
            }
        }
        return !failed;
    }

    /**
     * start.plugin must name a class with an accessible no-arg constructor; this instance serves
     * begin, template and import steps, while open steps make fresh instances of the same class.
     */
    HostRunner(JSONObject start) throws Exception {
        this.start = start;
        this.plugin = Class.forName(start.getString("plugin")).getDeclaredConstructor().newInstance();
    }

    /** Starts the plug-in as the platform would, printed as step 0. */
    void begin() {
        // The order of the checks matters. A task is executed with start.params copied into a
        // HashMap and gets no view. An entry-import plug-in gets the start form opened with no
        // plug-in, and that view is later handed to EntryImportEngine. A plain HRImportPlugin gets
        // nothing and waits for import steps. Anything else is opened as a form plug-in.
        if (plugin instanceof AbstractTask) {
            System.out.println("[0] execute " + plugin.getClass().getSimpleName());
            ((AbstractTask) plugin).execute(RequestContext.get(), new HashMap<>(params(start)));
        } else if (plugin instanceof HREntryImportPlugin) {
            System.out.println("[0] open " + start.getString("form") + " with no plug-in, for " + plugin.getClass().getSimpleName());
            view = watch(start.getString("form"), FormHost.open(null, plain(start.getString("form")), null));
        } else if (!(plugin instanceof HRImportPlugin)) {
            view = openForm(0, plugin, start);
        }
        // Watch stored empty snapshots, so this first report prints every field of each opened
        // view as an addition.
        report(0);
    }

    /**
     * Opens s.form with the given plug-in, optionally under a plug-in-less parent form, picks the
     * show parameter from the pk and the entity type, and returns the watched view.
     */
    private FormView openForm(int n, Object plugin, JSONObject s) {
        String form = s.getString("form");
        FormView parent = null;
        // With parent true, a plug-in-less form with the same id is opened first, watched under a
        // "parent " label, and passed as the parent.
        if (s.getBooleanValue("parent")) {
            parent = watch("parent " + form, FormHost.open(null, plain(form), null));
            System.out.println("[" + n + "] open parent " + form);
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(form);
        Object pk = s.get("pk");
        FormShowParameter p;
        // A pk forces a bill parameter even for a non-bill entity; otherwise the bill check comes
        // before the mobile check, and any other entity gets the plain parameter type.
        if (pk != null || type.isBill()) {
            BillShowParameter b = new BillShowParameter();
            if (pk != null) {
                b.setPkId(pk);
            }
            p = b;
        } else if (type.isMobile()) {
            p = new MobileFormShowParameter();
        } else {
            p = new FormShowParameter();
        }
        p.setFormId(form);
        String status = s.getString("status");
        // The status is the explicit status, else EDIT when a pk is given, else ADDNEW; for
        // example {pk:7} opens in EDIT. valueOf throws for a name that is not an OperationStatus
        // constant.
        p.setStatus(OperationStatus.valueOf(status != null ? status : pk != null ? "EDIT" : "ADDNEW"));
        // Custom params are copied in the order of the scenario's params object.
        params(s).forEach(p::setCustomParam);
        if (s.getString("appId") != null) {
            p.setAppId(s.getString("appId"));
        }
        System.out.println("[" + n + "] open " + form + " by " + p.getClass().getSimpleName() + " " + p.getStatus()
            + (pk != null ? " pk " + pk : "") + " params " + JSON.toJSONString(p.getCustomParams()));
        // The label is the form id, plus " pk <value>" when a pk is given; watch adds a suffix
        // when the same label repeats.
        return watch(form + (pk != null ? " pk " + pk : ""), FormHost.open(plugin, p, parent));
    }

    /**
     * A bare show parameter with only the form id, used for the plug-in-less forms: the
     * entry-import host form and parent forms.
     */
    private static FormShowParameter plain(String form) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(form);
        return p;
    }

    /**
     * A missing params object yields a fresh empty map, so callers can iterate or copy without a
     * null check; otherwise the JSONObject itself is returned, not a copy.
     */
    private static Map<String, Object> params(JSONObject s) {
        JSONObject p = s.getJSONObject("params");
        return p == null ? new LinkedHashMap<>() : p;
    }

    /**
     * Registers a view with an empty snapshot and zero events seen, so the next report prints all
     * its fields and events. Repeated labels get a numeric suffix: opening "f" three times gives
     * "f", "f (2)" and "f (3)".
     */
    private FormView watch(String label, FormView v) {
        String l = label;
        for (int i = 2; views.containsKey(l); i++) {
            l = label + " (" + i + ")";
        }
        views.put(l, v);
        snaps.put(v, new LinkedHashMap<>());
        seen.put(v, 0);
        return v;
    }

    /**
     * Dispatches on the first matching key in a fixed order: set, addRow, select or deleteRows,
     * click, f7, op, closed, close, user, open, template, import. A step with several of these
     * keys runs only the first. Only the form actions call need.
     */
    void step(int n, JSONObject st) throws Exception {
        String pre = "[" + n + "] ";
        if (st.containsKey("set")) {
            need();
            System.out.println(pre + "set " + st.getString("set") + " = " + st.get("value") + (st.containsKey("row") ? " row " + st.get("row") : ""));
            // With row, the value goes to that entry row index; without it, setValue is called
            // without a row index.
            if (st.containsKey("row")) {
                // When entryOf returns null, no current row is set before the value is written.
                String entry = view.getModel().entryOf(st.getString("set"));
                if (entry != null) { // a user edits a cell of the row: that row gets the focus
                    view.getModel().setEntryCurrentRowIndex(entry, st.getIntValue("row"));
                }
                view.getModel().setValue(st.getString("set"), st.get("value"), st.getIntValue("row"));
            } else {
                view.getModel().setValue(st.getString("set"), st.get("value"));
            }
        } else if (st.containsKey("addRow")) {
            need();
            System.out.println(pre + "addRow " + st.getString("addRow"));
            view.addRow(st.getString("addRow"));
        } else if (st.containsKey("select") || st.containsKey("deleteRows")) {
            need();
            // When select is absent and only deleteRows is given, the selection is empty and
            // deleteRows receives an empty array; JSON numbers are converted through
            // Number.intValue.
            int[] rows = st.getJSONArray("select") == null ? new int[0]
                : st.getJSONArray("select").stream().mapToInt(o -> ((Number) o).intValue()).toArray();
            System.out.println(pre + "select " + st.get("select") + (st.containsKey("deleteRows") ? ", deleteRows " + st.getString("deleteRows") : ""));
            // The rows are selected first, then deleteRows is called with the same indices.
            view.select(rows);
            if (st.containsKey("deleteRows")) {
                view.deleteRows(st.getString("deleteRows"), rows);
            }
        } else if (st.containsKey("click")) {
            need();
            System.out.println(pre + "click " + st.getString("click"));
            view.click(st.getString("click"));
        } else if (st.containsKey("f7")) {
            need();
            // row defaults to 0 when absent.
            System.out.println(pre + "f7 " + st.getString("f7") + " row " + st.getIntValue("row"));
            // Prints the result's filters, its lookup form and params when present, and the rows
            // it lets through.
            F7Result r = view.f7(st.getString("f7"), st.getIntValue("row"));
            for (QFilter f : r.filters()) {
                System.out.println(pre + "filter " + f);
            }
            FormShowParameter lp = r.showParameter();
            if (lp != null) {
                System.out.println(pre + "lookup " + lp.getFormId() + " params " + JSON.toJSONString(lp.getCustomParams()));
            }
            List<String> ids = new ArrayList<>();
            for (DynamicObject d : r.rows()) {
                // Each row prints as its pk, or pk/number when it has a number property; for
                // example pk 5 with number A1 prints 5/A1.
                ids.add(d.getPkValue() + (d.containsProperty("number") ? "/" + d.getString("number") : ""));
            }
            System.out.println(pre + "let through " + ids);
        } else if (st.containsKey("op")) {
            need();
            System.out.println(pre + "op " + st.getString("op"));
            OperationResult r = view.invokeOperation(st.getString("op"));
            System.out.println(pre + "op result " + line(r));
        } else if (st.containsKey("closed")) {
            need();
            System.out.println(pre + "closed " + st.getString("closed") + " data " + JSON.toJSONString(st.get("data")));
            // Passes the action id and the step's data to the view's closed callback.
            view.closedCallBack(st.getString("closed"), st.get("data"));
        } else if (st.containsKey("close")) {
            need();
            System.out.println(pre + "close");
            view.close();
        } else if (st.containsKey("user")) {
            // Changes only the current user id for later steps, so it needs no form.
            System.out.println(pre + "user " + st.getLongValue("user"));
            RequestContext.get().setCurrUserId(st.getLongValue("user"));
        } else if (st.containsKey("open")) {
            // Reopens the start form: start's settings minus pk and status, overlaid by the open
            // object, with the params merged so open's keys win. For example, start params
            // {a:1,b:2} and open params {b:3} give {a:1,b:3}. A fresh plug-in instance is used and
            // the new view becomes current; earlier views stay watched and keep being reported
            // with their labels.
            JSONObject s = new JSONObject(true);
            s.putAll(start);
            s.remove("pk");
            s.remove("status");
            JSONObject o = st.getJSONObject("open");
            s.putAll(o);
            JSONObject ps = new JSONObject(true);
            ps.putAll(params(start));
            ps.putAll(params(o));
            s.put("params", ps);
            view = openForm(n, plugin.getClass().getDeclaredConstructor().newInstance(), s);
        } else if (st.containsKey("template")) {
            System.out.println(pre + "template " + st.getString("template"));
            // Casting to HREntryImportPlugin means other plug-ins throw here and the step counts
            // as failed. A header's value is either a KeyValue, whose extra is the caption and
            // whose value may be a collection of field KeyValues, or the caption itself.
            for (KeyValue h : EntryImportEngine.template((HREntryImportPlugin) plugin, view, ENTRY, st.getString("template"))) {
                Object caption = h.value instanceof KeyValue ? ((KeyValue) h.value).extra : h.value;
                System.out.println(pre + "header " + h.key + " \"" + caption + "\" seq " + h.seq);
                Object fields = h.value instanceof KeyValue ? ((KeyValue) h.value).value : null;
                if (fields instanceof Collection) {
                    for (Object o : (Collection<?>) fields) {
                        KeyValue f = (KeyValue) o;
                        System.out.println(pre + "  field " + f.key + " \"" + f.value + "\" seq " + f.seq);
                    }
                }
            }
        } else if (st.containsKey("import")) {
            System.out.println(pre + "import " + st.getJSONArray("import").size() + " row(s)");
            doImport(pre, st.getJSONArray("import"));
        } else {
            // An unknown step is printed but does not count as a failure, because nothing throws.
            System.out.println(pre + "unknown step " + st);
        }
        // Reached only when the step did not throw; for a failing step, run's catch calls report
        // instead.
        report(n);
    }

    /**
     * Builds one ImportBillData per item and passes them to the engine that matches the plug-in
     * type. Each item's entity defaults to the start form. Its data is wrapped under ENTRY for
     * entry-import plug-ins, or under the entity name otherwise. Its start index, 0 when absent,
     * serves as both the start and the end row.
     */
    private void doImport(String pre, JSONArray items) {
        List<ImportBillData> rows = new ArrayList<>();
        boolean entry = plugin instanceof HREntryImportPlugin;
        for (Object o : items) {
            JSONObject it = (JSONObject) o;
            String entity = it.getString("entity") != null ? it.getString("entity") : start.getString("form");
            JSONObject data = new JSONObject(true);
            data.put(entry ? ENTRY : entity, it.getJSONObject("data"));
            int at = it.getIntValue("start");
            rows.add(new ImportBillData(it.getString("sheet"), entity, at, at, data));
        }
        // An entry-import plug-in goes through EntryImportEngine with the current view; any other
        // plug-in is cast to HRImportPlugin, so a form or task plug-in throws ClassCastException
        // here.
        ImportLog log = entry ? EntryImportEngine.importRows((HREntryImportPlugin) plugin, view, ENTRY, rows)
            : HRImportEngine.run((HRImportPlugin) plugin, rows);
        // Row errors print by sheet, then by row; error infos print only for the non-entry engine;
        // the log's trace lines print last.
        log.getRowErrors().forEach((sheet, byRow) -> byRow.forEach((row, err) ->
            System.out.println(pre + "row error " + sheet + " row " + row + ": " + err)));
        if (!entry) {
            log.getErrorInfos().forEach((k, v) -> System.out.println(pre + "error info " + k + ":" + v));
        }
        for (String line : log.trace()) {
            System.out.println(pre + "trace " + line);
        }
    }

    /**
     * Guards the form steps: the exception makes run mark the step failed, and the message names
     * the plug-in that opened no form.
     */
    private void need() {
        if (view == null) {
            throw new IllegalStateException("this step needs a form, and " + start.getString("plugin") + " opened none");
        }
    }

    /** Prints, for every watched view, the snapshot diff and the events new since the last report. */
    private void report(int n) {
        for (Map.Entry<String, FormView> e : views.entrySet()) {
            FormView v = e.getValue();
            // The current view prints without a label; every other view is prefixed with its watch
            // label.
            String pre = "[" + n + "] " + (v == view ? "" : e.getKey() + ": ");
            Map<String, String> before = snaps.get(v);
            // Copied into a new ordered map, which becomes the baseline stored in snaps below.
            Map<String, String> after = new LinkedHashMap<>(v.snapshot());
            after.forEach((k, val) -> {
                if (!before.containsKey(k)) {
                    System.out.println(pre + "+ " + k + " = " + line(val));
                } else if (!String.valueOf(before.get(k)).equals(String.valueOf(val))) {
                    System.out.println(pre + "~ " + k + " = " + line(val) + " (was " + line(before.get(k)) + ")");
                }
            });
            // Keys present in the baseline but missing now print as removals.
            before.keySet().stream().filter(k -> !after.containsKey(k)).forEach(k -> System.out.println(pre + "- " + k));
            snaps.put(v, after);
            List<String> ev = v.events();
            // Prints only events past the count printed last time; with seen at 2 and 5 events, it
            // prints the third to the fifth.
            for (int i = seen.get(v); i < ev.size(); i++) {
                System.out.println(pre + "event " + line(ev.get(i)));
            }
            seen.put(v, ev.size());
        }
    }

    /**
     * Trims, then replaces each newline and its surrounding whitespace with " / "; for example
     * "a\n  b" becomes "a / b", and null prints as "null".
     */
    private static String line(Object o) {
        return String.valueOf(o).trim().replaceAll("\\s*\\n\\s*", " / ");
    }

    /** A stored row as plain values: base data as id, mltext as text, dates yyyy-MM-dd, entries nested; empty values left out. */
    static String plain(DynamicObject row) {
        StringJoiner sj = new StringJoiner(", ", "{", "}");
        for (Map.Entry<String, IDataEntityProperty> e : row.getDynamicObjectType().getProperties().entrySet()) {
            String name = e.getKey();
            Object v = row.get(name);
            String text;
            // A FieldProp of type "entry" holds a collection of rows, each printed recursively as
            // a nested object.
            if (e.getValue() instanceof FieldProp && "entry".equals(((FieldProp) e.getValue()).getType())) {
                StringJoiner rows = new StringJoiner(", ", "[", "]");
                for (Object d : (Collection<?>) v) {
                    rows.add(plain((DynamicObject) d));
                }
                text = rows.toString();
            } else {
                // Other values are formatted by FormView.plain; a null result leaves the property
                // out.
                text = FormView.plain(v, name);
            }
            if (text != null) {
                sj.add(name + "=" + text);
            }
        }
        return sj.toString();
    }
}
