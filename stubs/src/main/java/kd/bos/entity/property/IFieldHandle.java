/* Stand-in of the platform, written from its callers here: a field that has a declared default. */
package kd.bos.entity.property;

public interface IFieldHandle {
    FieldDefValue getDefValue2();
}
