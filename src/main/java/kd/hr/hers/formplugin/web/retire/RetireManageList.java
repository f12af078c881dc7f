/*
 * Drives the retirement handling bill list: it builds the export header, gates the end-retirement
 * toolbar operation behind confirmation dialogs, opens bills from the list, and fills computed
 * duration columns on each page. The end-retirement flow runs in order: beforeDoOperation checks
 * which selected bills have status "1" and cancels the operation. It then shows a multi-row tip
 * dialog or the confirm dialog directly. closedCallBack chains the tip dialog to the confirm
 * dialog, and on confirmation re-invokes the operation with the RETIREEND_OP flag so the second
 * pass is not intercepted. The wrapped data provider refills dataMap per page before calHandleTime
 * and calRemaintime read it.
 */
package kd.hr.hers.formplugin.web.retire;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 退休办理单列表
 */
public class RetireManageList extends HRDataBaseList {

    /**
     * Serves both as the end-retirement operation key and as the close-callback action id of the
     * multi-row tip dialog.
     */
    private static final String RETIREEND = "retireend";
    /**
     * Close-callback action id of the end-retirement confirm dialog.
     */
    private static final String RETENDCONFIRM = "retendconfirm";
    private static final String RETMANAGECLOSE = "retmanageclose";
    /**
     * Option variable marking that confirmation has already happened; when present,
     * beforeDoOperation lets the operation run.
     */
    private static final String RETIREEND_OP = "retireendop";
    /**
     * Field initializers for mRetireStatus and gender run before this body, so the maps already
     * exist when filled here.
     */
    public RetireManageList() {
        mRetireStatus.put("1", ResManager.loadKDString("办理中", "RetireManageList_0", "hr-hers-formplugin"));
        mRetireStatus.put("2", ResManager.loadKDString("办理完成待生效", "RetireManageList_1", "hr-hers-formplugin"));
        mRetireStatus.put("3", ResManager.loadKDString("办理完成已生效", "RetireManageList_2", "hr-hers-formplugin"));
        mRetireStatus.put("4", ResManager.loadKDString("办理终止", "RetireManageList_3", "hr-hers-formplugin"));
        gender.put("1",ResManager.loadKDString("男","RetireManageList_4","hr-hers-formplugin"));
        gender.put("2",ResManager.loadKDString("女","RetireManageList_5","hr-hers-formplugin"));
    }
    /**
     * Shared by all instances; every query in this list targets the retirement handling bill
     * entity through it.
     */
    private static final HRBaseServiceHelper retManageHelper = new HRBaseServiceHelper("hers_retiremanagebill");
    /**
     * Used both as the select field list in getExportData and as the source of the default export
     * column keys.
     */
    private static final String defaultColumnStr = "person.name,person.number,retiretype.name,retiredate,gender,age,servicelen,org.name,ahrbu.name,adminorg.name,position.name,mretirestatus";
    /**
     * Set form drops the column order, so export row maps are keyed by field and not ordered.
     */
    private Set<String> defaultColumns = Sets.newHashSet(defaultColumnStr.split(","));

    /**
     * 导出数据的表头
     */
    private List<HRExportHeadObject> headDataList = new ArrayList<>();

    /**
     * Status code to display text; code "1" (in progress) is the only status the end operation
     * accepts.
     */
    private Map<String, String> mRetireStatus = new HashMap<>(16);

    private Map<String, String> gender = new HashMap<>(16);

