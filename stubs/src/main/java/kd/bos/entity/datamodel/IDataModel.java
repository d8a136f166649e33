/* Stand-in of the platform, written from its callers here: a form's data model: values of the data entity and its entry rows. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    /** A main field's value, or an entry field's on the entry's focused row. */
    Object getValue(String key);

    Object getValue(String key, int row);

    /** Without a row an entry field is set on the entry's focused row. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void setItemValueByID(String key, Object id, int row);

    void setItemValueByID(IDataEntityProperty prop, DynamicObject dataEntity, Object id);

    DynamicObjectCollection getEntryEntity(String entry);

    int getEntryRowCount(String entry);

    int getEntryCurrentRowIndex(String entry);

    void setEntryCurrentRowIndex(String entry, int row);

    int createNewEntryRow(String entry);

    void deleteEntryRows(String entry, int[] rows);
}
