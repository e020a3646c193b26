/*
 * Reads and maintains light extension records in bos_bizextmeta against the form design metadata
 * they extend. Two loaders return records keyed by id, newest modification first, with fixed cloud
 * and id exclusions; one also drops, and tries to delete, records whose form is gone from
 * bos_formmeta. refresh ties the rest together: isLastVersion decides whether the stored form and
 * entity snapshots are stale and, if so, they are copied over; getLastInherit then picks a newer
 * inheriting parent to move the form onto, saving the design in test mode and redeploying
 * published extensions. Writes use the meta route and are followed by cache clears.
 */
package kd.bos.devportal.bizobjext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.bizobjext.DesignerDataUtil;
import kd.bos.designer.bizobjext.TempSaveDesignerData;
import kd.bos.designer.dao.DesignerData;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.extensible.BizObjExtMeta;
import kd.bos.metadata.extensible.BizObjExtPreviewService;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 *
 * 实体服务支持
 *
 */
public class MyBizObjExtUtils {

	/**
	 * 轻量级二开 扩展元数据实体 基础物理实体
	 */
	public static final String BOS_BIZEXTMETA = "bos_bizextmeta";// 轻量级二开 扩展元数据实体


	/**
	 * The caller's list is appended to, so after the call it also holds the two exclusion filters
	 * added below.
	 */
	public static Map<Object, DynamicObject> loadBizObjList(List<QFilter> filters) {
		String selectProperties ="id, bizcloud, bizapp,number, modeltype, masterid,parentid,status, createdate, modifier, modifydate, formdata,entitydata";
		// A null list is replaced so the exclusions can still be added; the result is then every
		// non-excluded record.
		if (filters == null) {
			filters = new ArrayList<>(1);
		}
		filters.add(new QFilter( "bizcloud", "!=", "2HGKCE94QELW"));
		filters.add(new QFilter("id", "!=", "2HGKTA7HH43C"));
		Map<Object, DynamicObject> lightExtObj = BusinessDataServiceHelper.loadFromCache(BOS_BIZEXTMETA,selectProperties,
				filters.toArray(new QFilter[filters.size()]), "modifydate desc");
		Set<String> removeKeys = new HashSet<>(16);
		// One existence query is run per loaded record against bos_formmeta, so cost grows with
		// the number of records. Ids are cast to String, which every key must satisfy.
		for(Object id : lightExtObj.keySet()) {
			QFilter q =new QFilter("id", "=", id);
			QFilter[] qFilters=new QFilter[] {q};
			boolean exists = QueryServiceHelper.exists("bos_formmeta", qFilters);
			if(!exists) {
				removeKeys.add((String) id);
			}
		}

		// Orphans are removed from the returned map before the delete is attempted, so the caller
		// never sees them, whatever the delete below does.
		lightExtObj.keySet().removeAll(removeKeys);
     	try{
			if(!removeKeys.isEmpty()) {
				Object[] ids = removeKeys.toArray();
				IDataEntityType type = EntityMetadataCache.getDataEntityType(BOS_BIZEXTMETA);
				// Deletes through the bos_bizextmeta entity type, removing the orphaned extension
				// records themselves, not form rows.
				DeleteServiceHelper.delete(type, ids);
			}
		}
		catch(Exception e){

		}
		return lightExtObj;
	}

	/**
	 * Same columns, order and exclusions as loadBizObjList, plus status "3" (PUBLISHED). There is
	 * no orphan check here, and the caller's list is again appended to.
	 */
	public static Map<Object, DynamicObject> queryPublishedBizObjList(List<QFilter> filters,boolean isModel) {
		String selectProperties ="id, bizcloud, bizapp,number, modeltype, masterid,parentid,status, createdate, modifier, modifydate, formdata,entitydata";
		if (filters == null) {
			filters = new ArrayList<>(1);
		}
		filters.add(new QFilter("bizcloud", "!=", "2HGKCE94QELW"));
		filters.add(new QFilter("id", "!=", "2HGKTA7HH43C"));
		filters.add(new QFilter("status", "=", String.valueOf(BizObjExtStatusEnum.PUBLISHED.value)));
		return BusinessDataServiceHelper
				.loadFromCache(BOS_BIZEXTMETA, selectProperties,filters.toArray(new QFilter[filters.size()]), "modifydate desc");
	}

