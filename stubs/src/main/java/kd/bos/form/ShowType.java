/* Stand-in of the platform, written from its callers here: how a form is shown. */
package kd.bos.form;

public enum ShowType {
    Floating, Modal, NonModal, MainNewTabPage, InContainer
}
