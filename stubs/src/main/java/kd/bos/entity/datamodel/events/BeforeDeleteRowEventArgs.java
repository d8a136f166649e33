/* Stand-in of the platform, written from its callers here: rows of an entry are about to be deleted. */
package kd.bos.entity.datamodel.events;

public class BeforeDeleteRowEventArgs {
    private final int[] rowIndexs;

    public BeforeDeleteRowEventArgs(int[] rowIndexs) {
        this.rowIndexs = rowIndexs;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
