// Stand-in of the host platform: a cloud of the runtime cache.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class CloudInfo extends NodeInfo {
	public CloudInfo(String number, LocaleString name, int order) {
		super(number, number, name, order);
	}
}