    /**
     * Bill id to bill with createtime, confirmdate and retiredate, replaced on every page fetch;
     * the duration calculations look rows up here.
     */
    protected Map<Long, DynamicObject> dataMap = new HashMap<>(16);
    /**
     * Runs on every column build, but the early return keeps the header from being appended twice
     * within one plugin instance.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 表头只需构建一次
        if (!headDataList.isEmpty()) {
            return;
        }
        List<IListColumn> listColumns = args.getListColumns();
        listColumns.forEach(e -> {
            // 列标识
            String fieldKey = e.getListFieldKey();

            // Only list columns whose key is a default column enter the header, in list column
            // order.
            if (defaultColumns.contains(fieldKey)) {
                // 设置默认导出字段属性
                headDataList.add(new HRExportHeadObject(fieldKey, e.getCaption().toString()));
            }
        });
        // 可终止退休列，前端展示结果，非后端维护字段
        HRExportHeadObject endRetire = new HRExportHeadObject("endretire", ResManager.loadKDString("是否可终止退休", "RetireManageList_6", "hr-hers-formplugin"));
        // These two keys have no list column; mRetireStatusFormat supplies their values per export
        // row.
        HRExportHeadObject endFailReason = new HRExportHeadObject("endfailreason", ResManager.loadKDString("不可操作终止退休原因", "RetireManageList_7", "hr-hers-formplugin"));
        headDataList.add(endRetire);
        headDataList.add(endFailReason);
    }

    /**
     * Intercepts only the first run of the end-retirement operation and always cancels it, so
     * bills change state only through the confirm path.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 单据列表界面工具栏操作
        FormOperate formOperate = (FormOperate) args.getSource();
        // 是否已设置终止确认标识
        boolean endConfirm = formOperate.getOption().tryGetVariableValue(RETIREEND_OP, new RefObject<>());
        if (!endConfirm && HRStringUtils.equals(RETIREEND, formOperate.getOperateKey())) { //终止退休操作
            // 获取选中的行
            ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
            // 获取选中记录的id
            List<Long> pkIds = selectedRows.stream().map(e ->(Long)e.getPrimaryKeyValue()).collect(Collectors.toList());
            String selectFields = "id, mretirestatus";
            QFilter idFilter = new QFilter("id", "in", pkIds);
            DynamicObject[] dys = retManageHelper.queryOriginalArray(selectFields, new QFilter[] {idFilter});
            // Qualifying bills are those in status "1"; for example, 5 selected rows with 2 in
            // progress give effectIds of size 2.
            List<Long> effectIds = Arrays.stream(dys).filter(e -> HRStringUtils.equals(e.getString("mretirestatus"), "1")).map(e -> e.getLong("id")).collect(Collectors.toList());
            // transferData travels through the tip dialog back into the confirm dialog as its
            // custom parameters.
            Map<String, Object> transferData = new HashMap<>();
            transferData.put("retendSuccessId", effectIds);
            // No selected bill qualifies, so only an error is shown and no dialog opens.
            if (effectIds.size() == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("只能终止办理状态为办理中的退休办理单据", "RetireManageList_19", "hr-hers-formplugin"));
            } else if (pkIds.size() == 1) {
                this.showRetireEndConfirm(transferData);
            } else  {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setCaption(ResManager.loadKDString("终止退休确认", "RetireManageList_8", "hr-hers-formplugin"));
                formShowParameter.setFormId("hers_multitips");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                String excelName = ResManager.loadKDString("终止退休确认数据", "RetireManageList_9", "hr-hers-formplugin");
                formShowParameter.setCustomParam("filename", excelName);
                // With 5 selected and 2 qualifying, the dialog shows 2 rows that can be ended and
                // 3 that will be excluded.
                formShowParameter.setCustomParam("contentLineList" , this.getContentLine(pkIds.size(), effectIds.size(), (0 == effectIds.size())));
                // Export rows cover all selected ids, not just qualifying ones, so excluded rows
                // carry their reason.
                formShowParameter.setCustomParam("exportdata", this.getExportData(pkIds));
                formShowParameter.setCustomParam("exportcoulmns", headDataList);
                formShowParameter.setCustomParam("transferdata", transferData);
                if (0 == effectIds.size()) {
                    formShowParameter.setCustomParam("showiknow", "1");
                }
                // Closing the tip dialog returns to closedCallBack with RETIREEND, which forwards
                // transferdata to the confirm dialog.
                CloseCallBack closeCallBack = new CloseCallBack(this, RETIREEND);
                formShowParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(formShowParameter);
            }

            // Marks this operation's option, then the cancel below stops it; the real run comes
            // later with a fresh option carrying the same flag.
            formOperate.getOption().setVariableValue(RETIREEND_OP, "true");
            args.setCancel(true);
        }

    }
    /**
     * 多选调出该对话框来显示
     */
    private List<Map<String, Object>> getExportData(List<Long> allIds) {
        // Dotted select paths such as person.name come back under the same keys that setProperty
        // reads.
        QFilter idFilters = new QFilter("id", "in", allIds);
        DynamicObject[] dys = retManageHelper.query(defaultColumnStr, new QFilter[] {idFilters});
        // Null from the query yields an empty export list instead of failing in the loop.
        if (null == dys) {
            return new ArrayList<>();
        }

        List<Map<String, Object>> exportDataList = new ArrayList<>(dys.length);
        for (DynamicObject dy : dys) {
            Map<String, Object> exportDataMap = new HashMap<>(defaultColumns.size(), 1.0f);
            defaultColumns.forEach(e -> setProperty(dy, exportDataMap, e));
            exportDataList.add(exportDataMap);
        }

        return exportDataList;
    }

