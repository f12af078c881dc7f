/*
 * Mobile card that shows a person's latest position and organisation record and taps through to
 * the full history. afterBindData queries the latest record for the person custom parameter. An
 * empty result hides the content panel and arrow and shows the empty panel. Otherwise it fills the
 * company, organisation, position type, job, dates, coarse duration and a count label. The page
 * cache records which branch ran under isnothing as "1" or "0", and click reads it so a tap on an
 * empty card does nothing.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 移动端主页面
 */
public class MobEmpPosOrgRelMainPlugin extends AbstractMobFormPlugin {
    private static final String FLEX_POSORGREL = "flexposorgrel";

    /**
     * Page cache key written in afterBindData and read in click; "1" means no record was found and
     * "0" means one was shown.
     */
    private static final String KEY_ISNOTHING = "isnothing";

    private static final String FLEX_CONTENT = "flexcontent";
    private static final String FLEX_NOTHING = "flexnothing";
    private static final String LBL_COMPANY = "lblcompany";
    private static final String LBL_ADMINORG = "lbladminorg";
    private static final String LBL_POSTYPE = "lblpostype";
    private static final String LBL_JOB = "lbljob";
    private static final String LBL_STARTDATE = "lblstartdate";
    private static final String LBL_ENDDATE = "lblenddate";
    private static final String LBL_SERVICEYEAR = "lblserviceyear";
    private static final String IMG_NEXT = "imgnext";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // View status is set here and again after binding.
        this.getView().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        this.getView().setStatus(OperationStatus.VIEW);

        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("person"));

        Map<String, Object> latestEmpPosOrgRelInfo = MobPersonFileServiceHelper.queryLatestEmpPosOrgRelInfo(personId);
        // The flag goes into the page cache so click, which runs in a later call, can read it.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        if (latestEmpPosOrgRelInfo.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, FLEX_CONTENT);
            this.getView().setVisible(Boolean.TRUE, FLEX_NOTHING);
            this.getView().setVisible(Boolean.FALSE, IMG_NEXT);

            pageCache.put(KEY_ISNOTHING, "1");
        } else {
            this.getView().setVisible(Boolean.FALSE, FLEX_NOTHING);

            pageCache.put(KEY_ISNOTHING, "0");

            String company = (String) latestEmpPosOrgRelInfo.get("company");
            String adminOrg = (String) latestEmpPosOrgRelInfo.get("adminorg");
            String position = (String) latestEmpPosOrgRelInfo.get("position");
            String job = (String) latestEmpPosOrgRelInfo.get("job");
            String postype = (String) latestEmpPosOrgRelInfo.get("postype");
            Date startDate = (Date) latestEmpPosOrgRelInfo.get("startdate");
            Date endDate = (Date) latestEmpPosOrgRelInfo.get("enddate");
            // itemnum is the total number of history records and is shown in the view-all label.
            int allNum = (Integer) latestEmpPosOrgRelInfo.get("itemnum");

            Label lblCompany = this.getView().getControl(LBL_COMPANY);
            lblCompany.setText(company);

            Label lblAdminOrg = this.getView().getControl(LBL_ADMINORG);
            lblAdminOrg.setText(adminOrg);

            Label lblPosType = this.getView().getControl(LBL_POSTYPE);
            // When the position type is empty, its label is hidden rather than left blank.
            if (!HRStringUtils.isEmpty(postype)) {
                lblPosType.setText(postype);
            } else {
                this.getView().setVisible(Boolean.FALSE, LBL_POSTYPE);
            }

            Label lblJob = this.getView().getControl(LBL_JOB);
            // Position takes precedence; the job text is used only when position is empty.
            lblJob.setText(HRStringUtils.isEmpty(position) ? job : position);

            Label lblStartDate = this.getView().getControl(LBL_STARTDATE);
            if (startDate != null) {
                // Dates use yyyy-M-d without zero padding, so 5 March 2021 shows as 2021-3-5.
                lblStartDate.setText(HRDateTimeUtils.format(startDate, "yyyy-M-d"));
            }

            Label lblEndDate = this.getView().getControl(LBL_ENDDATE);
            if (endDate != null) {
                LocalDate endLocalDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                // 2199-12-31 marks an open-ended record. The end label shows the localised "至今",
                // the separator label is hidden, and endDate is replaced with now so the duration
                // below runs to today.
                if ("2199-12-31".equals(endDateString)) {
                    lblEndDate.setText(ResManager.loadKDString("至今", "MobEmpPosOrgRelMainPlugin_0", "hr-hers-formplugin", new Object[0]));
                    endDate = new Date();
                    this.getView().setVisible(Boolean.FALSE, "lbldateto");
                } else {
                    lblEndDate.setText(HRDateTimeUtils.format(endDate, "yyyy-M-d"));
                }
            }

            Label lblServiceYear = this.getView().getControl(LBL_SERVICEYEAR);
            // Coarse duration from start to end date, or from start to now for an open-ended
            // record.
            lblServiceYear.setText(HRDateTimeUtils.getCoarseDuration(startDate, endDate));


            Label lblItemNum = this.getView().getControl("lblallitemnum");
            // The text is the localised "查看全部（" prefix, then the count, then a closing bracket; a
            // count of 4 gives 查看全部（4）.
            lblItemNum.setText(ResManager.loadKDString("查看全部（", "MobEmpPosOrgRelMainPlugin_1",
                    "hr-hers-formplugin", new Object[0]) + allNum + "）");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(FLEX_POSORGREL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The key is matched with contains, as on the labour-relation card.
        if (key.contains(FLEX_POSORGREL)) {
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            String isNothing = pageCache.get(KEY_ISNOTHING, String.class);
            // An empty card stored "1" in afterBindData, so the tap is ignored.
            if (HRStringUtils.equals(isNothing, "1")) {
                return;
            }

            Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
            String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
            Map<String, Object> mobCnfMap = (Map) this.getView().getFormShowParameter().getCustomParam("entitymap");

            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            // The history form receives person, entity map and audit status as custom parameters,
            // and its plugin reads all three back.
            showParameter.setFormId("hers_mobempposorgrelshow");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);

            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            showParameter.setCustomParam("auditstatus", auditStatus);

            this.getView().showForm(showParameter);
        }
    }
}
