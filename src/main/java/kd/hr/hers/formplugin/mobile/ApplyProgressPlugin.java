/*
 * Builds the mobile panel that shows the current user's open business applications as at most
 * three carousel slides, plus a link that opens the full list. When a new form is created,
 * afterCreateNewData calls getCarouselData, which queries hr_buzrecord for the person in the
 * "userid" custom parameter and loads all current approvers in one batch. It then builds one slide
 * map per record and sends the slides to the client as a "u" action on the carousel container.
 * Each slide is filled in layers: default text first, then either live workflow data (current
 * approvers, current and previous node) or fixed text chosen by audit status. The click handler
 * opens a floating mobile list of the same entity, filtered by the same user id.
 */
package kd.hr.hers.formplugin.mobile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.task.Comment;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 业务申请进展动态面板（手机端）
 */
public class ApplyProgressPlugin extends AbstractFormPlugin {

    private static final String FIELD_BUZBILL = "buzbill";

    private static final String FIELD_PERSON = "person";



    /**
     * Container that is shown instead of the carousel when no slide qualifies.
     */
    private static final String NULLRECORDAP = "nullrecordap";

    /**
     * Carousel container; also the target key "k" of the client action that carries the slide
     * data.
     */
    private static final String BUZRECORDAP = "buzrecordap";

    /**
     * IMGHEAD1 to IMGHEAD3 are the three approver avatar slots; every path that fills a slide sets
     * all three so none keeps stale content.
     */
    private static final String IMGHEAD1 = "imghead1";

    private static final String IMGHEAD2 = "imghead2";

    private static final String IMGHEAD3 = "imghead3";

    /**
     * Label holding the current approver name, or "first name and N people" when there are several
     * approvers.
     */
    private static final String LBL_AUDITOR = "auditor";

    private static final String LBL_MYAPPLY = "lblmyapply";

    private static final String PAGE_BUZRECORD = "hr_buzrecord";

    /**
     * SUBMIT, CONSENT and REJECT are matched as case-sensitive substrings of the last workflow
     * comment's result number.
     */
    private static final String SUBMIT = "submit";

    private static final String CONSENT = "Consent";

    private static final String REJECT = "Reject";

    /**
     * Used for node and operation times; the submit date is shown with the date only.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * 业务申请类型
     */
    private Map<String, String> billTypeItem = new HashMap<String, String>();
    /**
     * 业务申请审批状态
     */
    private Map<String, String> auditStatusItem = new HashMap<String, String>();

