/* Stand-in of the platform, written from its callers here: loads entity metadata from metadata/<entity>.json. */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        MainEntityType type = CACHE.get(entity);
        if (type == null) {
            JSONObject json = read(entity);
            if (json == null) {
                throw new KDBizException("实体元数据不存在: " + entity);
            }
            type = build(entity, json);
            CACHE.put(entity, type);
        }
        return type;
    }

    public static boolean exists(String entity) {
        return entity != null && (CACHE.containsKey(entity) || read(entity) != null);
    }

    private static JSONObject read(String entity) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + entity + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static MainEntityType build(String entity, JSONObject json) {
        JSONObject base = json.containsKey("extends") ? read(json.getString("extends")) : null;
        if (base != null) {
            JSONObject fields = new JSONObject(true);
            fields.putAll(base.getJSONObject("fields"));
            if (json.containsKey("fields")) {
                fields.putAll(json.getJSONObject("fields"));
            }
            JSONObject merged = new JSONObject(true);
            merged.putAll(base);
            merged.putAll(json);
            merged.put("fields", fields);
            merged.putIfAbsent("table", base.getString("table"));
            json = merged;
        }
        MainEntityType type = new MainEntityType(entity, json.getString("table"));
        type.bill = json.getBooleanValue("bill");
        type.mobile = json.getBooleanValue("mobile");
        type.textPk = "text".equals(json.getString("pktype"));
        type.caption = json.getString("caption");
        addFields(type, json.getJSONObject("fields"), type);
        JSONObject groups = json.getJSONObject("groups");
        if (groups != null) {
            groups.forEach((k, v) -> type.getGroups().put(k, new ArrayList<>(((com.alibaba.fastjson.JSONArray) v).toJavaList(String.class))));
        }
        JSONObject controls = json.getJSONObject("controls");
        if (controls != null) {
            controls.forEach((k, v) -> type.getControls().put(k, String.valueOf(v)));
        }
        return type;
    }

    private static void addFields(EntityType type, JSONObject fields, MainEntityType main) {
        boolean text = type == main && main.textPk;
        type.getProperties().put("id", new FieldProp("id", text ? "text" : "long", type));
        if (type != main) {
            type.getProperties().put("seq", new FieldProp("seq", "integer", type));
        }
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            JSONObject spec = e.getValue() instanceof JSONObject ? (JSONObject) e.getValue() : new JSONObject();
            String kind = e.getValue() instanceof String ? (String) e.getValue() : spec.getString("type");
            String key = e.getKey();
            FieldProp prop;
            if ("entry".equals(kind)) {
                EntityType item = new EntityType(key, spec.getString("table"));
                addFields(item, spec.getJSONObject("fields"), main);
                main.getAllEntities().put(key, item);
                prop = new EntryProp(key, type, item);
            } else if ("multibasedata".equals(kind)) {
                EntityType item = new EntityType(key, type.getAlias() + "_" + key);
                item.getProperties().put("id", new FieldProp("id", "long", item));
                item.getProperties().put("fbasedataid", new BasedataProp("fbasedataid", item, spec.getString("entity")));
                prop = new MulBasedataProp(key, type, item, spec.getString("entity"));
            } else if ("basedata".equals(kind)) {
                prop = new BasedataProp(key, type, spec.getString("entity"));
            } else if ("integer".equals(kind)) {
                prop = new IntegerProp(key, type);
            } else {
                prop = new FieldProp(key, kind, type);
            }
            prop.setCaption(spec.getString("caption"));
            prop.setMustInput(spec.getBooleanValue("must"));
            prop.setDefValue(spec.get("default"));
            JSONObject items = spec.getJSONObject("items");
            if (items != null) {
                items.forEach((k, v) -> prop.getComboItems().put(k, String.valueOf(v)));
            }
            type.getProperties().put(key, prop);
        }
    }
}
