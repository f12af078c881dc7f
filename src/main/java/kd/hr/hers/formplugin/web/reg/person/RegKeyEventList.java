/*
 * Lets a list shown inside a parent registration view start a new key event and react when no key
 * events remain. Clicking the new button opens the hers_regevent form modally and passes on the
 * person and employee ids that the parent view received as custom parameters. After each operation
 * the list queries hers_regevent for records matching the parent's person number. If none match,
 * it hides its own add buttons and shows the flexappranothing panel in the parent.
 */
package kd.hr.hers.formplugin.web.reg.person;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 登记-添加关键事件插件
 */
public class RegKeyEventList extends HRDataBaseList {

    private static final String     BAR_NEW              = "bar_new";
    private static final String     CALLBACKID_MYCALLBACK = "mycallback";
    /**
     * Serves both as the custom parameter key read from the parent view and as the field path
     * queried on hers_regevent.
     */
    private static final String     PERSON_NUMBER = "person.number";
    private static final String     BAR_ADDKEYEVENT = "bar_addkeyevent";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BAR_NEW);
    }

    @Override
    public void itemClick(ItemClickEvent evt){
        String itemKey = evt.getItemKey();
        // Only the new button is handled; any other item key falls through to the default branch
        // and does nothing.
        switch (itemKey) {
            case BAR_NEW:
                //新增关键事件
                openKeyEvent();
                break;
            default:
                break;
        }
    }

    private void openKeyEvent(){
        // 人员id
        Long personId = getCustomId("person");
        // 任职id
        Long employeeId = getCustomId("employee");
        // Both ids fall back to 0 when the parent did not pass them, so the opened form always
        // gets a non-null Long under the same keys that RegKeyEventPlugin.beforeBindData reads.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hers_regevent");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACKID_MYCALLBACK));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("person", personId);
        formShowParameter.setCustomParam("employee", employeeId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Reads from the parent view's show parameters, not this list's own, so this list must have
     * been opened from a parent view. The value is converted through its string form: 5 or "5"
     * both give 5L, and a non-numeric string makes Long.valueOf throw NumberFormatException.
     */
    private Long getCustomId(String paramKey){
        Map<String, Object>  customParams = getView().getParentView().getFormShowParameter().getCustomParams();
        Object param = customParams.get(paramKey);
        if (null != param){
            return Long.valueOf(param.toString());
        }
        return 0L;
    }

    /**
     * Unlike getCustomId, a missing key gives null rather than 0.
     */
    private String getCustom(String paramKey){
        Map<String, Object>  customParams = getView().getParentView().getFormShowParameter().getCustomParams();
        Object param = customParams.get(paramKey);
        if (null != param){
            return param.toString();
        }
        return null;
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs e) {
        String personNumber = getCustom(PERSON_NUMBER);
        QFilter filterEnrollDate = new QFilter(PERSON_NUMBER, "=", personNumber);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_regevent");
        DynamicObject[] query = helper.query(new QFilter[]{filterEnrollDate});
        // An empty result means the person has no key events, so the add buttons here are hidden
        // and the parent shows its placeholder panel instead.
        if (query.length == 0){
            getView().setVisible(false, BAR_NEW);
            getView().setVisible(false, BAR_ADDKEYEVENT);
            IFormView parentView = getView().getParentView();
            parentView.setVisible(true, "flexappranothing");
            parentView.updateView();
            // Forwards the parent's queued visibility and refresh changes so they reach the client
            // in this same response.
            getView().sendFormAction(parentView);
        }
    }


}
