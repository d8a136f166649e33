/* Stand-in of the platform, written from its callers here: a multi-language text value: one row a locale, holding the text under the field's name. */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    private final String field;

    private LocaleDynamicObjectCollection(DynamicObjectType type, String field) {
        super(type, null);
        this.field = field;
    }

    public static LocaleDynamicObjectCollection of(String field, String text) {
        DynamicObjectType type = new DynamicObjectType(field + "_l");
        type.getProperties().put("localeid", new FieldProp("localeid", "text", type));
        type.getProperties().put(field, new FieldProp(field, "text", type));
        LocaleDynamicObjectCollection coll = new LocaleDynamicObjectCollection(type, field);
        DynamicObject row = coll.addNew();
        row.set("localeid", "zh_CN");
        row.set(field, text);
        return coll;
    }

    /** The current locale's text. */
    public String text() {
        return isEmpty() ? null : get(0).getString(field);
    }

    @Override
    public String toString() {
        return text();
    }
}
