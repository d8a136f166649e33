/* Stand-in of the platform, written from its callers here: a base data field referencing another entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, DynamicObjectType parent, String baseEntityId) {
        super(name, "basedata", parent);
        this.baseEntityId = baseEntityId;
    }

    protected BasedataProp(String name, String type, DynamicObjectType parent, String baseEntityId) {
        super(name, type, parent);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
