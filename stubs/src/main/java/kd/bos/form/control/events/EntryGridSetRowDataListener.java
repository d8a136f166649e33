/* Stand-in of the platform, written from its callers here: a listener of an entry grid's row data (no member is called here). */
package kd.bos.form.control.events;

public interface EntryGridSetRowDataListener {
}
