// Stand-in of the host platform: an extension plug-in of the developer portal's page list.
package kd.bos.devportal.common.extplugin;

import kd.bos.devportal.common.extplugin.event.BeforeExtendFormEvent;

public interface IBizPageListExtPlugin {
	void beforeExtendForm(BeforeExtendFormEvent event);
}