    /**
     * Fills per-instance lookup tables from localized resources; a billtype or auditstatus code
     * missing from these maps yields a null label text.
     */
    public ApplyProgressPlugin() {
        billTypeItem.put("REG", ResManager.loadKDString("转正申请", "ApplyProgressPlugin_0", "hr-hers-formplugin", new Object[0]));
        billTypeItem.put("TRA", ResManager.loadKDString("调动意向", "ApplyProgressPlugin_1", "hr-hers-formplugin", new Object[0]));
        billTypeItem.put("MOD", ResManager.loadKDString("档案变更", "ApplyProgressPlugin_2", "hr-hers-formplugin", new Object[0]));
        billTypeItem.put("LEA", ResManager.loadKDString("离职申请", "ApplyProgressPlugin_3", "hr-hers-formplugin", new Object[0]));

        auditStatusItem.put("B", ResManager.loadKDString("已提交", "ApplyProgressPlugin_4", "hr-hers-formplugin", new Object[0]));
        auditStatusItem.put("C", ResManager.loadKDString("审批通过", "ApplyProgressPlugin_5", "hr-hers-formplugin", new Object[0]));
        auditStatusItem.put("D", ResManager.loadKDString("审批中", "ApplyProgressPlugin_6", "hr-hers-formplugin", new Object[0]));
        auditStatusItem.put("E", ResManager.loadKDString("审批不通过", "ApplyProgressPlugin_7", "hr-hers-formplugin", new Object[0]));
        auditStatusItem.put("F", ResManager.loadKDString("已废弃", "ApplyProgressPlugin_8", "hr-hers-formplugin", new Object[0]));
        auditStatusItem.put("G", ResManager.loadKDString("待重新提交", "ApplyProgressPlugin_9", "hr-hers-formplugin", new Object[0]));
        auditStatusItem.put("H", ResManager.loadKDString("待受理", "ApplyProgressPlugin_10", "hr-hers-formplugin", new Object[0]));
        auditStatusItem.put("K", ResManager.loadKDString("待HR审批", "ApplyProgressPlugin_11", "hr-hers-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 添加点击事件
        this.addClickListeners(LBL_MYAPPLY);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only the LBL_MYAPPLY key is handled; any other key does nothing here.
        switch (key) {
            case LBL_MYAPPLY:
                // 跳转到我的业务申请动态详情页面
                MobileListShowParameter showParameter = new MobileListShowParameter();
                showParameter.setFormId("bos_moblist");
                showParameter.setBillFormId(PAGE_BUZRECORD);
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setStatus(OperationStatus.VIEW);

                // Same "userid" parameter that getCarouselData filters on, so the list and the
                // carousel show the same person's records.
                Long userId = (Long) getView().getFormShowParameter().getCustomParam("userid");
                ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
                listFilterParameter.getQFilters().add(new QFilter(FIELD_PERSON, QCP.equals, userId));
                showParameter.setListFilterParameter(listFilterParameter);

                this.getView().showForm(showParameter);
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 默认为View下无法编辑
        this.getView().setStatus(OperationStatus.VIEW);
        List<Map<String, Object>> list = getCarouselData();
        if (CollectionUtils.isEmpty(list)) {
            // 不显示轮播控件，默认显示“查看我的业务申请中”
            this.getView().setVisible(Boolean.FALSE, BUZRECORDAP);
            this.getView().setVisible(Boolean.TRUE, NULLRECORDAP);
        } else {
            // 显示轮播控件
            this.getView().setVisible(Boolean.TRUE, BUZRECORDAP);
            this.getView().setVisible(Boolean.FALSE, NULLRECORDAP);
        }

        // The payload goes out even when the list is empty; "data" holds one map per slide, and
        // each slide map goes from child control key to a property map such as {"text": ...} or
        // {"imageKey": ..., "visible": false}.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("data", list);
        dataMap.put("k", BUZRECORDAP);
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.addAction("u", dataMap);
    }

    /**
     * 获取轮播数据
     *
     * @return
     */
    private List<Map<String, Object>> getCarouselData() {
        // Reads candidate records, resolves their approvers once for all bills, then turns records
        // into slide maps until three are accepted.
        HRBaseServiceHelper recordService = new HRBaseServiceHelper(PAGE_BUZRECORD);

        Long userId = (Long) this.getView().getFormShowParameter().getCustomParam("userid");
        QFilter idFilter = new QFilter(FIELD_PERSON, QCP.equals, userId);
        // Only open states are read: B submitted, D in approval, G waiting to be resubmitted, K
        // waiting for HR approval, H waiting to be accepted; C, E and F are excluded.
        QFilter statusFilter = new QFilter("auditstatus", QCP.in, new String[]{"B", "D", "G", "K","H"});
        DynamicObject[] dys = recordService.query("billtype, person, opperson, auditstatus, submitdate, " +
                        "entityname, isexistsworkflow, buzbill, " +
                        "isshowrelatebill, relatebill, relateentityname, opdate",
                new QFilter[]{idFilter, statusFilter});

        if (null == dys || 0 == dys.length) {
            return new ArrayList<>();
        }

        // Both the business bill ids and the related bill ids go into the single approver lookup.
        List<String> billids = Arrays.stream(dys).map(dy -> dy.getString(FIELD_BUZBILL)).collect(Collectors.toList());
        billids.addAll(Arrays.stream(dys).map(dy -> dy.getString("relatebill")).collect(Collectors.toList()));
        // 当前节点审批人
        Map<String, List<DynamicObject>> auditorsMap = getAudiorByBillids(billids);
        // 轮播数据列表最多只显示3个
        List<Map<String, Object>> carouselData = new ArrayList<>(dys.length);
        // Rejected records do not count toward the limit; for example, if the second of five
        // records is rejected, the slides come from records 1, 3 and 4, in query order.
        for (DynamicObject dy : dys) {
            Map<String, Object> controlMap = new HashMap<>(16);
            // 处理轮播展示数据
            boolean addControlMap = processCarouselDate(auditorsMap, dy, controlMap);
            if (addControlMap) {
                carouselData.add(controlMap);
            }
            // 只显示3条动态
            if (carouselData.size() >= 3) {
                break;
            }
        }
        return carouselData;
    }

    /**
     * 处理轮播展示数据
     *
     * @param auditorsMap
     * @param dy
     * @param controlMap
     * @return
     */
    private boolean processCarouselDate(Map<String, List<DynamicObject>> auditorsMap, DynamicObject dy, Map<String, Object> controlMap) {
        // Returns whether the slide should be kept; controlMap is written either way, so the
        // caller must discard it on false.
        boolean addControlMap = true;
        // 默认数据
        putDefaultData(dy, controlMap);

        String billid = dy.getString(FIELD_BUZBILL);
        // The branch depends on live workflow state, not on the stored auditstatus.
        boolean inProcess = WorkflowServiceHelper.inProcess(billid);
        if (inProcess) {
            // 单据在工作流进行中，则获取当前审批人、前一节点等信息
            // 当前节点审批人
            Boolean processResult = processCurrentFlowAuditor(auditorsMap, billid, controlMap);
            // 当前流程节点信息
            List<IApprovalRecordGroup> records = WorkflowServiceHelper.getAllApprovalRecord(billid);
            if (CollectionUtils.isEmpty(records) || !processResult) {
                return false;
            }
            // Takes the first item of the last approval group as the current activity; its name is
            // prefixed with the "pending" label.
            IApprovalRecordItem recordItem = (IApprovalRecordItem) records.get(records.size() - 1).getChildren().get(0);
            // 流程当前节点的选项
            controlMap.put("workflowname", getTextMap(ResManager.loadKDString("待", "ApplyProgressPlugin_12", "hr-hers-formplugin", new Object[0]) + recordItem.getActivityName()));

            // 流程前一节点的信息
            processLastNodeInfo(controlMap, billid);
        } else {
            // 单据不在工作流中，则通过单据动态及单据状态来设置
            switch (dy.getString("auditstatus")) {
                case "H":
                    // 待受理
                    String workflowname = ResManager.loadKDString("待确认", "ApplyProgressPlugin_13", "hr-hers-formplugin", new Object[0]);
                    // With no workflow, the operator and operation date of the record stand in for
                    // the previous node.
                    String lastauditor = dy.getDynamicObject("opperson").getString("name");
                    String lastworkflowname = ResManager.loadKDString("提交调动意向单", "ApplyProgressPlugin_14", "hr-hers-formplugin", new Object[0]);
                    String audittime = HRDateTimeUtils.format(dy.getDate("opdate"),DATE_FORMAT);
                    putNodeInfo(controlMap, workflowname, lastauditor, lastworkflowname, audittime);
                    controlMap.put("wfsubmit", getTextMap(ResManager.loadKDString("提交申请", "ApplyProgressPlugin_15", "hr-hers-formplugin", new Object[0])));

                    // Moves the status text from the auditstatus key to the accepting key, so a
                    // different label shows it for this state.
                    controlMap.remove("auditstatus");
                    controlMap.put("accepting", getTextMap(auditStatusItem.get(dy.get("auditstatus"))));
                    break;
                case "K":
                    // 待HR审批
                    workflowname = ResManager.loadKDString("待审批", "ApplyProgressPlugin_16", "hr-hers-formplugin", new Object[0]);
                    lastauditor = dy.getDynamicObject("opperson").getString("name");
                    lastworkflowname = ResManager.loadKDString("提交档案变更单", "ApplyProgressPlugin_17", "hr-hers-formplugin", new Object[0]);
                    audittime = HRDateTimeUtils.format(dy.getDate("opdate"),DATE_FORMAT);
                    putNodeInfo(controlMap, workflowname, lastauditor, lastworkflowname, audittime);
                    controlMap.put("wfsubmit", getTextMap(ResManager.loadKDString("提交申请", "ApplyProgressPlugin_15", "hr-hers-formplugin", new Object[0])));

                    break;
                case "G":
                    // 待重新提交
                    String billtype = dy.getString("billtype");
                    // Only MOD records are shown as sent back; other bill types in G are dropped.
                    if (HRStringUtils.equals(billtype,"MOD")) {
                        workflowname = ResManager.loadKDString("待重新提交", "ApplyProgressPlugin_9", "hr-hers-formplugin", new Object[0]);
                        lastauditor = dy.getDynamicObject("opperson").getString("name");
                        lastworkflowname = ResManager.loadKDString("打回档案变更单", "ApplyProgressPlugin_18", "hr-hers-formplugin", new Object[0]);
                        audittime = HRDateTimeUtils.format(dy.getDate("opdate"),DATE_FORMAT);
                        putNodeInfo(controlMap, workflowname, lastauditor, lastworkflowname, audittime);
                        controlMap.put("wfreject", getTextMap(ResManager.loadKDString("打回申请", "ApplyProgressPlugin_19", "hr-hers-formplugin", new Object[0])));

                    } else {
                        addControlMap = false;
                    }
                    break;
                default:
                    addControlMap = false;
                    break;
            }
        }
        return addControlMap;
    }

    /**
     * 单据不在工作流状态中，则处理节点信息
     *
     * @param controlMap
     * @param workflowname
     * @param lastauditor
     * @param lastworkflowname
     * @param audittime
     */
    private void putNodeInfo(Map<String, Object> controlMap, String workflowname,
                             String lastauditor, String lastworkflowname, String audittime) {
        // Hides all three avatar slots with the default image, because no approvers are known
        // outside workflow; the auditor label is not set on this path.
        controlMap.put("workflowname", getTextMap(workflowname));
        controlMap.put(IMGHEAD1, getImgMap(getImageUrl(null),Boolean.FALSE));
        controlMap.put(IMGHEAD2, getImgMap(getImageUrl(null),Boolean.FALSE));
        controlMap.put(IMGHEAD3, getImgMap(getImageUrl(null),Boolean.FALSE));
        controlMap.put("lastauditor", getTextMap(lastauditor));
        controlMap.put("lastworkflowname", getTextMap(lastworkflowname));
        controlMap.put("audittime", getTextMap(audittime));
    }

    /**
     * 设置默认值
     *
     * @param dy
     * @param controlMap
     */
    private void putDefaultData(DynamicObject dy, Map<String, Object> controlMap) {
        // Common fields for every slide; an unknown billtype code gives null text.
        controlMap.put("billtype", getTextMap(billTypeItem.get(dy.getString("billtype"))));
        controlMap.put("submitdate", getTextMap(HRDateTimeUtils.format(dy.getDate("submitdate"), "yyyy-MM-dd")));
        controlMap.put("submittext", getTextMap(ResManager.loadKDString("提交", "ApplyProgressPlugin_20", "hr-hers-formplugin", new Object[0])));
        controlMap.put("auditstatus", getTextMap(auditStatusItem.get(dy.get("auditstatus"))));

        // The two fixed status icons shown on every slide.
        controlMap.put("imgicon1", getImgMap("/icons/mobile/other/hr_jixningzhong.png"));
        controlMap.put("imgicon2", getImgMap("/icons/mobile/other/hr_chenggong.png"));

        controlMap.put("colonap", getTextMap("："));
    }

    /**
     * 处理流程前一节点信息
     *
     * @param controlMap
     * @param billid
     */
    private void processLastNodeInfo(Map<String, Object> controlMap, String billid) {
        // Uses the last comment in the returned list as the previous node; if the list is empty,
        // the node keys keep what earlier steps wrote.
        List<Comment> lastNodes = WorkflowServiceHelper.getLastNodesComment(billid);
        if (!CollectionUtils.isEmpty(lastNodes)) {
            Comment lastNode = lastNodes.get(lastNodes.size() - 1);
            // 流程上个节点信息及上个节点的操作
            controlMap.put("lastworkflowname", getTextMap(lastNode.getNodeName().getLocaleValue()));
            HRBaseServiceHelper personService = new HRBaseServiceHelper("bos_user");
            // Looks up the commenting user by id to get the display name.
            DynamicObject lastauditor = personService.queryOne("name, picturefield", lastNode.getUserId());
            controlMap.put("lastauditor", getTextMap(lastauditor.getString("name")));
            // Checked in order submit, Consent, Reject; only the first match adds its action key
            // (wfsubmit, wfconsent or wfreject), and when none matches no action label is added.
            if (lastNode.getResultNumber().contains(SUBMIT)) {
                controlMap.put("wfsubmit", getTextMap(lastNode.getResultName()));
            } else if (lastNode.getResultNumber().contains(CONSENT)) {
                controlMap.put("wfconsent", getTextMap(lastNode.getResultName()));
            } else if (lastNode.getResultNumber().contains(REJECT)) {
                controlMap.put("wfreject", getTextMap(lastNode.getResultName()));
            }
            controlMap.put("audittime", getTextMap(HRDateTimeUtils.format(lastNode.getTime(), DATE_FORMAT)));
        }

    }

    /**
     * 处理当前流程节点审批人信息
     *
     * @param auditorsMap
     * @param billid
     * @param controlMap
     * @return
     */
    private Boolean processCurrentFlowAuditor(Map<String, List<DynamicObject>> auditorsMap, String billid, Map<String, Object> controlMap) {
        // Approvers are looked up by the business bill id, the same key used for
        // WorkflowServiceHelper calls.
        List<DynamicObject> persons = auditorsMap.get(billid);
        // Sets placeholder avatar and "unknown" text but returns FALSE, so the caller drops the
        // slide anyway.
        if (CollectionUtils.isEmpty(persons)) {
            // 当前节点需审批，但是获取不到当前审批人，则返回FALSE，不显示该轮播数据
            controlMap.put(IMGHEAD1, getImgMap(getImageUrl(null)));
            controlMap.put(IMGHEAD2, getImgMap(getImageUrl(null),Boolean.FALSE));
            controlMap.put(IMGHEAD3, getImgMap(getImageUrl(null),Boolean.FALSE));
            controlMap.put(LBL_AUDITOR, getTextMap(ResManager.loadKDString("未知", "ApplyProgressPlugin_21", "hr-hers-formplugin", new Object[0])));
            return Boolean.FALSE;
        }

        // Slot 1 is always visible; slots 2 and 3 depend on the count. With 4 approvers the label
        // reads the first name with 4, slots 1 to 3 show the first three pictures, and the fourth
        // has no slot.
        String headImg1 = persons.get(0).getString("picturefield");
        controlMap.put(IMGHEAD1, getImgMap(getImageUrl(headImg1)));
        if (persons.size() == 1) {
            controlMap.put(LBL_AUDITOR, getTextMap(persons.get(0).getString("name")));
            controlMap.put(IMGHEAD2, getImgMap(getImageUrl(null),Boolean.FALSE));
            controlMap.put(IMGHEAD3, getImgMap(getImageUrl(null),Boolean.FALSE));
        } else {
            controlMap.put(LBL_AUDITOR, getTextMap(MessageFormat.format(ResManager.loadKDString("{0}等{1}人","ApplyProgressPlugin_22","hr-hers-formplugin",new Object[0]),persons.get(0).getString("name"), persons.size())));
            String headImg2 = persons.get(1).getString("picturefield");
            controlMap.put(IMGHEAD2, getImgMap(getImageUrl(headImg2)));
            if (persons.size() == 2) {
                controlMap.put(IMGHEAD3, getImgMap(getImageUrl(null),Boolean.FALSE));
            } else {
                String headImg3 = persons.get(2).getString("picturefield");
                controlMap.put(IMGHEAD3, getImgMap(getImageUrl(headImg3)));
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 获取图片地址
     *
     * @param headImg
     * @return
     */
    private String getImageUrl(String headImg) {
        // Null or empty picture values fall back to the default person image path.
        if (HRStringUtils.isEmpty(headImg)) {
            return "/images/pc/emotion/default_person_82_82.png";
        }
        return headImg;
    }

    /**
     * 获取单据当前节点审批人
     *
     * @param billids
     * @return
     */
    private Map<String, List<DynamicObject>> getAudiorByBillids(List<String> billids) {
        // 通过单据ID获取审批人ID
        Map<String, List<Long>> auditoridMap = WorkflowServiceHelper.getApproversMapByBusinessKeys(billids.toArray(new String[billids.size()]));

        Set<Long> personids = new HashSet<>();
        // 将所有审批人ID都过滤出来
        auditoridMap.values().stream().forEach(auditors -> personids.addAll(auditors));
        HRBaseServiceHelper personService = new HRBaseServiceHelper("bos_user");
        QFilter idFilter = new QFilter("id", QCP.in, personids);
        // Bills with no approvers get no entry, which processCurrentFlowAuditor treats the same as
        // an empty list.
        Map<String, List<DynamicObject>> auditorsMap = new HashMap<>(auditoridMap.size(), 1);
        DynamicObject[] persons = personService.query("name, picturefield", new QFilter[]{idFilter});
        // If no user rows come back, every in-process record is later dropped for lack of
        // approvers.
        if (null == persons || persons.length == 0) {
            // 获取不到审批人信息，则直接返回空
            return auditorsMap;
        }
        Map<Long, DynamicObject> personMap = new HashMap<>(persons.length, 1);
        for (DynamicObject person : persons) {
            // Keys by primary key cast to Long, to match the Long approver ids returned by the
            // workflow service.
            personMap.put((Long) person.getPkValue(), person);
        }
        List<Long> auditorids;
        for (String billid : billids) {
            auditorids = auditoridMap.get(billid);
            if (CollectionUtils.isEmpty(auditorids)) {
                // 审批人信息为空，则遍历下一个单据
                continue;
            }

            List<DynamicObject> auditors = new ArrayList<>(auditorids.size());
            for (Long auditorid : auditorids) {
                // Order is kept so the first approver here is the one named in the label and shown
                // in slot 1.
                auditors.add(personMap.get(auditorid));
            }
            auditorsMap.put(billid, auditors);
        }
        return auditorsMap;
    }

    /**
     * 获取轮播动态面板中可见的Image
     *
     * @param image
     * @return
     */
    private Map<String, Object> getImgMap(String image) {
        return getImgMap(image, Boolean.TRUE);
    }

    /**
     * 获取轮播动态面板中Image
     *
     * @param image
     * @param visible
     * @return
     */
    private Map<String, Object> getImgMap(String image, Boolean visible) {
        // A "visible" entry is written only when visible is false; for visible images the map
        // carries only imageKey.
        Map<String, Object> imgMap = new HashMap<>();
        imgMap.put("imageKey", image);
        if(!visible) {
            imgMap.put("visible", visible);
        }
        return imgMap;
    }

    /**
     * 获取轮播动态面板中Label文本
     *
     * @param text
     * @return
     */
    private Map<String, Object> getTextMap(String text) {
        // Wraps text as {"text": text}, the shape every label entry in a slide map uses.
        Map<String, Object> textMap = new HashMap<>();
        textMap.put("text", text);
        return textMap;
    }

}
