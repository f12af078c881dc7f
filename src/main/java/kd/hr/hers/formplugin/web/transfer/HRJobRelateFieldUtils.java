/*
 * Static helpers that keep linked job fields on a form consistent: position, administrative org,
 * company, job, job scm, HR BU, job level and job grade. Callers pass a map from role names to the
 * form's field keys. positionChange copies values from a newly chosen position and locks the
 * fields it derives, or, when the position is cleared, unlocks fields and clears job data left
 * over from the old position. jobChange and jobScmChange cascade clearing and enabling down the
 * chain. getJobLevelFilter and getJobGradeFilter build range filters from a job's low and high
 * level or grade.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hers.business.service.HersPermissionServiceHelper;

/**
 * 调动服务插件，关于岗位、职务、职等关联联动字段工具类
 */
public class HRJobRelateFieldUtils {
    /**
     * Entity queried in positionChange to load a job's createorg and jobscm.
     */
    private static final String PAGE_HBSS_JOB = "hbss_job";
    /**
     * Maps each role to a field of the same name. It has no joblevel, jobgrade or isjobchange
     * entries, so with this map those keys resolve to null.
     */
    private static final Map<String, String> defaultMap;

    static {
        Map<String, String> temp = new HashMap<>();
        temp.put("position", "position");
        temp.put("adminorg", "adminorg");
        temp.put("company", "company");
        temp.put("job", "job");
        temp.put("jobscm", "jobscm");
        temp.put("hrbu", "hrbu");
        defaultMap = Collections.unmodifiableMap(temp);
    }

    /**
     * 职位修改
     * @param plugin
     */
    public static void positionChange(AbstractFormPlugin plugin,DynamicObject posOld) {
        // Uses defaultMap, so the level, grade and change-flag keys are null.
        positionChange(plugin, defaultMap,posOld);
    }

    /**
     * 职位修改
     */
    public static void positionChange(AbstractFormPlugin plugin, Map<String, String> map,DynamicObject posOld) {
        String keyAdminOrg = map.get("adminorg");
        String keyJob = map.get("job");
        String keyCompany = map.get("company");
        String keyJobscm = map.get("jobscm");
        String keyPosition = map.get("position");
        String keyJobLevel = map.get("joblevel");
        String keyJobGrade = map.get("jobgrade");
        String keyHRBU = map.get("hrbu");
        //判断岗位发生变化
        String keyIsJobChange = map.get("isjobchange");

        IFormView view = plugin.getView();
        // The position value is read from the model. positionChange must run after the new
        // position has been set.
        DynamicObject posNew = (DynamicObject) view.getModel().getValue(keyPosition);
        if (posNew != null) {
            //行政组织
            DynamicObject adminorgObject = posNew.getDynamicObject("adminorg");
            //任职公司
            DynamicObject companyObject = posNew.getDynamicObject("company");
            //引用岗位
            DynamicObject jobObject = posNew.getDynamicObject("job");
            // setModelDy clears the company field when the position has no company.
            setModelDy(keyCompany, view.getModel(), companyObject);
            // An administrative org is written only when present. Otherwise the field keeps its
            // current value.
            if (adminorgObject != null) {
                view.getModel().setValue(keyAdminOrg, adminorgObject.getLong("id"));
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_HBSS_JOB);
            // Loads the job's createorg and jobscm, which the following steps read.
            jobObject = helper.queryOne("createorg,jobscm,jobscm.createorg,jobscm.createorg.id",
                HRDyObjectPropUtil.getId(jobObject));

            // With no job found, job and job scm are locked and HR BU is opened. The company and
            // org already written stay.
            if (null == jobObject) {
                view.setEnable(Boolean.FALSE, new String[] {keyJob});
                view.setEnable(Boolean.FALSE, new String[] {keyJobscm});
                view.setEnable(Boolean.TRUE, new String[] {keyHRBU});
                return;
            }

            DynamicObject jobscm = HRDyObjectPropUtil.getDynamicObject(jobObject, "jobscm");
            // If the job has no scm, or the permission check on the scm's createorg fails, the
            // method returns. Job, job scm and HR BU are then left untouched, including their
            // enabled state.
            if (null == jobscm
                || !HersPermissionServiceHelper.hasOrgPermission(jobscm, "XYRL3+A8Z+Z",
                    "createorg")) {
                // 职种没有权限则不设置任何岗位相关字段
                // 联动只有当职种有权限才可以
                return;
            }
            //引用岗位的任职公司，岗位编码，发起hr业务组织
            setModelDy(keyJobscm, view.getModel(), jobscm);
            // The HR BU is taken from the job's creating org.
            DynamicObject hrbu = HRDyObjectPropUtil.getDynamicObject(jobObject, "createorg");
            setModelDy(keyHRBU, view.getModel(), hrbu);
            setModelDy(keyJob, view.getModel(), jobObject);
            // The change flag is set only when the form has a control for its key.
            if(null != plugin.getControl(keyIsJobChange)){
                view.getModel().setValue(keyIsJobChange, true);
            }
            // These three are derived from the position, so they are locked against manual edits.
            view.setEnable(Boolean.FALSE, new String[] {keyJob});
            view.setEnable(Boolean.FALSE, new String[] {keyJobscm});
            view.setEnable(Boolean.FALSE, new String[] {keyHRBU});
        } else {
            DynamicObject job = (DynamicObject) view.getModel().getValue(keyJob);
            if(null != job){
                // The job is cleared only if it matches the old position's job. For example, old
                // job 100 with current job 100 clears all five fields, while current job 200 is
                // kept.
                Long jobId = posOld.getLong("job.id");
                if(jobId.equals(job.getLong("id"))){
                    // 只有原岗位和目标岗位相等时，才清空
                    view.getModel().setValue(keyHRBU, null);
                    view.getModel().setValue(keyJobscm, null);
                    view.getModel().setValue(keyJob, null);
                    view.getModel().setValue(keyJobLevel, null);
                    view.getModel().setValue(keyJobGrade, null);
                }
            }
            // With no position, the following fields are re-enabled by dependency: HR BU, then job
            // if a scm is present, then level and grade if a job is present.
            view.setEnable(Boolean.TRUE, new String[] {keyHRBU});
            if (view.getModel().getValue(keyJobscm) == null) {
                view.getModel().setValue(keyJob, null);
                view.setEnable(Boolean.FALSE, new String[] {keyJob});
            } else {
                view.setEnable(Boolean.TRUE, new String[] {keyJob});
            }
            if (view.getModel().getValue(keyJob) == null) {
                view.getModel().setValue(keyJobLevel, null);
                view.getModel().setValue(keyJobGrade, null);
                view.setEnable(Boolean.FALSE, new String[] {keyJobLevel, keyJobGrade});
            } else {
                view.setEnable(Boolean.TRUE, new String[] {keyJobLevel});
                view.setEnable(Boolean.TRUE, new String[] {keyJobGrade});
            }
        }
    }
    
