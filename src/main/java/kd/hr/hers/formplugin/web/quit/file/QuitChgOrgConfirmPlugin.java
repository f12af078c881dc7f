/*
 * Shows a confirmation dialog for moving one or more quit records to a new post-quit managing
 * department, then either applies the change or exports a preview to Excel. The form's custom
 * parameters supply the inputs: "affiliateadminorg", "operatedate", and either "id" or "idlist".
 * getCheckChgInfo turns these into lists of records grouped by category and runs again, with a
 * fresh query, for each caller. Before binding, the view is locked to view mode and the group
 * counts and panels are set from those lists. The confirm click saves inside a transaction, and
 * the export click builds rows and resolves names.
 */
package kd.hr.hers.formplugin.web.quit.file;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.ChgOrgHelper;

/**
 * 离职档案变更挂靠部门确认
 */
public class QuitChgOrgConfirmPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(QuitChgOrgConfirmPlugin.class);
    /**
     * Control keys. click() compares against the same values written as string literals, so
     * renaming a key means changing both places.
     */
    private static final String CONFIRM = "confirm";
    private static final String EXPORTEXCEL = "exportexcel";
    private static final String CANCEL = "cancel";
    private static final String CLOSEBTN = "closebtn";
    private static final String CONTINUEPANEL = "continuepanel";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Setting VIEW status before binding makes the dialog read-only; the counts and panel
        // visibility are then filled from a fresh check.
        this.getView().setStatus(OperationStatus.VIEW);
        this.setInitDataAndHidePanel();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two controls reach click(); the other button keys are used here only to show
        // or hide them.
        this.addClickListeners(new String[]{CONFIRM});
        this.addClickListeners(new String[]{EXPORTEXCEL});
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control)evt.getSource();
        String key = sControl.getKey();
        switch (key) {
            case "confirm":
                this.execuOpera();
                break;
            case "exportexcel":
                this.exportExcel();
                break;
            default:
                break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Return data from a child form is passed up to this dialog's parent unchanged; a null
        // result forwards nothing.
        if (closedCallBackEvent.getReturnData() != null) {
            this.getView().returnDataToParent(closedCallBackEvent.getReturnData());
        }
    }


    /**
     * 执行操作
     */
    private void execuOpera(){
        // 开启事务
        TXHandle txHandle = TX.required();
        // The transaction opened above covers both save paths. Any exception marks it for
        // rollback, and the finally block always closes the handle, whether the save succeeded or
        // failed.
        try {
            IFormView view = this.getView();
            long chgOrg = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("affiliateadminorg"));
            // A malformed date throws ParseException into the catch block before anything is
            // saved, so the user sees the failure notice.
            Date operateDate = HRDateTimeUtils.parseDate((String) view.getFormShowParameter().getCustomParam("operatedate"), "yyyy-MM-dd");
            Map<String, Object> chgData = new HashMap<>();
            chgData.put("affiliateadminorg",chgOrg);
            chgData.put("operatedate",operateDate);

            Map<String, List<Map<String, Object>>> checkChgInfo = this.getCheckChgInfo();
            // With an empty check result nothing is saved, no notice is shown, and the dialog
            // stays open.
            if (checkChgInfo.size()!=0){
                Date nowDate=new Date();
                // The branch depends on HRDateTimeUtils.dayAfter(operateDate, now). A true result
                // only saves the change; a false result saves it and makes it effective
                // immediately.
                if (HRDateTimeUtils.dayAfter(operateDate,nowDate)){
                    ChgOrgHelper.getInstance().saveWithQuitFile(checkChgInfo,chgData);
                }else {
                    ChgOrgHelper.getInstance().saveAndEffectWithQuitFile(checkChgInfo,chgData);
                }
                // Order matters here: the parent is notified and refreshed, and its queued actions
                // are pushed to the client with sendFormAction before this view closes.
                view.getParentView().showSuccessNotification(ResManager.loadKDString("变更离职后管理部门成功！", "QuitChgOrgConfirmPlugin_0", "hr-hers-formplugin", new Object[0]));
                view.getParentView().invokeOperation("refresh");
                view.sendFormAction(view.getParentView());
                view.close();
            }
        } catch (Exception e) {
            // The error notice appends the raw exception message. The parent's actions are also
            // flushed so the client sees consistent state.
            txHandle.markRollback();
            logger.error(e);
            this.getView().showErrorNotification(ResManager.loadKDString("变更离职后管理部门失败, 请稍后再试！", "QuitChgOrgConfirmPlugin_1", "hr-hers-formplugin", new Object[0]) + e.getMessage());
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 导出Excel
     */
    private void exportExcel(){
        IFormView view = this.getView();
        // Export runs the same check as confirm, so the file reflects the data at the moment of
        // export, not at the moment the dialog opened.
        Map<String, List<Map<String, Object>>> checkChgInfo = this.getCheckChgInfo();
        List<Map<String, Object>> exportDataList = this.getTemplateExportDataList(checkChgInfo);
        List<HRExportHeadObject> headDataList = this.getChgOrgHeadDataList();
        String exportUrl = null;
        try {
            // If the IOException is caught, exportUrl stays null and the empty-URL check below
            // suppresses the download.
            exportUrl = HRExportDataHelper.getExportExcelUrl(ResManager.loadKDString("变更离职后管理部门确认", "QuitChgOrgConfirmPlugin_2", "hr-hers-formplugin", new Object[0]), exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
            view.showErrorNotification(ResManager.loadKDString("导出失败。", "QuitChgOrgConfirmPlugin_18", "hr-hers-formplugin", new Object[0]));
        }

        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    /**
     * 获取需要导出的数据
     * @param checkChgInfo 完整的校验信息
     * @return List - Map
     */
    private List<Map<String, Object>> getTemplateExportDataList(Map<String, List<Map<String, Object>>> checkChgInfo){
        // Only four categories are exported, in this row order: smalleffect, behinddate,
        // beforedate, sameorg. "difforg" adds no rows, and a missing or empty list is skipped.
        List<Map<String, Object>> smallEffectList=checkChgInfo.get("smalleffect");
        List<Map<String, Object>> behindList=checkChgInfo.get("behinddate");
        List<Map<String, Object>> beforeList=checkChgInfo.get("beforedate");
        List<Map<String, Object>> sameOrgList=checkChgInfo.get("sameorg");
        // 导出的数据列表
        List<Map<String, Object>> exportdatalist = new ArrayList<>();
        // 人员id集合
        Set<Long> employeeIdSet = new HashSet<>();
        // 部门id集合
        Set<Long> adminOrgIdSet = new HashSet<>();
        // 1 生效日期小于离职生效日期，不执行调整操作
        if (smallEffectList != null && smallEffectList.size() != 0){
            for (Map<String, Object> data : smallEffectList) {
                Map<String, Object> map = new HashMap<>();
                // setExcNormalData stores raw ids as strings under the name and department keys
                // and collects those ids. Step 5 later replaces the ids with display names.
                this.setExcNormalData(map,data,employeeIdSet,adminOrgIdSet);
                // Records in smalleffect and sameorg are marked as failed; records in behinddate
                // and beforedate are marked as successful.
                map.put("isflag",ResManager.loadKDString("失败","QuitChgOrgConfirmPlugin_3","hr-hers-formplugin"));
                map.put("reason",ResManager.loadKDString("生效日期早于离职生效日期，不执行变更操作","QuitChgOrgConfirmPlugin_4","hr-hers-formplugin"));
                exportdatalist.add(map);
            }
        }
        // 2 生效日期晚于原离职后管理部门开始日期，执行变更操作
        if (behindList != null && behindList.size() != 0){
            for (Map<String, Object> data : behindList) {
                Map<String, Object> map = new HashMap<>();
                this.setExcNormalData(map,data,employeeIdSet,adminOrgIdSet);
                map.put("isflag",ResManager.loadKDString("成功","QuitChgOrgConfirmPlugin_5","hr-hers-formplugin"));
                map.put("reason",ResManager.loadKDString("生效日期晚于原离职后管理部门开始日期，执行变更操作","QuitChgOrgConfirmPlugin_6","hr-hers-formplugin"));
                exportdatalist.add(map);
            }
        }
        // 3 生效日期介于离职生效日期与原离职后管理部门之间，执行替换操作
        if (beforeList != null && beforeList.size() != 0){
            for (Map<String, Object> data : beforeList) {
                Map<String, Object> map = new HashMap<>();
                this.setExcNormalData(map,data,employeeIdSet,adminOrgIdSet);
                map.put("isflag",ResManager.loadKDString("成功","QuitChgOrgConfirmPlugin_5","hr-hers-formplugin"));
                map.put("reason",ResManager.loadKDString("生效日期介于离职生效日期与原离职后管理部门之间，执行替换操作","QuitChgOrgConfirmPlugin_7","hr-hers-formplugin"));
                exportdatalist.add(map);
            }
        }
        // 4离职后管理部门与原离职后管理部门相同，不执行操作
        if (sameOrgList != null && sameOrgList.size() != 0){
            for (Map<String, Object> data : sameOrgList) {
                Map<String, Object> map = new HashMap<>();
                this.setExcNormalData(map,data,employeeIdSet,adminOrgIdSet);
                map.put("isflag",ResManager.loadKDString("失败","QuitChgOrgConfirmPlugin_3","hr-hers-formplugin"));
                map.put("reason",ResManager.loadKDString("离职后管理部门与原离职后管理部门相同，不执行变更操作","QuitChgOrgConfirmPlugin_8","hr-hers-formplugin"));
                exportdatalist.add(map);
            }
        }
        // 5添加姓名，转换已存在数据的现在离职后管理部门
        /*
         * 员工
         */
        // 创建业务模型的服务帮助类
        HRBaseServiceHelper empHelper = new HRBaseServiceHelper("hers_employee");
        // 按员工ID批量查询姓名
        DynamicObjectCollection empCollection = empHelper.queryOriginalCollection("person.name,id", new QFilter[]{new QFilter("id", "in", employeeIdSet)});
        // Names are loaded with one batched query per entity type, keyed by id, instead of a query
        // per row.
        Map<Long, String> empMap = empCollection.stream().collect(Collectors.toMap((dy) -> dy.getLong("id"), (dy) -> dy.getString("person.name")));
        /*
         * 部门
         */
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("hbss_adminorg");
        DynamicObjectCollection orgCollection = orgHelper.queryOriginalCollection("id,name", new QFilter[]{new QFilter("id", "in", adminOrgIdSet)});
        Map<Long, String> orgMap = orgCollection.stream().collect(Collectors.toMap((dy) -> dy.getLong("id"), (dy) -> dy.getString("name")));

        // This pass must come after every row is built, because the id sets used by the two
        // queries are filled while the rows are built.
        if (exportdatalist.size() != 0){
            exportdatalist.forEach(map ->{
                // The placeholder string is parsed back to a Long for lookup. For example,
                // employee 1001 is stored as "1001", looked up as 1001L, and replaced by the
                // person's name. An id with no match becomes null in the cell.
                String personName = empMap.get(Long.valueOf(String.valueOf(map.get("name"))));
                String oldOrgName = orgMap.get(Long.valueOf(String.valueOf(map.get("adminorg.name"))));
                String chgOrgName = orgMap.get(Long.valueOf(String.valueOf(map.get("affiliateadminorg.name"))));
                map.put("name",personName);
                map.put("adminorg.name",oldOrgName);
                map.put("affiliateadminorg.name",chgOrgName);
            });
        }
        return exportdatalist;
    }

    /**
     * 填充普通部分数据
     * @param excMap 最终导出需要的MAP
     * @param data 单条离职档案数据
     * @param employeeIdSet 员工ID集合
     * @param adminOrgIdSet 部门ID集合
     */
    private void setExcNormalData(Map<String, Object> excMap,Map<String, Object> data,
            Set<Long> employeeIdSet,Set<Long> adminOrgIdSet){
        IFormView view = this.getView();
        // The custom parameters are read again for every row. A bad date is only logged, so
        // operateDate stays null and null is passed to format.
        long chgOrg = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("affiliateadminorg"));
        Date operateDate=null;
        try {
            operateDate = HRDateTimeUtils.parseDate((String) view.getFormShowParameter().getCustomParam("operatedate"), "yyyy-MM-dd");
        } catch (ParseException e) {
            logger.error(e);
        }
        // 人员id
        Long employee = HRJSONUtils.getLongValOfCustomParam(data.get("employee"));
        // Every id is collected so step 5 can resolve all names in one query; the set removes
        // duplicates.
        employeeIdSet.add(employee);
        excMap.put("name",String.valueOf(employee));
        excMap.put("empnumber",String.valueOf(data.get("empnumber")));
        excMap.put("effectdate", HRDateTimeUtils.format((Date) data.get("effectdate"),"yyyy-MM-dd"));
        // 原离职后管理部门ID
        Long oldOrgId = HRJSONUtils.getLongValOfCustomParam(data.get("adminorg"));
        adminOrgIdSet.add(oldOrgId);
        excMap.put("adminorg.name",String.valueOf(oldOrgId));
        excMap.put("bsed", HRDateTimeUtils.format((Date) data.get("bsed"),"yyyy-MM-dd"));
        // 新挂靠部门ID
        adminOrgIdSet.add(chgOrg);
        excMap.put("affiliateadminorg.name",String.valueOf(chgOrg));
        excMap.put("operatedate",HRDateTimeUtils.format(operateDate,"yyyy-MM-dd"));
    }

    /**
     * 导出Excel 标题行
     * @return List - HRExportHeadObject
     */
    private List<HRExportHeadObject> getChgOrgHeadDataList() {
        // Header keys must match the keys that setExcNormalData and the status/reason puts write.
        // The list order is the column order.
        List<HRExportHeadObject> headdatalist = new ArrayList<>();
        headdatalist.add(new HRExportHeadObject("name",ResManager.loadKDString("姓名","QuitChgOrgConfirmPlugin_9","hr-hers-formplugin")));
        headdatalist.add(new HRExportHeadObject("empnumber",ResManager.loadKDString("员工编号","QuitChgOrgConfirmPlugin_10","hr-hers-formplugin")));
        headdatalist.add(new HRExportHeadObject("effectdate",ResManager.loadKDString("离职生效日期","QuitChgOrgConfirmPlugin_11","hr-hers-formplugin")));
        headdatalist.add(new HRExportHeadObject("adminorg.name",ResManager.loadKDString("原离职后管理部门","QuitChgOrgConfirmPlugin_12","hr-hers-formplugin")));
        headdatalist.add(new HRExportHeadObject("bsed",ResManager.loadKDString("开始日期","QuitChgOrgConfirmPlugin_13","hr-hers-formplugin")));
        headdatalist.add(new HRExportHeadObject("affiliateadminorg.name",ResManager.loadKDString("新离职后管理部门","QuitChgOrgConfirmPlugin_14","hr-hers-formplugin")));
        headdatalist.add(new HRExportHeadObject("operatedate",ResManager.loadKDString("变更生效日期","QuitChgOrgConfirmPlugin_15","hr-hers-formplugin")));
        headdatalist.add(new HRExportHeadObject("isflag",ResManager.loadKDString("状态","QuitChgOrgConfirmPlugin_16","hr-hers-formplugin")));
        headdatalist.add(new HRExportHeadObject("reason",ResManager.loadKDString("操作结果","QuitChgOrgConfirmPlugin_17","hr-hers-formplugin")));
        return headdatalist;
    }

    /**
     * 设置初始化数据并隐藏面板
     */
    private void setInitDataAndHidePanel(){
        IFormView view = this.getView();
        Map<String, List<Map<String, Object>>> checkChgInfo = this.getCheckChgInfo();
        // Null category lists are replaced by empty lists, so the size checks below never meet a
        // null.
        List<Map<String, Object>> smallEffectList=checkChgInfo.get("smalleffect")!=null?checkChgInfo.get("smalleffect"):new ArrayList<>();
        List<Map<String, Object>> behindList=checkChgInfo.get("behinddate")!=null?checkChgInfo.get("behinddate"):new ArrayList<>();
        List<Map<String, Object>> beforeList=checkChgInfo.get("beforedate")!=null?checkChgInfo.get("beforedate"):new ArrayList<>();
        List<Map<String, Object>> sameOrgList=checkChgInfo.get("sameorg")!=null?checkChgInfo.get("sameorg"):new ArrayList<>();
        List<Map<String, Object>> diffOrgList=checkChgInfo.get("difforg")!=null?checkChgInfo.get("difforg"):new ArrayList<>();
        // 选择人员数量
        Label allPersonLbl = this.getControl("allperson");
        // The total counts only difforg and sameorg. For example, 3 differing and 2 same gives 5.
        allPersonLbl.setText(String.valueOf(diffOrgList.size()+sameOrgList.size()));
        // 离职后管理部门与原相同的人员数
        if (sameOrgList.size()!=0){
            Label sameLbl = this.getControl("sameorgcount");
            sameLbl.setText(String.valueOf(sameOrgList.size()));
        }else {
            // A zero count hides the whole panel instead of showing 0.
            view.setVisible(Boolean.FALSE, new String[]{"sameorgpanel"});
        }
        // 离职后管理部门与原不相同的人员数
        if (diffOrgList.size()!=0){
            Label diffLbl = this.getControl("difforgcount");
            diffLbl.setText(String.valueOf(diffOrgList.size()));
            // 生效日期小于离职生效日期的人员数
            if (smallEffectList.size()!=0){
                Label smallLbl = this.getControl("smalleffectcount");
                smallLbl.setText(String.valueOf(smallEffectList.size()));
            }else {
                view.setVisible(Boolean.FALSE, new String[]{"smalleffectpanel"});
            }
            // 生效日期介于离职生效日期与 原离职后管理部门 之间的人员数
            if (beforeList.size()!=0){
                Label beforeLbl = this.getControl("beforedatecount");
                beforeLbl.setText(String.valueOf(beforeList.size()));
            }else {
                view.setVisible(Boolean.FALSE, new String[]{"beforedatepanel"});
            }
            // 生效日期晚于 原离职后管理部门 开始日期的人员数
            if (behindList.size()!=0){
                Label behindLbl = this.getControl("behinddatecount");
                behindLbl.setText(String.valueOf(behindList.size()));
            }else {
                view.setVisible(Boolean.FALSE, new String[]{"behinddatepanel"});
            }
        }else {
            // With no differing records, the difforg panel and all three date panels are hidden,
            // whatever sizes the date lists have.
            view.setVisible(Boolean.FALSE, new String[]{"difforgpanel","behinddatepanel","beforedatepanel","smalleffectpanel"});
        }
        // 无执行操作时，隐藏继续执行 的面板按钮
        if (beforeList.size() == 0 && behindList.size() == 0){
            view.setVisible(Boolean.FALSE, new String[]{"continuepanel",CANCEL,CONFIRM});
            view.setVisible(Boolean.TRUE, new String[]{CLOSEBTN});
        }else {
            view.setVisible(Boolean.TRUE, new String[]{"continuepanel",CANCEL,CONFIRM});
            view.setVisible(Boolean.FALSE, new String[]{CLOSEBTN});
        }
    }

    /**
     * 获取校验信息
     * @return Map
     */
    private Map<String, List<Map<String, Object>>> getCheckChgInfo(){
        IFormView view = this.getView();
        // The inputs are read again on every call; a date parse failure is logged and null is
        // passed to the helper.
        long chgOrg = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("affiliateadminorg"));
        Date operateDate=null;
        try {
            operateDate = HRDateTimeUtils.parseDate((String) view.getFormShowParameter().getCustomParam("operatedate"), "yyyy-MM-dd");
        } catch (ParseException e) {
            logger.error(e);
        }
        // 单条离职档案ID或批量ID列表
        Long quitId=HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("id"));
        List<Map<String, Object>> fileData=new ArrayList<>();
        if (quitId!=null){
            List<Long> idList = new ArrayList<>();
            idList.add(quitId);
            fileData =  ChgOrgHelper.getInstance().getQuitFileById(idList);
        }else if (view.getFormShowParameter().getCustomParam("idlist")!=null){
            // The JSONArray is re-serialized and parsed into a List<Long>. If neither parameter is
            // present, an empty fileData list reaches the helper.
            JSONArray idJson=(JSONArray)view.getFormShowParameter().getCustomParam("idlist");
            List<Long> idList=JSONObject.parseArray(idJson.toJSONString(), Long.class);
            fileData =  ChgOrgHelper.getInstance().getQuitFileById(idList);
        }
        // The returned map is keyed by the category names read elsewhere in this class
        // ("smalleffect", "behinddate", "beforedate", "sameorg", "difforg").
        return ChgOrgHelper.getInstance().getCheckChgInfo(fileData,chgOrg,operateDate);
    }
}
