/*
 * Adds custom print fields to quit transaction bills. For data source hers_quittransactbill, each
 * bill entity is replaced by a clone whose type gains one string property per custom field
 * requested by the print template. Fields currentdate1 and currentdate2 get today's date in a
 * localized yyyy年MM月dd日 pattern. Every other custom field gets a value from NumberGenerater for
 * the current date with the key "ESC". Entities of other data sources are left as passed in.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.NumberGenerater;

public class QuitTransactPrintPlugin extends AbstractPrintServicePlugin {

    @Override
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
        List<DynamicObject> newDataEntities = new ArrayList<>();
        String dataSourceName = e.getDataSourceName();
        Set<String> customFields = e.getCustomFields();
        List<DynamicObject> dataEntities = e.getDataEntities();
        // 当前日期
        String currentdate = "currentdate1";
        String currentdate2 = "currentdate2";
        if ("hers_quittransactbill".equals(dataSourceName)) {
            for(DynamicObject dataEntity :dataEntities ){
                DynamicObjectType dataEntityType = dataEntity.getDataEntityType();
                DynamicObjectType cloneType = null;
                try {
                    // The type is cloned so that registering extra properties does not change the
                    // entity type that other bills share.
                    cloneType = (DynamicObjectType)dataEntityType.clone();
                    for (String customField:customFields){
                        DynamicSimpleProperty demoProp  = null;
                        if (currentdate.equals(customField)||currentdate2.equals(customField)){
                            demoProp= new DynamicSimpleProperty(customField, String.class, HRDateTimeUtils.format(new Date(), ResManager.loadKDString("yyyy年MM月dd日", "QuitTransactPrintPlugin_0", "hr-hers-formplugin", new Object[0])));
                        }else{
                            // generaterNextNumber is called once for each such field of each bill.
                            demoProp= new DynamicSimpleProperty(customField, String.class, NumberGenerater.getInstance().generaterNextNumber(new Date(), "ESC"));
                        }
                        cloneType.registerSimpleProperty(demoProp);
                    }
                    // Copies the bill's existing values into an object of the widened type; the
                    // added properties carry the default values set above.
                    DynamicObject newObj = (DynamicObject) new CloneUtils(false, false).clone(cloneType,dataEntity);
                    newDataEntities.add(newObj);

                    e.setDataEntities(newDataEntities);
                } catch (CloneNotSupportedException e1) {
                }
            }
        } else if("entryentity".equals(dataSourceName)) {

        }
    }

}
