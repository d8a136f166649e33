/* Stand-in of the platform, written from its callers here: how a mobile form is to be opened. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
