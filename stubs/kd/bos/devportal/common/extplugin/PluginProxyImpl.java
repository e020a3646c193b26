// Stand-in of the host platform: finds the extension plug-ins of a kind with java.util.ServiceLoader.
package kd.bos.devportal.common.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import kd.bos.extplugin.PluginProxy;

public class PluginProxyImpl {
	public <T> PluginProxy<T> create(T defaultPlugin, Class<T> type) {
		List<T> plugins = new ArrayList<>();
		if (defaultPlugin != null) {
			plugins.add(defaultPlugin);
		}
		ServiceLoader.load(type).forEach(plugins::add);
		return new PluginProxy<>(plugins);
	}
}
