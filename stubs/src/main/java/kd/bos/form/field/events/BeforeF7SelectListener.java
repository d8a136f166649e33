/* Stand-in of the platform, written from its callers here: a listener called before a base data look-up opens. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
