// Stand-in of the host platform: a page as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	IPageCache getPageCache();

	IFormView getParentView();

	<T extends Control> T getControl(String key);

	<T> T getService(Class<T> type);

	void setVisible(Boolean visible, String... keys);

	void updateView(String key);

	void updateControlMetadata(String key, Map<String, Object> metadata);

	void showTipNotification(String message);

	void showErrorNotification(String message);

	void showSuccessNotification(String message);

	void showSuccessNotification(String message, int duration);

	void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

	void showForm(FormShowParameter parameter);

	void returnDataToParent(Object data);

	void close();

	void openUrl(String url);
}
