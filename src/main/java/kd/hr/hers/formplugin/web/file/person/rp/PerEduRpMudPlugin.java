/*
 * Drives the edit form of one education record for the person whose id the parent view carries as
 * currentObjectPKId. Field changes keep linked fields consistent: graduate school with school
 * record and school type, the two dates with school system, each certificate flag with its number
 * field, and education nature with the full-time flag. On save it runs the uniqueness check and
 * the highest-degree rule in setIshighestdegree. When another record must lose its highest-degree
 * mark, a "1" is left in the page cache under the ishighestdegree key. afterDoOperation acts on
 * that mark only after the save succeeds.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.dataservice.person.QueryEduData;

/**
 * @Description 教育经历编辑插件类
 */

public class PerEduRpMudPlugin extends HRDataBaseEdit {

    // 入学日期
    private static final String ADMISSIONDATE = "admissiondate";
    // 毕业日期
    private static final String GRADUTIONDATE = "gradutiondate";
    // 学制
    private static final String SCHOOLSYSTEM = "schoolsystem";
    // 是否最高学历
    private static final String ISHIGHESTDEGREE = "ishighestdegree";
    // 是否颁发毕业证书
    private static final String ISAUTHENEDUCATION = "isautheneducation";
    // 是否授予学位
    private static final String ISAUTHENDEGREE = "isauthendegree";
    //学位证书编号
    private static final String DEGREEAPPROVE = "degreeapprove";
    //毕业证书编号
    private static final String  DIPLOMANAPPROVE = "diplomanapprove";
    // 是否全日制
    private static final String ISFULLTIME="isfulltime";
    // 学历性质
    private static final String EDUNATURE="edunature";
    // 全日制-单独写判断条件
    private static final String STR_TRUE = "1";
    // 非全日制-单独写判断条件
    private static final String STR_FALSE = "0";
    // 毕业院校字段编码
    private static final String GRADUATESCHOOL = "graduateschool";
    // 毕业院校字段编码 - 院校类别字段
    private static final String SCHOOLRECORD = "schoolrecord";
    // 毕业院校字段编码 - 学校类型
    private static final String SCHOOLTYPE = "schooltype";
    // 毕业院校-其他（对应标准表格的id）
    private final Long OTHERSCHOOLID = 127030L;

    public static final String ID = "id";

