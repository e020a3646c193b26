// Stand-in of the host platform: a stored form design (a row of t_meta_formdesign).
package kd.bos.metadata.form;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class DesignFormMeta {
	private final DynamicObject data;

	public DesignFormMeta(DynamicObject data) {
		this.data = data;
	}

	public String getId() {
		return data.getString("id");
	}

	public String getEntityId() {
		return data.getString("entityid");
	}

	public String getMasterId() {
		return data.getString("masterid");
	}

	public String getParentId() {
		return data.getString("parentid");
	}

	public String getInheritPath() {
		return data.getString("inheritpath");
	}

	public String getIsv() {
		return data.getString("isv");
	}

	public String getModifierId() {
		return data.getString("modifierid");
	}

	public Date getModifyDate() {
		return data.getDate("modifydate");
	}

	public String getDataXml() {
		return data.getString("dataxml");
	}
}
