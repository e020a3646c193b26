// Stand-in of the host platform: the data of a page: header fields and entries of rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
	Object getValue(String key);

	Object getValue(String key, int row);

	void setValue(String key, Object value);

	int getEntryCurrentRowIndex(String entryKey);

	void setEntryCurrentRowIndex(String entryKey, int row);

	DynamicObjectCollection getEntryEntity(String entryKey);

	void deleteEntryData(String entryKey);

	void batchCreateNewEntryRow(String entryKey, int count);

	void setDataChanged(boolean changed);
}
