/* Stand-in of the platform, written from its callers here: a bill plug-in. */
package kd.bos.bill;

public class AbstractBillPlugIn extends kd.bos.form.plugin.AbstractFormPlugin {
}
