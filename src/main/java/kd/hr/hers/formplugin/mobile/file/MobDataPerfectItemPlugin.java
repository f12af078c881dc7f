/*
 * Fills one profile item row from the "itemdata" map passed by the opener: the type name label,
 * the icon URL, and a pending label when a "percent" entry is present.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 完善项，移动端
 */
public class MobDataPerfectItemPlugin extends AbstractMobFormPlugin {

    private static final String LBL_TYPENAME = "lbltypename";
    private static final String FLEX_UNCOMP = "flexuncomp";
    private static final String LBL_ADDNEW = "lbladdnew";
    private static final String IMG_ITEM = "imageap";


    /**
     * 数据绑定后触发
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> unCompleteDataMap =  (Map<String, Object>)getView().getFormShowParameter().getCustomParam("itemdata");
        String typeName = (String)unCompleteDataMap.get("typeName");
        Object percent = unCompleteDataMap.get("percent");
        String imgItem = (String)unCompleteDataMap.get("imgitem");
        // Only whether "percent" is present matters; its value is not shown.
        if (percent != null) {
            Label lblAddNew = (Label)this.getView().getControl(LBL_ADDNEW);
            lblAddNew.setText(ResManager.loadKDString("待完善", "MobDataPerfectItemPlugin_0", "hr-hers-formplugin"));
        }
        // The flexuncomp area is hidden for every item, whatever the map holds.
        this.getView().setVisible(false, FLEX_UNCOMP);
        Label lblTypeName = (Label)this.getView().getControl(LBL_TYPENAME);
        lblTypeName.setText(typeName);
        Image itemImage = (Image)this.getView().getControl(IMG_ITEM);
        itemImage.setUrl(imgItem);
    }
}
