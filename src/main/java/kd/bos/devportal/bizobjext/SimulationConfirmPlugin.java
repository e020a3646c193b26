/*
 * Dialog plugin that lets the user pick which layout of a form to simulate. On creation it reads
 * formName, modeltype and formId from the show parameters. It checks whether a bill form's root
 * layout carries mobile form and mobile list metadata, and fills the layout combo from the model
 * type. The chosen value is mirrored into the page cache on every change. On OK, it is returned to
 * the parent with formId and the success flags, then the dialog closes.
 */
package kd.bos.devportal.bizobjext;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;

public class SimulationConfirmPlugin extends AbstractFormPlugin implements ClickListener,IConfirmCallBack {
	private static final Log log = LogFactory.getLog(SimulationConfirmPlugin.class);
	private static final String KEY_SUCCESS = "success";
	/**
	 * Serves as the combo control key, the model field name, the page cache key and the key in the
	 * returned map.
	 */
	private static final String KEY_LAYOUTTYPE = "layouttypecombo";

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] {  "btnok" });
	}

    @Override
    public void afterCreateNewData(EventObject e)
    {
    	String formName = (String) getView().getFormShowParameter().getCustomParam("formName");
    	Label msg=getControl("bizobjname");
    	msg.setText(formName);
    	String modeltype = (String) getView().getFormShowParameter().getCustomParam("modeltype");
    	String id = (String) getView().getFormShowParameter().getCustomParam("formId");
    	// Mobile flags stay false unless the root layout is a BillFormAp, so other forms never get
    	// mobile options in the PC branches.
    	FormMetadata formMetadata = (FormMetadata)MetadataDao.readMeta(id, MetaCategory.Form);
    	boolean haveMobMeta = false;
    	boolean haveMobListMeta = false;
    	if( formMetadata.getRootAp() instanceof BillFormAp) {

    		BillFormAp billFormAp = (BillFormAp)formMetadata.getRootAp();
    		if(billFormAp.getMobMeta()!=null)
    		{
    			haveMobMeta = true;
    		}
    		if(billFormAp.getMobListMeta()!=null)
    		{
    			haveMobListMeta = true;
    		}
    	}
    	setComboEdit(modeltype, haveMobMeta, haveMobListMeta);

    }

	@Override
	public void click(EventObject evt) {
		// The key is lower-cased, so "btnok" matches regardless of the control key's case.
		String key = ((Control) evt.getSource()).getKey().toLowerCase();
		if (key.equals("btnok")) {
			confirm();
		}

	}

	private void confirm() {
		String formId =(String) getView().getFormShowParameter().getCustomParam("formId");
		Map<String, Object> map = new HashMap<>();
		map.put("btnok", "ok");
		map.put(KEY_SUCCESS, KEY_SUCCESS);
		map.put("formId", formId);
		// The value is read from the page cache, not the model, so it is whatever was last stored
		// by afterCreateNewData or propertyChanged. It is null when the combo got no items.
		String layouttype = getPageCache().get(KEY_LAYOUTTYPE);
		map.put(KEY_LAYOUTTYPE, layouttype);
		log.info("=========SimulationConfirmPlugin--returnDataToParent map:========"+JSONObject.toJSONString(map));
		this.getView().returnDataToParent(map);
		this.getView().close();
	}


    @Override
    public void propertyChanged(PropertyChangedArgs e)
    {
        // Only the layout combo is mirrored; the property name is matched ignoring case.
        if(KEY_LAYOUTTYPE.equalsIgnoreCase(e.getProperty().getName())) {
        	String layouttype = (String)getModel().getValue(KEY_LAYOUTTYPE);
        	getPageCache().put(KEY_LAYOUTTYPE, layouttype);
        }
    }

    /**
     * 根据当前标准表单的类型，设置表单选择项（个性化设置后的表单类型，由前端进行切换）
     *
     * @param modelType
     */
    private String setComboEdit(String modelType,boolean haveMob,boolean haveMobList)
    {
        //添加模式选择
        ComboEdit modeltypeCombo = this.getView().getControl(KEY_LAYOUTTYPE);

        List<ComboItem> comboItems = new ArrayList<>();
        // The control is first given an empty list; the same list is filled and set again below.
        modeltypeCombo.setComboItems(comboItems);
        // 单据、列表系列，包含单据、列表、移动单据、移动列表
        if("BillFormModel".equals(modelType)  || "BaseFormModel".equals(modelType) || "LayOutModel".equals(modelType)) {
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("表单", "SimulationConfirmPlugin_0",Constants.SYSTEM_TYPE)), "form"));
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("列表", "SimulationConfirmPlugin_1",Constants.SYSTEM_TYPE)), "ListMeta"));
            if(haveMob) {
                comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("移动表单", "SimulationConfirmPlugin_2",Constants.SYSTEM_TYPE)), "MobMeta"));
            }
            if(haveMobList) {
            	comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("移动列表", "SimulationConfirmPlugin_3",Constants.SYSTEM_TYPE)),"MobListMeta"));
            }

        } else if("PCLayout".equals(modelType)) {
        	comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("表单", "SimulationConfirmPlugin_0",Constants.SYSTEM_TYPE)), "form"));
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("列表", "SimulationConfirmPlugin_1",Constants.SYSTEM_TYPE)), "ListMeta"));
            if(haveMob) {
                comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("移动表单", "SimulationConfirmPlugin_2",Constants.SYSTEM_TYPE)), "MobMeta"));
            }
            if(haveMobList) {
            	comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("移动列表", "SimulationConfirmPlugin_3",Constants.SYSTEM_TYPE)),"MobListMeta"));
            }
        }
        else if("MobileBillFormModel".equals(modelType) || "MobileFormModel".equals(modelType)) {
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("移动表单", "SimulationConfirmPlugin_2",Constants.SYSTEM_TYPE)), "MobMeta"));
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("移动列表", "SimulationConfirmPlugin_3",Constants.SYSTEM_TYPE)), "MobListMeta"));
        } else if("DynamicFormModel".equals(modelType)) {
            // A dynamic form offers only form. Any other model type gets no items, so the method
            // returns null and caches nothing.
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("表单", "SimulationConfirmPlugin_0",Constants.SYSTEM_TYPE)), "form"));
        }

        modeltypeCombo.setComboItems(comboItems);
        if(comboItems.size() >0) {
            // The first item becomes the model's default selection.
            String defaultValue = comboItems.get(0).getValue();
            getModel().setValue(KEY_LAYOUTTYPE, defaultValue);

            // The cached value matches the first item of each branch: MobMeta for mobile models
            // and form otherwise. Confirm therefore returns the default even if the user never
            // touches the combo.
            if("MobileBillFormModel".equals(modelType) || "MobileFormModel".equals(modelType)) {
            	getPageCache().put(KEY_LAYOUTTYPE, "MobMeta");
            }
            else
            {
            	getPageCache().put(KEY_LAYOUTTYPE, "form");
            }
            return defaultValue;
        }

        return null;
    }
}
