/* Stand-in of the platform, written from its callers here: a listener of an attachment panel's uploads (no upload is played here). */
package kd.bos.form.control.events;

public interface UploadListener {
}
