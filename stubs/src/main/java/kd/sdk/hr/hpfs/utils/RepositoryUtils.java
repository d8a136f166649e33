/* Stand-in of the platform, written from its callers here: one stored row of an entity by filters. */
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RepositoryUtils {
    public static DynamicObject queryDynamicObject(String entity, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).queryOne(fields, filters);
    }
}
