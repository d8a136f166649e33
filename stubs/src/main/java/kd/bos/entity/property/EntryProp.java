/* Stand-in of the platform, written from its callers here: an entry (grid) of an entity, with its row type. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;

public class EntryProp extends FieldProp {
    private final EntityType itemType;

    public EntryProp(String name, DynamicObjectType parent, EntityType itemType) {
        super(name, "entry", parent);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