    /**
     * Converts one field of a bill into its exported display value, keyed by the field name.
     */
    private void setProperty(DynamicObject dy, Map<String, Object> exportDataMap, String e) {
        switch (e) {
            case "retiredate":
                String retiredate = HRDateTimeUtils.format(dy.getDate(e), "yyyy-MM-dd");
                exportDataMap.put(e, retiredate);
                break;
            case "gender":
                // Maps gender code "1" or "2" to its label; any other code stores null.
                exportDataMap.put(e, gender.get(dy.getString(e)));
                break;
            case "mretirestatus":
                this.mRetireStatusFormat(dy, exportDataMap, e);
                break;
            case "servicelen":
                // A missing service length is treated as zero, and only positive values are
                // exported, truncated to one decimal (12.37 becomes 12.3). Zero or negative leaves
                // the key absent.
                BigDecimal servicelen = (dy.getBigDecimal("servicelen") == null) ? BigDecimal.ZERO :
                        dy.getBigDecimal("servicelen");
                if (servicelen.compareTo(BigDecimal.ZERO) > 0) {
                    exportDataMap.put(e, servicelen.setScale(1, RoundingMode.DOWN));
                }
                break;
            default:
                // Remaining fields, including dotted name paths, are exported as their string
                // value.
                exportDataMap.put(e, dy.getString(e));
        }
    }

    /**
     * Besides the status label, sets endretire to yes only for status "1"; every other status also
     * gets the fixed failure reason.
     */
    private void mRetireStatusFormat(DynamicObject dy, Map<String, Object> exportDataMap, String e) {
        exportDataMap.put(e, mRetireStatus.get(dy.getString(e)));
        if (HRStringUtils.equals(dy.getString(e), "1")) {
            exportDataMap.put("endretire", ResManager.loadKDString("是", "RetireManageList_10", "hr-hers-formplugin"));
        } else {
            exportDataMap.put("endretire", ResManager.loadKDString("否", "RetireManageList_11", "hr-hers-formplugin"));
            exportDataMap.put("endfailreason", ResManager.loadKDString("只能终止办理中的退休办理单", "RetireManageList_12", "hr-hers-formplugin"));
        }
    }

    /**
     * Counts days from creation to confirmation, using today truncated to midnight when the bill
     * has no confirmdate yet.
     */
    private long calHandleTime(DynamicObject rowData) {
        DynamicObject bill = this.dataMap.get((Long) rowData.getPkValue());
        Date createTime = bill.getDate("createtime");
        Date confirmDate = bill.getDate("confirmdate");
        if (null == confirmDate) {
            confirmDate = HRDateTimeUtils.truncateDate(new Date());
        }
        long handletime = HRDateTimeUtils.dateDiff("d", createTime, confirmDate);
        return handletime;
    }

    /**
     * Counts days from today (truncated) to a future retiredate; a missing, past or current
     * retirement date gives 0.
     */
    private long calRemaintime(DynamicObject rowData) {
        DynamicObject bill = this.dataMap.get((Long) rowData.getPkValue());
        Date retireDate = bill.getDate("retiredate");
        long remaintime;
        if (null != retireDate && retireDate.after(new Date())) {
            remaintime = HRDateTimeUtils.dateDiff("d", HRDateTimeUtils.truncateDate(new Date()), retireDate);
        } else {
            remaintime = 0L;
        }
        return remaintime;
    }

    /**
     * Status codes sort as strings "1" to "4", so in-progress bills list first, each group by
     * earliest retirement date.
     */
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.setOrderBy("mretirestatus asc, retiredate asc");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The dialogs return a map; a null return means the dialog closed without passing data
        // back.
        Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
        if (null == returnData) {
            this.getView().invokeOperation("refresh");
            return;
        }
        // The tip dialog hands transferdata back unchanged, so the confirm dialog receives the
        // qualifying ids as retendSuccessId.
        if (HRStringUtils.equals(actionId, RETIREEND)) {
            Map<String, Object> transferData = (Map<String, Object>)returnData.get("transferdata");
            this.showRetireEndConfirm(transferData);
        } else if (HRStringUtils.equals(actionId, RETENDCONFIRM)) {
            // The confirm dialog returns a Boolean under retireend; only true triggers the
            // operation.
            Boolean retireend = (Boolean)returnData.get("retireend");
            if (retireend) {
                // A fresh option carrying RETIREEND_OP lets beforeDoOperation pass the operation
                // through instead of opening dialogs again.
                OperateOption operate = OperateOption.create();
                operate.setVariableValue(RETIREEND_OP, "true");
                this.getView().invokeOperation(RETIREEND, operate);
                this.getView().invokeOperation("refresh");
            }
        } else {
            // Other callbacks, such as closing a bill tab opened from the list, only refresh the
            // list.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Opens the confirm dialog modally with transferData as its custom parameters; its result
     * returns under RETENDCONFIRM.
     */
    private void showRetireEndConfirm(Map<String, Object> transferData) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_retireend");
        formShowParameter.setCustomParams(transferData);
        CloseCallBack closeCallBack = new CloseCallBack(this, RETENDCONFIRM);
        formShowParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if (!HRStringUtils.equals("person_name", fieldName)) {
            return;
        }
        args.setCancel(true);
        this.showFormRetireBill();
    }

