/* Stand-in of the platform, written from its callers here: a field's declared default value. */
package kd.bos.entity.property;

public class FieldDefValue {
    private final Object value;

    public FieldDefValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
