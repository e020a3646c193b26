// Stand-in of the host platform: calls every extension plug-in of one kind.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {
	private final List<T> plugins;

	public PluginProxy(List<T> plugins) {
		this.plugins = plugins;
	}

	public <R> List<R> callReplace(Function<T, R> call) {
		List<R> results = new ArrayList<>();
		plugins.forEach(plugin -> results.add(call.apply(plugin)));
		return results;
	}
}
