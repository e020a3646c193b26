// Stand-in of the host platform: how a child page is shown.
package kd.bos.form;

public enum ShowType {
	Modal, MainNewTabPage
}
