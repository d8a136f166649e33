/* Stand-in of the platform, written from its callers here: an integer field. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class IntegerProp extends FieldProp {
    public IntegerProp(String name, DynamicObjectType parent) {
        super(name, "integer", parent);
    }

    @Override
    public Object getDefValue() {
        Object v = super.getDefValue();
        return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : v;
    }
}
