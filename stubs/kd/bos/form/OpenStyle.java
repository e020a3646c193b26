// Stand-in of the host platform: the open style of a page.
package kd.bos.form;

public class OpenStyle {
	private ShowType showType = ShowType.MainNewTabPage;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}
}
