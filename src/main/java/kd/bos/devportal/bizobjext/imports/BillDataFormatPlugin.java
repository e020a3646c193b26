/*
 * Rewrites the list cell text of the modeltype column: when a row's id is set and differs from its
 * entityid, the cell shows the localized label for layout instead of the stored model type.
 */
package kd.bos.devportal.bizobjext.imports;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.util.StringUtils;

/**
 * 重写单据列表modeltype显示格式
 */
public class BillDataFormatPlugin extends AbstractListPlugin {

    @Override
    public void packageData(PackageDataEvent e) {
        //重写modeltype显示格式
        AbstractColumnDesc desc = (AbstractColumnDesc) e.getSource();
        if (!"modeltype".equals(desc.getFieldKey())) {
            return;
        }
        DynamicObject rowData = e.getRowData();
        String fid = (String) rowData.get("id");
        String fentityid = (String) rowData.get("entityid");
        // A row whose id equals its entityid, or whose id is empty, keeps its normal modeltype
        // text.
        if (StringUtils.isNotEmpty(fid) && !fid.equals(fentityid)) {
            e.setFormatValue(ResManager.loadKDString("布局","BillDataFormatPlugin_0","bos-lightext-plugin",new Object[0]));
        }
    }
}