	/**
	 * 判断是否原型与原继承元数据一致，如果不一致就说明原型是被修改过了
	 */
	public static boolean isLastVersion(String formId) {
		// formId serves as the id of the extension record, the form design and the entity design
		// alike. The snapshot counts as current unless a design was modified strictly after the
		// extension's modify date. For example, an extension at 100 ms and a form at 105 ms gives
		// false, while equal times give true.
		BizObjExtMeta bizObjExtMeta = (BizObjExtMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(BizObjExtMeta.class),false);//原型元数据
		Date modifyDate = bizObjExtMeta.getModifyDate();//原型最后一次发布时间
		DesignFormMeta formMeta = (DesignFormMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignFormMeta.class),false);//当前继承的父类元数据
		if(formMeta.getModifyDate().getTime() > modifyDate.getTime()) {
			return false;
		}else {
			// The entity design is compared only when the form's id equals its entity id;
			// otherwise the form time alone decides.
			if(formMeta.getId().equals(formMeta.getEntityId())) {
				DesignEntityMeta entityMeta = (DesignEntityMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignEntityMeta.class),false);//实体元数据
				if(entityMeta.getModifyDate().getTime() > modifyDate.getTime()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 获取最新的继承父类，最新不能是自己，且自己不能是最新的父类元数据
	 */
	public static DynamicObject getLastInherit(String formId) {
		DesignFormMeta formMeta = (DesignFormMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignFormMeta.class),false);//当前继承的父类元数据
		// Candidates share the form's master id and have an inherit path that starts with the
		// form's own path. The form itself is excluded, and so is any row whose path already
		// contains formId, so the form never becomes its own ancestor. For example, with path
		// "A,B", the row "A,B,C" qualifies, but "A,B,formId,D" does not.
		QFilter filter =new QFilter("masterid", "=",formMeta.getMasterId())
				.and("inheritpath", "like",formMeta.getInheritPath()+"%")
				.and("id", "!=", formMeta.getId())
				.and("inheritpath", "not like", "%"+formId+"%");
		//获取大于formMeta的父类，取第一条记录
		DynamicObjectCollection list = QueryServiceHelper.query("bos_formmeta", "id,inheritpath,isv", filter.toArray(), "inheritpath desc");
		// null means no newer parent exists, so refresh leaves the inheritance unchanged.
		if(list.isEmpty()) {
			return null;
		}

		//优先返回与当前isv一致的记录，否则取第一条
		String isv = formMeta.getIsv();
		// The rows are already ordered by inheritpath descending. The first row whose isv matches
		// the form's isv wins; with no match, the first row overall is used.
		Optional<DynamicObject> isvDy = list.stream().filter(item->item.getString("isv").equals(isv)).findFirst();
		if(isvDy.isPresent()) {
			return isvDy.get();
		}
		return list.get(0);
	}

	public static void refresh(String formId) {
		 BizObjExtMeta bizObjExtMeta = (BizObjExtMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(BizObjExtMeta.class),false);
		 DesignFormMeta formMeta = (DesignFormMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignFormMeta.class),false);
		 // Staleness is decided before anything is written, so the snapshot copy below runs only
		 // when a design changed after the extension's date.
		 boolean lastVersion = isLastVersion(formId);
		 //刷新原型元数据
		 if(!lastVersion) {
			 // The form XML is always copied; the entity XML is copied only when the form id
			 // equals the entity id, mirroring isLastVersion.
			 bizObjExtMeta.setFormdata(formMeta.getDataXml());
			 if(formMeta.getId().equals(formMeta.getEntityId())) {
					DesignEntityMeta entityMeta = (DesignEntityMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignEntityMeta.class),false);//实体元数据
					bizObjExtMeta.setEntitydata(entityMeta.getDataXml());
			 }
			 bizObjExtMeta.setModifyDate(formMeta.getModifyDate());
			 bizObjExtMeta.setParentid(formMeta.getParentId());
			 // The status is forced to "3". This means the published check at the end always
			 // deploys once this branch has run.
			 bizObjExtMeta.setStatus(BizObjExtStatusEnum.PUBLISHED.getValue() + "" );
			 String modifierId = formMeta.getModifierId();
			 if(StringUtils.isNotBlank(modifierId)) {
				 bizObjExtMeta.setModifierId(Long.parseLong(modifierId));
			 }

			 String sql = "update t_meta_bizobj_ext set fformdata_tag = ? ,fentitydata_tag = ? , fparentid = ?,fstatus = ?,fmodifydate = ? ,fmodifier = ? where fid = ? ";
			 // The row's modify date is written as the current time, which is not earlier than the
			 // form's modify date. The next isLastVersion call therefore passes until the design
			 // changes again.
			 DB.execute(DBRoute.meta, sql, new Object[] {bizObjExtMeta.getFormdata(),bizObjExtMeta.getEntitydata(),formMeta.getParentId(),
					 BizObjExtStatusEnum.PUBLISHED.getValue(),new Date(),RequestContext.get().getCurrUserId(),bizObjExtMeta.getId()});
			 // The cached extension is cleared so that later reads see the row just updated.
			 DesignerDataUtil.clearBizExtCache(bizObjExtMeta.getId());
		 }

