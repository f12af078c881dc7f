/*
 * Shows a confirmation dialog whose texts, counts and actions all come from custom parameters set
 * by whoever opened it. After binding, the person-count labels and the optional operation-name
 * labels are rebuilt from those parameters. Pressing confirm with isjump false runs
 * executeOperation, which has two paths. It either triggers the parent page's cached submit
 * operation, or it reflectively calls a named class method with a JSON argument list. The export
 * button builds an Excel file from the passed rows and headers and offers it for download. Data
 * returned by any child window is forwarded unchanged to this dialog's own parent.
 */
package kd.hr.hers.formplugin.web;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.HRTypesContainer;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class ConfirmPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(ConfirmPlugin.class);

    /**
     * 绑定数据后渲染人数及操作名称标签
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The four count values are read as strings and are not checked here, so a missing
        // parameter arrives at renderPage as null and still replaces its label.
        String allPerson = (String) this.getView().getFormShowParameter().getCustomParam("allperson");
        String fitPerson = (String) this.getView().getFormShowParameter().getCustomParam("fitperson");
        String unFitPerson = (String) this.getView().getFormShowParameter().getCustomParam("unfitperson");
        String waitConfirmPerson = (String) this.getView().getFormShowParameter().getCustomParam("wait_confirm_person");
        String opertationName = (String) this.getView().getFormShowParameter().getCustomParam("operation");
        renderPage(allPerson, fitPerson, waitConfirmPerson, unFitPerson, opertationName);
    }

    /**
     * 注册界面事件监听
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys are routed to click, so any other button on the form does nothing
        // through this plugin.
        this.addClickListeners("confirm");
        this.addClickListeners("exportexcel");
    }

    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt) {
        Control sControl = (Control)evt.getSource();
        //确认
        if (HRStringUtils.equals(sControl.getKey(), "confirm")) {
            // The isjump parameter picks the confirm path and must be present, since it is unboxed
            // straight into a primitive.
            boolean isJump = (boolean) this.getView().getFormShowParameter().getCustomParam("isjump");
            if (isJump) {
                jumpPage();
            } else {
                executeOperation();
            }
        }
        //导出excel
        if (HRStringUtils.equals(sControl.getKey(), "exportexcel")) {
            exportExcel();
        }
    }


    /**
     * 窗口监听处理
     *
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // A null result means the child window closed without choosing anything, so nothing is
        // passed upward in that case.
        if (closedCallBackEvent.getReturnData() != null) {
            this.getView().returnDataToParent(closedCallBackEvent.getReturnData());
        }
    }

    private void jumpPage() {
    }

    private void executeOperation() {
        String clazzName = (String) this.getView().getFormShowParameter().getCustomParam("classname");
        String methodName = (String) this.getView().getFormShowParameter().getCustomParam("methodname");
        JSONArray params = (JSONArray) this.getView().getFormShowParameter().getCustomParam("parameters");
        // The checkbox value goes only to the submit path below, where it is sent to the parent as
        // the text "true" or "false".
        Boolean checkFlag = (Boolean)this.getModel().getValue("checkboxfield");
        // An empty classname means the parent page's own submit operation is run instead of a
        // reflective call.
        if (HRStringUtils.isEmpty(clazzName))
        {
            OperateOption option = OperateOption.create();
            option.setVariableValue("CALLBACK_SUBMIT", checkFlag.toString());

            IFormView parentView = this.getView().getParentView();
            String pageId = parentView.getPageId();
            // The operation key is read from the parent page's cache under SUBMIT_OP, keyed by the
            // parent's pageId, rather than from this dialog's parameters.
            HRPageCache hrPageCache = new HRPageCache(pageId);
            parentView.invokeOperation(hrPageCache.get("SUBMIT_OP", String.class), option);
            // Pushes the parent view's pending client actions from invokeOperation to the browser
            // before this dialog closes.
            this.getView().sendFormAction(parentView);
            this.getView().close();
        }
        else
        {
            try {
                Class<?> cls = HRTypesContainer.getOrRegister(clazzName);
                Method method = null;
                // getDeclaredMethods lists only methods declared in this class, so inherited
                // methods are never matched.
                Method[] declaredMethods = cls.getDeclaredMethods();
                for (Method m : declaredMethods) {
                    // A method matches on name and argument count only; with parameters [1,"a"]
                    // and methodname "save", save(x, y) matches but save(x) does not, and among
                    // same-count overloads the first one found wins.
                    if (HRStringUtils.equals(m.getName(), methodName) && params.size() == m.getParameterCount()) {
                        method = m;
                        break;
                    }
                }
                if (method == null) {
                    // Throwing routes a missing method into the same catch as any other failure,
                    // so it is logged and shown as an error.
                    throw new Exception("invoked method can not find in the class");
                }
                int modifiers = method.getModifiers();
                if (!method.isAccessible()) {
                    // Lets private or package methods of the target class be called as well.
                    method.setAccessible(true);
                }
                // A static method ignores the receiver, so the Class object is passed; otherwise a
                // new instance is built through the no-argument constructor. The JSON elements are
                // passed as they are, so their runtime types must fit the parameter types or
                // invoke throws into the catch.
                if (Modifier.isStatic(modifiers)) {
                    method.invoke(cls, params.toArray());
                } else {
                    method.invoke(cls.newInstance(), params.toArray());
                }
            } catch (Exception e) {
                logger.error("confirmPlugin executeOperation error: ", e);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("操作执行失败。", "ConfirmPlugin_0", "hr-hers-formplugin"));
                // Returning here keeps the dialog open after a failure; it closes only when the
                // call succeeded.
                return;
            }
            this.getView().close();
        }

        
    }

    private void exportExcel() {
        String excelName = (String) this.getView().getFormShowParameter().getCustomParam("excelname");
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataList = new ArrayList<HRExportHeadObject>();
        try {
            // The headdatalist parameter is turned back into text and parsed as a list of
            // HRExportHeadObject. If parsing fails, the error is logged and export goes on with
            // the empty list created above.
            headDataList =
                    (List<HRExportHeadObject>) HRJSONUtils.cast(this.getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class, new Class[] {HRExportHeadObject.class});
        } catch (IOException e) {
            logger.error(e);
        }

        // Stays null when the export helper throws, which skips the download below.
        String exportUrl = null;

        try {
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
            this.getView().showErrorNotification(
                    ResManager.loadKDString("导出失败。", "ConfirmPlugin_1", "hr-hers-formplugin"));
        }

        // A download is offered only when a URL was produced; a failed export is reported above.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportUrl);
        }
    }
    /**
     * Each label is rebuilt as new metadata with the same key, so the passed text replaces
     * whatever the form designer set. The four count labels are always replaced; the three
     * operation labels only when a non-empty operation name was passed, otherwise they keep their
     * design-time text.
     */
    private void renderPage(String allPerson, String fitPerson, String waitConfirmPerson, String unFitPerson, String operationName) {
        LabelAp lblAllPerson = this.createLabel("allperson", allPerson);
        this.getView().updateControlMetadata("allperson", lblAllPerson.createControl());

        LabelAp lblFitPerson = this.createLabel("fitperson", fitPerson);
        this.getView().updateControlMetadata("fitperson", lblFitPerson.createControl());

        LabelAp lblNoFitPerson = this.createLabel("unfitperson", unFitPerson);
        this.getView().updateControlMetadata("unfitperson", lblNoFitPerson.createControl());

        LabelAp lblWaitConfirmPerson = this.createLabel("wait_confirm_person", waitConfirmPerson);
        this.getView().updateControlMetadata("wait_confirm_person", lblWaitConfirmPerson.createControl());

        if(HRStringUtils.isNotEmpty(operationName)) {
            LabelAp lblOperationField1 = this.createLabel("operationfield1", operationName);
            this.getView().updateControlMetadata("operationfield1", lblOperationField1.createControl());

            LabelAp lblOperationField2 = this.createLabel("operationfield2", operationName);
            this.getView().updateControlMetadata("operationfield2", lblOperationField2.createControl());

            LabelAp lblOperationField3 = this.createLabel("operationfield3", operationName);
            this.getView().updateControlMetadata("operationfield3", lblOperationField3.createControl());
        }
    }
    /**
     * The key must equal an existing control key, because updateControlMetadata replaces the
     * control with that key.
     */
    private LabelAp createLabel(String key, String name){
        LabelAp lbl =new LabelAp();
        lbl.setKey(key);
        lbl.setName(new LocaleString(name));
        return lbl;
    }
}
