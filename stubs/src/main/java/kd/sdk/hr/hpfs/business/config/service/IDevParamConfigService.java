/* Stand-in of the platform, written from its callers here: the development parameter service. */
package kd.sdk.hr.hpfs.business.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

public interface IDevParamConfigService {
    static IDevParamConfigService getInstance() {
        return key -> {
            DynamicObject row = DevParamConfigRepository.queryConfigByBusinessKey(key);
            return row == null ? null : row.getString("businessvalue");
        };
    }

    /** The business value text of the parameter with that key, or null. */
    String queryBusinessValueByBusinessKey(String businessKey);
}
