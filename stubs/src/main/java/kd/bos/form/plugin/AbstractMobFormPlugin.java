/* Stand-in of the platform, written from its callers here: a mobile form plug-in. */
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
