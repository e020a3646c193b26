/*
 * Adds import behaviour to the extension object list: the refresh button checks the environment
 * and import permission, resets sorting to default and reloads for the current row, while the
 * gotoimportobj button or the importobj operation opens a form metadata list to pick objects for
 * import. That picker lists only bill, base and dynamic form models whose numbers are not yet
 * imported, and closing it with the importConfirm action hands the result to saveSelectData.
 */
package kd.bos.devportal.bizobjext.imports;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.bizobjext.DesignerDataUtil;
import kd.bos.devportal.bizobjext.MyBizObjExtList;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.orm.query.QFilter;

/**
 * 导入表单对象页面
 */
public class BizObjImportPlugin extends MyBizObjExtList implements BizObjImportPluginConstant {

    @Override
    public void registerListener(EventObject e) {

        //item事件监听
        this.addItemClickListeners("toolbarap");
        // Only the toolbar items and these two buttons are wired, so click sees only refreshbutton
        // or gotoimportobj.
        this.addClickListeners("refreshbutton", "gotoimportobj");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Other callback action ids are ignored here and not passed on to the base class.
        String actionId = event.getActionId();
        //导入确认
        if ("importConfirm".equals(actionId)) {
            saveSelectData(event);
        }
    }

    @Override
    public void click(EventObject evt) {
        //获取当前点击按钮
        String clickKey = ((Control) evt.getSource()).getKey();
        //刷新按钮
        if ("refreshbutton".equals(clickKey)) {
            // When EnvTypeHelper's environment check fails, showTips is shown instead of
            // refreshing.
            if (!EnvTypeHelper.isProductEnvIgnoreKingDeeIsv()) {
                showTips();
                return;
            }
            // The permission is checked for the form's check-right app id with a fixed permission
            // item id; without it an error is shown and nothing reloads.
            boolean permission = DesignerDataUtil.isLightExtOperationPermission(this.getView().getFormShowParameter()
                    .getCheckRightAppId(), "4730fc9f000003ae");
            if (!permission) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“轻扩展”的“导入”权限，请联系管理员。", "BizObjImportPlugin_0","bos-lightext-plugin" , new Object[0]));
                return;
            }

            String entryKey = super.getEntryKey();
            // The id field depends on which entry grid is current: listentryentity uses listfid,
            // any other entry uses fid; the current row's id is then passed to reloadForm.
            String fidKey = "listentryentity".equals(entryKey) ? "listfid" : "fid";
            int index = getModel().getEntryCurrentRowIndex(entryKey);
            String fid = (String) this.getModel().getValue(fidKey,index);
            String orderby = (String) this.getModel().getValue("orderbyfield");
            // orderbyfield is set back to default only when it differs, so an unchanged sort
            // causes no value change.
            if(!"default".equals(orderby)){
                this.getModel().setValue("orderbyfield", "default");
            }
            super.reloadForm(fid);
        } else if ("gotoimportobj".equalsIgnoreCase(clickKey)) {
            gotoImportView();
        }
    }

    /**
     * 打开待导入的表单对象列表
     */
    private void gotoImportView() {
        // The developer-registration check runs before the environment check, so its tip is the
        // one shown when both fail.
        if(isIsvNotRegistered()){
            this.getView().showTipNotification(ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。","BizObjImportPlugin_1","bos-lightext-plugin" , new Object[0]));
            return;
        }
        if (!EnvTypeHelper.isProductEnvIgnoreKingDeeIsv()) {
            showTips();
            return;
        }
        //列表排序变为默认
        super.sortOrderChangeToDefault();
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("bos_bizobj_formmeta", false, 0, true);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // Only these three model types can be picked for import.
        QFilter modelTypeFilter = new QFilter("modeltype", "in", new Object[]{"BillFormModel","BaseFormModel","DynamicFormModel"});
        listFilterParameter.setFilter(modelTypeFilter);
        //获取当前已经导入的模型对象编码
        Set<String> numbers = selectImportedFormNumber();
        // The number exclusion is added only when something is already imported, so no not-in
        // condition with an empty list is built.
        if(numbers.size()>0) {
            QFilter numberFilter = new QFilter("number", "not in", numbers.toArray());
            modelTypeFilter.and(numberFilter);
            listFilterParameter.setFilter(modelTypeFilter);
        }

        showParameter.setListFilterParameter(listFilterParameter);

        // The importConfirm action id links the picker's closing to closedCallBack and so to
        // saveSelectData.
        showParameter.setCloseCallBack(new CloseCallBack(this, "importConfirm"));
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The base handling has already run; only the importobj do-nothing operation opens the
        // picker, other operations pass through unchanged.
        if(args.getSource() instanceof Donothing){
            Donothing op = (Donothing) args.getSource();
            String key = op.getOperateKey();
            if(key.equals("importobj")) {
                gotoImportView();
                return;
            }
        }
    }

}
