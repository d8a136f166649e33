/* Stand-in of the platform, written from its callers here: the host opening a form with its plug-in(s) the way the platform does. */
package kd.bos.mvc;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.Store;

public class FormHost {
    /**
     * plugin: an AbstractFormPlugin, an Iterable of them, or null. Runs preOpenForm, registerListener, then
     * loads the stored row of a BillShowParameter's pk (status EDIT unless given) or makes new data
     * (ADDNEW, afterCreateNewData), then beforeBindData and afterBindData.
     */
    public static FormView open(Object plugin, FormShowParameter p, IFormView parent) {
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        if (FormView.isEmptyPk(pk)) {
            pk = null;
        }
        if (p.getStatus() == null) {
            p.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        }
        FormView view = new FormView(p, EntityMetadataCache.getDataEntityType(p.getFormId()), (FormView) parent);
        if (plugin instanceof Iterable) {
            ((Iterable<?>) plugin).forEach(x -> view.addPlugin((AbstractFormPlugin) x));
        } else if (plugin != null) {
            view.addPlugin((AbstractFormPlugin) plugin);
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(p);
        view.fire(x -> x.preOpenForm(pre));
        view.fire(x -> x.registerListener(new EventObject(view)));
        DynamicObject stored = pk == null ? null : Store.loadById(p.getFormId(), pk);
        if (stored != null) {
            view.getModel().setDataEntity(stored);
        } else {
            view.getModel().createNewData();
            if (pk == null) {
                view.fire(x -> x.afterCreateNewData(new EventObject(view)));
            } else {
                view.events().add("no stored " + p.getFormId() + " row " + pk);
            }
        }
        view.bind();
        return view;
    }
}
