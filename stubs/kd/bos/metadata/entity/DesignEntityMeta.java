// Stand-in of the host platform: a stored entity design (a row of t_meta_entitydesign).
package kd.bos.metadata.entity;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class DesignEntityMeta {
	private final DynamicObject data;

	public DesignEntityMeta(DynamicObject data) {
		this.data = data;
	}

	public Date getModifyDate() {
		return data.getDate("modifydate");
	}

	public String getDataXml() {
		return data.getString("dataxml");
	}
}
