/*
 * Records a retention message against a resignation and closes out the linked records. On confirm,
 * the "sourceflag" custom param picks the path. One path starts from the application bill and
 * updates its transaction bill; the other starts from the transaction bill and updates its
 * application. Both set quit status "5" and audit status "F", end the collaboration records, and
 * discard person-file changes unless the stored audit status was "G". The dialog then closes and
 * opens a modal step-2 form on the parent. Before binding, the person header is filled from a
 * "person" id custom param.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.dao.IQueryPersonalFileData;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.quit.service.QuitDataOperationService;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

/*
 *	进程描述:	离职协同数据催办
 */
public class QuitUrgePlugin extends HRDynamicFormBasePlugin {

    /**
     * Model field that holds the retention message; both click paths read it.
     */
    private static final String MSGTEXT = "msgtext";
    private static Log logger=LogFactory.getLog(QuitUrgePlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only "btnok" is registered, so click treats every click as the confirm action.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IDataModel model = this.getModel();
        // Only the exact value "fromQuitApply" takes the application path. A missing flag or any
        // other value goes to urgeSuccess, which reads the "id" param as a transaction bill id.
        String sourceFlag = (String) this.getView().getFormShowParameter().getCustomParam("sourceflag");
        if ("fromQuitApply".equals(sourceFlag)) {
            String msg = (String) model.getValue(MSGTEXT);
            String auditStatus=(String)this.getView().getFormShowParameter().getCustomParam("auditstatus");
            // Any exception marks this transaction for rollback and is rethrown, so the step-2
            // form below is only opened after a successful update.
            try (TXHandle txHandle = TX.required()) {
                try {
                    //离职申请挽留：结束操作记录，将申请和离职流程改为结束状态。
                    persuadeFromApply(msg);
                    // This checks the "auditstatus" passed in by the caller, not the value stored
                    // on the bill.
                    if("B".equals(auditStatus) || "D".equals(auditStatus)){
						getView().invokeOperation("billstop");
					}
                    this.getView().getParentView().invokeOperation("refresh");
                } catch (Exception ex) {
                    txHandle.markRollback();
                    throw ex;
                }
            }
        } else {
            try (TXHandle txHandle = TX.required()) {
                try {
                    //离职流程确认：挽留成功，将操作记录改为结束，将申请和离职流程改为结束状态。
                    urgeSuccess();
                    this.getView().getParentView().invokeOperation("refresh");
                } catch (Exception ex) {
                    txHandle.markRollback();
                    throw ex;
                }
            }
        }
        // Step 2 is shown on the parent view with this plugin as the close callback, under action
        // id "hers_quiturge_step2". This dialog closes first, and sendFormAction pushes the
        // parent's queued actions to the client. It also runs when the helpers returned early
        // without saving anything.
        FormShowParameter fs = new FormShowParameter();
        fs.setFormId("hers_quiturge_step2");
        fs.setParentPageId(this.getView().getParentView().getPageId());
        fs.getOpenStyle().setShowType(ShowType.Modal);
        fs.setCloseCallBack(new CloseCallBack(this, "hers_quiturge_step2"));
        this.getView().close();
        this.getView().getParentView().showForm(fs);
        this.getView().sendFormAction(this.getView().getParentView());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        this.getView().getFormShowParameter().getCustomParams();
        String actionId = e.getActionId();
        // Other callback ids are ignored. Step 2's close refreshes the parent again.
        if ("hers_quiturge_step2".equals(actionId)) {
            this.getView().getParentView().invokeOperation("refresh");
        }
    }

