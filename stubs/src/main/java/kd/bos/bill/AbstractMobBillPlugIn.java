/* Stand-in of the platform, written from its callers here: a mobile bill plug-in. */
package kd.bos.bill;

public class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}
