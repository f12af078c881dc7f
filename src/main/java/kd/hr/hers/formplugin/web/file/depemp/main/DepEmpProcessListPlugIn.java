/*
 * Lists employee position rows under an administrative org tree and fills several display columns
 * from a separate query. A custom data provider loads each page and then fetches the extra data
 * for that page's ids into processDataMap. packageData then formats each cell of those columns
 * from the map by row id. Clicking a tree node filters the list to that org and every org below
 * it, found by long number prefix.
 */
package kd.hr.hers.formplugin.web.file.depemp.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRAdminOrgTreeList;
import kd.hr.hers.formplugin.web.file.depemp.help.LaborTypeAndStatusDataHelp;

/**
 * 人员任职信息列表
 */
public class DepEmpProcessListPlugIn extends HRAdminOrgTreeList {

    /**
     * Shared between the data provider and packageData; it holds only the most recently loaded
     * page and is replaced on each non-empty getData call.
     */
    private Map<Long, Object> processDataMap = new HashMap<>();

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page returns early and leaves the map from the previous page in place.
                if (rows.isEmpty()) {
                    return rows;
                }

                List<Long> rowIds = new ArrayList<>();
                for (DynamicObject row : rows) {
                    rowIds.add(row.getLong("id"));
                }
                if (!rowIds.isEmpty()) {
                    // 查询一页数据的用工关系类型、状态等扩展数据
                    processDataMap = LaborTypeAndStatusDataHelp.querylaborrelTypeAndStatus(rowIds);
                }
                return rows;
            }
        });
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        if (processDataMap == null) {
            return;
        }
        AbstractColumnDesc column = (AbstractColumnDesc) e.getSource();
        // The row id matches the fid keys used when the map was built.
        Long rowId = (Long) e.getRowData().get("id");
        Map objectMap = (Map) processDataMap.get(rowId);
        Object data;
        if ("laborreltype".equals(column.getFieldKey())) {
            data = objectMap.get(LaborTypeAndStatusDataHelp.FIELD_TYPENAME);
            e.setFormatValue(data);
        }

        if ("laborrelstatus".equals(column.getFieldKey())) {
            data = objectMap.get(LaborTypeAndStatusDataHelp.FIELD_STATUSNAME);
            e.setFormatValue(data);
        }
        if ("personphoto".equals(column.getFieldKey())) {
            String photo = String.valueOf(objectMap.get(LaborTypeAndStatusDataHelp.FIELD_PHOTO));
            // String.valueOf turns a null photo into the text "null", so both cases fall back to
            // the default image.
            if (HRStringUtils.isEmpty(photo) || "null".equals(photo)) {
                photo = "/images/pc/emotion/default_person_82_82.png";
            }
            data = photo;
            e.setFormatValue(data);
        }
        // This column's field key is the same text as the enterprise constant.
        if (LaborTypeAndStatusDataHelp.FIELD_ENTERPRISE.equals(column.getFieldKey())) {
            data = objectMap.get(LaborTypeAndStatusDataHelp.FIELD_ENTERPRISE);
            e.setFormatValue(data);
        }
        if ("enterdate".equals(column.getFieldKey())) {
            data = objectMap.get(LaborTypeAndStatusDataHelp.FIELD_STARTDATE);
            e.setFormatValue(data);
        }
        if ("entservicelen".equals(column.getFieldKey())) {
            data = objectMap.get(LaborTypeAndStatusDataHelp.FIELD_SERVICELENGTH);
            e.setFormatValue(data);
        }
    }

    /**
     * 重载树点击生成过滤器的方法，使选择上层节点时，下级节点的人员也可显示
     *
     * @param e 树FilterEvent对象
     */
    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        // 根据选择的节点生成过滤条件
        String focusNodeId = e.getNodeId().toString();

        QFilter nodeClickFilter = null;
        // 判断用户点的是否是根节点
        if (!getTreeModel().getRoot().getId().equals(focusNodeId)) {
            // 点的不是根节点
            // 拿出该节点的长编码
            QFilter focusNodeFilter = new QFilter("adminorg.id", "=", focusNodeId);
            // Reads the long number of the chosen org from this list's entity rows.
            DynamicObject focusNodeDy = HRBaseDaoFactory.getInstance(this.getEntityName()).queryOne("longnumber", focusNodeFilter);

            String focusNodeLongNumber = (String) focusNodeDy.get("longnumber");

            // "!" separates levels. For example, "A!B" matches "A!B!C" and "A!B!C!D" but not
            // "A!BX", and the or clause adds the node's own rows.
            QFilter filter = new QFilter("longnumber", "like", focusNodeLongNumber + "!%");
            filter.or(focusNodeFilter);

            QFilter[] filters = new QFilter[]{filter};
            // Collects the org ids of all matching rows into the final "in" filter.
            DynamicObjectCollection dyColl = HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl("adminorg.id adminorg", filters, null);
            List<Long> ids = new ArrayList<>(dyColl.size());
            int size = dyColl.size();
            for (int i = 0; i < size; i++) {
                DynamicObject obj = dyColl.get(i);
                ids.add(obj.getLong("adminorg"));
            }
            nodeClickFilter = new QFilter("adminorg.id", "in", ids);
        }

        return nodeClickFilter;
    }
}
