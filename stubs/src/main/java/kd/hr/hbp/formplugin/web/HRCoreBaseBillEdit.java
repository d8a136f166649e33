/* Stand-in of the platform, written from its callers here: the HR bill edit plug-in base. */
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends kd.bos.bill.AbstractBillPlugIn {
}
