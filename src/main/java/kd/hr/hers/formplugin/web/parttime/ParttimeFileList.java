/*
 * Drives the part-time archive list: it keeps only archives whose linked position record has the
 * part-time type, shows end and last-work dates taken from termination bills, and runs the
 * end-part-time action. When a page of rows loads, the custom data provider finds the termination
 * bills of the active archives on that page and stores their dates as JSON in the page cache,
 * which packageData reads for each cell. The end button checks permission and selection, then
 * splits the selected archives into terminable ones and excluded ones with reasons. A single
 * selection opens the end form directly, and a multiple selection first opens a confirmation
 * dialog. Close callbacks chain these forms: the confirmation leads to the end form, the end
 * form's return opens a result summary, and closing the archive tab refreshes the list.
 */
package kd.hr.hers.formplugin.web.parttime;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.parttime.validator.ParttimePersonValidateHelper;
import kd.hr.hers.business.service.HersPermissionServiceHelper;

/**
 * Extends the HR base list plugin; the framework calls the overridden hooks, and each private
 * helper below is reached from one of them.
 */
public class ParttimeFileList extends HRDataBaseList {
    private static final String CALLBACK_PARTTIMEFILE = "parttimefile"; // 兼职档案页面关闭回调id
    private static final String CALLBACK_ENDPARTTIMEFILE = "endparttimefile"; // 终止兼职页面关闭回调id
    /**
     * Position type id compared with the position record's type, both in the list filter and in
     * the export query for position details.
     */
    private static final long POSTYPE_PARTTIME = 1020L; // 兼职
    private static final String BTN_ENDPARTTIME = "endparttime"; // 终止兼职
    private static final String CALLBACK_CONFIRMENDPART = "confirmendpart"; // 终止兼职信息确认 回调事件的值
    private static final String COLUMN_PERSON_NAME = "person.name"; // 姓名
    private static final String COLUMN_PERSON_NUMBER = "person.number"; // 工号
    private static final String COLUMN_ORG_NAME = "org.name"; // 人事业务单元
    private static final String COLUMN_AFFILIATEADMINORG_NAME = "affiliateadminorg.name"; // 挂靠行政组织
    private static final String COLUMN_EMPGROUP_NAME = "empgroup.name"; // 人事人员组
    private static final String COLUMN_COMPANY_NAME = "company.name"; // 兼职公司
    private static final String COLUMN_ADMINORG_NAME = "adminorg.name"; // 兼职部门
    private static final String COLUMN_POSITION_NAME = "position.name"; // 兼职岗位
    private static final String COLUMN_JOB_NAME = "job.name"; // 兼职职位
    private static final String COLUMN_STARTDATE = "startdate"; // 兼职开始日期
    private static final String COLUMN_STATUS = "status"; // 兼职状态
    /**
     * Keys of the transfer data given to the confirmation dialog and read back from its return
     * data in closedCallBack, so both sides must use the same strings.
     */
    private static final String KEY_EFFECTPKIDS = "effectpkids"; // 能够生效的档案 KEY
    private static final String KEY_FILESTARTDATE = "filestartdate"; // 能够生效的档案的兼职起始Map
    private static final String COLUMN_ENDRESULT = "endresult"; // 终止结果
    private static final String COLUMN_FAILREASON = "failreason"; // 原因
    /**
     * Field keys of the list columns whose display text packageData rewrites from the cached bill
     * dates.
     */
    private static final String FIELD_ENDDATE = "hers_empposorgrel.enddate";
    private static final String FIELD_LASTWORKDATE = "hers_empposorgrel.lastworkdate";
    /**
     * Page-cache key of the JSON map from archive id to its termination-bill dates;
     * queryPartEndBillData writes it and packageData reads it.
     */
    private static final String CACHE_DATEVALUEMAP = "datevaluemap";
    /**
     * Keys inside each per-archive date map stored in the cache.
     */
    private static final String MAPKEY_ENDDATE = "enddate";
    private static final String MAPKEY_LASTWORKDATE = "lastworkdate";
    /**
     * Permission item that validateList passes unchanged to the permission helper before the end
     * action.
     */
    private static final String PERMISSIONID_ENDPART = "0=KX5+RP1WQE";

