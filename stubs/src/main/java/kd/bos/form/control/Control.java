/* Stand-in of the platform, written from its callers here: a control of a form, known by its key. */
package kd.bos.form.control;

import kd.bos.mvc.FormView;

public class Control {
    protected final String key;
    protected final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }
}
