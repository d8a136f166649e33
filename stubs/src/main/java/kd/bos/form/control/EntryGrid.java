/* Stand-in of the platform, written from its callers here: the grid of an entry, with its selected rows. */
package kd.bos.form.control;

import kd.bos.mvc.FormView;

public class EntryGrid extends Control {
    public EntryGrid(String key, FormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return view.getSelectRows(key);
    }
}
