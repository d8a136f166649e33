/* Stand-in of the platform, written from its callers here: an attachment panel and its upload listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.FormView;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public AttachmentPanel(String key, FormView view) {
        super(key, view);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }
}
