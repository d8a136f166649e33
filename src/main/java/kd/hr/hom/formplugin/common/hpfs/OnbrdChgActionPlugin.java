/*
 * Restricts the choices offered by the affaction and paffaction base-data lookups according to a
 * switch read from the developer parameter config under the key "hom_onbrd_hpfs_new".
 * afterBindData reads that switch and stores it in the page cache as "1" or "0". beforeF7Select
 * later reads it back and filters lookup rows on isnewchgaction. For paffaction it also passes the
 * switch to the lookup form as a custom parameter and limits rows to enabled ids supplied by the
 * base-data domain service. Binding must therefore happen before a lookup opens.
 */
package kd.hr.hom.formplugin.common.hpfs;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

/**
 * 事项过滤插件
 *
 */
public class OnbrdChgActionPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(OnbrdChgActionPlugin.class);

    private static final List<String> FIELD_KEYS = Arrays.asList("affaction", "paffaction");

    private static final String BUSINESS_VALUE = "businessvalue";


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // F7 过滤
        for (String fieldKey : FIELD_KEYS) {
            BasedataEdit basedataEdit = (BasedataEdit) this.getView().getControl(fieldKey);
            // A form may lack one of the two fields, so a missing control is skipped instead of
            // cast and used.
            if (null != basedataEdit) {
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if (FIELD_KEYS.contains(fieldKey)) {
            // Holds "1" or "0" as written by afterBindData, and is null if binding has not yet put
            // it there.
            String businessvalue = this.getPageCache().get(BUSINESS_VALUE);
            List<QFilter> customQFilters = evt.getCustomQFilters();
            // 是否新事项，0：走老流程，非0：走新流程
            customQFilters.add(new QFilter("isnewchgaction", "=", businessvalue));

            // 添加人员异动事项
            if ("paffaction".equals(fieldKey)) {
                evt.getFormShowParameter().setCustomParam(BUSINESS_VALUE, businessvalue);
                List<Long> chgeventKeys = IBaseDataDomainService.getInstance().getChgActionIdsByHomMetadata();
                QFilter qFilter = new QFilter("enable", "in", "1");
                if (HRCollUtil.isNotEmpty(chgeventKeys)) {
                    qFilter.and("id", "in", chgeventKeys);
                } else {
                    // With no allowed ids, the always-false condition makes the lookup return
                    // nothing instead of every enabled row.
                    qFilter.and(QFilter.of("1!=1"));
                    LOGGER.warn("###OnbrdChgActionPlugin.beforeF7Select, chgeventKeys is empty");
                }
                customQFilters.add(qFilter);
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        boolean businessValue = false;
        DynamicObject dynamicObject = DevParamConfigRepository.queryConfigByBusinessKey("hom_onbrd_hpfs_new");
        if (dynamicObject != null) {
            businessValue = dynamicObject.getBoolean(BUSINESS_VALUE);
        }
        // A missing config row leaves businessValue false, so the cache gets "0", which selects
        // rows whose isnewchgaction matches "0".
        this.getPageCache().put(BUSINESS_VALUE, businessValue ? "1" : "0");
    }
}
