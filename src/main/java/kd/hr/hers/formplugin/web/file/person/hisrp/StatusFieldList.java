/*
 * Marks rows of a history list with a pending-effect status text. Before binding, it finds the
 * list's parent entity through the form metadata. It then queries that entity's records with
 * datastatus "0" for the person passed in as currentObjectPKId, and stores a localized "new
 * pending" or "change pending" label per record id in idOpStatus. While each cell is packaged, the
 * cardstatus cell of a row whose primary key is in that map shows the stored label; other columns
 * and rows keep the formatting the base class gives them.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 历史列表字段携带状态插件类
 */
public class StatusFieldList extends HRDataBaseList {
    /**
     * 利用当前列表编码获取人员在这个历史报表中非当前记录的状态值
     */
    private Map<Long, String> idOpStatus = new HashMap<>();


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        IListView listView = (IListView) getView();
        // 获取当前历史列表的编码（用于获取父元数据）
        String hisPageNumber = listView.getBillFormId();
        // The list's own form number is looked up in bos_formmeta so that its parentid.number
        // names the entity whose records are read; the list form itself is not queried for them.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
        DynamicObject extendObject = helper.queryOne("parentid",
            new QFilter[] {new QFilter("number", "=", hisPageNumber)});
        String parentEntityKey = extendObject.getString("parentid.number");
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(parentEntityKey);
        QFilter personFilter = new QFilter("person", "=", personId);
        // 排除流程数据
        QFilter schedulFilter = new QFilter("datastatus", "=", "0");
        // 获取类型和ID
        DynamicObject[] hisDyArr = hisHelper.query("isnewbo,id", new QFilter[] {personFilter, schedulFilter});
        // Each returned record gets one entry keyed by its id: isnewbo true maps to the "new
        // pending" text and false to the "change pending" text.
        if (hisDyArr != null && hisDyArr.length > 0) {
            for (DynamicObject hisDy : hisDyArr) {
                long id = hisDy.getLong("id");
                boolean isNewbo = hisDy.getBoolean("isnewbo");
                if (isNewbo) {
                    idOpStatus.put(id,
                        ResManager.loadKDString("新增待生效", "StatusFieldList_0", "hr-hers-formplugin", new Object[0]));
                } else {
                    idOpStatus.put(id,
                        ResManager.loadKDString("变更待生效", "StatusFieldList_1", "hr-hers-formplugin", new Object[0]));
                }
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        switch(fieldKey) {
            case "cardstatus":
                // An empty map means no record qualified in beforeBindData, so the cell keeps its
                // default formatting.
                if (idOpStatus == null || idOpStatus.size() == 0){
                    return;
                }
                // Rows whose id was not collected, for example records with a datastatus other
                // than "0", keep the value the base packaging produced.
                boolean isContain = idOpStatus.containsKey(rowId);
                if (isContain) {
                    e.setFormatValue(idOpStatus.get(rowId));
                }
        }
    }
}
