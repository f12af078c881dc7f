/*
 * Builds a mobile page that shows one card per collaboration item of a quit transaction. When
 * control metadata loads, the billId parameter leads to the transaction record and its
 * collaboration rows. Those rows get each person's picture and name, are cached in the page cache,
 * and drive a vertical list panel with one row panel per item. Before data binding, the cached
 * list is read back and each entry opens an embedded view-mode form in its own panel. onGetControl
 * supplies container controls for those generated panel keys.
 */
package kd.hr.hers.formplugin.mobile.quit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hers.business.quit.QuitTransactCollaDbHelper;

/*
 * 离职交接移动页面插件：按协同事项动态生成卡片面板，并在每个面板中嵌入交接事项页面。
 */
public class QuitTransactMobPlugin extends AbstractMobBillPlugIn {
    private static final String CACHE_COLLADATAS = "colladatas";

    /*
     * (non-Javadoc)
     *
     * @see
     * kd.bos.bill.AbstractMobBillPlugIn#loadCustomControlMetas(kd.bos.form.
     * events.LoadCustomControlMetasArgs)
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);

        // The billId custom parameter must be a numeric string, because Long.valueOf throws on
        // null or non-numeric text.
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        String quitBillId = (String) showParameter.getCustomParam("billId");
        Long billId = Long.valueOf(quitBillId);

        // 在此用单据ID查询资源协同业务离职流程协同信息,获取需要流程
        QFilter quitBillIdFilter = new QFilter("apply", "=", billId);
        DynamicObject transDy = new HRBaseServiceHelper("hers_quittransactionbill").queryOriginalOne("id",
            quitBillIdFilter);
        Long transId = (Long) transDy.get("id");
        List<Map<String, Object>> quitCollaMapList = QuitTransactCollaDbHelper.getInstance()
            .queryQuitCollaByQuitTransactId(transId);

        // The formatted list is cached so beforeBindData can read back the same entries in the
        // same order, which keeps entry i matched to panel flextransitem i.
        List<Map<String, Object>> collaDataList = formatCollaData(quitCollaMapList);

        showParameter.getPageId();
        HRPageCache pageCache = new HRPageCache(getPageCache());
        pageCache.put(CACHE_COLLADATAS, collaDataList);

        FlexPanelAp transListPanel = createTransListPanel(collaDataList);

        // 将生成的事项面板加入列表容器的视图元数据
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("id", "flextranslist");
        paramsMap.put("items", transListPanel.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    /**
     * Turns raw collaboration rows into card parameter maps in two passes with one user query
     * between them. The first pass maps collaid to transitem, transtime and transstatus and
     * gathers distinct person ids. A single bos_user query fetches picture and name for all of
     * them. The second pass walks the rows in their original order and adds headsculpture and
     * personname. For example, three rows from two people cause one query for two ids and return
     * three maps in input order.
     */
    private List<Map<String, Object>> formatCollaData(List<Map<String, Object>> quitCollaMapList) {
        int size = quitCollaMapList.size();
        // A capacity of twice the row count keeps these maps from resizing under the default 0.75
        // load factor.
        Map<Long, Map<String, Object>> dataMap = new HashMap<Long, Map<String, Object>>(2 * size);
        Set<Long> userIds = new HashSet<Long>(2 * size);

        for (Map<String, Object> quitCollaMap : quitCollaMapList) {
            Long collaId = (Long) quitCollaMap.get("collaid");
            String collaStatus = (String) quitCollaMap.get("collastatus");
            String collaName = (String) quitCollaMap.get("collaname");
            String duration = (String) quitCollaMap.get("duration");
            Long collaPersonId = (Long) quitCollaMap.get("personid");
            userIds.add(collaPersonId);

            Map<String, Object> collaDataMap = new HashMap<String, Object>();
            collaDataMap.put("transitem", collaName);
            collaDataMap.put("transtime", duration);
            collaDataMap.put("transstatus", collaStatus);
            dataMap.put(collaId, collaDataMap);
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
        QFilter qFilter = new QFilter("id", "in", userIds);
        DynamicObject[] personDyObjs = serviceHelper.query("id, picturefield, name", new QFilter[] {qFilter});

        Map<Long, Object> personInfoMap = new HashMap<Long, Object>(2 * personDyObjs.length);
        for (DynamicObject personDyObj : personDyObjs) {
            Map<String, Object> personData = new HashMap<String, Object>();
            personData.put("picturefield", personDyObj.getString("picturefield"));
            personData.put("name", personDyObj.getString("name"));

            Long personId = personDyObj.getLong("id");
            personInfoMap.put(personId, personData);
        }

        List<Map<String, Object>> collaDataList = new ArrayList<Map<String, Object>>(size);
        // Iterating the input list again, rather than dataMap, keeps the query order, and that
        // order later fixes each card's flextransitem index.
        for (Map<String, Object> quitCollaMap : quitCollaMapList) {
            Long collaId = (Long)quitCollaMap.get("collaid");
            Long collaPersonId = (Long)quitCollaMap.get("personid");

            Map<String, Object> personData = (Map<String, Object>)personInfoMap.get(collaPersonId);

            Map<String, Object> collaDataMap = dataMap.get(collaId);
            collaDataMap.put("headsculpture", personData.get("picturefield"));
            collaDataMap.put("personname", personData.get("name"));

            collaDataList.add(collaDataMap);
        }

        return collaDataList;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * kd.bos.bill.AbstractMobBillPlugIn#beforeBindData(java.util.EventObject)
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String quitBillId = (String) showParameter.getCustomParam("billId");
        Long.valueOf(quitBillId);

        HRPageCache pageCache = new HRPageCache(getPageCache());
        // Depends on loadCustomControlMetas having stored this list first; its order matches the
        // panels created there.
        List<Map<String, Object>> quitCollaMapList = pageCache.get(CACHE_COLLADATAS, List.class);

        int i = 0;
        for (Map<String, Object> collaMap : quitCollaMapList) {
            this.showTransItemCard("flextransitem" + i, collaMap);
            i++;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * kd.bos.form.plugin.AbstractFormPlugin#onGetControl(kd.bos.form.events.
     * OnGetControlArgs)
     *
     * 因上面beforeBindData()中添加控件,所在重写此函数
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);

        String key = e.getKey();
        // The match is by substring, so flextransitem0, flextransitem1 and so on qualify while the
        // parent flextranslist does not. Without a control here, the generated panels would have
        // no control to act as the showForm target in showTransItemCard.
        if (key.contains("flextransitem")) {
            // 是动态项：生成一个Conatainer控件，然后返回给e
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            e.setControl(container);
            return;
        }
    }

