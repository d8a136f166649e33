/* Stand-in of the platform, written from its callers here: how a template column is written: width and must-input mark. */
package kd.hrmp.hies.entry.common.dto;

public class FieldHeaderWriterFormat {
    private int colWidth;
    private boolean mustInput;

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public String toString() {
        return (mustInput ? "must" : "optional") + " width " + colWidth;
    }
}
