/*
 * Queries pre-onboarding application bills in hom_preonbrdbasebill and guards the unsubmit
 * operation. Bills are found either by certificate numbers on their entry rows or by primary key.
 */
package kd.hr.hom.business.domain.service.impl.preonbrd;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.util.HOMObjectUtils;

public class PreOnBrdServiceImpl implements IPreOnBrdService {

    public static final PreOnBrdServiceImpl INSTANCE = new PreOnBrdServiceImpl();
    private static final String ENTITY = "hom_preonbrdbasebill";

    @Override
    public DynamicObject[] queryByCerNos(String properties, List<String> certificateNumbers) {
        // Null numbers are removed; if nothing remains, no query runs and an empty array is
        // returned.
        List<String> cerNos = certificateNumbers.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (cerNos.isEmpty()) {
            return new DynamicObject[0];
        }
        // A bill matches when any of its entry rows has one of the numbers.
        return new HRBaseServiceHelper(ENTITY).query(properties,
                new QFilter[] {new QFilter("entryentity.certificatenumber", "in", cerNos)});
    }

    @Override
    public DynamicObject queryOne(String properties, Long pk) {
        return new HRBaseServiceHelper(ENTITY).queryOne(properties, pk);
    }

    @Override
    public void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Any status other than B, including null, shows the error on the plugin's view and
        // cancels the operation; status B lets it go on.
        if (!"B".equals(billStatus)) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("只能撤销单据状态为“已提交”的单据。",
                    "PreOnBrdService_0", "hr-hom-business"));
            args.setCancel(true);
        }
    }
}
