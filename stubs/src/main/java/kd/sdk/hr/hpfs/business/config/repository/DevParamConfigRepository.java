/* Stand-in of the platform, written from its callers here: development parameters as rows of the store entity hpfs_devparamconfig. */
package kd.sdk.hr.hpfs.business.config.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class DevParamConfigRepository {
    /** The row with that business key, or null. */
    public static DynamicObject queryConfigByBusinessKey(String businessKey) {
        DynamicObject[] rows = Store.load("hpfs_devparamconfig", null,
                new QFilter[]{new QFilter("businesskey", "=", businessKey)});
        return rows.length == 0 ? null : rows[0];
    }
}
