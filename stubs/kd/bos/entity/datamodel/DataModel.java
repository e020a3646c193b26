// Stand-in of the host platform: the page's data as its form JSON declares it; a changed value is reported.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataModel implements IDataModel {
	private final DynamicObject header = new DynamicObject();
	private final Map<String, DynamicObjectCollection> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> entryOfField = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Integer> currentRows = new HashMap<>();
	private final Map<String, List<String>> entryFields;
	private final Consumer<String> onChange;

	/** Header fields with their first values, entries with their field keys; onChange hears each set field. */
	public DataModel(Map<String, Object> fields, Map<String, List<String>> entryFields, Consumer<String> onChange) {
		fields.forEach(header::set);
		this.entryFields = entryFields;
		this.onChange = onChange;
		entryFields.forEach((entry, keys) -> {
			entries.put(entry, new DynamicObjectCollection());
			keys.forEach(key -> entryOfField.put(key, entry));
		});
	}

	@Override
	public Object getValue(String key) {
		return header.get(key);
	}

	@Override
	public Object getValue(String key, int row) {
		DynamicObjectCollection rows = entries.get(entryOfField.get(key));
		return row < 0 || row >= rows.size() ? null : rows.get(row).get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		header.set(key, value);
		onChange.accept(key);
	}

	@Override
	public int getEntryCurrentRowIndex(String entryKey) {
		return currentRows.getOrDefault(entryKey, -1);
	}

	@Override
	public void setEntryCurrentRowIndex(String entryKey, int row) {
		currentRows.put(entryKey, row);
	}

	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return entries.get(entryKey);
	}

	@Override
	public void deleteEntryData(String entryKey) {
		entries.get(entryKey).clear();
		currentRows.remove(entryKey);
	}

	@Override
	public void batchCreateNewEntryRow(String entryKey, int count) {
		for (int i = 0; i < count; i++) {
			DynamicObject row = new DynamicObject();
			entryFields.get(entryKey).forEach(key -> row.set(key, null));
			entries.get(entryKey).add(row);
		}
	}

	public List<String> getEntryFields(String entryKey) {
		return entryFields.get(entryKey);
	}

	/** The stand-in never asks to save a page, so it keeps no changed flag. */
	@Override
	public void setDataChanged(boolean changed) {
	}
}
