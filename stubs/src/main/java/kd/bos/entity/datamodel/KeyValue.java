/* Stand-in of the platform, written from its callers here: a key with a value, an extra value and a sequence number; equal only to itself. */
package kd.bos.entity.datamodel;

public class KeyValue {
    public String key;
    public Object value;
    public Object extra;
    public int seq;

    public KeyValue(String key, Object value, Object extra, int seq) {
        this.key = key;
        this.value = value;
        this.extra = extra;
        this.seq = seq;
    }

    @Override
    public String toString() {
        return key + "#" + seq + "=" + value;
    }
}
