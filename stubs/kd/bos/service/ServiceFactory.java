// Stand-in of the host platform: hands out a service by its class.
package kd.bos.service;

public class ServiceFactory {
	public static <T> T getService(Class<T> type) {
		try {
			return type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
