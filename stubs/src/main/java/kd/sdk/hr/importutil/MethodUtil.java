/* Stand-in of the platform, written from its callers here: import helpers over metadata. */
package kd.sdk.hr.importutil;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.MetadataServiceHelper;

public final class MethodUtil {
    private MethodUtil() {
    }

    /** A combo field's caption -> value, from the entity's metadata (main fields, then entries'); empty if no such field. */
    public static Map<String, String> getComboValueKey(String entity, String field) {
        Map<String, String> out = new LinkedHashMap<>();
        FieldProp p = MetadataServiceHelper.getDataEntityType(entity).findField(field);
        if (p != null) {
            p.getComboItems().forEach((value, caption) -> out.put(caption, value));
        }
        return out;
    }
}
