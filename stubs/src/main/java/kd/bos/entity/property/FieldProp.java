/* Stand-in of the platform, written from its callers here: a field of an entity: kind, caption, must-input, default, combo items. */
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class FieldProp implements IDataEntityProperty, IFieldHandle {
    private final String name;
    private final String type;
    private final Map<String, String> comboItems = new LinkedHashMap<>();
    private String caption;
    private boolean mustInput;
    private Object defValue;

    public FieldProp(String name, String type, DynamicObjectType parent) {
        this.name = name;
        this.type = type == null ? "text" : type;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCaption() {
        return caption == null ? name : caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    @Override
    public FieldDefValue getDefValue2() {
        return defValue == null ? null : new FieldDefValue(defValue);
    }

    public Map<String, String> getComboItems() {
        return comboItems;
    }

    public String getBaseEntityId() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
