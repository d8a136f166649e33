/*
 * Fills responsible by copying the handler reference of the view's data entity into the model's
 * responsible field.
 */
package kd.hr.hom.business.application.impl.hpfs;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hom.business.application.hpfs.IPersonFileIntegrateService;

public class PersonFileIntegrateServiceImpl implements IPersonFileIntegrateService {

    public static final PersonFileIntegrateServiceImpl INSTANCE = new PersonFileIntegrateServiceImpl();

    @Override
    public void getResponsible(IFormView view) {
        IDataModel model = view.getModel();
        // A null handler sets responsible to null.
        model.setValue("responsible", model.getDataEntity().getDynamicObject("handler"));
    }
}
