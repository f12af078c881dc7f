/*
 * Fills the education card of the mobile file home with the person's highest-degree record. When a
 * new data model is created, setInitData reads the person id from the hers_mobmyfilehome app cache
 * and queries hers_pereduexphis rows with datastatus 1 that are flagged as the highest degree,
 * newest admission first. The first row's dates, school, referenced names and study length are
 * written into labels. When no row matches, the labels keep their default text.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

public class MobileEduHomePlugin extends AbstractMobFormPlugin {
    private static final String ADMISSIONDATE = "admissiondate";
    private static final String GRADUTIONDATE = "gradutiondate";
    private static final String GRADUATESCHOOL = "graduateschool";
    private static final String MAJOR = "major";
    private static final String EDUCATION = "education";
    private static final String DEGREE = "degree";
    private static final String ISHIGHESTDEGREE = "ishighestdegree";
    private static final String LENGTH = "length";

    @Override
    public void afterCreateNewData(final EventObject e) {

        setInitData();
    }

    /**
     * 初始化教育经历数据
     */
    private void setInitData() {
        // The person id comes from an app-level cache keyed by the file home form, so this form
        // relies on it being stored there first.
        IHRAppCache appCache = HRAppCache.get("hers_mobmyfilehome");
        long personId = appCache.get("person", Long.class);
        final QFilter dataStatus = new QFilter("datastatus", "=", 1);
        final QFilter personFilter = new QFilter("person", "=", personId);
        final QFilter fieldFilter = new QFilter("ishighestdegree", "=", Boolean.TRUE);
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pereduexphis");
        // Only edu[0], the latest admission, is shown when several rows are flagged as the highest
        // degree.
        final DynamicObject[] edu = helper.query("admissiondate,gradutiondate,graduateschool,major,education,degree", new QFilter[]{personFilter, fieldFilter, dataStatus}, "admissiondate desc");
        if (0 == edu.length) {
            return;
        }
        final Label admissionDate = (Label) this.getControl("admissiondate");
        final Label gradutionDate = (Label) this.getControl("gradutiondate");
        final Label graduateSchool = (Label) this.getControl("graduateschool");
        final Label major = (Label) this.getControl("major");
        final Label education = (Label) this.getControl("education");
        final Label degree = (Label) this.getControl("degree");
        final Label length = (Label) this.getControl("length");
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        admissionDate.setText(dateFormat.format(edu[0].getDate(ADMISSIONDATE)));
        gradutionDate.setText(dateFormat.format(edu[0].getDate(GRADUTIONDATE)));
        graduateSchool.setText(edu[0].getString(GRADUATESCHOOL));
        // Major, education and degree are references, so their name property is read; the school
        // is a plain value.
        major.setText(edu[0].getString("major.name"));
        education.setText(edu[0].getString("education.name"));
        degree.setText(edu[0].getString("degree.name"));
        // The dates become local dates in the server's default time zone so that only their
        // calendar years are compared below.
        LocalDate admissionLocalDate = edu[0].getDate(ADMISSIONDATE).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate gradutionLocalDate = edu[0].getDate(GRADUTIONDATE).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

        // Study length is the absolute difference of calendar years, with months ignored. For
        // example, 2015-09-01 to 2019-06-30 gives |2015 − 2019| = 4, and 2015-12-01 to 2016-01-31
        // gives 1; the localized unit is then appended.
        length.setText(String.valueOf(Math.abs(admissionLocalDate.getYear() - gradutionLocalDate.getYear())) + ResManager.loadKDString("年", "MobileEduHomePlugin_0", "hr-hers-formplugin", new Object[0]));
    }
}
