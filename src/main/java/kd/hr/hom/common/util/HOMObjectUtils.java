package kd.hr.hom.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

/** 判空及查询字段整理 */
public final class HOMObjectUtils {

    private HOMObjectUtils() {
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 把查询字段整理为实体的顶层属性：a.b 取 a（基础资料随行加载），分录字段取其分录标识。
     * 例：hom_preonbrdbasebill 的 "id,pbillno,entryentity.name" 得 "id,entryentity"。
     */
    public static String selectFields(String entity, String fields) {
        if (isEmpty(fields)) {
            return fields;
        }
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
        Set<String> result = new LinkedHashSet<>();
        for (String field : fields.split(",")) {
            String root = field.trim().split("\\.")[0];
            if (root.isEmpty()) {
                continue;
            }
            if (!type.getProperties().containsKey(root)) {
                for (Map.Entry<String, EntityType> entry : type.getAllEntities().entrySet()) {
                    if (entry.getValue() != type && entry.getValue().getProperties().containsKey(root)) {
                        root = entry.getKey();
                        break;
                    }
                }
            }
            result.add(root);
        }
        return String.join(",", new ArrayList<>(result));
    }
}
