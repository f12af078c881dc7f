/*
 * Fills the labels of a personal profile form with one person's marital status, age, contact
 * details, latest education and company service length before the form binds its data.
 * loadPersonInfo resolves the current person id and loads that person's row from the personal-file
 * query. It merges in two values computed by putCompanyServiceYearToMap, then reads each field by
 * its column key and writes it to a label, with localized placeholder text where a value is empty.
 * putCompanyServiceYearToMap ranks the person against every service-length record, and
 * castObjectToSpecific turns numeric column values that may arrive as BigDecimal, Integer or Long
 * into the class the caller asks for.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.dataservice.person.dao.IQueryPersonalFileData;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

//员工个人资料教育信息与本人职员对比
public class WorkContactEduPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs on every bind, so each opening of the form queries the person again and recomputes
        // the ranking over all service-length records.
        loadPersonInfo();
    }

    /**
     * 加载人员基础信息
     */
    private void loadPersonInfo() {
        //初始化人员id
        Long personId = PersonInitHelper.initPersonId();
        //从数据库查询相关人员信息
        IQueryPersonalFileData baseInfo = HersDataFactory.getPersonDataInstance();
        // Keys read below come from this map in upper case, except lastjob and the two lower-case
        // keys added by putCompanyServiceYearToMap.
        Map<String, Object> map = baseInfo.queryWorkContactEduInfo(personId);
        //将本人的司龄以及司龄占比加入到map中
        Map<String, Object> objectMap = putCompanyServiceYearToMap(personId);
        // putAll lets aboveemp and comsercount overwrite any keys of the same name from the query
        // result.
        map.putAll(objectMap);

        if(map.size() == 0)
            return;

        //当部分没有数据的时候 设置默认显示
        for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if(value == null)
                map.put(key,"");
        }

        //根据数据库中查询到的字段名 分别取出数据
        String maritalStatus = (String) map.get("MARRIAGESTATUS");
        // Numeric columns go through castObjectToSpecific because their runtime class can differ;
        // a missing key or an unhandled type yields null here.
        Long age = castObjectToSpecific(map.get("PERSONAGE"), Long.class);
        String phone = (String) map.get("PHONE");
        String busEmail = (String) map.get("BUSEMAIL");
        Date admissionDate = (Date) map.get("ADMISSIONDATE");
        Date graduationDate = (Date) map.get("GRADUTIONDATE");
        String graduateSchool = (String) map.get("GRADUATESCHOOL");
        String major = (String) map.get("MAJOR");
        String education = (String) map.get("DIPLOMA");
        Long serviceJobYear = castObjectToSpecific(map.get("SERVICEYEAELENGTH"), Long.class);
        String lastJob = (String) map.get("lastjob");

        Long companyServiceYear = castObjectToSpecific(map.get("comsercount"), Long.class);
        String aboveEmpPercent = (String) map.get("aboveemp");

        //将从数据库查询到的信息加载到前端页面上
        Label lblMaritalStatus = this.getView().getControl( "lblmaritalstatus");
        // An empty marital status is replaced by the localized unknown text, so the label is never
        // left blank.
        if(HRStringUtils.isEmpty(maritalStatus))
            maritalStatus = ResManager.loadKDString("未知", "WorkContactEduPlugin_0", "hr-hers-formplugin");

        lblMaritalStatus.setText(maritalStatus);

        Label lblAge = this.getView().getControl("lblage");
        // A stored age of 0 is treated like a missing age and shows the not-filled text instead of
        // 0.
        if(age == null || age == 0L)
            lblAge.setText(ResManager.loadKDString("未填写", "WorkContactEduPlugin_1", "hr-hers-formplugin"));
        else
            lblAge.setText((String.valueOf(age)));

        Label lblServiceYear = this.getView().getControl("lblservicelen");
        // comsercount is a Long produced by BigDecimal.longValue, so any fraction is truncated,
        // e.g. 4.8 shows as 4.
        lblServiceYear.setText(String.valueOf(companyServiceYear));

        Label lblAboveEmp = this.getView().getControl("lblaboveemp");
        lblAboveEmp.setText(aboveEmpPercent);

        Label lblServiceJobYear = this.getView().getControl("lblservicejobyear");
        // Unlike age, a service job length of 0 is shown as 0; only null gets the placeholder.
        if(serviceJobYear == null)
            lblServiceJobYear.setText(ResManager.loadKDString("未填写", "WorkContactEduPlugin_1", "hr-hers-formplugin"));
        else
            lblServiceJobYear.setText(String.valueOf(serviceJobYear));

        Label lblLastJob = this.getView().getControl("lbllastjob");
        if(HRStringUtils.isEmpty(lastJob))
            lastJob = ResManager.loadKDString("无", "WorkContactEduPlugin_2", "hr-hers-formplugin");
        lblLastJob.setText(lastJob);

        Label lblPhoneNumber = this.getView().getControl("lblphonenumber");
        if(HRStringUtils.isEmpty(phone))
            phone = ResManager.loadKDString("电话：未填写", "WorkContactEduPlugin_3", "hr-hers-formplugin");
        lblPhoneNumber.setText(phone);

        Label lblEmail = this.getView().getControl("lblemail");
        if(HRStringUtils.isEmpty(busEmail))
            busEmail = ResManager.loadKDString("邮箱：未填写", "WorkContactEduPlugin_4", "hr-hers-formplugin");
        lblEmail.setText(busEmail);

        Label lblPeriod = this.getView().getControl("lblperiod");
        String admissionString = "";
        String graduationString = "";
        // Dates show as year.month, e.g. 2015.09; a null graduation date leaves an empty string,
        // so the period reads like 2015.09- in that case.
        if(admissionDate != null)
            admissionString = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
        if(graduationDate != null)
            graduationString = HRDateTimeUtils.format(graduationDate, "yyyy.MM");

        // The education panel is hidden unless both an admission date and a school are present;
        // graduation date, major and diploma may be empty and are shown as they are.
        if(HRStringUtils.isEmpty(admissionString) || HRStringUtils.isEmpty(graduateSchool)){
            lblPeriod.setText(ResManager.loadKDString("教育信息：无", "WorkContactEduPlugin_5", "hr-hers-formplugin"));
            this.getView().setVisible(Boolean.FALSE, "flexpaneledu");
        } else {
            lblPeriod.setText(admissionString + "-" + graduationString);
            Label lblSchool = this.getView().getControl("lblschool");
            lblSchool.setText(graduateSchool);
            Label lblMajor = this.getView().getControl("lblmajor");
            lblMajor.setText(major);
            Label lblEducation = this.getView().getControl("lbleducation");
            lblEducation.setText(education);
        }
    }

    /**
     * 将本人的司龄点和司龄占比写入到返回的map中
     * @param {@link Long} personId 本人id
     * @return {@link Map<String, Object>} 查询到的map
     */
    private Map<String,Object> putCompanyServiceYearToMap(Long personId){
        // Returns exactly two entries: aboveemp, the share of records with a strictly lower
        // service length, and comsercount, the person's service length as a whole number.
        Map<String, Object> result = new HashMap<>();

        //先查询所有员工的司龄
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_perserlen");
        // Loads every record of hers_perserlen with no filter, highest service length first, so if
        // a person has several records the first match below is the largest.
        DynamicObject[] dynamicObjects = serviceHelper.query("person.id,comsercount",
                null, "comsercount desc");

        //先设司龄以默认值0开始
        BigDecimal serviceYear = new BigDecimal(0);
        int aboveCount = 0;

        //如果查询到的数据为空 表示司龄点集合为空 同时也没有其他的司龄占比了 直接将0设到map中返回
        if(dynamicObjects == null || dynamicObjects.length == 0){
            // The empty case stores the plain string 0, not a formatted percent such as 0%.
            result.put("aboveemp","0");
            result.put("comsercount",serviceYear.longValue());
            return result;
        }


        //从查到的数据中找到对应personId的人员
        for (DynamicObject dynamicObject : dynamicObjects){
            BigDecimal value = dynamicObject.getBigDecimal("comsercount");
            Long id = dynamicObject.getLong("person.id");

            // If the person has no record, serviceYear stays 0, so every non-negative value counts
            // as at-or-above and the share comes out as 0%.
            if(id.equals(personId)){
                serviceYear = value;
                break;
            }
        }

        //查找司龄大于等于该值的数量
        for(DynamicObject dynamicObject : dynamicObjects){
            BigDecimal value = dynamicObject.getBigDecimal("comsercount");
            // Ties count as at-or-above, so the person and anyone with an equal value are left out
            // of the lower count. Example: values 8, 5, 5, 2 with the person at 5 give aboveCount
            // 3.
            if(value.doubleValue() >= serviceYear.doubleValue())
                aboveCount ++;
        }

        int allCount = dynamicObjects.length;
        BigDecimal all = new BigDecimal(allCount);
        // This is the number of records strictly below the person; for the example above, 4 - 3 =
        // 1.
        BigDecimal above = new BigDecimal(allCount - aboveCount);

        // Scale 2, rounded half up, keeps two decimals of the fraction. Example: 7/10 → 0.70, 2/3
        // → 0.67.
        BigDecimal percent = above.divide(all, 2, BigDecimal.ROUND_HALF_UP);

        //将数值转换为百分比
        NumberFormat format = NumberFormat.getPercentInstance();

        // Continuing the example, 1/4 gives 0.25, which the percent instance for the default
        // locale formats as 25%.
        result.put("aboveemp",format.format(percent));
        result.put("comsercount",serviceYear.longValue());

        return result;
    }

    /**
     * 将Object类型对象强转为特定的类型 具体的范围可根据需求编写
     * 目的是将数据库查询的数值类的字段从Object转换为指定的类型
     * @param <T> 返回的数值类型
     * @param target 需要强转的对象
     * @param clazz 需要转换后的数据类型
     * @return {@link T} 返回指定类型的数据
     */
    private <T> T castObjectToSpecific(Object target, Class<T> clazz) {
        // Returns the value unchanged when it already has the requested class, otherwise converts
        // it; BigDecimal to Integer or Long drops the fraction, and Long to Integer keeps only the
        // low 32 bits.
        if (target instanceof BigDecimal) {
            BigDecimal bigDecimalTarget = (BigDecimal) target;
            if (bigDecimalTarget.getClass() == clazz)
                return (T) bigDecimalTarget;
            if (Integer.class == clazz)
                return (T) Integer.valueOf(bigDecimalTarget.intValue());
            if (Long.class == clazz)
                return (T) Long.valueOf(bigDecimalTarget.longValue());
        }
        else if (target instanceof Integer) {
            Integer intTarget = (Integer) target;
            if (intTarget.getClass() == clazz)
                return (T) intTarget;
            if (BigDecimal.class == clazz)
                return (T) new BigDecimal(intTarget.intValue());
            if (Long.class == clazz)
                return (T) Long.valueOf(intTarget.longValue());
        }
        else if (target instanceof Long) {
            Long longTarget = (Long) target;
            if (longTarget.getClass() == clazz)
                return (T) longTarget;
            if (BigDecimal.class == clazz)
                return (T) new BigDecimal(longTarget.longValue());
            if (Integer.class == clazz)
                return (T) Integer.valueOf(longTarget.intValue());
        }
        // Reached for null input, for a source type other than the three handled, or for an
        // unsupported target class, so every caller must accept null.
        return null;
    }
}
