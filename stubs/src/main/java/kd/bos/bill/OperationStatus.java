/* Stand-in of the platform, written from its callers here: the status a form is in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