    /**
     * 设置过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Keeps the base filters and appends the part-time condition, so only archives whose
        // position record has the part-time type are listed.
        super.setFilter(e);
        // 根据岗位类型过滤兼职档案
        QFilter posTypeFilter = new QFilter("hers_empposorgrel.postype.id", QCP.equals, POSTYPE_PARTTIME);
        e.getQFilters().add(posTypeFilter);
    }

    /**
     * 取消打开单据页面
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // Cancelling stops the default bill form from opening; archives are opened through
        // billListHyperLinkClick instead.
        e.setCancel(true);
    }

    /**
     * Replaces the data provider so that, after the normal page query, termination-bill dates for
     * that page are cached and packageData can render them without a query per cell.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Only rows with status "1", which the export labels as in effect, are looked up;
                // other rows get no cached dates and keep their own field values.
                DynamicObjectCollection dataCollection = super.getData(start, limit);
                List<String> fileIdList = new ArrayList<>(limit);
                for (DynamicObject data : dataCollection) {
                    String status = data.getString("status");
                    if ("1".equals(status)) {
                        long fileId = data.getLong("id");
                        fileIdList.add(String.valueOf(fileId));
                    }
                }
                // 获取兼职档案数据
                DynamicObject[] ermanFiles = getErmanFiles(fileIdList);
                // 兼职档案任职记录IDS
                Set<Long> depempIds = new HashSet<>(ermanFiles.length);
                // 兼职任职记录ID和兼职档案ID。
                Map<Long, Long> depempIdToFileIdMap = new HashMap<>(ermanFiles.length);
                // Maps each position record back to its archive, so bill dates keyed by position
                // record can later be re-keyed by archive id.
                for (DynamicObject ermanFile : ermanFiles) {
                    long depEmpId = ermanFile.getLong("depemp");
                    long fileId = ermanFile.getLong("id");
                    depempIdToFileIdMap.put(depEmpId, fileId);
                    depempIds.add(depEmpId);
                }
                // 查询兼职终止单日期并缓存
                queryPartEndBillData(depempIdToFileIdMap, depempIds);
                // The rows are returned unchanged; the only side effect is the page-cache entry.
                return dataCollection;
            }
        });
    }

    /**
     * 查询兼职终止单的终止日期和最后工作日，按兼职档案ID存入页面缓存
     */
    private void queryPartEndBillData(Map<Long, Long> fileIdMap, Set<Long> depEmpIds) {
        // Queries the termination-bill entity; each bill references a position record through
        // bdepemp.
        HRBaseServiceHelper partEndBillHelper = new HRBaseServiceHelper("hers_parttimeendbill");
        // 过滤条件 兼职档案可对应任职记录的ids
        QFilter depempFilter = new QFilter("bdepemp", QCP.in, depEmpIds);
        // Loads every termination bill whose bdepemp is one of the page's position records.
        DynamicObject[] billObjs = partEndBillHelper.queryOriginalArray("id,bdepemp,enddate,lastworkdate", new QFilter[]{depempFilter});
        // key 兼职任职id value 日期值
        Map<Long, Object> dateMap = new HashMap<>(billObjs.length);
        // 查询终止兼职的日期信息 并存入map中
        for (DynamicObject billObj : billObjs) {
            // 兼职档案对应任职记录
            long depempId = billObj.getLong("bdepemp");
            // 终止日期
            Date endDate = billObj.getDate("enddate");
            // 最后工作日
            Date lastWorkDate = billObj.getDate("lastworkdate");
            // 日期值map
            Map<String, Object> dateValueMap = new HashMap<>();
            // Dates are stored as yyyy-MM-dd strings so they survive the JSON round trip and can
            // be set directly as display text in packageData.
            dateValueMap.put(MAPKEY_ENDDATE, HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
            dateValueMap.put(MAPKEY_LASTWORKDATE, HRDateTimeUtils.format(lastWorkDate, "yyyy-MM-dd"));
            // If several bills reference one position record, the one iterated last is kept.
            dateMap.put(depempId, dateValueMap);
        }
        // 放入Map的key变为对应兼职档案id,value为日期值
        Map<String, Object> dataCacheMap = new HashMap<>(dateMap.size());
        // Re-keys by archive id as a string, matching the string keys a JSON map has; for example
        // depemp 500 linked to archive 42 gives the entry "42" holding enddate and lastworkdate.
        for (Map.Entry<Long, Object> dateEntry : dateMap.entrySet()) {
            Long depempId = dateEntry.getKey();
            // Every bdepemp returned is present in fileIdMap, because the query filter used
            // exactly that map's key set.
            dataCacheMap.put(fileIdMap.get(depempId).toString(), dateMap.get(depempId));
        }
        // 存入缓存类
        getPageCache().put(CACHE_DATEVALUEMAP, SerializationUtils.toJsonString(dataCacheMap));
    }

    /**
     * 设置终止日期和最后工作日列的显示值
     */
    @Override
    public void packageData(PackageDataEvent e) {
        // Called for each cell; the column's field key decides which cached date, if any, replaces
        // the display text.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Deserializes the whole cached map on each call, so getData must have run for the current
        // page first.
        String dataContent = getPageCache().get(CACHE_DATEVALUEMAP);
        Map<String, Object> dataCacheMap = SerializationUtils.fromJsonString(dataContent, Map.class);
        // 兼职档案ID
        long fileId = e.getRowData().getLong("id");
        // 兼职档案对应的日期值Map
        Map<String, Object> dateValueMap = (Map<String, Object>)dataCacheMap.get(String.valueOf(fileId));
        switch (fieldKey) {
            case FIELD_ENDDATE:
                Date endDate = e.getRowData().getDate(fieldKey);
                String formatDate = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
                // A stored end date equal to this literal is shown blank.
                if ("2199-12-31".equals(formatDate)) {
                    e.setFormatValue("");
                }
                // A termination-bill end date takes precedence over both the stored value and the
                // blanking above, because it is set last.
                if (dateValueMap != null) {
                    String partEndDate = (String)dateValueMap.get(MAPKEY_ENDDATE);
                    e.setFormatValue(partEndDate);
                }
                break;
            case FIELD_LASTWORKDATE:
                // The last work date is filled only from a bill; without one the row's formatted
                // value stays.
                if (dateValueMap != null) {
                    String partLastWorkDate = (String)dateValueMap.get(MAPKEY_LASTWORKDATE);
                    e.setFormatValue(partLastWorkDate);
                }
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the toolbar item makes itemClick receive the end-part-time button click.
        addItemClickListeners(BTN_ENDPARTTIME);
    }

    /**
     * Order matters in the end action: permission and selection check, archive reload, status
     * split, quit-process check, then dispatch; each step can stop the flow after showing a
     * notification.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (HRStringUtils.equals(itemKey, BTN_ENDPARTTIME)) {
            ListView listView = (ListView)this.getView();
            // 校验列表数据合法性
            boolean isPass = this.validateList(listView);
            if (!isPass) {
                return;
            }
            // 获取选中数据行
            List<String> selectPkIds = getListSelectedPkIds(listView);
            // 获取兼职档案数据
            DynamicObject[] ermanFiles = this.getErmanFiles(selectPkIds);
            // 校验通过的兼职档案
            Set<String> effectPkIds = Sets.newHashSetWithExpectedSize(ermanFiles.length);
            // 校验不通过的兼职档案原因
            Map<String, Object> reasonMap = Maps.newHashMapWithExpectedSize(ermanFiles.length);
            // 兼职档案基础校验
            this.parseErmanFileInfo(ermanFiles, effectPkIds, reasonMap);
            // When nothing selected is active the action ends here; for example selecting two
            // expired archives shows this message instead of a confirmation dialog.
            if (effectPkIds.size() == 0) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("当前档案已终止，请勿重复操作", "ParttimeFileList_1", "hr-hers-formplugin", new Object[0]));
                return;
            }
            // 员工ID和兼职档案ID
            Map<Long, String> employeeIdsMap = this.getErmanFileEmployeeId(ermanFiles);
            // 员工id
            List<Long> employeeIds = new ArrayList<>(employeeIdsMap.keySet());
            // 离职流程中效验
            boolean isReturn = this.validateInQuit(employeeIds, employeeIdsMap, effectPkIds, reasonMap);
            if (isReturn) {
                return;
            }
            // 获取兼职档案兼职开始日期
            Map<String, String> startDateMap = this.getPartStartDate(ermanFiles);
            // Branches on how many rows were selected, not how many passed; a single selection
            // reaching here has passed both checks and goes straight to the end form, several
            // selections go through the confirmation dialog.
            if (selectPkIds.size() == 1) {
                Map<String, Object> idParams = new HashMap<>();
                // 校验通过的兼职档案
                idParams.put("partfilepkid", effectPkIds);
                // 兼职档案存储的兼职开始日期
                idParams.put("partstartdata", startDateMap);
                this.showEndParttimeFile(idParams);
            } else {
                this.showParttimeEndConfirm(selectPkIds, effectPkIds, reasonMap, startDateMap);
            }
        }
    }

    /**
     * Builds the confirmation before ending: counts, an export table of every selected archive and
     * transfer data that the dialog returns when the user confirms.
     */
    private void showParttimeEndConfirm(List<String> selectPkIds, Set<String> effectPkIds, Map<String, Object> reasonMap,
                                        Map<String, String> startDateMap) {
        // 被选中的兼职档案数
        int totalCount = selectPkIds.size();
        // 能够生效的兼职档案数
        int effectCount = effectPkIds.size();
        // 不可终止的兼职档案数
        int invalidCount = totalCount - effectCount;
        // 无法操作的兼职档案id
        List<String> invalidPkIds = new ArrayList<>(invalidCount);
        // Changes the caller's list; after removal it holds only the excluded ids.
        selectPkIds.removeAll(effectPkIds);
        invalidPkIds.addAll(selectPkIds);
        // 所有兼职档案都无法终止时只显示"我知道了"按钮
        boolean isShowIKnowBtn = false;
        // Zero is reachable here when validateInQuit removed every active archive of a multiple
        // selection.
        if (effectCount == 0) {
            isShowIKnowBtn = true;
        }
        List<Map<String, Object>> contentLines = this.getContentLine(totalCount, effectCount, invalidCount, false, isShowIKnowBtn);
        List<Map<String, Object>> exportData =
                this.getExportData(invalidPkIds, new ArrayList<>(effectPkIds), reasonMap, false);
        List<HRExportHeadObject> headCoulmnsObject = this.getHeadCoulmnsObject(false);
        Map<String, Object> transferData = new HashMap<>();
        // 能操作的兼职档案
        transferData.put(KEY_EFFECTPKIDS, effectPkIds);
        transferData.put(KEY_FILESTARTDATE, startDateMap);
        String caption = ResManager.loadKDString("终止兼职确认", "ParttimeFileList_2", "hr-hers-formplugin", new Object[0]);
        this.showMultiTipsF7(caption, contentLines, exportData, headCoulmnsObject, transferData, false, isShowIKnowBtn);
    }

    /**
     * Only archives with status "1" get an entry; for example a start date of 1000 epoch
     * milliseconds is stored as "1000" under the archive id.
     */
    private Map<String, String> getPartStartDate(DynamicObject[] ermanFiles) {
        Map<String, String> startDateMap = new HashMap<>(ermanFiles.length);
        for (DynamicObject ermanFile : ermanFiles) {
            String status = ermanFile.getString("status");
            Date startDate = ermanFile.getDate(COLUMN_STARTDATE);
            String ermanFileId = ermanFile.get("id").toString();
            if (HRStringUtils.equals(status, "1")) {
                // The start date of an active archive must be non-null, since getTime is called on
                // it.
                startDateMap.put(ermanFileId, String.valueOf(startDate.getTime()));
            }
        }

        return startDateMap;
    }

    /**
     * Asks the helper which employees have a quit bill; the returned map holds a bill object for
     * those that do and may hold null values for those that do not.
     */
    private boolean validateInQuit(List<Long> employeeIds, Map<Long, String> employeeIdsMap, Set<String> effectPkIds,
                                   Map<String, Object> reasonMap) {
        Map<Long, DynamicObject> quitObjMap = ParttimePersonValidateHelper.quitBillValidate(employeeIds);
        // The {0} placeholder receives the quit bill number through MessageFormat.
        String errorInfo = ResManager.loadKDString("该人当前处于离职流程中（离职单据编号为{0}），已自动产生待生效的兼职终止版本，请先前往处理",
                "ParttimeFileList_38", "hr-hers-formplugin", new Object[0]);
        // Stops the action when no archive has been rejected so far and the only entry returned
        // belongs to the first employee in the list; the error is then shown directly instead of
        // in a dialog.
        if (reasonMap.isEmpty() && quitObjMap.size() == 1 && quitObjMap.get(employeeIds.get(0)) != null) {
            DynamicObject quitObj = quitObjMap.get(employeeIds.get(0));
            String billno = quitObj.getString("billno");
            String formatInfo = MessageFormat.format(errorInfo, billno);
            this.getView().showErrorNotification(formatInfo);
            return true;
        } else {
            // Otherwise each employee with a quit bill loses its archive from effectPkIds and gets
            // the formatted reason, so the confirmation dialog lists it as excluded.
            Iterator<Map.Entry<Long, DynamicObject>> quitEntry = quitObjMap.entrySet().iterator();
            while (quitEntry.hasNext()) {
                DynamicObject quitObj;
                Map.Entry<Long, DynamicObject> next = quitEntry.next();
                quitObj = next.getValue();
                // A null value means that employee has no quit bill, so the entry is skipped.
                if (quitObj == null) {
                    continue;
                }
                Long employeeId = next.getKey();
                String fileId = employeeIdsMap.get(employeeId);
                effectPkIds.remove(fileId);
                String billno = quitObj.getString("billno");
                reasonMap.put(fileId, MessageFormat.format(errorInfo, billno));
            }
        }
        return false;
    }

    /**
     * Keys by employee id so a quit-bill hit can be mapped back to one archive id.
     */
    private Map<Long, String> getErmanFileEmployeeId(DynamicObject[] ermanFiles) {
        Map<Long, String> employeeIdsMap = new HashMap<>(ermanFiles.length);
        for (DynamicObject ermanFile : ermanFiles) {
            String status = ermanFile.getString(COLUMN_STATUS);
            String ermanFileId = ermanFile.get("id").toString();
            if (HRStringUtils.equals(status, "1")) {
                Long empId = ermanFile.getLong("employee");
                employeeIdsMap.put(empId, ermanFileId);
            }
        }
        return employeeIdsMap;
    }

    /**
     * Fills both collections owned by the caller; each archive lands in exactly one of them.
     */
    private void parseErmanFileInfo(DynamicObject[] ermanFiles, Set<String> effectPkIds, Map<String, Object> reasonMap) {
        for (DynamicObject ermanFile : ermanFiles) {
            String status = ermanFile.getString(COLUMN_STATUS);
            String ermanFileId = ermanFile.get("id").toString();
            if (HRStringUtils.equals(status, "1")) {
                effectPkIds.add(ermanFileId);
            } else {
                reasonMap.put(ermanFileId,
                        ResManager.loadKDString("兼职档案已失效", "ParttimeFileList_28", "hr-hers-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Reads the primary keys of the selected rows as strings, in selection order.
     */
    private List<String> getListSelectedPkIds(ListView listView) {
        List<String> selectPkIds = new ArrayList<>();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        for (ListSelectedRow selectedRow : selectedRows) {
            Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
            selectPkIds.add(primaryKeyValue.toString());
        }
        return selectPkIds;
    }

    /**
     * Permission is checked before selection, so a user without permission sees the no-permission
     * message even when rows are selected.
     */
    private boolean validateList(ListView listView) {
        boolean hasPermission =
                HersPermissionServiceHelper.hasPermission("hers_parttimefilelist", PERMISSIONID_ENDPART);
        if (!hasPermission) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            return false;
        }
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据", "ParttimeFileList_0", "hr-hers-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 列表内超链接的点击时，执行打开档案
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link action and opens the archive in a new main tab with
        // person-based parameters instead.
        args.setCancel(true);
        ListView listView = (ListView)this.getView();
        // The focus-row key is cast to Long, so the list's primary key must be a long value.
        long pkId = (Long)listView.getFocusRowPkId();
        DynamicObject ermanFile = this.getErmanFile(pkId);
        Map<String, Object> personIdParams = this.getPersonParams(pkId, ermanFile);
        Map<String, Object> customParams = new HashMap<>(personIdParams);
        // currentObjectPKId carries the person id, while the same id map is also nested under
        // customvariables.
        customParams.put("currentObjectPKId", String.valueOf(ermanFile.get("person")));
        customParams.put("customvariables", personIdParams);
        customParams.put("hbss_entitytype_id", "1090");
        // person.name is among the fields that getErmanFile selects, so it is available here.
        String personName = ermanFile.getString("person.name");
        customParams.put("caption",
                ResManager.loadKDString("档案信息-", "ParttimeFileList_3", "hr-hers-formplugin", new Object[0]) + personName);
        this.showParttimeFile(personName, customParams);
    }

    /**
     * Routes by action id: closing the archive tab refreshes the list, the end form's return opens
     * a result summary, and the multi-tips dialog's return may open the end form.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        ListView listView = (ListView)this.getView();
        // The return data is cast without a check; each branch reads its own keys.
        Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
        switch (actionId) {
            case CALLBACK_PARTTIMEFILE:
                listView.invokeOperation("refresh");
                break;
            case CALLBACK_ENDPARTTIMEFILE:
                // Closing the end form without data only refreshes the list.
                if (returnData == null || returnData.isEmpty()) {
                    listView.invokeOperation("refresh");
                    return;
                }
                List<String> failPkIds = (List<String>)returnData.get("failendfileids");
                List<String> successPkIds = (List<String>)returnData.get("successendfileids");
                // For example totalendcount 4 with one failed id gives 3 successful.
                int totalCount = (Integer)returnData.get("totalendcount");
                int invalidCount = failPkIds.size();
                int effectCount = totalCount - invalidCount;
                // 是否终止后提示
                boolean isAfterEndTips = true;
                Map<String, Object> reasonMap = new HashMap<>(16);
                // Every failed id gets this single reason; this branch reports no other cause.
                for (String failPkId : failPkIds) {
                    reasonMap.put(failPkId, ResManager.loadKDString("兼职结束日期早于兼职开始日期", "ParttimeFileList_27",
                            "hr-hers-formplugin", new Object[0]));
                }
                // 所有兼职档案都终止失败时只显示"我知道了"按钮
                boolean isShowIKnowBtn = false;
                // When every archive failed, the summary offers only the acknowledge button.
                if (effectCount == 0) {
                    isShowIKnowBtn = true;
                }
                List<Map<String, Object>> contentLines =
                        this.getContentLine(totalCount, effectCount, invalidCount, isAfterEndTips, isShowIKnowBtn);
                List<Map<String, Object>> exportData =
                        this.getExportData(failPkIds, successPkIds, reasonMap, isAfterEndTips);
                List<HRExportHeadObject> headCoulmnsObject = this.getHeadCoulmnsObject(isAfterEndTips);
                String caption = ResManager.loadKDString("终止兼职结果", "ParttimeFileList_4", "hr-hers-formplugin", new Object[0]);
                // Transfer data is null here; the summary dialog also closes into the confirm
                // branch, where an empty return only refreshes.
                this.showMultiTipsF7(caption, contentLines, exportData, headCoulmnsObject, null, isAfterEndTips,
                        isShowIKnowBtn);
                break;
            case CALLBACK_CONFIRMENDPART:
                // Closing the dialog without return data refreshes the list instead of going on to
                // the end form.
                if (returnData == null || returnData.isEmpty()) {
                    listView.invokeOperation("refresh");
                    return;
                }
                // Reads back the ids and start dates that showParttimeEndConfirm placed under the
                // same keys.
                Map<String, Object> dataMap = (Map<String, Object>)returnData.get("transferdata");
                List<String> passPkIds = (List<String>)dataMap.get(KEY_EFFECTPKIDS);
                Map<String, String> startDataMap = (Map<String, String>)dataMap.get(KEY_FILESTARTDATE);
                Map<String, Object> idParams = new HashMap<>();
                idParams.put("partfilepkid", passPkIds);
                idParams.put("partstartdata", startDataMap);
                this.showEndParttimeFile(idParams);
                break;
        }
    }

    /**
     * Opens the part-time archive form in a new main tab; its close refreshes the list through
     * CALLBACK_PARTTIMEFILE.
     */
    private void showParttimeFile(String personName, Map<String, Object> customParams) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("hers_parttimefile");
        formShowParameter.setCaption(
                ResManager.loadKDString("兼职档案-", "ParttimeFileList_5", "hr-hers-formplugin", new Object[0]) + personName);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_PARTTIMEFILE));
        getView().showForm(formShowParameter);
    }

    /**
     * Opens the end form modally with partfilepkid and partstartdata from itemClick or the confirm
     * branch; its close leads to the result-summary branch.
     */
    private void showEndParttimeFile(Map<String, Object> customParams) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_endparttime");
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ENDPARTTIMEFILE));
        getView().showForm(formShowParameter);
    }