		 DynamicObject lastInherit = getLastInherit(formId);
		 if(lastInherit !=null) {
			 String parentId = lastInherit.getString("id");
			 // The new path is the parent's path plus the parent id; for example, parent P with
			 // path "A,B" gives "A,B,P".
			 String inheritpath = String.join(",", lastInherit.getString("inheritpath"),parentId);
			 String published = BizObjExtStatusEnum.PUBLISHED.getValue() + "";
			 // Test mode brackets the design save below and is ended after it, even when it fails.
			 BizObjExtPreviewService.startTestMode(formId);
			 try {
			  // The designer content is loaded before the SQL updates, so the save below can
			  // compare old content with new.
			  Map<String,Object> oldContent =MetadataDao.loadDesignerMetadata(formId, RequestContext.get().getLang().toString());

			  String formSql = "update t_meta_formdesign set fparentid = ?,finheritpath = ? where fid = ? ";
			  // The form design row, and the entity design row when the form owns it, are
			  // repointed directly before the content is reloaded.
			  DB.execute(DBRoute.meta, formSql, new Object[] {parentId,inheritpath,formId});
			  if(formMeta.getId().equals(formMeta.getEntityId())) {
				  String entitySql = "update t_meta_entitydesign set fparentid = ?,finheritpath = ? where fid = ? ";
				  DB.execute(DBRoute.meta, entitySql, new Object[] {parentId,inheritpath,formId});
			  }

			  // The reload after the updates is then patched so that the formmeta and entitymeta
			  // maps carry the same parent and path as the rows.
			  Map<String,Object> newContent =MetadataDao.loadDesignerMetadata(formId, RequestContext.get().getLang().toString());
			  ((Map)newContent.get("formmeta")).put("ParentId", parentId);
			  ((Map)newContent.get("formmeta")).put("InheritPath", inheritpath);

			  Map<String,Object> entitymeta = (Map)newContent.get("entitymeta");
			  // entitymeta may be absent, for example on forms without their own entity, so it is
			  // patched only when present.
			  if(entitymeta !=null) {
				  entitymeta.put("ParentId", parentId);
				  entitymeta.put("InheritPath", inheritpath);
			  }

			  DesignerData designerData = new TempSaveDesignerData();
			  designerData.save(newContent, oldContent);
			 } finally {
			  BizObjExtPreviewService.endTestMode();
			 }
			  //清理原继承继承关系
			  String sql = "update t_meta_bizobj_ext set fparentid = ? where fid = ? ";
			  // The extension row's parent id is moved to the new parent as well.
			  DB.execute(DBRoute.meta, sql, new Object[] {parentId,bizObjExtMeta.getId()});

			  DesignerDataUtil.clearBizExtCache(bizObjExtMeta.getId());
			  // The status is either the stored one or "3" set above; only published extensions
			  // are redeployed, and their form cache is cleared.
			  if(published.equals(bizObjExtMeta.getStatus())) {
				  DesignerDataUtil.extDeploy(formId);
				  DesignerDataUtil.clearBizExtCache(formId);
			  }
		 }
	}
}
