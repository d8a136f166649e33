/* Stand-in of the platform, written from its callers here: query, save, update and delete of one entity's stored rows. */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

/**
 * Reads and writes one entity's rows through the in-memory store. The ordered query sorts only by
 * the first order field and compares values as text, so 10 sorts before 9; queryOne returns the
 * first loaded row.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.load(entityName, fields, filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(fields, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] parts = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> order = Comparator.comparing(d -> String.valueOf(DynamicObject.plain(d.get(parts[0]))));
            Arrays.sort(rows, parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
        }
        return rows;
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(fields, new QFilter("id", "=", pk).toArray());
    }

    public boolean isExists(QFilter filter) {
        return query(null, new QFilter[]{filter}).length > 0;
    }

    public int count(QFilter[] filters) {
        return query(null, filters).length;
    }

    public Object[] save(DynamicObject[] objs) {
        return Store.save(objs);
    }

    public Object saveOne(DynamicObject obj) {
        return Store.save(obj)[0];
    }

    public void updateOne(DynamicObject obj) {
        Store.save(obj);
    }

    public int deleteByFilter(QFilter[] filters) {
        return Store.delete(entityName, filters);
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, new QFilter("id", "in", Arrays.asList(pks)).toArray());
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, new QFilter("id", "=", pk).toArray());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
