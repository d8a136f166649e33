/* Stand-in of the platform, written from its callers here: the HR dynamic form plug-in base. */
package kd.hr.hbp.formplugin.web;

public class HRDynamicFormBasePlugin extends kd.bos.form.plugin.AbstractFormPlugin {
}
