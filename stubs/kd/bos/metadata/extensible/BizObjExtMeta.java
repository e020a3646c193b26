// Stand-in of the host platform: a stored light extension record (a row of t_meta_bizobj_ext).
package kd.bos.metadata.extensible;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class BizObjExtMeta {
	private final DynamicObject data;

	public BizObjExtMeta(DynamicObject data) {
		this.data = data;
	}

	public String getId() {
		return data.getString("id");
	}

	public Date getModifyDate() {
		return data.getDate("modifydate");
	}

	public void setModifyDate(Date modifyDate) {
		data.set("modifydate", modifyDate);
	}

	public String getParentid() {
		return data.getString("parentid");
	}

	public void setParentid(String parentId) {
		data.set("parentid", parentId);
	}

	public String getFormdata() {
		return data.getString("formdata");
	}

	public void setFormdata(String formData) {
		data.set("formdata", formData);
	}

	public String getEntitydata() {
		return data.getString("entitydata");
	}

	public void setEntitydata(String entityData) {
		data.set("entitydata", entityData);
	}

	public String getStatus() {
		return data.getString("status");
	}

	public void setStatus(String status) {
		data.set("status", status);
	}

	public void setModifierId(long modifierId) {
		data.set("modifier", modifierId);
	}
}
