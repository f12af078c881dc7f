/*
 * Fills a read-only retiree profile panel once data is bound. afterBindData reads the employment
 * record, employee and person ids from the form's custom parameters. It hands the view to
 * setPersonInfoService, which fills the name, avatar, gender icon, service length, number,
 * department, position, superior and fixed status texts. It then asks getEmpposChangeNews for a
 * one-line retirement summary and shows the summary panel only when that text is non-empty. Every
 * id is parsed from a String parameter, so the opener must pass each one as a numeric string.
 */
package kd.hr.hers.formplugin.web.retire;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.parttime.enums.ParttimeStatusEnum;
import kd.hr.hers.business.retire.service.RetireApplyBillEditService;

public class RetireFilePersonPanel extends HRDataBaseEdit {

    private static final Log logger = LogFactory.getLog(RetireFilePersonPanel.class);

    private static final String FIELD_COMPANY = "company";
    private static final String FIELD_ADMINORG = "adminorg";
    private static final String FIELD_STARTDATE = "startdate";
    private static final String LBL_EMPPOSNEWS = "lblempposnews";
    private static final String FLEX_EMPPOSNEWS = "flexempposnews";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //任职经历id
        long empposrelId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("empposrel"));
        // 花名册id
        long employee = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("employee"));
        // 人员基本信息
        setPersonInfoService(this.getView(), empposrelId);
        // 获取退休变动信息
        String empposChangeNews = getEmpposChangeNews(employee);
        // The summary is empty when no matching retirement bill exists, and the container is then
        // hidden rather than showing an empty label.
        if (!HRStringUtils.isEmpty(empposChangeNews)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_EMPPOSNEWS});
            Label lblEmpposNews = this.getView().getControl(LBL_EMPPOSNEWS);
            lblEmpposNews.setText(empposChangeNews);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_EMPPOSNEWS});
        }
    }

    private void setPersonInfoService(IFormView viewObject, long empposrelId) {
        // Every profile field below comes from this one map keyed by upper-case names. A missing
        // key yields null, which several blocks below replace with a fallback.
        Map<String, Object> infoMap = HersDataFactory.getPersonDataInstance().queryPersonBasicInfo(empposrelId);
        logger.info("query infoMap result: " + infoMap);
        // 姓名
        String personName = (String) infoMap.get("PERSONNAME");
        // 性别
        String personGender = (String) infoMap.get("PERSONGENDER");
        // 星座
        String constelName = (String) infoMap.get("CONSTELNAME");
        // 司龄(年)
        BigDecimal serviceLength = (BigDecimal) infoMap.get("SERVICELENGTH");
        // 工号
        String empNumber = (String) infoMap.get("PERSONNUM");
        // 头像
        String personHeadImage = (String) infoMap.get("PERSONHEADIMAGE");
        // 人员类型
        String laborTypeName = (String) infoMap.get("LABORTYPENAME");
        Label labelPersonaName = viewObject.getControl("lblpername");
        labelPersonaName.setText(personName);
        // 星座
        Label lblConstel = viewObject.getControl("lblconstel");
        if (HRStringUtils.isNotEmpty(constelName)) {
            lblConstel.setText(constelName);
        } else {
            // With no constellation the label is hidden instead of being left blank.
            viewObject.setVisible(false, new String[]{"lblconstel"});
        }
        // 司龄
        Label lblServicelen = viewObject.getControl("lblservicelen");
        // Service length is truncated toward zero to whole years, so 12.7 is shown as 12. An empty
        // value is shown as 0 years through the same message template.
        if (!HRObjectUtils.isEmpty(serviceLength)) {
            lblServicelen.setText(MessageFormat.format(ResManager.loadKDString("司龄{0}年", "ParttimeFilePlugin_11", "hr-hers-formplugin", new Object[0]), serviceLength.setScale(0, RoundingMode.DOWN)));
        } else {
            serviceLength = new BigDecimal(0);
            lblServicelen.setText(MessageFormat.format(ResManager.loadKDString("司龄{0}年", "ParttimeFilePlugin_11", "hr-hers-formplugin", new Object[0]), serviceLength.setScale(0, RoundingMode.DOWN)));
        }
        // 员工工号
        Label lblEmpNumber = viewObject.getControl("lblpernumber");
        if (HRStringUtils.isNotEmpty(empNumber)) {
            lblEmpNumber.setText(empNumber);
        } else {
            // A missing employee number shows a localized no-information placeholder instead.
            lblEmpNumber.setText(ResManager.loadKDString("暂无信息", "ParttimeFilePlugin_0", "hr-hers-formplugin", new Object[0]));
        }
        // 头像
        Image imgPersonHead = viewObject.getControl("imghead");
        // A stored avatar path is expanded to a full URL; without one, a bundled default image is
        // used.
        if (HRStringUtils.isNotEmpty(personHeadImage)) {
            imgPersonHead.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
        } else {
            imgPersonHead.setUrl("/images/pc/emotion/default_person_82_82.png");
        }
        // 性别
        viewObject.setVisible(false, new String[]{"imagemale"});
        viewObject.setVisible(false, new String[]{"imagefemale"});
        // An empty PERSONGENDER shows neither icon.
        switch (personGender == null ? "" : personGender) {
            case "1":
                viewObject.setVisible(true, new String[]{"imagemale"});
                break;
            case "2":
                viewObject.setVisible(true, new String[]{"imagefemale"});
                break;
            default:
                break;
        }
        // 人员类型
        Label lblLabortype = viewObject.getControl("lbllabortype");
        // The person type text is fixed here and is not read from LABORTYPENAME.
        lblLabortype.setText(ResManager.loadKDString("雇佣-退休人员", "RetireFilePersonPanel_1", "hr-hers-formplugin", new Object[0]));
        // 部门
        Label lblDepartment = viewObject.getControl("lbldepartment");
        lblDepartment.setText((String) infoMap.get("ADMINORGNAME"));
        // 岗位
        Label lblPosition = viewObject.getControl("lblposition");
        // The position name takes priority. When it is null, the job name is shown instead, and
        // the label gets null if both are missing.
        lblPosition.setText((String) Optional.ofNullable(infoMap.get("POSITIONNAME")).orElseGet(() -> {
            return infoMap.get("JOBNAME");
        }));
        // 设置：汇报上级
        long personId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("person"));
        long employId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("employee"));
        RetireApplyBillEditService.setSuperiorInfo(viewObject, personId, employId);
        // 状态：生效中(绿色字体)
        LabelAp statusLabel = new HRLabelAp.Builder("lblstatus").setFontSize(14).setForeColor("#26B175").setName(ResManager.loadKDString("生效中", "RetireFilePersonPanel_0", "hr-hers-formplugin", new Object[0])).build();
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
        // 状态标识：
        Image retireStatusImg = this.getView().getControl("statusimg");
        // The status icon and the dependency type text below are the same fixed values for every
        // retiree opened here.
        retireStatusImg.setUrl("/icons/pc/state/pc_icon_yrz.png");
        //任职类型:正式
        Label lbldependencytype = viewObject.getControl("lbldependencytype");
        lbldependencytype.setText(ResManager.loadKDString("正式", "RetireFilePersonPanel_2", "hr-hers-formplugin", new Object[0]));
    }

    // 获取退休变动信息
    private String getEmpposChangeNews(long employee) {
        // Builds the summary from the retirement bill of this employee whose mretirestatus is 3.
        // The text is the person name, then 于, the yyyy-MM-dd retire date, 从, the company name,
        // the admin org name (empty when absent) and finally 退休. When no bill matches, the empty
        // string is returned.
        String newsResult = "";
        QFilter employeeFilter = new QFilter("newemployee", "=", String.valueOf(employee));
        QFilter statusFilter = new QFilter("mretirestatus", "=", 3);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_retiremanagebill");
        DynamicObject retireFile = helper.queryOne("id,person.name,retiredate,company,adminorg", new QFilter[]{employeeFilter, statusFilter});
        if (retireFile != null) {
            String personName = retireFile.getString("person.name");
            String retireDate = HRDateTimeUtils.format(retireFile.getDate("retiredate"), "yyyy-MM-dd");
            newsResult = personName + ResManager.loadKDString("于", "ParttimeFilePlugin_3", "hr-hers-formplugin", new Object[0]) + retireDate + "从" + retireFile.getString("company.name") + Optional.ofNullable(retireFile.getString("adminorg.name")).orElseGet(() -> {
                return "";
            }) + "退休";
            return newsResult;
        } else {
            return newsResult;
        }
    }

    // 设置单据状态：
    private void setBillStatus(IFormView view) {
        IDataModel model = view.getModel();
        String auditStatus = (String) model.getValue("auditstatus");
        LabelAp statusLabel = new HRLabelAp.Builder("lblpartstatus").setFontSize(14).build();
        ParttimeStatusEnum.valueOf(auditStatus).handle(view, model, statusLabel);
        view.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }


}
