// Stand-in of the host platform: hears clicks on buttons and other controls; beforeClick may cancel the click.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
	default void beforeClick(BeforeClickEvent evt) {
	}

	default void click(EventObject evt) {
	}
}