    private void showTransItemCard(String targetPanel, Map<String,Object> collaMap) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_mobquittransitem");
        showParameter.getOpenStyle().setTargetKey(targetPanel);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(OperationStatus.VIEW);
        // The whole card map, including headsculpture and personname, becomes the custom
        // parameters of the embedded form.
        showParameter.setCustomParams(collaMap);
        this.getView().showForm(showParameter);
    }

    private FlexPanelAp createTransListPanel(List<Map<String,Object>> quitCollaMapList) {
        FlexPanelAp bigPanel = new HRFlexPanelAp.Builder("flextranslist")
            .setPaddingLeft("10px").setPaddingRight("10px")
            .setGrow(1).setShrink(0).setWrap(false).setDirection("column")
            .setJustifyContent("flex-start").setAlignItems("stretch").build();

        // Keys run from flextransitem0 to flextransitem(size-1); an empty list yields the outer
        // column panel with no rows.
        for (int i = 0; i < quitCollaMapList.size(); i++) {
            FlexPanelAp itemPanel = new HRFlexPanelAp.Builder("flextransitem"+i)
                    .setGrow(0).setShrink(0).setWrap(false).setDirection("row").setMarginTop("10px")
                    .setJustifyContent("flex-start").setAlignItems("flex-start").build();
            bigPanel.getItems().add(itemPanel);
        }

        return bigPanel;
    }

}
