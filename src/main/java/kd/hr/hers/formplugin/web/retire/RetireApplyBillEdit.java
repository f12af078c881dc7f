/*
 * Drives the retirement application bill form. On a new bill it fills the filler, the fill date
 * and a barcode with its QR code, and it pre-fills and locks the person when the show parameters
 * carry an "ermanFile" object. After data binding it sets the toolbar from the audit status,
 * enables or disables dependent fields and reloads the person's roles into the entry. A person
 * change re-runs a uniqueness check through RetireApplyBillEditService and refreshes the person
 * card, and a date change derives the other date when it is missing. Save, submit and submiteffect
 * all pass the same checks, and a page-cache flag coordinates the nested change raised when a
 * refused person is cleared.
 */
package kd.hr.hers.formplugin.web.retire;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.QRCode;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.retire.service.RetireApplyBillEditService;
import kd.hr.hers.common.retire.util.CommonUtil;

/**
 * 业务点-退休申请单编辑页面-表单插件
 */
public class RetireApplyBillEdit extends HRDataBaseEdit {

    private static final String FIELD_ISEXISTSWORKFLOW = "isexistsworkflow";

    /**
     * Runs only for a new bill. The card stays hidden unless setPersonInfoFromPreRetire shows it
     * again, and setBarCode runs last, so every new bill ends with a barcode value.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 默认隐藏干部信息卡片
        this.getView().setVisible(Boolean.FALSE, new String[]{"personinfocard"});
        setPersonInfoFromPreRetire();
        setFillInfo();
        setBarCode(this.getModel(), this.getView());
    }

    /**
     * Runs for new and loaded bills alike, so an opened bill gets its enable states and role rows
     * from its saved values.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 控制显示的按钮
        this.setButtonStatus();
        // 设置单据头上的基础信息
        RetireApplyBillEditService.setBillHeadFieldInfo(this.getModel(), this.getView());
        // When the form sits inside a parent view whose entity is wf_approvalpage_bac, the right
        // main panel is hidden. With no parent view, nothing changes.
        Optional.ofNullable(this.getView().getParentView()).ifPresent(parentView -> {
            if (HRStringUtils.equals(parentView.getEntityId(), "wf_approvalpage_bac")) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"rightmainpanel"});
            }
        });
        // 隐藏部分表头字段
        this.getView().setVisible(Boolean.FALSE, new String[]{"isworkhardarea"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"isnosibling"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"education"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"professional"});

        // 是否发放补偿金
        String ispaycompensation = this.getModel().getValue("ispaycompensation").toString();
        // Boolean.valueOf gives true only for the text "true", ignoring case, so any other value
        // leaves compensationmark disabled. propertyChanged applies the same rule when the
        // checkbox changes.
        this.getView().setEnable(Boolean.valueOf(ispaycompensation), new String[]{"compensationmark"});
        // 是否签署/转让劳保协议
        String isprotocol = this.getModel().getValue("isprotocol").toString();
        this.getView().setEnable(Boolean.valueOf(isprotocol), new String[]{"protocoldesc"});

        //根据人员id查询退休前的角色
        DynamicObject personObject = (DynamicObject) this.getModel().getValue("person");
        if (personObject != null) {
            // Each bind replaces the entry rows with the roles returned for this person.
            setWorkRoleBeforeRetire(personObject.getLong("id"));
        }
    }

    /**
     * cleanFlag is read at entry, so a nested call raised by a setValue below sees the flag as its
     * caller had cached it before that setValue.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 初始化与缓存的工具类
        HRPageCache hrPageCache = new HRPageCache(this.getView());
        //获取缓存中的参数
        String cleanFlag = hrPageCache.get("CLEAN_FLAG", String.class);

        // 字段名
        String propertyName = e.getProperty().getName();
        // 变更集合
        ChangeData[] changeDataArray = e.getChangeSet();
        // 是否发放补偿金
        if ("ispaycompensation".equals(propertyName)) {
            // 是否发放补偿金
            String flag = this.getModel().getValue("ispaycompensation").toString();
            this.getView().setEnable(Boolean.valueOf(flag), new String[]{"compensationmark"});
        }
        // 是否签署/转让劳保协议
        if ("isprotocol".equals(propertyName)) {
            // 是否签署/转让劳保协议
            String flag = this.getModel().getValue("isprotocol").toString();
            this.getView().setEnable(Boolean.valueOf(flag), new String[]{"protocoldesc"});
        }
        // 当前的字段是否为人员
        if ("person".equals(propertyName)) {
            // A cleared person arrives as a null new value and becomes personId 0, which is still
            // passed to the uniqueness check below.
            Object newValue = changeDataArray[0].getNewValue();
            long personId = CommonUtil.computeValue(newValue, value -> {
                if (newValue == null) {
                    return 0L;
                }
                return ((DynamicObject) newValue).getLong("id");
            });
            // The bill number goes into the check along with the person id. A non-empty result is
            // the message to show, and it refuses the person.
            Object billno = this.getModel().getValue("billno");
            // 判断是否唯一校验不通过
            String result = RetireApplyBillEditService.checkTransactionalBeforeEdit(personId, billno);
            if (HRStringUtils.isNotEmpty(result)) {
                this.getView().showErrorNotification(result);
                // 将数据存入缓存
                hrPageCache.put("CLEAN_FLAG", "CLEAN_FLAG");
                // 清空人员
                this.getModel().setValue("person", null);
                // 隐藏干部信息卡片
                this.getView().setVisible(Boolean.FALSE, new String[]{"personinfocard"});
                // This person change and the nested change from the clear above never reach the
                // removal step, so the flag is removed here.
                hrPageCache.remove("CLEAN_FLAG");
                return;
            }
            // 设置干部信息卡片
            RetireApplyBillEditService.setPersonInfo(this.getView(), this.getModel(), personId);
            // setPersonInfo runs before this test, so a cleared person first resets the card data,
            // then hides the card and skips the role and head loading.
            if (personId == 0L) {
                // 隐藏干部信息卡片
                this.getView().setVisible(Boolean.FALSE, new String[]{"personinfocard"});
                return;
            }
            // Roles and head fields are loaded only for a non-zero person id.
            setWorkRoleBeforeRetire(personId);

            RetireApplyBillEditService.setBillHeadFieldInfo(this.getModel(), this.getView());
            // 显示干部信息卡片
            this.getView().setVisible(Boolean.TRUE, new String[]{"personinfocard"});
        }
        // While a refused person is being cleared, the first field that the clear changes
        // consumes the flag here.
        if (HRStringUtils.isNotEmpty(cleanFlag)) {
            // 移除缓存中的标识
            hrPageCache.remove("CLEAN_FLAG");
            return;
        }


        // 验证退休日期与最后工作日期
        if ("retiredate".equals(propertyName) || "lastworkdate".equals(propertyName)) {
            // setDefaultDate may set the other date, which raises a nested call for that field.
            // The nested call finds both dates present, so it only checks their order and sets
            // nothing more.
            setDefaultDate(this.getModel());
        }

    }

    /**
     * Save, submit and submiteffect share one check that can cancel the operation. Other operation
     * keys pass through unchanged.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 保存操作
        if (formOperate.getOperateKey().equals("save")) {
            this.postProcessBeforeDoOperation(args, model, view);
        }

        // 提交操作
        if (formOperate.getOperateKey().equals("submit")) {
            this.postProcessBeforeDoOperation(args, model, view);
        }

        // 提交生效操作
        if (formOperate.getOperateKey().equals("submiteffect")) {
            this.postProcessBeforeDoOperation(args, model, view);
        }
    }

    /**
     * 设置干部信息,从提前退休界面传入
     */
    private void setPersonInfoFromPreRetire() {
        // Does nothing unless the show parameters carry an "ermanFile" JSON object. Its "person"
        // key supplies the person id used both for the field and for the card.
        Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("ermanFile")).ifPresent(personOpt -> {
            JSONObject personJson = (JSONObject) personOpt;
            // 获取人员和人员信息
            Long personId = personJson.getLong("person");
            IDataModel model = this.getModel();
            // 行政组织字段不可编辑
            this.getView().setEnable(Boolean.FALSE, new String[]{"org"});
            model.setValue("person", personId);
            // 不可编辑人员字段
            this.getView().setEnable(Boolean.FALSE, new String[]{"person"});
            // 设置干部信息卡片
            RetireApplyBillEditService.setPersonInfo(this.getView(), this.getModel(), personId);
            // 设置行政组织
            RetireApplyBillEditService.setOrgInfoOnPreRetire(model, personJson);
            // The "retiredate" parameter is cast to String and written as given. A new bill has no
            // last work date yet, so setDefaultDate then fills it with the day before.
            String retireDate = (String) this.getView().getFormShowParameter().getCustomParam("retiredate");

            // 设置传入的退休日期
            this.getModel().setValue("retiredate", retireDate);
            // 设置默认最后工作日期
            this.setDefaultDate(this.getModel());
            // 设置退休类型
            this.getModel().setValue("retiretype", "1010");
            // 显示干部信息卡片
            this.getView().setVisible(Boolean.TRUE, new String[]{"personinfocard"});
        });
    }

    /**
     * 根据人员获取退休前的角色信息
     *
     * @param personId 人员ID
     */
    private void setWorkRoleBeforeRetire(long personId) {
        // 调用服务获取退休前角色信息
        DynamicObjectCollection roleCollection = (DynamicObjectCollection) HRMServiceHelper.invokeBizService("hrmp",
                "hbss", "IHBSSService", "getRoleByPersonId", new Object[]{personId});

        // The entry holds the current person's roles only: earlier rows are cleared first.
        this.getModel().deleteEntryData("entryentity");
        // The rows were deleted above, so an empty result leaves the entry empty.
        if (CollectionUtils.isEmpty(roleCollection)) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The setter has a single column, workrole. Each returned row contributes its role.id
        // unless that id is 0, so three roles of which one has id 0 give two entry rows.
        TableValueSetter setter = new TableValueSetter(new String[0]);
        setter.addField("workrole", new Object[0]);

        roleCollection.forEach(roleObj -> {
            long workRoleId = roleObj.getLong("role.id");
            if (0 != workRoleId) {
                setter.addRow(new Object[]{workRoleId});
            }
        });
        // All rows are created in one batch call, reached through the AbstractFormDataModel cast
        // above.
        model.batchCreateNewEntryRow("entryentity", setter);
    }

    /**
     * 保存、提交及提交生效操作的前置处理
     *
     * @param model
     * @param view
     */
    private void postProcessBeforeDoOperation(BeforeDoOperationEventArgs args, IDataModel model, IFormView view) {
        // 判断必录录参数
        if (!this.isParamsLegal(this.getModel())) {
            // This presence check runs first so that the later steps can cast retiredate and
            // person without null checks. Cancelling stops the operation itself.
            view.showErrorNotification(ResManager.loadKDString("请校验字段合规性", "RetireApplyBillEdit_2", "hr-hers-formplugins"));
            args.setCancel(true);
            return;
        }
        // 判断退休日期不能小于最后工作日期
        if (!this.isLastWorkDateBeforeRetireDate(model)) {
            // Equal dates also fail the check. The message shows the retire date as an ISO local
            // date in the system zone.
            Date retireDate = (Date) model.getValue("retiredate");
            ZoneId zone = ZoneId.systemDefault();
            LocalDate localDate = LocalDateTime.ofInstant(retireDate.toInstant(), zone).toLocalDate();
            view.showErrorNotification(
                    MessageFormat.format(ResManager.loadKDString("最后工作日不能晚于退休日期（{0}）", "RetireApplyBillEdit_1", "hr-hers-formplugins"),
                            localDate.toString()));
            args.setCancel(true);
            return;
        }
        // 获取人员
        long personId = ((DynamicObject) this.getModel().getValue("person")).getLong("id");
        // 获取单据编号
        Object billNo = this.getModel().getValue("billno");
        // 判断唯一性
        String result = RetireApplyBillEditService.checkTransactionalBeforeEdit(personId, billNo);
        // Repeats, at operation time, the same uniqueness check that runs when the person is
        // chosen, and cancels on any message.
        if (HRStringUtils.isNotEmpty(result)) {
            this.getView().showErrorNotification(result);
            args.setCancel(true);
            return;
        }
    }

    /**
     * 最后工作日不能晚于退休日期
     *
     * @param model
     * @return
     */
    private boolean isLastWorkDateBeforeRetireDate(IDataModel model) {
        // Uses a strict before, so a last work date equal to the retire date gives false. When
        // either date is missing it returns true and leaves the presence rule to isParamsLegal.
        Optional<Object> retireDateOpt = Optional.ofNullable(model.getValue("retiredate"));
        Optional<Object> lastWorkDateOpt = Optional.ofNullable(model.getValue("lastworkdate"));
        if (retireDateOpt.isPresent() && lastWorkDateOpt.isPresent()) {
            Date retireDate = (Date) retireDateOpt.get();
            Date lastWorkDate = (Date) lastWorkDateOpt.get();
            return lastWorkDate.before(retireDate);
        }
        return true;
    }

    /**
     * 设置默认日期
     *
     * @param model
     */
    private void setDefaultDate(IDataModel model) {

        // Both values are read once here, so the third test still sees the dates as they were
        // before either of the first two branches filled one in.
        Optional<Object> retireDateOpt = Optional.ofNullable(model.getValue("retiredate"));
        Optional<Object> lastWorkDateOpt = Optional.ofNullable(model.getValue("lastworkdate"));
        if (retireDateOpt.isPresent() && !lastWorkDateOpt.isPresent()) {
            Date retireDate = (Date) retireDateOpt.get();
            ZoneId zoneId = ZoneId.systemDefault();
            Instant instant = retireDate.toInstant();
            // The shift is done on the local date-time in the system zone, which keeps the time of
            // day. A retire date on the 1st of a month gives the last day of the previous month.
            LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zoneId).plusDays(-1L);
            model.setValue("lastworkdate", localDateTime);
        }
        // Symmetrically, a last work date alone gives a retire date one day later.
        if (!retireDateOpt.isPresent() && lastWorkDateOpt.isPresent()) {
            Date lastWorkDate = (Date) lastWorkDateOpt.get();
            ZoneId zoneId = ZoneId.systemDefault();
            Instant instant = lastWorkDate.toInstant();
            LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zoneId).plusDays(1L);
            model.setValue("retiredate", localDateTime);
        }
        // This branch only shows a notification and keeps the values. postProcessBeforeDoOperation
        // is what cancels an operation with this order.
        if (retireDateOpt.isPresent() && lastWorkDateOpt.isPresent() && !this.isLastWorkDateBeforeRetireDate(model)) {
            Date retireDate = (Date) model.getValue("retiredate");
            ZoneId zone = ZoneId.systemDefault();
            LocalDate localDate = LocalDateTime.ofInstant(retireDate.toInstant(), zone).toLocalDate();
            this.getView()
                    .showErrorNotification(
                            MessageFormat.format(ResManager.loadKDString("最后工作日不能晚于退休日期（{0}）", "RetireApplyBillEdit_1", "hr-hers-formplugins"),
                                    localDate.toString()));
        }
    }

    /**
     * 判断必录参数
     *
     * @param model
     * @return
     */
    private boolean isParamsLegal(IDataModel model) {
        // All six fields must be non-null. One missing field is enough for false, and the caller's
        // message does not say which field it was.
        boolean hasPerson = model.getValue("person") != null;
        boolean hasRetireDate = model.getValue("retiredate") != null;
        boolean hasLastWorkDate = model.getValue("lastworkdate") != null;
        boolean hasAhrbu = model.getValue("ahrbu") != null;
        boolean hasAffiliateAdminOrg = model.getValue("aaffiliateadminorg") != null;
        boolean hasEmpGroup = model.getValue("aempgroup") != null;
        return hasPerson && hasRetireDate && hasLastWorkDate && hasAhrbu
                && hasAffiliateAdminOrg && hasEmpGroup;
    }

    /**
     * 设置填报信息
     */
    private void setFillInfo() {
        // The filler is the user id of the current request, and the fill date is the current
        // moment.
        this.getModel().setValue("filliner", RequestContext.get().getUserId());
        this.getModel().setValue("fillindate", new Date());
    }

    /**
     * 控制按钮的显示
     */
    protected void setButtonStatus() {
        // auditstatus selects the toolbar layout by letter. Buttons that a case does not name keep
        // their earlier visibility, and any other letter changes nothing.
        String auditStatus = (String) this.getModel().getValue("auditstatus");
        boolean isExistsWF = (Boolean) this.getModel().getValue("isexistsworkflow");
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        switch (auditStatus) {
            case "A":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_discard", "bar_unsubmit", "bar_viewflowchart"});
                // In ADDNEW or EDIT save replaces edit, in VIEW edit replaces save, and any other
                // status leaves both as they were.
                if (!operationStatus.equals(OperationStatus.EDIT) && !operationStatus.equals(OperationStatus.ADDNEW)) {
                    if (operationStatus.equals(OperationStatus.VIEW)) {
                        this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save"});
                        this.getView().setVisible(Boolean.TRUE, new String[]{"bar_edit"});
                    }
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_edit"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_save"});
                }

                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_submit", "bar_submiteffect"});
                break;
            case "B":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save", "bar_edit", "bar_submit", "bar_submiteffect"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unsubmit", "bar_discard", "bar_viewflowchart"});
                break;
            case "C":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save", "bar_edit", "bar_submit", "bar_unsubmit", "bar_submiteffect", "bar_discard"});
                // The flow chart button appears in this state only when isexistsworkflow is true.
                // The same rule holds for state E.
                if (isExistsWF) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_viewflowchart"});
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_viewflowchart"});
                }

                break;
            case "D":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save", "bar_edit", "bar_submit", "bar_unsubmit", "bar_submiteffect"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_discard", "bar_viewflowchart"});
                break;
            case "E":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save", "bar_edit", "bar_submit", "bar_unsubmit", "bar_submiteffect", "bar_discard"});
                if (isExistsWF) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_viewflowchart"});
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_viewflowchart"});
                }
                break;
            case "F":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save", "bar_edit", "bar_submit", "bar_unsubmit", "bar_submiteffect", "bar_discard", "bar_viewflowchart"});
                break;
            // Unlike A, discard and flow chart are shown here and submiteffect is hidden, while
            // submit keeps its earlier visibility. ADDNEW switches neither save nor edit.
            case "G":
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_unsubmit", "bar_submiteffect"});
                if (operationStatus.equals(OperationStatus.EDIT)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_edit"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_save"});
                } else if (operationStatus.equals(OperationStatus.VIEW)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_edit"});
                }
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_discard", "bar_viewflowchart"});
                break;
            default:
                break;
        }
    }

    /**
     * 设置二维码
     *
     * @param model
     * @param viewObject
     */
    private void setBarCode(IDataModel model, IFormView viewObject) {
        // An existing barcode is kept. Only a null or empty one is replaced by the next number
        // from NumberGenerater for the current date and the "REA" argument.
        Object barCodeValue = model.getValue("barcode");
        String barCode = barCodeValue == null ? null : String.valueOf(barCodeValue);
        if (HRStringUtils.isEmpty(barCode)) {
            barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), "REA");
        }
        model.setValue("barcode", barCode);
        // The QR code control's URL is set to the barcode text read back from the model.
        QRCode qrCode = (QRCode) viewObject.getControl("qrcode");
        Object barQrCode = model.getValue("barcode");
        if (barQrCode != null) {
            qrCode.setUrl(barQrCode.toString());
        }
    }

}