    /**
     * 获取展示校验结果文本内容
     */
    private List<Map<String, Object>> getContentLine(int totalCount, int effectCount, int invalidCount,
                                                     boolean isAfterEndTips, boolean isShowIKnowBtn) {
        // Always returns four entries in a fixed order: the header with the total, the success or
        // eligible count, the failure or excluded count, and a continue prompt.
        List<Map<String, Object>> showContents = new ArrayList<>();

        Map<String, Object> topTipMap = new HashMap<>();
        // For example a total of 5 puts 5 between the two localized text fragments of the header.
        topTipMap.put("tips", ResManager.loadKDString("您已选择 ", "ParttimeFileList_6", "hr-hers-formplugin", new Object[0])
                + totalCount
                + ResManager.loadKDString(" 人终止兼职，其中：", "ParttimeFileList_7", "hr-hers-formplugin", new Object[0]));
        showContents.add(topTipMap);

        Map<String, Object> regularTipMap = new HashMap<>();
        regularTipMap.put("quantitiy", effectCount);
        regularTipMap.put("color", "#26B175");
        if (isAfterEndTips) {
            regularTipMap.put("tips", ResManager.loadKDString("人终止兼职成功", "ParttimeFileList_8", "hr-hers-formplugin", new Object[0]));
        } else {
            regularTipMap.put("tips", ResManager.loadKDString("人符合条件，可操作终止", "ParttimeFileList_9", "hr-hers-formplugin",
                    new Object[0]));
        }
        showContents.add(regularTipMap);

        Map<String, Object> unqualifiedTipMap = new HashMap<>();
        unqualifiedTipMap.put("quantitiy", invalidCount);
        unqualifiedTipMap.put("color", "#FF0000");
        if (isAfterEndTips) {
            unqualifiedTipMap.put("tips", ResManager.loadKDString("人终止兼职失败", "ParttimeFileList_10", "hr-hers-formplugin",
                    new Object[0]));
        } else {
            unqualifiedTipMap.put("tips",
                    ResManager.loadKDString("人不符合条件，将自动为您排除", "ParttimeFileList_11", "hr-hers-formplugin", new Object[0]));
        }
        showContents.add(unqualifiedTipMap);

        Map<String, Object> continueTipMap = new HashMap<>();
        // The prompt text is omitted after ending and when only the acknowledge button is offered,
        // but the empty map is still added so there are always four lines.
        if (!isAfterEndTips && !isShowIKnowBtn) {
            continueTipMap.put("tips", ResManager.loadKDString("请确定是否继续？", "ParttimeFileList_12", "hr-hers-formplugin",
                    new Object[0]));
        }
        showContents.add(continueTipMap);
        return showContents;
    }

