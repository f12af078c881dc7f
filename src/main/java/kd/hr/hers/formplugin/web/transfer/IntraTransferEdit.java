/*
 * Drives the editor of an in-company transfer application bill. It fills the before-transfer
 * fields from the chosen department employee and cascades target organization, position, job and
 * leader values as the user edits. It restricts the lookup lists of the target fields and checks
 * dates and part-time conflicts before operations run. After a successful save or submit it
 * refreshes the form and draws before/after change labels. Two flags carry state between
 * callbacks: isViewToModify lasts from a modify/edit operation to the end of the next
 * afterDoOperation, and dontCatchPropChange makes propertyChanged return early while this class
 * writes cascaded values itself.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * Implements BeforeF7SelectListener so that this same instance gets the lookup callbacks
 * registered in registerListener, and beforeF7Select routes them by field key.
 */
public class IntraTransferEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * Written to only by getSuperiorIds.
     */
    private static final Log logger = LogFactory.getLog(IntraTransferEdit.class);
    /**
     * Set by beforeDoOperation for modify/edit and cleared at the end of afterDoOperation. While
     * it is true, propertyChanged ignores changes and showPersonInfo skips refilling, so switching
     * to edit mode does not rewrite loaded data.
     */
    private boolean isViewToModify=false;
    /**
     * While true, propertyChanged returns at once, so the model writes made inside a cascade do
     * not start further cascades.
     */
    private boolean dontCatchPropChange=false;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // A field that needs a filter in beforeF7Select must also be registered here, or its
        // lookup callback never reaches this class.
        BasedataEdit leaderBeforeEdit= (BasedataEdit)this.getView().getControl("bleader");
        leaderBeforeEdit.addBeforeF7SelectListener(this);

        BasedataEdit leaderAfterEdit=(BasedataEdit)this.getView().getControl("aleader");
        leaderAfterEdit.addBeforeF7SelectListener(this);

        BasedataEdit jobLevelAfterF7 = (BasedataEdit) this.getView().getControl("ajoblevel");
        jobLevelAfterF7.addBeforeF7SelectListener(this);

        BasedataEdit jobGradeF7 = (BasedataEdit) this.getView().getControl("ajobgrade");
        jobGradeF7.addBeforeF7SelectListener(this);

        BasedataEdit jobF7 = (BasedataEdit) this.getView().getControl("ajob");
        jobF7.addBeforeF7SelectListener(this);

        BasedataEdit jobBu = (BasedataEdit) this.getView().getControl("ajobhrbu");
        jobBu.addBeforeF7SelectListener(this);

        BasedataEdit departmentTargetEdit = (BasedataEdit) this.getView().getControl("aadminorg");
        departmentTargetEdit.addBeforeF7SelectListener(this);

        BasedataEdit positionTargetEdit = (BasedataEdit) this.getView().getControl("aposition");
        positionTargetEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Close is handled before the operation result is read, so closing does nothing more here.
        String operateKey = args.getOperateKey();
        if ("close".equals(operateKey))
            return;
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed result returns here, before isViewToModify is reset at the end of
        // the method.
        if (null == operationResult || !operationResult.isSuccess())
            return;
        boolean isModifyToView = false;
        // Each of these four operations rechecks the bar code, sets the caption to the localized
        // title plus the person's name, refreshes the form, and marks the switch back to view
        // mode.
        if ("save".equals(operateKey) || "unsubmit".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            TransferCommonPlugin.checkBarCode(getView());
            this.getView().getFormShowParameter().setCaption(ResManager.loadKDString("公司内调动申请单","IntraTransferEdit_0", "hr-hers-formplugin",new Object[0])+" - "+TransferCommonPlugin.getPersonName(this.getModel()));
            this.getView().invokeOperation("refresh");
            isModifyToView = true;
        }
        // 取消草稿，自动刷新页面
        if ("discard".equals(operateKey)) {
            this.getView().invokeOperation("refresh");
        }
        // Runs after the refresh so that person fields and change labels are built from the
        // reloaded data.
        if (isModifyToView) {
            showPersonInfo();
            setJobChangeInfo();
        }
        // Clears the dirty flag, so neither the refresh nor the switch to edit mode leaves the
        // form marked as modified.
        if (isModifyToView || isViewToModify) {
            this.getModel().setDataChanged(false);
        }
        TransferCommonPlugin.setJobChangePanelVisibility(this.getView());
        // The flag covers only one operation round trip.
        isViewToModify = false;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // The flag is set before the donotCheck shortcut, so modify and edit mark it even when
        // validation is skipped.
        if ("modify".equals(formOperate.getOperateKey()) || "edit".equals(formOperate.getOperateKey())) {
            isViewToModify = true;
        }
        // Operations accepted by donotCheck skip the date check, the conflict check and the job
        // sync.
        if (TransferCommonPlugin.donotCheck(formOperate.getOperateKey())) {
            return;
        }
        // Both checks always run, and each one only sets cancel. syncJobInfo then runs even when
        // the operation is already cancelled.
        if (!TransferCommonPlugin.isEffectDateValid(getView(), "ptransferoutdate")) {
            args.setCancel(true);
        }
        if (TransferCommonPlugin.isPosParttimeConflict("aposition", this.getView())) {
            args.setCancel(true);
        }
        TransferCommonPlugin.syncJobInfo(this.getModel());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The company lookup filter is reapplied each time data is bound to the view.
        setCompanyFilter();
        TransferCommonPlugin.setJobChangePanelVisibility(this.getView());
        TransferCommonPlugin.setJobFieldEnable(this.getView());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new bill gets only the fixed transfer type and the last position date. A loaded bill
        // also gets person info, the card header and the change labels.
        setDefaultValue();
        TransferCommonPlugin.setLastPositionDate(this.getModel());
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        showPersonInfo();
        // Needs person and bemployee to be filled on the loaded bill, because setPersonCardInfo
        // reads both without null checks.
        setPersonCardInfo();
        setJobChangeInfo();
        setDefaultValue();
        TransferCommonPlugin.setLastPositionDate(this.getModel());
    }

    private void setCompanyFilter() {
        BasedataEdit companyTargetEdit = (BasedataEdit) this.getView().getControl("acompany");
        companyTargetEdit.setQFilters(TransferCommonPlugin.getCompanyFilter());
    }

    private void setDefaultValue() {
        setTransferType();
    }

    private void setTransferType() {
        // Called on every create and every load, so the stored transfer type is always overwritten
        // with id 1010.
        getModel().setValue("transfertype", 1010L);
    }

    private void setJobChangeInfo() {
        // Labels are drawn only in view status, because in edit mode the editable fields are shown
        // instead.
        if (!TransferCommonPlugin.isViewStatus(this.getView()))
            return;
        IDataModel model = this.getModel();
        // Job fields use the "before"/"after" label pair. Position, company and admin org use
        // "source"/"target".
        setChangeInfo(model, "job", "before", "after");
        setChangeInfo(model, "joblevel", "before", "after");
        setChangeInfo(model, "jobgrade", "before", "after");
        setChangeInfo(model, "jobscm", "before", "after");
        // 任职标识
        setChangeInfo(model, "position", "source", "target");
        setChangeInfo(model, "company", "source", "target");
        setChangeInfo(model, "adminorg", "source", "target");
        //上级信息集组织的调整，同步上级信息到变更前后
        setChangeInfo(model, "leader", "before", "after");
        setChangeInfo(model, "jobhrbu", "before", "after");
        setChangeInfo(model, "hrbu", "before", "after");
        setChangeInfo(model, "city", "before", "after");
    }

    private void setChangeInfo(IDataModel model, String fieldName, String before, String after) {
        // Keys are the field name with a one-letter prefix. For example, "job" reads "bjob" for
        // the old value and "ajob" for the new one.
        String fieldKeyBeforeChange = "b" + fieldName;
        DynamicObject fieldBefore = (DynamicObject) model.getValue(fieldKeyBeforeChange);
        TransferCommonPlugin.setBeforeLabel(fieldName, before, fieldBefore,this.getView());

        String fieldKeyAfterChange = "a" + fieldName;
        DynamicObject fieldAfter = (DynamicObject) model.getValue(fieldKeyAfterChange);
        // The after label also receives the before value, so it can show the pair as a change.
        TransferCommonPlugin.setAfterLabel(fieldName, after, fieldBefore, fieldAfter, this.getView());
    }

    private void showPersonInfo() {
        DynamicObject depPerson = (DynamicObject) this.getModel().getValue("bdepemp");
        if (null == depPerson)
            return;
        // In view status, or while switching to edit mode, the stored before-transfer values are
        // kept as they are.
        if (isViewToModify || TransferCommonPlugin.isViewStatus(this.getView()))
            return;
        setPersonFields(depPerson);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        ChangeData[] changeDataArray = e.getChangeSet();
        // An event with an empty change set carries no new value, so it is ignored.
        if (changeDataArray.length < 1)
            return;
        // Changes are handled only while the user is editing, and not while this class is writing
        // cascaded values.
        if (TransferCommonPlugin.isViewStatus(this.getView()) || isViewToModify || dontCatchPropChange)
            return;
        switch (propertyName) {
            case "isjobchange":
                // The cast to Boolean assumes isjobchange always holds a value.
                this.getView().setVisible((Boolean) this.getModel().getValue("isjobchange"), new String[]{"jobchangeflex", "jobchangeviewpanel"});
                break;
            case "ptransferoutdate":
                TransferCommonPlugin.ptransferDateChange(this.getView());
                break;
            case "bdepemp":
                // 调出信息-部门人员
                DynamicObject depPerson = (DynamicObject) changeDataArray[0].getNewValue();
                setPersonFields(depPerson);
                break;
            case "aadminorg":
                //本公司关联变更字段
                depChange(changeDataArray);
                break;
            case "ajob":
                // The guard stops the fields set by jobChange from firing their own cases again.
                dontCatchPropChange = true;
                HRJobRelateFieldUtils.jobChange(this, TransferCommonPlugin.AFTER_MAP);
                dontCatchPropChange = false;
                break;
            case "ajobscm":
                HRJobRelateFieldUtils.jobScmChange(this, TransferCommonPlugin.AFTER_MAP);
                break;
            case "aposition":
                dontCatchPropChange = true;
                // On a part-time conflict the guard is reset before the early return. Without that
                // reset, all later changes would be ignored.
                if (TransferCommonPlugin.isPosParttimeConflict("aposition", this.getView())) {
                    dontCatchPropChange = false;
                    return;
                }
                // The previous position is passed along so that the cascade can tell what it is
                // replacing.
                HRJobRelateFieldUtils.positionChange(this, TransferCommonPlugin.AFTER_MAP, (DynamicObject) changeDataArray[0].getOldValue());
                //根据新选中的任职标识变更ER档案
                TransferCommonPlugin.changeERManFile((DynamicObject) this.getModel().getValue("aadminorg"), this.getModel());
                //调动后，工作城市跟组织关联
                TransferCommonPlugin.setCityByOrg(this.getModel(), "aadminorg", "acity");
                dontCatchPropChange = false;
                break;
            case "ajobhrbu":
                dontCatchPropChange = true;
                TransferCommonPlugin.jobHRBUAfterChange(this.getView());
                dontCatchPropChange = false;
                break;
            case "inspectdeadline":
                TransferCommonPlugin.checkInspectDate(this.getView(), "ptransferoutdate");
                break;
            default:
                // The inspect deadline is recalculated when inspectduration, inspectdurationunit
                // or isinspection reach this default branch.
                if (isInspectDeadlineRelative(propertyName)) {
                    TransferCommonPlugin.calculateInspectDeadline(this.getModel(), "ptransferoutdate");
                }
                break;
        }
    }

    private void depChange(ChangeData[] changeDataArray) {
        // 公司关联变更
        dontCatchPropChange = true;
        // 本组织负责人字段
        TransferCommonPlugin.setLeaderByDepartment(this.getModel(), "aadminorg", "aleader");
        DynamicObject departmentNew = (DynamicObject) changeDataArray[0].getNewValue();
        // Clears the position first, so a position from the old department is not kept under the
        // new one.
        getModel().setValue("aposition", null);
        // 根据所选人员信息中的本组织过滤任职
        filterPosition();
        // 根据所编辑的申请单信息变更“本公司 ER档案”字段
        TransferCommonPlugin.changeERManFile(departmentNew, getModel());
        //调动后，工作城市跟组织关联
        TransferCommonPlugin.setCityByOrg(this.getModel(), "aadminorg", "acity");
        dontCatchPropChange = false;
    }

    // 影响考察截止日期的字段
    private boolean isInspectDeadlineRelative(String propertyName) {
        // Matches exactly four field names.
        return propertyName.equals("inspectduration") || propertyName.equals("inspectdurationunit")
                || propertyName.equals("ptransferoutdate") || propertyName.equals("isinspection");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only callback ids that contain "operation" are passed on, so other confirmations end at
        // the base class.
        if (callBackId.contains("operation")) {
            TransferCommonPlugin.invokeOpAfterConfirm(messageBoxClosedEvent, callBackId, getView());
        }
    }

    private void setPersonFields(DynamicObject depPerson) {
        IDataModel model = this.getModel();
        // A null employee clears the before-transfer info and stops there.
        if (null == depPerson) {
            TransferCommonPlugin.setBeforeTransferInfoNull(model);
            return;
        }
        Long personId = HRDyObjectPropUtil.getId(depPerson.getDynamicObject("person"));
        Long empId = HRDyObjectPropUtil.getId(depPerson.getDynamicObject("employee"));
        // 调出信息-个人
        model.setValue("person", personId);
        // 人部门员工
        model.setValue("bdepemp", depPerson.getPkValue());
        // 人员身份
        model.setValue("bemployee", empId);
        QFilter empFilter = new QFilter("employee.id", "=", empId);
        HRBaseServiceHelper jobRelServiceHelper = new HRBaseServiceHelper("hers_empjobrel");

        // Reads the employee's most recent job relation, ordered by startdate descending, as the
        // fallback source for job data.
        DynamicObject lastJobRel = jobRelServiceHelper.queryOriginalOne("id,joblevel,jobgrade,job,company,adminorg,position", new QFilter[]{empFilter}, "startdate desc");
        //人员附表 字段绑定
        DynamicObject empposorgrel=TransferCommonPlugin.getEmppos(depPerson);
        //查询调出日期的兼职信息
        DynamicObject[] parttimeEmppos=TransferCommonPlugin.getParttimeEmppos(empId,(Date)getModel().getValue("ptransferoutdate"));
        setPersonJobInfo(lastJobRel,empposorgrel,parttimeEmppos);
        TransferCommonPlugin.setJobChangePanelVisibility(this.getView());

    }

    private void setPersonJobInfo(DynamicObject lastJobRel,DynamicObject empposorgrel,DynamicObject[] parttimeEmppos) {
        TransferCommonPlugin.setPersonJobInfo(this,lastJobRel,empposorgrel,isViewToModify);
        //兼职信息
        TransferCommonPlugin.setParttimeInfo(this.getView(),parttimeEmppos);
        // The target company comes from the attached record first and from the latest job relation
        // second. Example: with no attached record and a job relation whose company is 0, acompany
        // is set to null.
        long companyId=0L;
        if(null!=empposorgrel){
            companyId = empposorgrel.getLong("company");
        }else{
            if(null!=lastJobRel){
                companyId= lastJobRel.getLong("company");
            }
        }
        //人员信息附表-公司
        this.getModel().setValue("acompany", companyId == 0 ? null : companyId);
        //存在为空情况
        if(getModel().getValue("aadminorg")==null){
            //人员信息附表-本公司
            DynamicObject apcompanyNew = (DynamicObject)getModel().getValue("acompany");
            TransferCommonPlugin.changeERManFile(this.getModel(), apcompanyNew);
        }
    }

    private void setPersonCardInfo() {
        IDataModel model = getModel();
        DynamicObject person = (DynamicObject) model.getValue("person");
        // Both person and bemployee must be non-null here, or these reads fail.
        long personId = person.getLong("id");
        long empId = ((DynamicObject)model.getValue("bemployee")).getLong("id");
        this.getModel().setValue("name", person.getString("name"));
        this.getModel().setValue("worknumber", person.getString("number"));

        QFilter personFilter = new QFilter("person.id", "=", personId);

        // The head image is set only when a picture path exists, and the control keeps its default
        // image otherwise.
        String imageUrl = person.getString("headsculpture");
        if (!HRStringUtils.isEmpty(imageUrl)) {
            Image image = (Image) this.getView().getControl("head");
            image.setUrl(HRImageUrlUtil.getImageFullUrl(imageUrl));
        }

        //性别
        HRBaseServiceHelper nontsPropServiceHelper = new HRBaseServiceHelper("hers_pernontsprop");
        DynamicObject nontsProp = nontsPropServiceHelper.queryOriginalOne("gender", new QFilter[]{personFilter});
        // Both gender icons are hidden first. "1" shows the male icon, "2" shows the female icon,
        // and any other value leaves both hidden.
        this.getView().setVisible(false, new String[]{"imagemale", "imagefemale"});
        if (null != nontsProp) {
            String gender = nontsProp.getString("gender");
            if ("1".equals(gender)) {
                this.getView().setVisible(true, new String[]{"imagemale"});
            }
            if ("2".equals(gender)) {
                this.getView().setVisible(true, new String[]{"imagefemale"});
            }

        }

        getSuperiorName(personId);


        //合同状态
        HRBaseServiceHelper entrelServiceHelper = new HRBaseServiceHelper("hers_empentrel");
        // Reads the latest employment relation by startdate descending. When none exists, the
        // labels are cleared so they never keep text from an earlier load.
        DynamicObject entrel = entrelServiceHelper.queryOriginalOne(
                "laborreltype,laborreltype.name,laborrelstatus,laborrelstatus.name",
                new QFilter[]{new QFilter("employee.id","=",empId)}, "startdate desc");
        Label lblreltype = (Label)this.getView().getControl("laborreltype");
        Label lblrelstatus =(Label)this.getView().getControl("laborrelstatus");
        if (null != entrel) {

            lblreltype.setText(entrel.getString("laborreltype.name"));
            lblrelstatus.setText(entrel.getString("laborrelstatus.name"));
        }
        else {
            lblreltype.setText("");
            lblrelstatus.setText("");
        }
        DynamicObject adminorg=(DynamicObject)model.getValue("badminorg");
        if(null!=adminorg){
            Label lbladmingorg =(Label)this.getView().getControl("lbladmingorg");
            lbladmingorg.setText(adminorg.getString("name"));
        }
        DynamicObject company=(DynamicObject)model.getValue("bcompany");
        if(null!=company){
            Label lblcompany =(Label)this.getView().getControl("lblcompany");
            lblcompany .setText(company.getString("name"));
        }
        // Shows the before position name, or falls back to the before job name. When neither
        // exists, lblposition is left as it was.
        DynamicObject position=(DynamicObject)model.getValue("bposition");
        if(null!=position){
            model.setValue("lblposition",position.getString("name"));
        }else {
            DynamicObject job=(DynamicObject)model.getValue("bjob");
            if(null!=job){
                model.setValue("lblposition",job.getString("name"));
            }
        }

    }

    private void filterPosition() {
        // Both ids are read from the current target values, so filterPosition must run after
        // aadminorg is set.
        long companyId = HRDyObjectPropUtil.getId((DynamicObject) this.getModel().getValue("acompany"));
        long departmentId = HRDyObjectPropUtil.getId((DynamicObject) this.getModel().getValue("aadminorg"));
        TransferCommonPlugin.filterPosition(this, companyId, departmentId, "aposition");

    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // The target company is read once and used by both the department filter and the position
        // filter.
        DynamicObject company = (DynamicObject) getModel().getValue("acompany");

        switch (fieldKey) {
            case "aadminorg":
                TransferCommonPlugin.filterDepByCom(beforeF7SelectEvent, company);
                break;
            case "ajoblevel":
                filterJobLevel(beforeF7SelectEvent);
                break;
            case "ajobgrade":
                filterJobGrade(beforeF7SelectEvent);
                break;
            case "ajob":
                filterJob(beforeF7SelectEvent);
                break;
            case "aposition":
                // The position list is narrowed by both the target company and the target
                // department.
                DynamicObject department = (DynamicObject) getModel().getValue("aadminorg");
                TransferCommonPlugin.filterPosition(beforeF7SelectEvent, company, department);
                break;
            case "ajobhrbu":

                TransferCommonPlugin.filterJobBu(beforeF7SelectEvent);
                break;
            default:
                break;
        }
    }

    private void filterJobLevel(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Job level choices depend on the target job currently selected. Job grade uses the same
        // source, and job uses the job scheme.
        DynamicObject job = (DynamicObject) getModel().getValue("ajob");
        TransferCommonPlugin.setLevelF7(beforeF7SelectEvent, job);

    }

    private void filterJobGrade(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObject job = (DynamicObject) getModel().getValue("ajob");
        TransferCommonPlugin.filterJobGrade(beforeF7SelectEvent, job);
    }

    private void filterJob(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObject jobScmDy = (DynamicObject) getModel().getValue("ajobscm");
        TransferCommonPlugin.filterJob(beforeF7SelectEvent, jobScmDy);
    }


    /**
     * 根据人员ID查询上级信息
     */
    private void getSuperiorName(Long personId) {
        List<Long> leaderIds = new ArrayList<>();
        // A null or zero person id skips the service call. The empty list then leads to the
        // no-data display.
        if (personId != null && personId != 0) {
            leaderIds = getSuperiorIds(personId);
        }
        getDirectSuperior(leaderIds);

    }

    /**
     * 调用行政汇报关系服务获取上级ID
     */
    private List<Long> getSuperiorIds(Long personId) {
        List<Long> leaderIds = null;
        // Takes the list from the first entry the map's iterator returns. An empty map leaves the
        // result null.
        Map<Long, List<Long>> leaderIdMap = (Map<Long, List<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hbss",
                "IHBSSService", "getSuperiorByAdministrativeReport", new Object[]{personId, null, null});
        if (!leaderIdMap.isEmpty()) {
            Set<Map.Entry<Long, List<Long>>> entries = leaderIdMap.entrySet();
            Map.Entry<Long, List<Long>> next = entries.iterator().next();
            leaderIds = next.getValue();
        }
        logger.info("LaborPersonInfoPlugin, get superiorIds=" + leaderIds);
        return leaderIds;
    }

    /**
     * 使用上级ID列表查询上级信息
     */
    private void getDirectSuperior(List<Long> leaderIds) {
        // The first id fills the direct-superior label and the second id fills the second label.
        // Any further ids are not shown.
        if (leaderIds != null && !leaderIds.isEmpty()) {
            IFormView formView = this.getView();
            Long leaderId = leaderIds.get(0);
            DynamicObject leaderInfo = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name", leaderId);
            // When the first leader has no person record, the whole superior area switches to the
            // no-data display.
            if (leaderInfo == null) {
                showNoData();
                return;
            }
            String leaderName = leaderInfo.getString("name");
            Label superiorNameLabel = (Label) formView.getControl("lblsuperior");
            superiorNameLabel.setText(leaderName);
            formView.setVisible(true, "lblsuperior", "vectorap1");
            Label lblSupTag = (Label) formView.getControl("lblsuperiortitle");
            lblSupTag.setText(ResManager.loadKDString("直接上级：", "IntraTransferEdit_2", "hr-hers-formplugin", new Object[0]));

            // With a single leader, the second label is hidden so it cannot show a name left from
            // an earlier load.
            if (leaderIds.size() <= 1) {
                hideInfo();
                return;
            }
            Long leader2 = leaderIds.get(1);
            DynamicObject leaderInfo2 = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name", leader2);
            if (leaderInfo2 != null) {
                String leaderName2 = leaderInfo2.getString("name");
                Label superiorNameLabel2 = (Label) formView.getControl("lblsuperior1");
                superiorNameLabel2.setText(leaderName2);
                formView.setVisible(true, "lblsuperior1", "vectorap11");
            } else {
                hideInfo();
            }
        } else {
            showNoData();
        }
    }

    //无上级信息，更改前级ui
    private void showNoData() {
        IFormView formView = this.getView();
        // Hides the name and icon and sets the title text to the no-information message. It also
        // hides the second-superior label through hideInfo.
        formView.setVisible(false, "lblsuperior");
        formView.setVisible(false, "vectorap1");
        Label lblSupTag = (Label) formView.getControl("lblsuperiortitle");
        lblSupTag.setText(ResManager.loadKDString("直接上级：暂无信息", "IntraTransferEdit_1", "hr-hers-formplugin", new Object[0]));
        hideInfo();
    }

    //直接上级2：隐藏
    private void hideInfo() {
        IFormView formView = this.getView();
        formView.setVisible(false, "lblsuperior1");
        formView.setVisible(false, "vectorap11");
    }
}
