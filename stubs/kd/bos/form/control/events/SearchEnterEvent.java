// Stand-in of the host platform: Enter in a search box, with its text and the fields ticked to search in.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class SearchEnterEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String text;
	private final List<Map<String, Object>> searchFields;

	public SearchEnterEvent(Object source, String text, List<Map<String, Object>> searchFields) {
		super(source);
		this.text = text;
		this.searchFields = searchFields;
	}

	public String getText() {
		return text;
	}

	public List<Map<String, Object>> getSearchFields() {
		return searchFields;
	}
}
