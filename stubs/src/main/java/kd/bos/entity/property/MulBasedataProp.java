/* Stand-in of the platform, written from its callers here: a multi base data field; its rows hold fbasedataid. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;

public class MulBasedataProp extends BasedataProp {
    private final EntityType itemType;

    public MulBasedataProp(String name, DynamicObjectType parent, EntityType itemType, String baseEntityId) {
        super(name, "multibasedata", parent, baseEntityId);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
