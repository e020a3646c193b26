// Stand-in of the host platform: builds the show parameter of a list page.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
	public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean showApproved) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId(formId);
		return parameter;
	}
}
