package kd.bos.devportal.bizobjext.imports;

import kd.bos.devportal.common.extplugin.IBizPageListExtPlugin;
import kd.bos.devportal.common.extplugin.event.BeforeExtendFormEvent;

/** An extension plug-in that refuses to extend the form a test names. */
public class RefusingExtPlugin implements IBizPageListExtPlugin {
	static String refusedNumber;

	@Override
	public void beforeExtendForm(BeforeExtendFormEvent event) {
		if (event.getArgs().get("biznumber").equals(refusedNumber)) {
			event.setCancel(true);
			event.setCancelMessage("不允许扩展" + refusedNumber);
		}
	}
}
