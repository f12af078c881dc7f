/*
 * Formats two columns of a mobile bank card list. Before data binding, it reads the person ID
 * passed in the custom parameter "person", loads that person's name and keeps it in nameMap. For
 * each cell, packageData then shows that stored name in the person-name column and shortens the
 * bank column to one of five bank labels or an "other bank" label. The name lookup in
 * beforeBindData has to run before any cell is packaged, because packageData only reads the map.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;

public class MobBankCardEntryList extends AbstractMobListPlugin {
    //存储传入人员的姓名
    private Map<String,String> nameMap = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取传递过来的人员ID，查询人员姓名
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        // Only the name field of the hers_person record with that ID is queried.
        DynamicObject personDy = new HRBaseServiceHelper("hers_person").queryOriginalOne("name", personId);
        String personName =  personDy.getString("name");
        nameMap.put("name",personName);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        // The event source is the column being formatted, and its field key decides which rule
        // applies. Other columns get no format value and keep their default display.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        //人员姓名列显示传入人员的姓名
        String personName =  nameMap.get("name");
        // The row's own person name is replaced by the passed-in person's name.
        if(fieldKey.equals("person.name")){
            e.setFormatValue(personName);
        }else if(fieldKey.equals("bankdepositname")){
            setBankName(e);
        }


    }

    /**
     * 设置银行名称
     */
    private void setBankName(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        // When the row has no localized bank name, no format value is set and the cell keeps its
        // default display.
        ILocaleString bankDeposit = rowData.getLocaleString("bankdeposit.name");
        if(bankDeposit!=null){
            String bankName = bankDeposit.getLocaleValue();
            // The labels are checked by substring in this order, and the first one contained wins.
            // For example, a name containing the 工商银行 label shows just that label, while a name
            // containing none of the five labels falls through to the "other bank" label.
            if(bankName.contains(ResManager.loadKDString("工商银行", "MobBankCardEntryList_0", "hr-hers-formplugin", new Object[0]))){
                e.setFormatValue(ResManager.loadKDString("工商银行", "MobBankCardEntryList_0", "hr-hers-formplugin", new Object[0]));
            }else if(bankName.contains(ResManager.loadKDString("农业银行", "MobBankCardEntryList_1", "hr-hers-formplugin", new Object[0]))){
                e.setFormatValue(ResManager.loadKDString("农业银行", "MobBankCardEntryList_1", "hr-hers-formplugin", new Object[0]));
            }else if(bankName.contains(ResManager.loadKDString("建设银行", "MobBankCardEntryList_2", "hr-hers-formplugin", new Object[0]))){
                e.setFormatValue(ResManager.loadKDString("建设银行", "MobBankCardEntryList_2", "hr-hers-formplugin", new Object[0]));
            }else if(bankName.contains(ResManager.loadKDString("中国银行", "MobBankCardEntryList_3", "hr-hers-formplugin", new Object[0]))){
                e.setFormatValue(ResManager.loadKDString("中国银行", "MobBankCardEntryList_3", "hr-hers-formplugin", new Object[0]));
            }else if(bankName.contains(ResManager.loadKDString("招商银行", "MobBankCardEntryList_4", "hr-hers-formplugin", new Object[0]))){
                e.setFormatValue(ResManager.loadKDString("招商银行", "MobBankCardEntryList_4", "hr-hers-formplugin", new Object[0]));
            }else{
                e.setFormatValue(ResManager.loadKDString("其他银行", "MobBankCardEntryList_5", "hr-hers-formplugin", new Object[0]));
            }
        }

    }
}
