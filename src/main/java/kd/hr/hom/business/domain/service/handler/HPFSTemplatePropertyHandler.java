/*
 * Reads a developer parameter to choose between the new and the old change-action system.
 */
package kd.hr.hom.business.domain.service.handler;

import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

/** 异动体系开关 */
public final class HPFSTemplatePropertyHandler {

    private HPFSTemplatePropertyHandler() {
    }

    /** 开发参数 businessKey 的值为 true 时走新异动体系；为 false 或无此参数时走旧体系 */
    public static boolean isNewChgAction(String businessKey) {
        // parseBoolean ignores case and yields false for null or any other text, so a missing
        // parameter selects the old system.
        return Boolean.parseBoolean(IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(businessKey));
    }
}