    /**
     * 模型赋值
     * @param key
     * @param iDataModel
     * @param dyObject
     */
    public static void setModelDy(String key,IDataModel iDataModel,DynamicObject dyObject){
        // An id of 0 is written as null, so the field is cleared rather than pointed at id 0.
        long id = HRDyObjectPropUtil.getId(dyObject);
        if (0L == id) {
            iDataModel.setValue(key, null);
        } else {
            iDataModel.setValue(key, id);
        }
    }

    /**
     * 职务修改
     */
    public static void jobChange(AbstractFormPlugin plugin, Map<String, String> map) {
        // Selecting a job enables level and grade but keeps their values. Clearing the job clears
        // and locks both.
        String keyJob = map.get("job");
        String keyJobLevel = map.get("joblevel");
        String keyJobGrade = map.get("jobgrade");
        IFormView view = plugin.getView();
        DynamicObject jobObject = (DynamicObject) view.getModel().getValue(keyJob);
        if (jobObject != null) {
            view.setEnable(Boolean.TRUE, new String[] {keyJobLevel, keyJobGrade});
        } else {
            view.getModel().setValue(keyJobLevel, null);
            view.getModel().setValue(keyJobGrade, null);
            view.setEnable(Boolean.FALSE, new String[] {keyJobLevel, keyJobGrade});
        }
    }

    /**
     * 任职引用岗位职种改变
     *
     * @param plugin
     */
    public static void jobScmChange(AbstractFormPlugin plugin, Map<String, String> map) {
        String keyJob = map.get("job");
        String keyJobscm = map.get("jobscm");
        IFormView view = plugin.getView();
        IDataModel model = view.getModel();
        DynamicObject jobScm = (DynamicObject)model.getValue(keyJobscm);
        // Without a scm, the job is cleared and locked, since a job is chosen under a scm.
        if (null == jobScm) {
            model.setValue(keyJob, null);
            view.setEnable(Boolean.FALSE, new String[] {keyJob});
        } else {
            DynamicObject job = (DynamicObject)model.getValue(keyJob);
            if (job != null) {
                DynamicObject scmFromJob = job.getDynamicObject("jobscm");
                // The job is dropped when its own scm differs, by equals, from the chosen scm. The
                // job field is then enabled for a new choice.
                if (!jobScm.equals(scmFromJob)) {
                    model.setValue(keyJob, null);
                }
            }
            view.setEnable(Boolean.TRUE, new String[] {keyJob});
        }
    }

