// Stand-in of the host platform: whether this is a production environment (system property kd.env.production, default true).
package kd.bos.metadata.devportal;

public class EnvTypeHelper {
	public static boolean isProductEnvIgnoreKingDeeIsv() {
		return Boolean.parseBoolean(System.getProperty("kd.env.production", "true"));
	}
}
