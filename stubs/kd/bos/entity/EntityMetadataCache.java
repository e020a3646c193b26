// Stand-in of the host platform: reads the entity map (entities.json, after its comment line) once and hands out its entity types.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class EntityMetadataCache {
	private static final Map<String, MainEntityType> TYPES = new HashMap<>();

	static {
		try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/entities.json")) {
			JSONObject map = JSON.parseObject(new String(in.readAllBytes(), "UTF-8").replaceFirst("^//.*", ""));
			for (String name : map.keySet()) {
				JSONObject entity = map.getJSONObject(name);
				Map<String, String> columns = new LinkedHashMap<>();
				entity.getJSONObject("properties").forEach((k, v) -> columns.put(k, (String) v));
				TYPES.put(name, new MainEntityType(name, entity.getString("table"), entity.getString("class"), columns));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static MainEntityType getDataEntityType(String name) {
		MainEntityType type = TYPES.get(name);
		if (type == null) {
			throw new IllegalArgumentException("unknown entity " + name);
		}
		return type;
	}

	/** The entity whose rows the given metadata class is read from. */
	public static MainEntityType getDataEntityType(Class<?> javaClass) {
		return TYPES.values().stream().filter(t -> javaClass.getName().equals(t.getJavaClass())).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no entity for " + javaClass));
	}
}
