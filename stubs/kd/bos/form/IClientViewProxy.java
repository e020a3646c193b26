// Stand-in of the host platform: sends method calls to the client's controls; here it records them.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IClientViewProxy {
	private final List<String> calls = new ArrayList<>();

	public void invokeControlMethod(String key, String method, Object[] args) {
		calls.add(key + "." + method + Arrays.toString(args));
	}

	public List<String> getCalls() {
		return calls;
	}
}
