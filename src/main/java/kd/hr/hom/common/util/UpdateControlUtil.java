/*
 * Sets or clears the required flag on the named form controls; a key whose control is missing or
 * is not a field editor is skipped.
 */
package kd.hr.hom.common.util;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;

/** 控件属性设置 */
public final class UpdateControlUtil {

    private UpdateControlUtil() {
    }

    public static void setMustInput(IFormView view, String[] keys, boolean mustInput) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control instanceof FieldEdit) {
                ((FieldEdit) control).setMustInput(mustInput);
            }
        }
    }
}
