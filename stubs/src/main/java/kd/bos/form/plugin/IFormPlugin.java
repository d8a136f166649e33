/* Stand-in of the platform, written from its callers here: a form plug-in. */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public interface IFormPlugin {
    IFormView getView();

    void setView(IFormView view);
}