    /**
     * @Description 从个人离职申请界面点击挽留
     **/
    private void persuadeFromApply(Object returnData) {
        //1. 更新离职申请中的离职状态和审批状态
        // 获取离职申请id
        Long pkId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        // A null or zero id skips every update, but click still goes on to open step 2.
        if (pkId == null || pkId == 0) {
            return;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitapplybill");
        DynamicObject billDy = hrBaseServiceHelper.queryOne("id,auditstatus,quitstatus,detainmentdesc,"
                + "applydate,duration", pkId);
        if (billDy == null) {
            return;
        }
        //判断如果离职申请在已审批且离职生效完成的情况下进行了挽留操作,需要取消个人标记状态
        String auditStatus = (String) billDy.get("auditstatus");
        // The duration is the day distance from the application date, computed by the shared util,
        // and both bills get the same value.
        int day = HERSQuitCommonUtil.getDayOfYearDistance(billDy.get("applydate"));
        billDy.set("detainmentdesc", returnData);
        billDy.set("duration", day);
        billDy.set("quitstatus", "5");
        // The audit status was captured above, before this overwrite, so the discard check below
        // still sees the stored value.
        billDy.set("auditstatus", "F");
        //2. 同步更新对应的离职流程单据
        HRBaseServiceHelper transHelper = new HRBaseServiceHelper("hers_quittransactionbill");
        // The transaction bill is located through its "apply" reference to this application. If
        // none exists, only the application is saved and no collaboration records are ended.
        DynamicObject transDy = transHelper.queryOne("id,auditstatus,duration,quitstatus,detainmentdesc",
                new QFilter[]{new QFilter("apply", "=", billDy.getLong("id"))});
        if (transDy != null) {
            transDy.set("detainmentdesc", returnData);
            transDy.set("duration", day);
            transDy.set("quitstatus", "5");
            transDy.set("auditstatus", "F");
		}
        try (TXHandle txHandle = TX.required()) {
            try {
                hrBaseServiceHelper.update(new DynamicObject[]{billDy});
                if (transDy != null) {
                    transHelper.updateOne(transDy);
                    //获取当前待办的操作记录
                    if (transDy != null) {
                        // Collaboration records are matched on their "quittransactentry" reference
                        // to the transaction bill id.
                        QFilter collaFilter = new QFilter("quittransactentry", "=", transDy.getLong("id"));
                        //结束操作记录
                        HERSQuitCommonUtil.endCollaDynamicObjectArray(collaFilter);
                    }
                }
                logger.error("##################################enter discardHisForQuit method from QuitUrgePlugin disCardPersonFileByApplyId###############################################");
                //将异动作废
                if(!"G".equals(auditStatus)){
                    // The discard is keyed by the application id. It is skipped when the
                    // application was already at status "G" before this change.
                    QuitDataOperationService.getInstance().disCardPersonFileByApplyId(pkId);
                }
                logger.error("OperationKey: 挽留成功!");
                logger.error("##################################end discardHisForQuit method from QuitUrgePlugin disCardPersonFileByApplyId###############################################");
            } catch (Exception ex) {
                txHandle.markRollback();
                throw ex;
            }
        }
    }

    /**
     * @Description:  从离职交接单据挽留
     */
    private void urgeSuccess() {
        IDataModel model = this.getModel();
        Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        String msg = (String) model.getValue(MSGTEXT);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quittransactionbill");
        // The transaction bill is loaded by the "id" param. If it is not found, nothing is
        // changed.
        DynamicObject transactDy = hrBaseServiceHelper.queryOne("id,applydate,apply,duration,"
                + "quitstatus,auditstatus,detainmentdesc", id);
        if (transactDy == null) {
            return;
        }
        int day = HERSQuitCommonUtil.getDayOfYearDistance(transactDy.get("applydate"));
        transactDy.set("duration", day);
        transactDy.set("detainmentdesc", msg);
        transactDy.set("quitstatus", "5");
        transactDy.set("auditstatus", "F");
        // The helper is reassigned to the application view entity, and the later application
        // update uses it. The transaction update below therefore builds its own helper.
        hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitapplybill_view");
        DynamicObject applyDy = hrBaseServiceHelper.queryOne("id,auditstatus,duration,quitstatus,detainmentdesc", transactDy.get("apply"));
        String auditStatus=null;
        // Every save happens inside this branch. If no application is linked, the transaction
        // changes are never persisted, no records are ended and nothing is discarded.
        if (applyDy != null) {
            // This reads the application's stored status before it is overwritten with "F", for
            // the discard check.
            auditStatus=(String)applyDy.get("auditstatus");
            applyDy.set("detainmentdesc", msg);
            applyDy.set("duration", day);
            applyDy.set("quitstatus", "5");
            applyDy.set("auditstatus", "F");
            try (TXHandle txHandle = TX.required()) {
                try {
                    new HRBaseServiceHelper("hers_quittransactionbill").update(new DynamicObject[]{transactDy});
                    //获取当前待办的操作记录
                    QFilter collaFilter = new QFilter("quittransactentry", "=", transactDy.getLong("id"));
                    //结束操作记录
                    HERSQuitCommonUtil.endCollaDynamicObjectArray(collaFilter);
                    //更新离职申请单数据
                    if (applyDy != null) {
                        hrBaseServiceHelper.update(new DynamicObject[]{applyDy});
                    }
                    logger.error("##################################enter discardHisForQuit method from QuitUrgePlugin disCardPersonFileByTranId###############################################");

                    logger.error("OperationKey: 挽留成功!");
                    //然后，再根据离职交接流程id将异动作废
                    if(!"G".equals(auditStatus)){
                        // This path discards by the transaction bill id, whereas persuadeFromApply
                        // discards by the application id.
                        QuitDataOperationService.getInstance().disCardPersonFileByTranId(id);
                    }
                    logger.error("##################################end discardHisForQuit method from QuitUrgePlugin disCardPersonFileByTranId###############################################");
                } catch (Exception ex) {
                    txHandle.markRollback();
                    throw ex;
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The param is cast to String, so any other type passed here would fail the cast.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("person");
        if (personId == null) {
            return;
        }
        IQueryPersonalFileData helper = HersDataFactory.getPersonDataInstance();
        // The value must be one or more digits, optionally followed by a single L or l. For
        // example, "1024L" passes and becomes 1024 once the trailing letter is stripped. An empty
        // or non-numeric value leaves the header unfilled.
        if (!personId.matches("[0-9]{1,}[Ll]{0,1}")) {
            return;
        }
        // Digit strings too large for a long throw NumberFormatException from Long.valueOf.
        Map<String, Object> personMsg = helper.queryPersonBasicInfoByPersonID(Long.valueOf(personId.replaceAll("[Ll]$", "")));
        putPageValue(personMsg);
    }

    /**
     * Reads uppercase keys from the person info map. A missing text value shows as an empty string
     * rather than hiding the label.
     */
    private void putPageValue(Map<String, Object> personMsg) {
        Image imgPortrait = this.getControl("headimg");
        Label lblName = this.getControl("name");
        Label lblNumber = this.getControl("number");
        Label lblDepartment = this.getControl("departmentname");
        Label lblJob = this.getControl("job");
        Label lblRelType = this.getControl("reltype");

        Object image = personMsg.get("PERSONHEADIMAGE");
        if (image != null) {
            imgPortrait.setUrl(HRImageUrlUtil.getImageFullUrl(image.toString()));
        } else {
            // Without a stored head image, a fixed default portrait path is used.
            imgPortrait.setUrl("/images/pc/emotion/default_person_82_82.png");
        }

        Object personName = personMsg.get("PERSONNAME");
        lblName.setText(personName == null ? "" : personName.toString());
        Object personNumber = personMsg.get("PERSONNUM");
        lblNumber.setText(personNumber == null ? "" : personNumber.toString());
        Object positionName = personMsg.get("POSITIONNAME");

        // The position name wins. The job name is only a fallback, and the label is left blank
        // when both are missing.
        if (positionName == null) {
            Object jobName = personMsg.get("JOBNAME");
            lblJob.setText(jobName == null ? "" : jobName.toString());
        } else {
            lblJob.setText(positionName.toString());
        }
        Object department = personMsg.get("ADMINORGNAME");
        lblDepartment.setText(department == null ? "" : department.toString());
        Object relType = personMsg.get("LABORTYPENAME");
        // Without a relation type, the whole "reltype" control is hidden instead of showing blank
        // text.
        if (relType == null) {
            this.getView().setVisible(false, new String[]{"reltype"});
        } else {
            lblRelType.setText(relType.toString());
        }
        Object gender = personMsg.get("PERSONGENDER");
        if (gender == null) {
            this.getView().setVisible(false, new String[]{"imgfemale"});
            this.getView().setVisible(false, new String[]{"imgmale"});
            return;
        }
        String genderStr = gender.toString().trim();
        // "1" leaves only "imgmale" visible and "2" leaves only "imgfemale". A missing or any
        // other value hides both icons.
        if ("1".equals(genderStr)) {
            this.getView().setVisible(false, new String[]{"imgfemale"});
        } else if ("2".equals(genderStr)) {
            this.getView().setVisible(false, new String[]{"imgmale"});
        } else {
            this.getView().setVisible(false, new String[]{"imgfemale"});
            this.getView().setVisible(false, new String[]{"imgmale"});
        }
    }

}