    /**
     * Header order is number, name, business unit, attached org, person group, company,
     * department, position, job, start date, status, then result and reason; the keys match those
     * set for each row in getExportData.
     */
    private List<HRExportHeadObject> getHeadCoulmnsObject(boolean isAfterEndTips) {
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        HRExportHeadObject personNameObject = new HRExportHeadObject(COLUMN_PERSON_NAME,
                new LocaleString(ResManager.loadKDString("姓名", "ParttimeFileList_13", "hr-hers-formplugin", new Object[0]))
                        .toString());
        HRExportHeadObject personNumObject = new HRExportHeadObject(COLUMN_PERSON_NUMBER, new LocaleString(
                ResManager.loadKDString("员工编号", "ParttimeFileList_14", "hr-hers-formplugin", new Object[0])).toString());
        HRExportHeadObject orgObject = new HRExportHeadObject(COLUMN_ORG_NAME,
                new LocaleString(ResManager.loadKDString("人事业务单元", "ParttimeFileList_15", "hr-hers-formplugin", new Object[0]))
                        .toString());
        HRExportHeadObject affliObject = new HRExportHeadObject(COLUMN_AFFILIATEADMINORG_NAME,
                new LocaleString(ResManager.loadKDString("挂靠行政组织", "ParttimeFileList_16", "hr-hers-formplugin", new Object[0]))
                        .toString());
        HRExportHeadObject empgroupObject = new HRExportHeadObject(COLUMN_EMPGROUP_NAME,
                new LocaleString(ResManager.loadKDString("人事人员组", "ParttimeFileList_17", "hr-hers-formplugin", new Object[0]))
                        .toString());
        HRExportHeadObject companyObject = new HRExportHeadObject(COLUMN_COMPANY_NAME, new LocaleString(
                ResManager.loadKDString("兼职公司", "ParttimeFileList_18", "hr-hers-formplugin", new Object[0])).toString());
        HRExportHeadObject adminorgObject = new HRExportHeadObject(COLUMN_ADMINORG_NAME, new LocaleString(
                ResManager.loadKDString("兼职部门", "ParttimeFileList_19", "hr-hers-formplugin", new Object[0])).toString());
        HRExportHeadObject positionObject = new HRExportHeadObject(COLUMN_POSITION_NAME, new LocaleString(
                ResManager.loadKDString("兼职岗位", "ParttimeFileList_20", "hr-hers-formplugin", new Object[0])).toString());
        HRExportHeadObject jobObject = new HRExportHeadObject(COLUMN_JOB_NAME,
                new LocaleString(ResManager.loadKDString("兼职职位", "ParttimeFileList_21", "hr-hers-formplugin", new Object[0]))
                        .toString());
        HRExportHeadObject startdateObject = new HRExportHeadObject(COLUMN_STARTDATE, new LocaleString(
                ResManager.loadKDString("兼职开始日期", "ParttimeFileList_22", "hr-hers-formplugin", new Object[0])).toString());
        HRExportHeadObject statusObject = new HRExportHeadObject(COLUMN_STATUS,
                new LocaleString(ResManager.loadKDString("兼职状态", "ParttimeFileList_23", "hr-hers-formplugin", new Object[0]))
                        .toString());
        headDataList.add(personNumObject);
        headDataList.add(personNameObject);
        headDataList.add(orgObject);
        headDataList.add(affliObject);
        headDataList.add(empgroupObject);
        headDataList.add(companyObject);
        headDataList.add(adminorgObject);
        headDataList.add(positionObject);
        headDataList.add(jobObject);
        headDataList.add(startdateObject);
        headDataList.add(statusObject);

        // 终止确认返回结果是否可终止兼职, 终止兼职终止结果
        HRExportHeadObject endResultObject = new HRExportHeadObject(COLUMN_ENDRESULT, new LocaleString(
                ResManager.loadKDString("是否可终止兼职", "ParttimeFileList_30", "hr-hers-formplugin", new Object[0])).toString());
        // 无法操作终止兼职原因，终止失败原因
        HRExportHeadObject reasonObject = new HRExportHeadObject(COLUMN_FAILREASON, new LocaleString(
                ResManager.loadKDString("不可操作终止兼职原因", "ParttimeFileList_29", "hr-hers-formplugin", new Object[0])).toString());
        // After ending, the last two headers are relabeled as end result and failure reason while
        // keeping the same keys.
        if (isAfterEndTips) {
            endResultObject = new HRExportHeadObject(COLUMN_ENDRESULT, new LocaleString(
                    ResManager.loadKDString("终止兼职结果", "ParttimeFileList_31", "hr-hers-formplugin", new Object[0])).toString());
            reasonObject = new HRExportHeadObject(COLUMN_FAILREASON, new LocaleString(
                    ResManager.loadKDString("终止失败原因", "ParttimeFileList_24", "hr-hers-formplugin", new Object[0])).toString());
        }
        headDataList.add(endResultObject);
        headDataList.add(reasonObject);
        return headDataList;
    }