    /**
     * Filters levels between the job's lowest and highest level, within the low bound's scm. For
     * example, low seq 3, high seq 7 and scm 5 give seq 3 to 7 with scm 5. A missing bound uses an
     * empty object from generateEmptyDynamicObject, and the given job must have highjoblevel and
     * lowjoblevel loaded.
     */
    public static QFilter getJobLevelFilter(DynamicObject jobObject) {
        // 岗位最高职务等级
        DynamicObject highLevelObject = (DynamicObject)jobObject.get("highjoblevel");
        // 岗位最低职务等级
        DynamicObject lowLevelObject = (DynamicObject)jobObject.get("lowjoblevel");
        // 职级查询服务
        HRBaseServiceHelper jobLevelHelper = new HRBaseServiceHelper("hbss_joblevel");
        DynamicObject emptyLevelObject = jobLevelHelper.generateEmptyDynamicObject();
        DynamicObject qhighLevelObject;
        if (highLevelObject == null) {
            qhighLevelObject = emptyLevelObject;
        } else {
            qhighLevelObject =jobLevelHelper.queryOne("joblevelseq,joblevelscm",highLevelObject.getLong("id"));
        }
        DynamicObject qlowLevelObject;
        if (lowLevelObject == null) {
            qlowLevelObject = emptyLevelObject;
        } else {
            qlowLevelObject =jobLevelHelper.queryOne("joblevelseq,joblevelscm",lowLevelObject.getLong("id"));
        }
        // 判断职务的职种是否有值
        DynamicObject levelScmObject = (DynamicObject)qlowLevelObject.get("joblevelscm");
        // The scm comes only from the low bound. When it is missing, 0 is used.
        Long levelscm = (levelScmObject == null ? 0L : levelScmObject.getLong("id"));
        QFilter jobLevelFilter = (
            new QFilter("joblevelseq", "<=", qhighLevelObject.get("joblevelseq")))
                .and(new QFilter("joblevelseq", ">=", qlowLevelObject.get("joblevelseq")))
                .and(new QFilter("joblevelscm", "=", levelscm));
        return jobLevelFilter;
    }

    /**
     * Mirrors getJobLevelFilter for grades. It uses highjobgrade and lowjobgrade with
     * hbss_jobgrade's jobgradeseq, and the scm comes from the low bound.
     */
    public static QFilter getJobGradeFilter(DynamicObject jobObject) {
        // 岗位最高职等
        DynamicObject highGradeObject = (DynamicObject)jobObject.get("highjobgrade");
        // 岗位最低职等
        DynamicObject lowGradeObject = (DynamicObject)jobObject.get("lowjobgrade");
        // 职等查询服务
        HRBaseServiceHelper jobGradeHelper = new HRBaseServiceHelper("hbss_jobgrade");
        DynamicObject emptyGradeObject = jobGradeHelper.generateEmptyDynamicObject();
        DynamicObject qhighGradeObject;
        if (highGradeObject == null) {
            qhighGradeObject = emptyGradeObject;
        } else {
            qhighGradeObject = jobGradeHelper.queryOne("jobgradeseq,jobgradescm",highGradeObject.getLong("id"));
        }
        DynamicObject qlowGradeObject;
        if (lowGradeObject == null) {
            qlowGradeObject = emptyGradeObject;
        } else {
            qlowGradeObject = jobGradeHelper.queryOne("jobgradeseq,jobgradescm",lowGradeObject.getLong("id"));
        }
        // 判断职等的职种是否有值
        DynamicObject gradeScmObject = (DynamicObject)qlowGradeObject.get("jobgradescm");
        // When the low grade has no scm, 0 is used in the equality condition.
        Long gradescm = (gradeScmObject == null ? 0L : gradeScmObject.getLong("id"));
        QFilter jobGradeFilter = (
            new QFilter("jobgradeseq", "<=", qhighGradeObject.get("jobgradeseq")))
                .and(new QFilter("jobgradeseq", ">=", qlowGradeObject.get("jobgradeseq")))
                .and(new QFilter("jobgradescm", "=", gradescm));
        return jobGradeFilter;
    }

}
