/* Stand-in of the platform, written from its callers here: a form's main entity, its entries, groups and controls. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private final LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> controls = new LinkedHashMap<>();
    boolean bill;
    boolean mobile;
    boolean textPk;
    String caption;

    public MainEntityType(String name, String alias) {
        super(name, alias);
        allEntities.put(name, this);
    }

    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public boolean isBill() {
        return bill;
    }

    public boolean isMobile() {
        return mobile;
    }

    public boolean isTextPk() {
        return textPk;
    }

    public String getCaption() {
        return caption;
    }

    public LinkedHashMap<String, List<String>> getGroups() {
        return groups;
    }

    public LinkedHashMap<String, String> getControls() {
        return controls;
    }

    /** The field of that key on the main entity or on one of its entries, or null. */
    public FieldProp findField(String key) {
        IDataEntityProperty prop = getProperty(key);
        if (prop instanceof FieldProp) {
            return (FieldProp) prop;
        }
        for (IDataEntityProperty p : getProperties().values()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperty(key) instanceof FieldProp) {
                return (FieldProp) ((EntryProp) p).getItemType().getProperty(key);
            }
        }
        return null;
    }
}
