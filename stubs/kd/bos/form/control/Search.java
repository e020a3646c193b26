// Stand-in of the host platform: a search box; Enter sends its text to the listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
	private final List<SearchEnterListener> listeners = new ArrayList<>();

	public void addEnterListener(SearchEnterListener listener) {
		listeners.add(listener);
	}

	public void enter(String text, List<Map<String, Object>> searchFields) {
		for (SearchEnterListener listener : listeners) {
			listener.search(new SearchEnterEvent(this, text, searchFields));
		}
	}
}
