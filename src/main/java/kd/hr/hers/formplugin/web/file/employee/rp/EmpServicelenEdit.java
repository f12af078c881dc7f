/*
 * Maintains a service-length form. On save, beforeDoOperation sets "group" from getGroupId and
 * then checks the order of three dates. getGroupId reads the position relation passed in
 * "customvariables", finds its company and asks the haos service for that company's group, falling
 * back to the company itself. verifyDate and verifyJoinworkdate run only when their pair of dates
 * is filled, and each cancels the save with a notification on failure. While the form is being
 * edited, propertyChanged folds changes of the two adjustment fields into comsercount and
 * socialworkage.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 服务时限-编辑页
 **/
public class EmpServicelenEdit extends HRDataBaseEdit {

    // 标准字段名
    private static final String SOCIALWORKAGE = "socialworkage";
    private static final String ADJUSTWORKTIME = "adjustworktime";

    private static final String ADJUSTCOMTIME = "adjustcomtime";
    private static final String COMSERCOUNT = "comsercount";

    private static final String FIRSTJOINCOMDATE = "firstjoincomdate";
    private static final String JOINCOMDATE = "joincomdate";

    private static final String JOINWORKTIME = "joinworktime";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // 判断操作类型为保存
        if (formOperate.getOperateKey().equals("save")){
            // 给编辑页集团字段设置值，获取方法见下方
            this.getView().getModel().setValue("group",getGroupId());
            // 判断开始时间和结束时间不为空时执行校验
            if (this.getModel().getValue(FIRSTJOINCOMDATE) != null && this.getModel().getValue(JOINCOMDATE) != null) {
                this.verifyDate(args);
            }
            // 判断开始时间和结束时间不为空时执行校验
            if (this.getModel().getValue(FIRSTJOINCOMDATE) != null && this.getModel().getValue(JOINWORKTIME) != null) {
                this.verifyJoinworkdate(args);
            }
        }
    }

    /**
     * Each change adds the difference between the new and previous adjustment onto the stored total.
     * With comsercount 5, setting adjustcomtime to 2 gives 7; changing it to 3 then gives 8.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            case ADJUSTCOMTIME:
                BigDecimal comsercount = (BigDecimal) this.getModel().getValue(COMSERCOUNT);
                BigDecimal adjustcomtime = (BigDecimal) this.getModel().getValue(ADJUSTCOMTIME);
                // The previous adjustment is taken from the first change-set entry; a null
                // previous value counts as zero, so the whole new adjustment is added.
                Object oldComValue = e.getChangeSet()[0].getOldValue();
                BigDecimal oldAdjustcomtime = oldComValue == null ? BigDecimal.ZERO : (BigDecimal) oldComValue;
                this.getModel().setValue(COMSERCOUNT, comsercount.add(adjustcomtime).subtract(oldAdjustcomtime));
                break;
            case ADJUSTWORKTIME:
                // The same difference rule applies to social work age. With socialworkage 10 and
                // adjustworktime moved from 1 to -2, the total becomes 10+(-2)-1=7.
                BigDecimal socialworkage = (BigDecimal) this.getModel().getValue(SOCIALWORKAGE);
                BigDecimal adjustworktime = (BigDecimal) this.getModel().getValue(ADJUSTWORKTIME);
                Object oldWorkValue = e.getChangeSet()[0].getOldValue();
                BigDecimal oldAdjustworktime = oldWorkValue == null ? BigDecimal.ZERO : (BigDecimal) oldWorkValue;
                this.getModel().setValue(SOCIALWORKAGE, socialworkage.add(adjustworktime).subtract(oldAdjustworktime));
                break;
            default:
        }
    }

    // 获取所属集团
    private Long getGroupId() {
        // customvariables must hold "empposrel" as a numeric string; the map is copied before it
        // is read.
        HashMap<String, Object> customvariables = new HashMap<>((Map) this.getView().getFormShowParameter().getCustomParam("customvariables"));
        Long empposrel = Long.valueOf((String)customvariables.get("empposrel"));
        // 创建实体查询服务辅助类查询任职经历实体得到所属公司
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter filter = new QFilter("id", "=", empposrel);
        QFilter[] filters = {filter};
        String empRelPro = "id,person,startdate,enddate,company,adminorg";
        DynamicObject[] empRelDys = helper.queryOriginalArray(empRelPro, filters);
        // The filter is on the id, so the first row is the position relation itself, and its
        // company is used.
        Long companyId = empRelDys[0].getLong("company");

        // 调用haos服务获取所属集团
        DynamicObject groupDy =  (DynamicObject) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSService",
                "getCompanyByAdminOrgId", new Object[]{ companyId,true });
        // Starts at 0, so both a null service result and a null id end in the company fallback
        // below.
        Long groupId = 0L;
        if (groupDy!= null){
            groupId = groupDy.getLong("id");
        }
        // When no group is found, the company id is stored as the group; for example, company 1001
        // with no group gives group 1001.
        if(groupId == null || groupId == 0){
            groupId = companyId;
        }
        return groupId;
    }

    private void verifyDate(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();
        DateProp startProp = (DateProp) model.getProperty(FIRSTJOINCOMDATE);
        DateProp endProp = (DateProp) model.getProperty(JOINCOMDATE);

        // Display names come from the field metadata in the current locale, so the error message
        // follows the user's language.
        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();

        Date startDate = (Date) model.getValue(FIRSTJOINCOMDATE);
        Date endDate = (Date)model.getValue(JOINCOMDATE);

        StringBuilder sb = new StringBuilder();
        // 校验首次入职日期不能晚于入职日期
        if (startDate.getTime() - endDate.getTime() > 0L) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于", "EmpServicelenEdit_0", "hr-hers-formplugin", new Object[0]));
            sb.append(endDateName);
            this.getView().showErrorNotification(sb.toString());
            args.setCancel(true);
        }
    }

    private void verifyJoinworkdate(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();
        DateProp startProp = (DateProp) model.getProperty(FIRSTJOINCOMDATE);
        DateProp endProp = (DateProp) model.getProperty(JOINWORKTIME);

        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();

        Date startDate = (Date) model.getValue(FIRSTJOINCOMDATE);
        Date endDate = (Date)model.getValue(JOINWORKTIME);

        StringBuilder sb = new StringBuilder();
        // 校验参加工作时间不能晚于首次入职日期
        if (startDate.getTime() - endDate.getTime() < 0L) {
            sb.append(endDateName);
            sb.append(ResManager.loadKDString("不能晚于", "EmpServicelenEdit_0", "hr-hers-formplugin", new Object[0]));
            sb.append(startDateName);
            this.getView().showErrorNotification(sb.toString());
            args.setCancel(true);
        }
    }
}
