/* Stand-in of the platform, written from its callers here: the event before a form closes. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
    public BeforeClosedEvent(Object view) {
        super(view);
    }
}