    public PerEduRpMudPlugin() {
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Both certificate-number fields are set to match their flags before binding, so a loaded
        // record starts with the right enabled and mandatory state.
        setProerty(ISAUTHENDEGREE, DEGREEAPPROVE);
        setProerty(ISAUTHENEDUCATION, DIPLOMANAPPROVE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        if (formOperate.getOperateKey().equals("save")) {
            //唯一性检查
            String personId = (String)getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
            // The person id comes from the parent view, so this form only works when opened from a
            // view that carries currentObjectPKId.
            HisValidateUtil.stopWhenUnchecked(personId, this.getView().getEntityId(), this.getView(), args);

            // 校验最高学历，必要时将其他学历的最高学历标记取消
            this.getPageCache().remove(ISHIGHESTDEGREE);
            // Removing the cache entry first means a mark left by an earlier cancelled or failed
            // save cannot carry over. Flag 1 means another record holds the highest degree and
            // this one claims it. Flag 0 means the rule forbids the save, and 2 means there is
            // nothing to do.
            int flag = setIshighestdegree();
            if (flag == 1 && !args.isCancel()) {
                // Only when the check above allowed the save; the other records are cleared in
                // afterDoOperation once the save has gone through.
                this.getPageCache().put(ISHIGHESTDEGREE, "1");
            } else if (flag == 0) {
                // Flag 0 stops the save; setIshighestdegree has already shown the error.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // All three conditions are needed: a save, a successful result and the mark set in
        // beforeDoOperation. The mark is removed before the update, so it is used only once.
        if ("save".equals(args.getOperateKey()) && args.getOperationResult() != null
                && args.getOperationResult().isSuccess() && "1".equals(this.getPageCache().get(ISHIGHESTDEGREE))) {
            this.getPageCache().remove(ISHIGHESTDEGREE);
            setOtherhighestdegree();
        }
    }


    /**
     * 字段值变化时联动院校、最高学历、证书及全日制等字段
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // 当字段为院校，模型数据发生改变
        if (GRADUATESCHOOL.equals(e.getProperty().getName())) {
            FieldEdit schoolRecordEdit = (FieldEdit)this.getView().getControl(SCHOOLRECORD);
            // A selected school other than the "other" entry supplies its own characteristics. In
            // that case school record is cleared and locked, and school type takes the school's
            // collegecharact collection. A cleared school or the "other" entry reopens school
            // record, makes it mandatory and empties school type.
            if(model.getValue(GRADUATESCHOOL) != null && ((DynamicObject)model.getValue(GRADUATESCHOOL)).getLong("id")!=OTHERSCHOOLID) {
                // 设置为模型"院校类别"为空
                this.getModel().setValue(SCHOOLRECORD, null);
                // 设置院校类别为不可输入
                this.getView().setEnable(Boolean.FALSE, new String[] {SCHOOLRECORD});
                // 取得院校类型，并设置为学校类型字段
                DynamicObject schoolDy = (DynamicObject)this.getView().getModel().getValue(GRADUATESCHOOL);
                DynamicObjectCollection charactCollection = schoolDy.getDynamicObjectCollection("collegecharact");
                // 设置院校属性
                model.setValue(SCHOOLTYPE, charactCollection);
                schoolRecordEdit.setMustInput(false);
            }else {
                //此处将院校类别设置为可编辑
                view.setEnable(Boolean.TRUE, new String[]{SCHOOLRECORD});
                //将学校类型给为空
                model.setValue(SCHOOLTYPE, null);
                schoolRecordEdit.setMustInput(true);
            }
        }else if (SCHOOLRECORD.equals(e.getProperty().getName())) {
            if (model.getValue(SCHOOLRECORD) != null) {
                // School record holds localized text. A non-blank value locks the graduate school
                // field, while a blank or null value unlocks it.
                String schoolrecord = ((OrmLocaleValue) model.getValue(SCHOOLRECORD)).getLocaleValue();
                if (schoolrecord != null && !"".equals(schoolrecord.trim())) {
                    view.setEnable(Boolean.FALSE, new String[]{GRADUATESCHOOL});
                } else {
                    view.setEnable(Boolean.TRUE, new String[]{GRADUATESCHOOL});
                }
            } else {
                view.setEnable(Boolean.TRUE, new String[]{GRADUATESCHOOL});
            }
        }
        // This second chain runs after the school handling on every property change, so both dates
        // are read on each call.
        Date startDate = (Date)this.getView().getModel().getValue(ADMISSIONDATE);
        Date endDate = (Date)this.getView().getModel().getValue(GRADUTIONDATE);
        if (ADMISSIONDATE.equals(e.getProperty().getName()) || GRADUTIONDATE.equals(e.getProperty().getName())) {
        	// School system is recomputed only once both dates are filled.
        	if (startDate != null && endDate != null) {
        	    setSchoolsystem();
        	}
        }else if (ISHIGHESTDEGREE.equals(e.getProperty().getName())){
            // Toggling the highest-degree box runs the same rule as save, so its tip or error
            // shows at once. The returned flag is ignored here, so nothing is cancelled or cached.
            setIshighestdegree();
        }else if(ISAUTHENEDUCATION.equals(e.getProperty().getName())){
            setProerty(ISAUTHENEDUCATION, DIPLOMANAPPROVE);
        }else if(ISAUTHENDEGREE.equals(e.getProperty().getName())){
            setProerty(ISAUTHENDEGREE, DEGREEAPPROVE);
        }else if(EDUNATURE.equals(e.getProperty().getName())){
        	setIsFullTime();
        }

    }

    /**
     * 根据学历性质中的全日制的id，判断并修改是否全日制的值
     */
    private void setIsFullTime() {
    	DynamicObject edunature=(DynamicObject) this.getModel().getValue(EDUNATURE);
    	// Only the nature whose primary key string equals the fixed id sets the flag to "1"; any
    	// other nature, or none, sets "0".
    	if(edunature != null && edunature.getPkValue().toString().equals("1010")){
    		this.getModel().setValue(ISFULLTIME, STR_TRUE);
    	}else{
    		this.getModel().setValue(ISFULLTIME, STR_FALSE);
    	}
	}

	/**
     * 关闭前不检查数据变更
     * */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 校验数据未发生改变，不询问
        e.setCheckDataChange(false);
    }

    /**
     * 设置学制
     */
    private void setSchoolsystem() {
        String oldSchoolSystem = String.valueOf(getView().getModel().getValue(SCHOOLSYSTEM));
        // 如果为空，不做任何操作
        if (HRStringUtils.isEmpty(oldSchoolSystem)) {
        } else {
            Date startDate = (Date)getView().getModel().getValue(ADMISSIONDATE);
            Date endDate = (Date)getView().getModel().getValue(GRADUTIONDATE);
            // Only the year parts are subtracted, and the result is floored at zero. Example:
            // admission 2017 and graduation 2021 give 4, while admission 2017 and graduation 2016
            // give 0.
            int start = HRDateTimeUtils.getYear(startDate);
            int end = HRDateTimeUtils.getYear(endDate);
            int schoolsystem = end - start;
            if (schoolsystem < 0) {
                getView().getModel().setValue(SCHOOLSYSTEM, 0);
            } else {
                getView().getModel().setValue(SCHOOLSYSTEM, schoolsystem);
            }
        }
    }

    // 保存此条数据时,判断节点里面除此条数据是否有最高学历
    // 如果无其他最高学历，做出提示，提示填写
    // 如果有其它最高学历，提示其他学历为最高学历，是否改为它为最高学历
    private Integer setIshighestdegree() {
        // The flag starts at 2, the no-action result, and keeps that value when no parent person
        // id is available.
        int flag = 2;
        // 获取当前pkid
        Long pkId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("pkId"));
        if (pkId == null) {
            Map<String, Object>map = this.getView().getFormShowParameter().getCustomParams();
            if (null != map.get("MUTEX_OBJ_ID")) {
                pkId = Long.parseLong(String.valueOf(map.get("MUTEX_OBJ_ID")));
            }

        }
        // 获取是否是最高学历
        Boolean isHighestdegree = (Boolean)getView().getModel().getValue(ISHIGHESTDEGREE);
        // 获取当前员工
        String currentId = (String)getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (currentId != null) {
            Long personId = Long.parseLong(currentId);
            // 获取是否有其它节点有最高学历
            DynamicObject highEduInfo = QueryEduData.queryPersonHighestEduInfo(personId);
            if (isHighestdegree) {
                if (highEduInfo != null) {
                    // 获取当前最高学历的id
                    Long id = highEduInfo.getLong(ID);
                    // 如果是当前学历为最高学历,且不是其它的学历,弹框提示是否将当前的最高学历改为当前填写的学历
                    if (pkId == null || pkId != null && !HRStringUtils.equals(id.toString(), pkId.toString())) {
                        // 获取当前的最高学历名称
                        String highEduName = highEduInfo.getString("education.name");
                        this.getView().showTipNotification(
                                highEduName + ResManager.loadKDString("已是最高学历,保存后此学历将变更为最高学历",
                                        "PerEduRpMudPlugin_0", "hr-hers-formplugin", new Object[0]));
                        flag = 1;
                    }
                }
            } else {
                // 是否最高学历没有选择
                // 数据库查询结果为null表示之前存在的最高学历已经作废了
                if (highEduInfo == null) {
                    // Unchecking when no record holds the highest degree would leave the person
                    // without one, so flag 0 blocks the save.
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("必须要有一个最高学历哦~",
                                    "PerEduRpMudPlugin_1", "hr-hers-formplugin", new Object[0]));
                    flag = 0;
                    // 查询最高学历的元素的id，表示之前只有一条最高学历的元素，且就是点过来编辑的当前这条数据
                    // 未修改最高学历，此时也不能保存
                } else if (pkId != null && highEduInfo.getLong("id") == pkId) {
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("必须要有一个最高学历哦~",
                                    "PerEduRpMudPlugin_1", "hr-hers-formplugin", new Object[0]));
                    flag = 0;
                }
            }

        }
        return flag;

    }

    /**
     * 设置其它的最高学位为否
     */
    private void setOtherhighestdegree() {
        // 获取当前pkid
        Long pkId = this.getModel().getDataEntity().getLong(ID);
        // 获取当前员工
        String currentId = (String)getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (currentId != null) {
            // The parent's person id string must be numeric for Long.parseLong.
            Long personId = Long.parseLong(currentId);
            // Runs only with a person id; this record's id is that of the saved record, so a new
            // record keeps its mark too.
            QueryEduData.updateIsHighdegree(personId, pkId);
        }

    }

    /**
     * 设置属性(是否授予学位)
     */
    private void setProerty(String name, String value) {
        // Serves the degree flag with its degree certificate number and the diploma flag with its
        // diploma number. A checked flag enables the number field and makes it mandatory. An
        // unchecked flag locks the field, blanks it and drops the requirement, so no stale number
        // is saved. The flag is unboxed, so it is expected to be non-null.
        Boolean flag = (Boolean)getView().getModel().getValue(name);
        FieldEdit field = (FieldEdit)getControl(value);
        if (flag) {
            this.getView().setEnable(Boolean.TRUE, new String[] {value});
            field.setMustInput(true);
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[] {value});
            this.getView().getModel().setValue(value, "");
            field.setMustInput(false);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 如果毕业院校不为空的时候，院校属性设置为毕业院校带过来的属性,且不可输入
        if(model.getValue(GRADUATESCHOOL)!=null &&  ((DynamicObject)model.getValue(GRADUATESCHOOL)).getLong("id")!=OTHERSCHOOLID) {
            model.setValue(SCHOOLTYPE, ((DynamicObject)model.getValue(GRADUATESCHOOL)).getDynamicObjectCollection("collegecharact"));
            // 设置院校类别为不可输入
            view.setEnable(Boolean.FALSE, new String[] {SCHOOLRECORD});
        }
    }
}
