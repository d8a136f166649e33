/* Stand-in of the platform, written from its callers here: the data model of a form; fires propertyChanged and the row events to the view's plug-ins. */
package kd.bos.mvc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

public class DataModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    private final Map<String, Integer> focus = new HashMap<>();
    private DynamicObject data;

    DataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
    }

    /** Stand-in extra: puts a loaded data entity into the model, focus on each entry's first row. */
    public void setDataEntity(DynamicObject data) {
        // Loading a stored row through this setter fires nothing, whereas the platform's form
        // sends afterLoadData to its plug-ins when a stored bill is loaded.
        this.data = data;
        focus.clear();
    }

    /** Stand-in extra: a new data entity with the metadata's defaults, no event. */
    public void createNewData() {
        DynamicObject d = new DynamicObject(type);
        applyDefaults(type, d);
        setDataEntity(d);
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /** Stand-in extra: the entry holding that field, null for a main field. */
    public String entryOf(String key) {
        if (type.getProperties().containsKey(key)) {
            return null;
        }
        for (EntityType e : type.getAllEntities().values()) {
            if (e != type && e.getProperties().containsKey(key)) {
                return e.getName();
            }
        }
        return null;
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        DynamicObject target = target(key, row);
        return target == null ? null : target.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        FieldProp prop = type.findField(key);
        if (prop == null) {
            throw new KDBizException("字段不存在: " + type.getName() + "." + key);
        }
        String entry = entryOf(key);
        int index = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        DynamicObject target = target(key, row);
        if (target != null) {
            set(prop, target, value, index);
        }
    }

    public void setItemValueByID(String key, Object id, int row) {
        setValue(key, id, row);
    }

    public void setItemValueByID(IDataEntityProperty prop, DynamicObject dataEntity, Object id) {
        if (dataEntity == data) {
            set((FieldProp) prop, data, id, 0);
            return;
        }
        for (EntityType e : type.getAllEntities().values()) {
            if (e != type) {
                DynamicObjectCollection rows = getEntryEntity(e.getName());
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == dataEntity) {
                        set((FieldProp) prop, dataEntity, id, i);
                        return;
                    }
                }
            }
        }
        dataEntity.set(prop.getName(), id);
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index < 0 ? null : getEntryEntity(entry).get(index);
    }

    private void set(FieldProp prop, DynamicObject target, Object value, int index) {
        String key = prop.getName();
        Object old = target.get(key);
        String before = FormView.plain(old, key);
        if ("mltext".equals(prop.getType()) && value instanceof String) {
            value = LocaleDynamicObjectCollection.of(key, (String) value);
        }
        target.set(key, value);
        Object now = target.get(key);
        if (!Objects.equals(before, FormView.plain(now, key))) {
            PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(index, target, old, now)});
            view.fire(p -> p.propertyChanged(args));
        }
    }

    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    public int getEntryCurrentRowIndex(String entry) {
        int size = getEntryRowCount(entry);
        return Math.min(focus.getOrDefault(entry, 0), size - 1);
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        focus.put(entry, row);
    }

    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        DynamicObject row = rows.addNew();
        applyDefaults(type.getAllEntities().get(entry), row);
        int index = rows.size() - 1;
        row.set("seq", index + 1);
        focus.put(entry, index);
        // Only afterAddRow reaches the plug-ins here; the platform's model sends beforeAddRow to
        // them before adding the row.
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(new RowDataEntity[]{new RowDataEntity(index, row)});
        view.fire(p -> p.afterAddRow(args));
        return index;
    }

    public void deleteEntryRows(String entry, int[] rows) {
        int[] sorted = Arrays.stream(rows).distinct().sorted().toArray();
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(sorted);
        view.fire(p -> p.beforeDeleteRow(before));
        DynamicObjectCollection list = getEntryEntity(entry);
        for (int i = sorted.length - 1; i >= 0; i--) {
            list.remove(sorted[i]);
        }
        focus.put(entry, Math.max(0, getEntryCurrentRowIndex(entry)));
        view.rowsDeleted(entry, sorted);
        AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(sorted);
        view.fire(p -> p.afterDeleteRow(after));
    }

    private static void applyDefaults(DynamicObjectType t, DynamicObject obj) {
        for (IDataEntityProperty p : t.getProperties().values()) {
            if (p instanceof FieldProp && ((FieldProp) p).getDefValue() != null && !"entry".equals(((FieldProp) p).getType())
                    && obj.get(p.getName()) == null) {
                obj.set(p.getName(), ((FieldProp) p).getDefValue());
            }
        }
    }
}