    /**
     * 获取导出数据
     */
    private List<Map<String, Object>> getExportData(List<String> invalidPkIds, List<String> effectPkIds,
                                                    Map<String, Object> reasonMap, boolean isAfterEndTips) {
        // 无法操作的兼职档案
        DynamicObject[] invalidErmanFiles = this.getErmanFiles(invalidPkIds);
        // 能够终止 或终止成功 的兼职档案
        DynamicObject[] effectErmanFiles = this.getErmanFiles(effectPkIds);

        // 兼职档案
        DynamicObject[] ermanFiles = new DynamicObject[invalidErmanFiles.length + effectErmanFiles.length];
        // Places excluded archives first and terminable ones after; the index test below uses
        // invalidErmanFiles.length as the boundary, so with 2 excluded and 3 terminable rows 0 and
        // 1 get no or failed and rows 2 to 4 get yes or succeeded.
        System.arraycopy(invalidErmanFiles, 0, ermanFiles, 0, invalidErmanFiles.length);
        System.arraycopy(effectErmanFiles, 0, ermanFiles, invalidErmanFiles.length, effectErmanFiles.length);
        // 兼职档案depempIds
        List<String> depempIds = new ArrayList<>(16);
        // Collects each archive's position record id for one batch lookup of company, department,
        // position and job.
        for (DynamicObject ermanFile : ermanFiles) {
            Long depempId = ermanFile.getLong("depemp");
            depempIds.add(depempId.toString());
        }
        // 获取兼职档案对应任职记录详细信息.
        DynamicObject[] partEmpposorgrels = this.getPartEmpposorgrel(depempIds);
        // Keyed by depemp so each archive finds its part-time position record; only records of the
        // part-time type are returned by getPartEmpposorgrel.
        Map<Long, Object> partObjectMap = new HashMap<>(16);
        for (DynamicObject partEmpposorgrel : partEmpposorgrels) {
            Long depempId = partEmpposorgrel.getLong("depemp");
            partObjectMap.put(depempId, partEmpposorgrel);
        }
        List<Map<String, Object>> exportDataList = new ArrayList<>(64);
        int index = 0;
        for (DynamicObject ermanFile : ermanFiles) {
            Map<String, Object> exportDataMap = new HashMap<>();
            exportDataMap.put(COLUMN_PERSON_NAME, ermanFile.getString(COLUMN_PERSON_NAME));
            exportDataMap.put(COLUMN_PERSON_NUMBER, ermanFile.getString(COLUMN_PERSON_NUMBER));
            exportDataMap.put(COLUMN_ORG_NAME, ermanFile.getString(COLUMN_ORG_NAME));
            exportDataMap.put(COLUMN_AFFILIATEADMINORG_NAME, ermanFile.getString(COLUMN_AFFILIATEADMINORG_NAME));
            exportDataMap.put(COLUMN_EMPGROUP_NAME, ermanFile.getString(COLUMN_EMPGROUP_NAME));
            exportDataMap.put(COLUMN_STARTDATE, HRDateTimeUtils.format(ermanFile.getDate(COLUMN_STARTDATE), "yyyy-MM-dd"));
            // Any status other than "1" is shown as expired.
            if (ermanFile.getString(COLUMN_STATUS).equals("1")) {
                exportDataMap.put(COLUMN_STATUS,
                        ResManager.loadKDString("生效中", "ParttimeFileList_25", "hr-hers-formplugin", new Object[0]));
            } else {
                exportDataMap.put(COLUMN_STATUS,
                        ResManager.loadKDString("已失效", "ParttimeFileList_26", "hr-hers-formplugin", new Object[0]));
            }
            // 兼职任职记录信息
            Long depempId = ermanFile.getLong("depemp");
            DynamicObject partObj = (DynamicObject)partObjectMap.get(depempId);
            exportDataMap.put(COLUMN_COMPANY_NAME, partObj.getString("company.name"));
            exportDataMap.put(COLUMN_ADMINORG_NAME, partObj.getString("adminorg.name"));
            exportDataMap.put(COLUMN_POSITION_NAME, partObj.getString("position.name"));
            exportDataMap.put(COLUMN_JOB_NAME, partObj.getString("job.name"));
            if (index < invalidErmanFiles.length) {
                if (!isAfterEndTips) {
                    exportDataMap.put(COLUMN_ENDRESULT,
                            ResManager.loadKDString("否", "ParttimeFileList_32", "hr-hers-formplugin", new Object[0]));
                } else {
                    // 终止兼职结果
                    exportDataMap.put(COLUMN_ENDRESULT,
                            ResManager.loadKDString("失败", "ParttimeFileList_34", "hr-hers-formplugin", new Object[0]));
                }
            } else {
                if (!isAfterEndTips) {
                    exportDataMap.put(COLUMN_ENDRESULT,
                            ResManager.loadKDString("是", "ParttimeFileList_33", "hr-hers-formplugin", new Object[0]));
                } else {
                    // 终止兼职结果
                    exportDataMap.put(COLUMN_ENDRESULT,
                            ResManager.loadKDString("成功", "ParttimeFileList_35", "hr-hers-formplugin", new Object[0]));
                }
            }
            // Both callers pass a non-null reasonMap, so the reason column is filled for every
            // row, with an empty string for archives without a reason.
            if (reasonMap != null) {
                String filePkValue = ermanFile.get("id").toString();
                exportDataMap.put(COLUMN_FAILREASON, reasonMap.get(filePkValue) == null ? "" : reasonMap.get(filePkValue).toString());
            }
            exportDataList.add(exportDataMap);
            index++;
        }
        return exportDataList;
    }

