/* Stand-in of the platform, written from its callers here: a property of an entity's metadata. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
