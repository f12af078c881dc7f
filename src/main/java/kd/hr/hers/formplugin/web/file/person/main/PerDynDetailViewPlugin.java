/*
 * Fills the change-detail entry grid from a list of maps passed in as the dynamicreclist show
 * parameter. Before binding, it removes the grid's first row and then adds one row per map. Each
 * row gets eight fields copied from the map, using the same strings as both map keys and entry
 * field names. Whatever opens this form must supply the list with maps keyed that way.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 显示变化明细插件类
 */
public class PerDynDetailViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * 变化明细分录标识
     */
    public static final String ENTRYENTITY = "entryentity";

    /**
     * 变化数据标识
     */
    public static final String DYNAMICDATA = "dynamicreclist";

    /**
     * 操作时间标识
     */
    public static final String OPERATETIME = "dynamicrectime";

    /**
     * 生效时间标识
     */
    public static final String EFFECTTIME = "effecttime";

    /**
     * 业务类别标识
     */
    public static final String INFOCLASSFY = "infoclassfy";

    /**
     * 操作人标识
     */
    public static final String OPERATUSER = "operatuser";

    /**
     * 业务类型标识
     */
    public static final String OPERATTYPE = "operattype";

    /**
     * 操作人员工编号标识
     */
    public static final String OPERATUSERNUMBER = "operatusernumber";

    /**
     * 操作人部门标识
     */
    public static final String OPERATUSERDEPART = "operatuserdepart";

    /**
     * 操作人岗位标识
     */
    public static final String OPERATUSERJOB = "operatuserjob";


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.showRecDetail();
    }

    /**
     * 展示明细
     */
    private void showRecDetail() {
        // The caller must supply this list. An empty list leaves only the removal step, so the
        // grid ends with no rows.
        List<Map<String, Object>> dynamicRecList = (List<Map<String, Object>>)getView().getFormShowParameter().getCustomParam(DYNAMICDATA);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection(ENTRYENTITY);
        // 先移除模板行
        collection.remove(0);
        for (Map<String, Object> map : dynamicRecList) {
            // Rows are appended in the list's order, so the grid shows records in the order the
            // caller built them.
            DynamicObject dynamicObject = collection.addNew();
            // A key missing from a map sets the field to null rather than skipping it.
            dynamicObject.set(OPERATETIME, map.get(OPERATETIME));
            dynamicObject.set(EFFECTTIME, map.get(EFFECTTIME));
            dynamicObject.set(INFOCLASSFY, map.get(INFOCLASSFY));
            dynamicObject.set(OPERATUSER, map.get(OPERATUSER));
            dynamicObject.set(OPERATTYPE, map.get(OPERATTYPE));
            dynamicObject.set(OPERATUSERNUMBER, map.get(OPERATUSERNUMBER));
            dynamicObject.set(OPERATUSERDEPART, map.get(OPERATUSERDEPART));
            dynamicObject.set(OPERATUSERJOB, map.get(OPERATUSERJOB));
        }
    }
}