    /**
     * 多类型文本展示框
     */
    private void showMultiTipsF7(String caption, List<Map<String, Object>> contentLineList,
                                 List<Map<String, Object>> exportData, List<HRExportHeadObject> headDataList, Object transferData,
                                 boolean isAfterEndTips, boolean isShowIKnowBtn) {
        // Opens the shared multi-tips dialog modally with its text lines, export rows and headers;
        // only the export file name differs between confirmation and result.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCaption(caption);
        // 设置要打开的表单标识
        formShowParameter.setFormId("hers_multitips");
        // 设置打开类型为模式对话框
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        String excelName =
                isAfterEndTips ? ResManager.loadKDString("终止兼职结果数据", "ParttimeFileList_37", "hr-hers-formplugin", new Object[0])
                        : ResManager.loadKDString("终止兼职确认数据", "ParttimeFileList_36", "hr-hers-formplugin", new Object[0]);
        formShowParameter.setCustomParam("filename", excelName);
        // 向表单赋值内容文本数据
        formShowParameter.setCustomParam("contentLineList", contentLineList);
        // 向表单传入导出excel数据
        formShowParameter.setCustomParam("exportdata", exportData);
        // 向表单传入导出excel的表头字段
        formShowParameter.setCustomParam("exportcoulmns", headDataList);
        // 界面点击按钮回传的数据，传入表单界面
        formShowParameter.setCustomParam("transferdata", transferData);
        // Acknowledge-only mode is set for result summaries and for confirmations in which nothing
        // can be ended.
        if (isAfterEndTips || isShowIKnowBtn) {
            formShowParameter.setCustomParam("showiknow", "1");
        }
        // 设置关闭回调
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_CONFIRMENDPART));
        getView().showForm(formShowParameter);
    }

    /**
     * 获取任职记录和档案的参数
     */
    private Map<String, Object> getPersonParams(long pkId, DynamicObject ermanFile) {
        // Every id is passed as a string; partfilepkid is the clicked archive.
        Map<String, Object> personIdParams = new HashMap<>();
        personIdParams.put("partfilepkid", String.valueOf(pkId));
        personIdParams.put("person", String.valueOf(ermanFile.getLong("person")));
        personIdParams.put("employee", String.valueOf(ermanFile.getLong("employee")));
        personIdParams.put("depemp", String.valueOf(ermanFile.getLong("depemp")));
        personIdParams.put("cmpemp", String.valueOf(ermanFile.getLong("cmpemp")));
        return personIdParams;
    }

    /**
     * Loads only the link fields and the person name needed to open the archive.
     */
    private DynamicObject getErmanFile(long pkId) {
        HRBaseServiceHelper fileServiceHelper = new HRBaseServiceHelper("hers_ermanfile");
        String selectFields = "person,employee,depemp,cmpemp,person.name";
        return fileServiceHelper.queryOriginalOne(selectFields, Long.valueOf(pkId));
    }

    /**
     * Batch-loads archives by string ids with the fields used for status checks, export rows and
     * start dates; callers group rows themselves and do not use the order of pkIds.
     */
    private DynamicObject[] getErmanFiles(List<String> pkIds) {
        HRBaseServiceHelper fileServiceHelper = new HRBaseServiceHelper("hers_ermanfile");
        String selectFields = "id,status,depemp,employee,person.name,person.number,org.name,affiliateadminorg.name,empgroup.name,startdate";
        QFilter idFilters = new QFilter("id", QCP.in, pkIds);
        return fileServiceHelper.queryOriginalArray(selectFields, new QFilter[]{idFilters});
    }

    /**
     * Restricts results to part-time position records, matching the list filter, and loads the
     * display names used in the export.
     */
    private DynamicObject[] getPartEmpposorgrel(List<String> depempIds) {
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter employeeFilter = new QFilter("depemp", QCP.in, depempIds);
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, POSTYPE_PARTTIME);
        return empposorgrelHelper.queryOriginalArray(
                "id,businessstatus,depemp,company.name,adminorg,adminorg.name,position,position.name,job,job.name,workplace,startdate",
                new QFilter[]{employeeFilter, posTypeFilter});
    }
}
