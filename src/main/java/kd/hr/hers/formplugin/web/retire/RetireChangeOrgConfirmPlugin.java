/*
 * Drives the confirmation dialog for changing the post-retirement managing department of one or
 * more retirement files. Every entry point reads the same custom parameters from the show
 * parameter: the target department ("affiliateadminorg"), the change date ("operatedate"), and
 * either a single "id" or an "idlist". getCheckChgInfo sorts the records into groups through
 * ChgOrgHelper. Binding, confirming and exporting each call it again rather than sharing one
 * result. setInitDataAndHidePanel turns the group sizes into counts and panel visibility,
 * execuOpera saves the change inside a transaction and then notifies and closes toward the parent
 * view, and exportExcel builds a per-record status sheet for download.
 */
package kd.hr.hers.formplugin.web.retire;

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
import kd.hr.hers.business.retire.service.RetireChgOrgHelper;

/**
 * @Description 变更退休后管理部门插件类
 */
public class RetireChangeOrgConfirmPlugin  extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(RetireChangeOrgConfirmPlugin.class);

    /**
     * 多语言资源所属项目
     */
    private static final String HR_HERS_FORMPLUGIN = "hr-hers-formplugin";

    /**
     * 按钮标识
     */
    private static final String CONFIRM = "confirm";
    private static final String EXPORTEXCEL = "exportexcel";
    private static final String CANCEL = "cancel";
    private static final String CLOSEBTN = "closebtn";
    /**
     * 信息面板
     */
    private static final String CONTINUEPANEL = "continuepanel";

    /**
     * The form is put into view status before binding, so the dialog only displays counts. The
     * counts are then computed from the custom parameters.
     */
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        this.getView().setStatus(OperationStatus.VIEW);
        // 设置页面数据和隐藏相应面板
        setInitDataAndHidePanel();


    }

    /**
     * Only the confirm and export buttons are routed to click here.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 为“确定变更”按钮注册监听事件
        this.addClickListeners(CONFIRM);
        // 为“导出异常信息”按钮注册监听事件
        this.addClickListeners(EXPORTEXCEL);
    }

    public void click(EventObject evt) {
        Control sControl = (Control)evt.getSource();
        switch (sControl.getKey()) {
            case CONFIRM:
                // “确定变更”按钮的具体逻辑
                execuOpera();
                break;
            case EXPORTEXCEL:
                // 导出异常信息的具体逻辑
                exportExcel();
                break;
            default:
                break;
        }
    }


    /**
     * Return data from a child form is forwarded unchanged to this form's parent. A close with
     * null return data forwards nothing.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getReturnData() != null){
            this.getView().returnDataToParent(closedCallBackEvent.getReturnData());
        }
    }

    /**
     * “确定变更”的具体逻辑
     */
    private void execuOpera(){
        // The handle is marked for rollback on any exception below and closed in finally on every
        // path, so the helper's saves stand only when the whole block finishes without throwing.
        TXHandle txHandle = TX.required();
        try {
            //获取当前页面的视图
            IFormView view = this.getView();
            // 上个页面传递过来的变更后管理部门id
            long chgOrg = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("affiliateadminorg"));
            // 上个页面传递过来的变更日期
            Date operateDate = HRDateTimeUtils.parseDate((String)view.getFormShowParameter().getCustomParam("operatedate"),"yyyy-MM-dd");
            // The helper receives the target department and change date through this map under the
            // same keys as the custom parameters.
            Map<String,Object> chgData = new HashMap<>();
            chgData.put("affiliateadminorg", chgOrg);
            chgData.put("operatedate", operateDate);

            //核验后各种类型的信息
            Map<String, List<Map<String, Object>>> checkChgInfo = getCheckChgInfo();
            // When no group comes back, nothing is saved and the dialog stays open without any
            // notification.
            if (checkChgInfo.size() != 0){
                Date nowDate = new Date();
                // 如果生效日期是晚于当前时间的话
                if (HRDateTimeUtils.dayAfter(operateDate,nowDate)){
                    ChgOrgHelper.getInstance().saveWithQuitFile(checkChgInfo, chgData);
                }else {
                    // 进行数据更新
                    ChgOrgHelper.getInstance().saveAndEffectWithQuitFile(checkChgInfo, chgData);
                }
                // The success message goes to the parent view because this view is closed a few
                // lines later.
                view.getParentView().showSuccessNotification(ResManager.loadKDString("变更退休后管理部门成功！","RetireChangeOrgConfirmPlugin_0",HR_HERS_FORMPLUGIN));
                // 操作成功完成之后，刷新主页面的列表
                view.getParentView().invokeOperation("refresh");
                // 发送action到上一个页面
                view.sendFormAction(view.getParentView());
                //关闭当前页面
                view.close();
            }
        } catch (Exception e) {
            // On failure the action is still sent to the parent, but the dialog is not closed. The
            // user can retry, and the message carries the exception text.
            txHandle.markRollback();
            // 打印报错信息
            logger.error(e);
            getView().showErrorNotification(
                    ResManager.loadKDString("变更退休后管理部门失败, 请稍后再试！","RetireChangeOrgConfirmPlugin_1",HR_HERS_FORMPLUGIN)
                            +e.getMessage());
            // 发送action到上一个页面
            getView().sendFormAction(getView().getParentView());
        } finally {
            txHandle.close();
        }


    }

    /**
     * 导出excel的方法
     */
    private void  exportExcel(){
        // 获取当前页面视图
        IFormView view = this.getView();
        // 获取所有核验信息
        Map<String, List<Map<String, Object>>> checkChgInfo = getCheckChgInfo();
        // 获取要导出excel的数据
        List<Map<String, Object>> exportDataList = getTemplateExportDataList(checkChgInfo);
        // 获取头数据
        List<HRExportHeadObject> headDataList = getChgOrgHeadDataList();
        // If the export throws IOException, exportUrl stays null, the error is logged and reported
        // to the user, and no download starts.
        String exportUrl = null;
        try {
            // 数据导出
            exportUrl = HRExportDataHelper.getExportExcelUrl(ResManager.loadKDString("变更退休后管理部门确认","RetireChangeOrgConfirmPlugin_2",HR_HERS_FORMPLUGIN), exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
            view.showErrorNotification(ResManager.loadKDString("导出失败。","RetireChangeOrgConfirmPlugin_18",HR_HERS_FORMPLUGIN));
        }
        // The empty check covers both a failed export, which leaves the URL null, and a helper
        // that returns no URL.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            // 导出excel到本地
            IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
            // The client downloads the file when it receives the "download" action with the URL.
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    /**
     * 获取要导出excel的数据
     */
    private List<Map<String, Object>> getTemplateExportDataList(Map<String, List<Map<String, Object>>> checkChgInfo){
        // 生效日期比退休生效日期还早的数据
        List<Map<String, Object>> smallEffectList = checkChgInfo.get("smalleffect");
        // 生效日期比原退休后管理部门开始日期还晚的数据
        List<Map<String, Object>> behindList = checkChgInfo.get("behinddate");
        // 生效日期介于退休生效日期和原退休后管理部门开始日期之间的数据
        List<Map<String, Object>> beforeList = checkChgInfo.get("beforedate");
        // 退休后管理部门和原退休后管理部门相同的数据
        List<Map<String, Object>> sameOrgList = checkChgInfo.get("sameorg");
        // 要导出excel的数据
        List<Map<String, Object>> exportdatalist = new ArrayList<>();
        // 员工id
        Set<Long> employeeIdSet = new HashSet<>();
        // 行政组织id
        Set<Long> adminOrgIdSet = new HashSet<>();
        // Rows are appended group by group in this order: smalleffect, behinddate, beforedate,
        // sameorg. A null or empty group adds no rows, and the difforg group is not exported as
        // its own rows. Rows from smalleffect and sameorg are marked failed, and rows from
        // behinddate and beforedate are marked successful.
        if (smallEffectList != null && smallEffectList.size() != 0){
            for (Map<String, Object> datas : smallEffectList) {
                Map<String, Object> map = new HashMap<>();
                // 将通用的数据添加到excel数据集中
                setExcNormalData(map, datas, employeeIdSet, adminOrgIdSet);
                map.put("isflag",  ResManager.loadKDString("失败","RetireChangeOrgConfirmPlugin_3",HR_HERS_FORMPLUGIN));
                map.put("reason", ResManager.loadKDString("生效日期早于退休生效日期，不执行变更操作","RetireChangeOrgConfirmPlugin_4",HR_HERS_FORMPLUGIN));
                exportdatalist.add(map);
            }
        }

        if (behindList != null && behindList.size() != 0){
            for (Map<String, Object> datas : behindList) {
                Map<String, Object> map = new HashMap<>();
                // 将通用的数据添加到excel数据集中
                setExcNormalData(map, datas, employeeIdSet, adminOrgIdSet);
                map.put("isflag", ResManager.loadKDString("成功","RetireChangeOrgConfirmPlugin_5",HR_HERS_FORMPLUGIN) );
                map.put("reason", ResManager.loadKDString("生效日期晚于原退休后管理部门开始日期，执行变更操作","RetireChangeOrgConfirmPlugin_6",HR_HERS_FORMPLUGIN));
                exportdatalist.add(map);
            }
        }

        if (beforeList != null && beforeList.size() != 0){
            for (Map<String, Object> datas : beforeList) {
                Map<String, Object> map = new HashMap<>();
                // 将通用的数据添加到excel数据集中
                setExcNormalData(map, datas, employeeIdSet, adminOrgIdSet);
                map.put("isflag", ResManager.loadKDString("成功","RetireChangeOrgConfirmPlugin_5",HR_HERS_FORMPLUGIN) );
                map.put("reason", ResManager.loadKDString("生效日期介于退休生效日期与原退休后管理部门之间，执行替换操作","RetireChangeOrgConfirmPlugin_7",HR_HERS_FORMPLUGIN));
                exportdatalist.add(map);
            }
        }

        if (sameOrgList != null && sameOrgList.size() != 0){
            for (Map<String, Object> datas : sameOrgList) {
                Map<String, Object> map = new HashMap<>();
                // 将通用的数据添加到excel数据集中
                setExcNormalData(map, datas, employeeIdSet, adminOrgIdSet);
                map.put("isflag", ResManager.loadKDString("失败","RetireChangeOrgConfirmPlugin_3",HR_HERS_FORMPLUGIN) );
                map.put("reason", ResManager.loadKDString("退休后管理部门与原退休后管理部门相同，不执行变更操作","RetireChangeOrgConfirmPlugin_8",HR_HERS_FORMPLUGIN));
                exportdatalist.add(map);
            }
        }

        // At this point the name columns still hold ids. The ids were collected into sets, so each
        // employee and department is looked up once in one batch query per entity instead of once
        // per row.
        HRBaseServiceHelper empHelper = new HRBaseServiceHelper("hers_employee");
        // 获取员工名称
        DynamicObjectCollection empCollection = empHelper.queryOriginalCollection("person.name,id", new QFilter[]{new QFilter("id", "in", employeeIdSet)});
        // 员工id，员工名称的map
        Map<Long, String> empMap = empCollection.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy ->  dy.getString("person.name")));
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("hbss_adminorg");
        // 获取行政组织名称
        DynamicObjectCollection orgCollection = orgHelper.queryOriginalCollection("id,name", new QFilter[]{new QFilter("id", "in", adminOrgIdSet)});
        // 行政组织id,行政组织名称的map
        Map<Long, String> orgMap = orgCollection.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy ->  dy.getString("name")));
        if (exportdatalist.size() !=0){
            exportdatalist.forEach(map -> {
                // Each id placeholder is parsed back to Long to look up its display name. For
                // example, "1001" becomes 1001L and then the person's name. An id missing from the
                // query result leaves that cell null.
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
     * 设置导出excel的通用数据
     */
    private void setExcNormalData(Map<String, Object> excMap, Map<String, Object> data, Set<Long> employeeIdSet, Set<Long> adminOrgIdSet){
        // 获取页面视图
        IFormView view = this.getView();
        // 获取变更后的管理部门id
        long chgOrg = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("affiliateadminorg"));
        // A parse failure is only logged, and the row is still filled in with operateDate left
        // null.
        Date operateDate = null;
        try {
            operateDate = HRDateTimeUtils.parseDate((String)view.getFormShowParameter().getCustomParam("operatedate"),"yyyy-MM-dd");
        } catch (ParseException e) {
            logger.error(e);
        }
        // The employee id is written as a string placeholder under "name" and recorded in the set.
        // getTemplateExportDataList later swaps it for the person's name.
        Long employee = HRJSONUtils.getLongValOfCustomParam(data.get("employee"));
        employeeIdSet.add(employee);
        excMap.put("name",String.valueOf(employee));
        excMap.put("empnumber",String.valueOf(data.get("empnumber")));
        excMap.put("effectdate", HRDateTimeUtils.format((Date)data.get("effectdate"),"yyyy-MM-dd"));
        Long oldOrgId = HRJSONUtils.getLongValOfCustomParam(data.get("adminorg"));
        adminOrgIdSet.add(oldOrgId);
        excMap.put("adminorg.name",String.valueOf(oldOrgId));
        excMap.put("bsed", HRDateTimeUtils.format((Date)data.get("bsed"),"yyyy-MM-dd"));
        // The target department id goes into the same set as the old department id, so a single
        // query resolves both department columns. Every row gets the same target department and
        // change date, re-read from the custom parameters for each row.
        adminOrgIdSet.add(chgOrg);
        excMap.put("affiliateadminorg.name", String.valueOf(chgOrg));
        excMap.put("operatedate", HRDateTimeUtils.format(operateDate,"yyyy-MM-dd"));
    }

    /**
     * 生成设置头数据的集合
     */
    private List<HRExportHeadObject> getChgOrgHeadDataList(){
        // Each header key is the same string used as a key in the row maps built by
        // setExcNormalData and getTemplateExportDataList. Columns appear in the order they are
        // added.
        List<HRExportHeadObject> headdatalist = new ArrayList<>();
        headdatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名","RetireChangeOrgConfirmPlugin_9",HR_HERS_FORMPLUGIN)));
        headdatalist.add(new HRExportHeadObject("empnumber", ResManager.loadKDString("员工编号","RetireChangeOrgConfirmPlugin_10",HR_HERS_FORMPLUGIN)));
        headdatalist.add(new HRExportHeadObject("effectdate", ResManager.loadKDString("退休生效日期","RetireChangeOrgConfirmPlugin_11",HR_HERS_FORMPLUGIN)));
        headdatalist.add(new HRExportHeadObject("adminorg.name", ResManager.loadKDString("原退休后管理部门","RetireChangeOrgConfirmPlugin_12",HR_HERS_FORMPLUGIN)));
        headdatalist.add(new HRExportHeadObject("bsed", ResManager.loadKDString("开始日期","RetireChangeOrgConfirmPlugin_13",HR_HERS_FORMPLUGIN)));
        headdatalist.add(new HRExportHeadObject("affiliateadminorg.name", ResManager.loadKDString("新退休后管理部门","RetireChangeOrgConfirmPlugin_14",HR_HERS_FORMPLUGIN)));
        headdatalist.add(new HRExportHeadObject("operatedate", ResManager.loadKDString("变更生效日期","RetireChangeOrgConfirmPlugin_15",HR_HERS_FORMPLUGIN)));
        headdatalist.add(new HRExportHeadObject("isflag",ResManager.loadKDString("状态","RetireChangeOrgConfirmPlugin_16",HR_HERS_FORMPLUGIN)));
        headdatalist.add(new HRExportHeadObject("reason", ResManager.loadKDString("操作结果","RetireChangeOrgConfirmPlugin_17",HR_HERS_FORMPLUGIN)));
        return headdatalist;
    }
    /**
     * 设置页面数据和隐藏相应面板的方法
     */
    private void setInitDataAndHidePanel(){
        // 获取页面视图
        IFormView view = this.getView();

        // A missing group is replaced with an empty list so that the size checks below never see
        // null.
        Map<String, List<Map<String, Object>>> checkChgInfo = getCheckChgInfo();

        // 生效日期比退休生效日期还早的数据
        List<Map<String, Object>> smallEffectList = checkChgInfo.get("smalleffect") != null ? checkChgInfo.get("smalleffect"):new ArrayList<>();
        // 生效日期比原退休后管理部门开始日期还晚的数据
        List<Map<String, Object>> behindList = checkChgInfo.get("behinddate") != null ? checkChgInfo.get("behinddate"):new ArrayList<>();
        // 生效日期介于退休生效日期和原退休后管理部门开始日期之间的数据
        List<Map<String, Object>> beforeList = checkChgInfo.get("beforedate") != null ? checkChgInfo.get("beforedate"):new ArrayList<>();
        // 退休后管理部门和原退休后管理部门相同的数据
        List<Map<String, Object>> sameOrgList = checkChgInfo.get("sameorg") != null ? checkChgInfo.get("sameorg"):new ArrayList<>();
        // 退休后管理部门和原退休后管理部门不同的数据
        List<Map<String, Object>> diffOrgList = checkChgInfo.get("difforg") != null ? checkChgInfo.get("difforg"):new ArrayList<>();

        // 组装页面
        Label allPersonLbl = (Label) this.getControl("allperson");
        // The total counts only the difforg and sameorg groups. For example, 3 differing and 2
        // same-department records show 5.
        allPersonLbl.setText(String.valueOf(diffOrgList.size()+sameOrgList.size()));

        // A group with no records hides its panel instead of showing a zero count.
        if (sameOrgList.size() != 0){
            Label sameLbl = (Label) this.getControl("sameorgcount");
            sameLbl.setText(String.valueOf(sameOrgList.size()));
        }else {
            view.setVisible(Boolean.FALSE,"sameorgpanel");
        }

        // The three date-based counts are shown only when the difforg group has records. Otherwise
        // all four related panels are hidden together.
        if (diffOrgList.size() != 0){
            Label diffLbl = (Label) this.getControl("difforgcount");
            diffLbl.setText(String.valueOf(diffOrgList.size()));

            if (smallEffectList.size() != 0){
                Label smallLbl = (Label) this.getControl("smalleffectcount");
                smallLbl.setText(String.valueOf(smallEffectList.size()));
            }else {
                view.setVisible(Boolean.FALSE,"smalleffectpanel");
            }

            if (beforeList.size() != 0){
                Label beforeLbl = (Label) this.getControl("beforedatecount");
                beforeLbl.setText(String.valueOf(beforeList.size()));
            }else {
                view.setVisible(Boolean.FALSE,"beforedatepanel");
            }

            if (behindList.size() != 0){
                Label behindLbl = (Label) this.getControl("behinddatecount");
                behindLbl.setText(String.valueOf(behindList.size()));
            }else {
                view.setVisible(Boolean.FALSE,"behinddatepanel");
            }

        }else {
            view.setVisible(Boolean.FALSE,"difforgpanel","behinddatepanel","beforedatepanel","smalleffectpanel");
        }


        // Continue, cancel and confirm are offered only when the beforedate or behinddate group
        // has records, the two groups the export marks as successful. For example, with only
        // same-department records the dialog shows just the close button.
        if (beforeList.size() == 0 && behindList.size() == 0){
            view.setVisible(Boolean.FALSE,CONTINUEPANEL,CANCEL,CONFIRM);
            view.setVisible(Boolean.TRUE,CLOSEBTN);
        }else {
            view.setVisible(Boolean.TRUE,CONTINUEPANEL,CANCEL,CONFIRM);
            view.setVisible(Boolean.FALSE,CLOSEBTN);
        }
    }

    /**
     * 核验后各种类型的信息
     */
    private Map<String, List<Map<String, Object>>> getCheckChgInfo(){
        IFormView view = this.getView();
        // 获取变更后的管理部门id
        long chgOrg = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("affiliateadminorg"));
        // A parse failure is only logged, and a null date is passed to the check helper.
        Date operateDate = null;
        try {
             operateDate = HRDateTimeUtils.parseDate((String)view.getFormShowParameter().getCustomParam("operatedate"),"yyyy-MM-dd");
        } catch (ParseException e) {
            logger.error(e);
        }

        // A single "id" parameter takes precedence. "idlist" is read only when "id" yields null,
        // and when neither is present an empty list is checked.
        Long ermanFile = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("id"));


        // 获取所有退休后管理部门维护数据
        List<Map<String, Object>> fileData = new ArrayList<>();
        // 获得要变更的人员信息
        if (ermanFile != null){
            // 如果单选变更的话
            List<Long> idList = new ArrayList<>();
            idList.add(ermanFile);
            fileData = RetireChgOrgHelper.getInstance().getRetireFileById(idList);
        }else if (view.getFormShowParameter().getCustomParam("idlist") != null) {
            // 如果批量变更的话
            JSONArray idJson = (JSONArray) view.getFormShowParameter().getCustomParam("idlist");
            // The JSON array is serialised and reparsed so that each element becomes a Long id.
            List<Long> idList = JSONObject.parseArray(idJson.toJSONString(), Long.class);
            fileData = RetireChgOrgHelper.getInstance().getRetireFileById(idList);
        }

        // 核验出的所有数据
        return ChgOrgHelper.getInstance().getCheckChgInfo(fileData, chgOrg, operateDate);
    }
}
