/* Stand-in of the platform, written from its callers here: evaluates a field's declared default (a base data default as its Long id). */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldProp;

public class DefaultValueCalculator {
    public DefaultValueCalculator(IDataModel model, DynamicObject dataEntity, int row) {
    }

    public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty prop, FieldDefValue defValue) {
        Object v = defValue == null ? null : defValue.getValue();
        String type = prop instanceof FieldProp ? ((FieldProp) prop).getType() : "";
        if (v != null && "basedata".equals(type) && v.toString().matches("-?\\d+")) {
            return Long.valueOf(v.toString());
        }
        return v;
    }
}