    private void showFormRetireBill() {
        // 打开退休办理单
        IListView listview = (IListView) this.getView();
        // The focused row is the clicked or double-clicked row, so both entry points open the same
        // bill.
        Long pkId = (Long)listview.getFocusRowPkId();

        QFilter idFilter = new QFilter("id", "=", pkId);
        DynamicObject bill = retManageHelper.queryOne("person, mretirestatus", new QFilter[] {idFilter});

        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("hers_retiremanagebill");
        String mRetireStatus = bill.getString("mretirestatus");
        // Bills in progress open editable; bills in any other status open read-only.
        if (HRStringUtils.equals(mRetireStatus, "1")) {
            parameter.setStatus(OperationStatus.EDIT);
        } else {
            parameter.setStatus(OperationStatus.VIEW);
        }
        // The caption appends the person's name to the bill title.
        parameter.setCaption(ResManager.loadKDString("退休办理单 - ", "RetireManageList_13","hr-hers-formplugin") + bill.getDynamicObject("person").getString("name"));
        CloseCallBack closeCallBack = new CloseCallBack(this, RETMANAGECLOSE);
        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }

    /**
     * Double click is cancelled and redirected so the status-dependent open mode applies here too.
     */
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        evt.setCancel(true); // the bill opens once, through showFormRetireBill
        this.showFormRetireBill();
    }

    /**
     * Builds the four tip lines for the multi-row dialog: a total line, a qualifying count, an
     * excluded count, and a continue question that is left empty when isShowIKnowBtn is true.
     */
    private List<Map<String, Object>> getContentLine(int totalCount, int effectCount, boolean isShowIKnowBtn) {
        List<Map<String, Object>> showContents = new ArrayList<>();
        Map<String, Object> topTipMap = new HashMap<>();
        topTipMap.put("tips", ResManager.loadKDString("您已选择 ", "RetireManageList_14", "hr-hers-formplugin") +
                totalCount + ResManager.loadKDString(" 人终止退休，其中：", "RetireManageList_15", "hr-hers-formplugin"));
        showContents.add(topTipMap);
        Map<String, Object> regularTipMap = new HashMap<>();
        regularTipMap.put("quantitiy", effectCount); // 符合
        regularTipMap.put("color", "#26B175");
        regularTipMap.put("tips", ResManager.loadKDString("人符合条件，可操作终止", "RetireManageList_16", "hr-hers-formplugin"));
        showContents.add(regularTipMap);
        Map<String, Object> unqualifiedTipMap = new HashMap<>();
        unqualifiedTipMap.put("quantitiy", totalCount - effectCount); // 不符合
        unqualifiedTipMap.put("color", "#FF0000");
        unqualifiedTipMap.put("tips", ResManager.loadKDString("人不符合条件，将自动为您排除", "RetireManageList_17", "hr-hers-formplugin"));
        showContents.add(unqualifiedTipMap);
        Map<String, Object> continueTipMap = new HashMap<>();
        if (!isShowIKnowBtn) {
            continueTipMap.put("tips", ResManager.loadKDString("请确定是否继续？", "RetireManageList_18", "hr-hers-formplugin"));
        }
        showContents.add(continueTipMap);
        return showContents;
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Wraps the default provider so each fetched page gets its computed columns before
        // display.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                if (rows.isEmpty()) {
                    return rows;
                }
                // The ids of the current page only, so the extra query stays limited to the
                // visible rows.
                List<Long> pkIds = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                if (!pkIds.isEmpty()) {
                    QFilter idFilter = new QFilter("id", "in", pkIds);
                    // One query per page loads only the fields the two duration calculations need.
                    DynamicObject[] bills = retManageHelper.queryOriginalArray("id,createtime,person,confirmdate,retiredate", new QFilter[] {idFilter});
                    // Replacing the map per page keeps it aligned with the rows set below, which
                    // look themselves up by primary key.
                    dataMap = Arrays.stream(bills).collect(Collectors.toMap(bill -> bill.getLong("id"), Function.identity()));
                    // 已办时长，剩余办结时长
                    rows.stream().forEach(row -> {
                        // handletime and remaintime are computed per row and not read from stored
                        // data.
                        row.set("handletime", calHandleTime(row));
                        row.set("remaintime", calRemaintime(row));
                    });
                }
                return rows;
            }
        });
    }
}
