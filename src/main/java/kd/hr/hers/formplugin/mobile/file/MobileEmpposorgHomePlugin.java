/*
 * Fills the organization card of the mobile file home with the person's primary assignment,
 * following the same steps as the education card. It reads the person id from the
 * hers_mobmyfilehome app cache, queries hers_emporgrelallhis rows with datastatus 1 that are
 * marked primary, latest start first, and writes the first row into labels. When nothing matches,
 * the labels are left untouched.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.text.SimpleDateFormat;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

public class MobileEmpposorgHomePlugin extends AbstractMobFormPlugin {
    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    private static final String SERVICELENGTH = "servicelength";
    private static final String COMPANY = "company";
    private static final String ADMINORG = "adminorg";
    private static final String JOB = "job";
    private static final String ISPRIMARY = "isprimary";

    @Override
    public void afterCreateNewData(final EventObject e) {
        setInitData();
    }

    private void setInitData() {
        IHRAppCache appCache = HRAppCache.get("hers_mobmyfilehome");
        long personId = appCache.get("person", Long.class);
        final QFilter personFilter = new QFilter("person", "=", personId);
        // Several rows may still pass these filters; the "startdate desc" order puts the latest
        // one at index 0, which is the only row used.
        final QFilter dataStatus = new QFilter("datastatus", "=", 1);
        final QFilter fieldFilter = new QFilter("isprimary", "=", Boolean.TRUE);
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emporgrelallhis");
        final DynamicObject[] dynamicObject = helper.query("startdate,enddate,servicelength,company,adminorg,job", new QFilter[]{personFilter, fieldFilter, dataStatus}, "startdate desc");
        if (dynamicObject.length == 0) {
            return;
        }
        final Label startdate = (Label) this.getControl("startdate");
        final Label enddate = (Label) this.getControl("enddate");
        final Label servicelength = (Label) this.getControl("servicelength");
        final Label company = (Label) this.getControl("company");
        final Label adminorg = (Label) this.getControl("adminorg");
        final Label job = (Label) this.getControl("job");
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates use the yyyy-MM-dd pattern, so March 1 2020 shows as 2020-03-01.
        startdate.setText(dateFormat.format(dynamicObject[0].getDate("startdate")));
        enddate.setText(dateFormat.format(dynamicObject[0].getDate("enddate")));
        // Service length is shown as stored, not computed from the dates as the education card
        // does.
        servicelength.setText(dynamicObject[0].getString("servicelength"));
        // Company, administrative org and job are references, read through their name property.
        company.setText(dynamicObject[0].getString("company.name"));
        adminorg.setText(dynamicObject[0].getString("adminorg.name"));
        job.setText(dynamicObject[0].getString("job.name"));

    }
}
