/* Stand-in of the platform, written from its callers here: an entity type's properties by name. */
package kd.bos.dataentity.metadata;

import java.util.LinkedHashMap;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {
}
