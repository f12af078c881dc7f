/*
 * Edit plugin for a reply to a request: it opens the bill whose key is the "detailId" custom
 * parameter. Before binding, viewControl decides whether the submit button and the comment panels
 * can be used, from the bill's status, the employee's process record and whether the employee has
 * quit. It then shows the quit page or the person info page and fills in the request info. The
 * quit flag passes from viewControl to beforeBindData through the page cache, so viewControl has
 * to run first.
 */
package kd.hr.hers.formplugin.web.reg.ask;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.reg.RegProcessServiceHelper;
import kd.hr.hers.formplugin.web.reg.RegAskAndExamCommon;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;

/**
* @Description 转正征询回复表单插件
*/
public class RegAskReplyEdit extends HRDataBaseEdit {

    /**
     * The common helper draws the person and request info and handles every property change.
     */
    private RegAskAndExamCommon regAskAndExamCommon = new RegAskAndExamCommon();
    /** 征询人参数key */
    private static final String KEY_ASKPERSON="askperson";
    /** 离职标识缓存key */
    private static final String KEY_ISQUIT="key_isquit";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // 根据入参中的详情id设置单据主键
        BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
        // The opener must pass "detailId" as a String, since it becomes the bill's primary key
        // before loading.
        String pkId =(String)billShowParameter.getCustomParam("detailId");
        billShowParameter.setPkId(pkId);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before the page cache read below, because it stores the KEY_ISQUIT flag that
        // decides which page is shown.
        viewControl();
        IFormView view = getView();
        // 判断是否离职，离职则显示离职人员页面
        String isQuit = this.getPageCache().get(KEY_ISQUIT);
        if(!HRStringUtils.isEmpty(isQuit)&&HRStringUtils.equals("true",isQuit)){
            RegularBaseUtils.showQuitPersonPage(getView());
        }else{
            regAskAndExamCommon.showPersonInfoPage(view);
        }
        // 设置转正信息
        regAskAndExamCommon.setRegularInfo(view);
        // 如果是自己评价
        mySelfRegularAsk();
        // The dirty flag is saved before comment is copied into "commentshow", so that
        // display-only copy does not mark the bill as changed.
        boolean isChanged = getModel().getDataChanged();
        String comment = (String) getModel().getValue("comment");
        if (!HRStringUtils.isEmpty(comment)) {
            getModel().setValue("commentshow", comment);
        }
        if(!isChanged){
            getModel().setDataChanged(false);
        }


    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        regAskAndExamCommon.propertyChanged(key, getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey =afterDoOperationEventArgs.getOperateKey();
        // After a submit, control state is worked out again from the status now in the model.
        if(HRStringUtils.equals(operateKey,"submit")){
            viewControl();
        }
    }

    /**
     * 如果征询人与被征询人相同，显示为自我评价
     */
    private void mySelfRegularAsk() {
        Object personId = getView().getFormShowParameter().getCustomParam("person");
        Object askPersonId = getView().getFormShowParameter().getCustomParam(KEY_ASKPERSON);
        // The person and the asker are compared as plain custom parameter objects; when they
        // match, the comment label becomes a self-evaluation label.
        if (HRObjectUtils.equals(personId, askPersonId)) {
            Label lblAskComment = (Label) this.getView().getControl("lblaskcomment");
            lblAskComment.setText(ResManager.loadKDString("自我评价：", "RegAskReplyEdit_0",
                    "hr-hers-formplugin", new Object[0]));
        }

    }

    /**
     * 动态处理控件
     */
    private void viewControl() {
        // 被征询人权限控制
        String status =(String)getModel().getValue("status");
        // Status "1030" hides submit and locks the comment panel; any other status enables them.
        if(HRStringUtils.equals(status,"1030")){
            getView().setVisible(false,"bar_submit");
            getView().setEnable(false,"commentflex");
        }else{
            getView().setVisible(true,"bar_submit");
            getView().setEnable(true,"commentflex");
        }
        // "employee" is read as a String, matched against bemployee, then parsed with
        // Long.parseLong, which throws on non-numeric text.
        String employee =(String) getView().getFormShowParameter().getCustomParam("employee") ;
        DynamicObject processObject = RegProcessServiceHelper.processServiceHelper.queryOne("regstatus",
                new QFilter("bemployee","=",employee));
        String regStatus = processObject.getString("regstatus");
        // 转正完成或者转正撤回的不能更改
        boolean regComplete = HRStringUtils.equals(regStatus,"1040")||HRStringUtils.equals(regStatus,"1050");
        // 离职的不能更改
        boolean isQuit = PersonnelChangeServiceHelper.isQuit(Long.parseLong(employee));
        if(regComplete||isQuit){
            getView().setVisible(false,"bar_submit");
            getView().setEnable(false,"commentflex","opinionflex");
        }
        // 保存本页面人员离职信息
        getPageCache().put(KEY_ISQUIT,String.valueOf(isQuit));
    }
}
