/*
 * Drives the contract edit form: when data binds and when the probation flag, contract term, start
 * date or month change, it enables or requires the dependent fields and recomputes the early
 * termination date. On save it refuses a missing start date and compares the start date with the
 * person's stored contracts to decide which record carries the latest flag. It also derives the
 * probation end date and range-checks the month when the term number is 1010_S. The old record's
 * flag is written only after those checks pass, and after a successful save the view two levels up
 * is refreshed.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 功能描述: 新增、编辑合同插件
 */
public class EmpContractEdit extends HRDataBaseEdit {
    private static final String PRETERMINATIONDATE = "preterminationdate";//提前终止日期
    private static final String STARTDATE = "startdate";//开始日期
    private static final String PAGE_CONTRACT = "hers_empcontract";//人员合同子集
    private static final String ISLATEST = "islatest";
    private static final String PROBATION_LENGTH = "probationlength";//试用期时长
    private static final String PROBATIONEND_DATE = "probationenddate";//试用期结束日期
    private static final String ISPROBATION = "isprobation";//是否试用期
    private static final String CONTRACTTERM = "contractterm";//合同期限类型


    /**
     * Applies the same enable and required rules as setProbationLenHidden and setContractMonth to
     * loaded data, but without resetting probationlength or month, so stored values stay visible.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        //获取字段是否试用期
        Boolean isProbation = (Boolean) model.getValue(ISPROBATION);
        //合同期限类型
        DynamicObject contractTerm = (DynamicObject) model.getValue(CONTRACTTERM);

        FieldEdit probationEdit = (FieldEdit) view.getControl(PROBATION_LENGTH);
        //月份
        FieldEdit monthEdit = (FieldEdit) view.getControl("month");

        //是否试用期如果为true，试用期时长必录
        if (isProbation) {
            probationEdit.setMustInput(true);
            view.setEnable(true, new String[]{PROBATION_LENGTH});
        } else {
            probationEdit.setMustInput(false);
            view.setEnable(false, new String[]{PROBATION_LENGTH});
        }

        if (contractTerm != null) {
            //是定期时合同期限必录
            if ("1010_S".equals(contractTerm.getString("number"))) {
                // Only the term numbered 1010_S unlocks month; when no term is selected this block
                // is skipped and both controls keep the state the form already had.
                view.setEnable(true, new String[]{"month"});
                monthEdit.setMustInput(true);
            } else {
                view.setEnable(false, new String[]{"month"});
                monthEdit.setMustInput(false);
            }
        }
        //空值显示为空
        if((Integer)model.getValue("month")==0){
            model.setValue("month",null);
        }
        // Runs last so that the display-only setValue above does not leave the model's
        // data-changed flag set after binding.
        setThisDataChanged();
    }


    /**
     * 功能描述: 重置模型的数据修改标识
     */
    private void setThisDataChanged() {
        // Only clears the flag and never sets it, so a call on an unchanged model does nothing.
        boolean dataChanged = this.getModel().getDataChanged();
        if (dataChanged) {
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 字段联动
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // startdate and month share one handler because the early termination date depends on
        // both, and it is recomputed from the current pair whichever of them changes.
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        switch (name) {
            case ISPROBATION: // 是否试用期联动
                setProbationLenHidden();
                break;
            case STARTDATE:
            case "month":
                setPerterminationDate();
                break;
            case CONTRACTTERM:
                setContractMonth();
                break;
            default:
                break;
        }
    }

    /**
     * 字段校验保存
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only the save operation is checked; every other operation key passes through after the
        // base class handling.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        DynamicObject[] queryResult = null;
        String personId = null;
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            IDataModel model = this.getView().getModel();
            Date startDate = (Date) model.getValue(STARTDATE);//获取头部信息里面的开始时间
            // Without a start date the contract cannot be ordered against the others, so the save
            // is refused.
            if (startDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("开始日期不能为空！", "EmpContractEdit_2", "hr-hers-formplugin"));
                args.setCancelMessage(ResManager.loadKDString("开始日期不能为空！", "EmpContractEdit_2", "hr-hers-formplugin"));
                args.setCancel(true);
                return;
            }
            //获取页面头部信息当前员工的id
            DynamicObject person = (DynamicObject) model.getValue("person");
            //判断页面头部信息是否有内容
            if (person != null) {
                //如果 页面头部信息下的有个人员信息,获取页面的当前员工id
                personId = person.getString("id");
            } else {
                //页面头部信息为空或获取不到内容,可能是外层在查询
                personId = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
            }
            //DynamicObject  查询返回结果是一个动态数据对象字段
            HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_CONTRACT);
            //queryResult根据员工ID，查询这个员工的所有合同相关信息
            queryResult = helper.query("startdate,islatest", new QFilter[]{
                    //查询前提，员工ID等于当前员工ID
                    new QFilter("person", "=", personId)
            }, "startdate desc");
            // The query is sorted by start date descending, so index 0 is the stored contract with
            // the latest start, the only one compared and possibly demoted.
            boolean demoteLatest = false;
            if (queryResult.length > 0) {//如果查询这个员工相关信息，有合同记录，长度大于0
                Date dataBaseDate = queryResult[0].getDate(STARTDATE);
                // An equal start date also passes, so the record being saved wins ties. The old
                // record's flag is written to the database after the checks below, and only if
                // they do not cancel the save. If the new start date is earlier, islatest keeps
                // its model value.
                if ((startDate.getTime()) - dataBaseDate.getTime() >= 0) {
                    model.setValue(ISLATEST, Boolean.TRUE);
                    //保存时将数据库记录最新标识设置为否
                    queryResult[0].set(ISLATEST, Boolean.FALSE);
                    demoteLatest = true;
                }
            } else {
                // With no stored contract for the person, the record being saved is the first one
                // and is flagged latest.
                model.setValue(ISLATEST, Boolean.TRUE);
            }
            //获取字段是否试用期
            Boolean isProbation = (Boolean) model.getValue(ISPROBATION);
            // probationenddate is recomputed on every save from the start date and probation
            // length, so a value typed into it is overwritten while isprobation is on.
            if (isProbation) {
                //获取试用期时长字段
                BigDecimal length = (BigDecimal) model.getValue(PROBATION_LENGTH);
                //字符日期,转日期
                LocalDate startLocalDate = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                // plusMonths gets only the whole-month part of the length: 2.5 gives two months,
                // and a start on the 31st plus one month lands on the last day of a shorter month.
                LocalDate probationEndDate = startLocalDate.plusMonths(length.longValue());
                //试用期结束日期
                model.setValue(PROBATIONEND_DATE, Date.from(probationEndDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            }
            DynamicObject dyc = (DynamicObject) model.getValue(CONTRACTTERM);
            //是定期时合同期限必录
            if (dyc != null && "1010_S".equals(dyc.getString("number"))) {
                Integer signMonth = (Integer) model.getValue("month");
                // Any value triggers at most one of the two cancels: 0 gives the fill-in message,
                // below 0 or above 120 the range message, and 1 to 120 passes.
                if (signMonth == 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请填写合同期限", "EmpContractEdit_0", "hr-hers-formplugin"));
                    args.setCancelMessage(ResManager.loadKDString("请填写合同期限", "EmpContractEdit_0", "hr-hers-formplugin"));
                    args.setCancel(true);
                }
                if (signMonth > 120 || signMonth < 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("合同期限超出数值范围", "EmpContractEdit_1", "hr-hers-formplugin"));
                    args.setCancelMessage(ResManager.loadKDString("合同期限超出数值范围", "EmpContractEdit_1", "hr-hers-formplugin"));
                    args.setCancel(true);
                }
            }
            // The demotion is saved through helper on its own, before the form's save operation
            // itself runs.
            if (demoteLatest && !args.isCancel()) {
                helper.updateOne(queryResult[0]);
            }
        }
    }


    /**
     * After a save, the view two levels above this form is refreshed and the action is sent to it,
     * so that view shows the saved record.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            IFormView parentView = this.getView().getParentView().getParentView();
            parentView.updateView();
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * 功能描述: 是否试用期联动，控制试用期时长是否可填。
     */
    private void setProbationLenHidden() {
        // Unlike afterBindData, turning probation off here also sets probationlength to 0, so a
        // length entered earlier is not kept.
        Boolean probationField = (Boolean) this.getModel().getValue(ISPROBATION);
        FieldEdit probationEdit = (FieldEdit) this.getView().getControl(PROBATION_LENGTH);
        if (probationField) {
            this.getView().setEnable(true, new String[]{PROBATION_LENGTH});
            probationEdit.setMustInput(true);
        } else {
            probationEdit.setMustInput(false);
            this.getView().setEnable(false, new String[]{PROBATION_LENGTH});
            this.getModel().setValue(PROBATION_LENGTH, 0);// 试用期时长置为0
        }
    }


    /**
     * 功能描述: 设置合同期限
     */
    private void setContractMonth() {
        // Any term other than 1010_S, or none, locks month and clears it, so only that term keeps
        // a duration.
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        //合同期限类型
        DynamicObject dyc = (DynamicObject) model.getValue(CONTRACTTERM);
        FieldEdit monthEdit = (FieldEdit) view.getControl("month");
        if (dyc != null && "1010_S".equals(dyc.getString("number"))) {
            this.getView().setEnable(true, new String[]{"month"});
            monthEdit.setMustInput(true);
        } else {
            this.getView().setEnable(false, new String[]{"month"});
            monthEdit.setMustInput(false);
            model.setValue("month", null);// 合同期限置空
        }
    }

    /**
     * 功能描述: 设置提前终止日期 = 开始日期+月份
     */
    private void setPerterminationDate() {
        // Does nothing without a start date; a month of 0 clears preterminationdate; a negative
        // month leaves it unchanged.
        IDataModel model = this.getView().getModel();
        //开始日期
        Date startDate = (Date) model.getValue(STARTDATE);
        //月份
        Integer signMonth = (Integer) model.getValue("month");
        if (startDate == null) {
            return;
        }
        //如果月份为0则提前终止日期为空
        if (signMonth == 0) {
            model.setValue(PRETERMINATIONDATE, null);
            return;
        }
        if (signMonth > 0) {
            //新的时间=开始日期+月份
            Date perterminationDate = HRDateTimeUtils.addMonth(startDate, signMonth);

            // One day is taken off start plus signMonth months: if addMonth returns the 10th
            // twelve months on, the stored date is the 9th of that month.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(perterminationDate);
            //提前中指日期为新的时间自减一
            calendar.add(Calendar.DATE, -1);
            model.setValue(PRETERMINATIONDATE, calendar.getTime());
        }


    }

}
