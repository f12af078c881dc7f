/*
 * A confirmation dialog whose content and behaviour come entirely from custom parameters set by
 * the form that opens it. After binding, it rebuilds several label controls to show the passed
 * person counts, operation texts and unit. On "confirm", the "isjump" flag chooses between opening
 * another form and reflectively invoking a named class method. "exportexcel" builds an Excel file
 * from the passed rows and headers and triggers a download. When a form opened by jumpPage closes
 * with non-null data, closedCallBack passes that data on to this dialog's parent.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.HRTypesContainer;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 功能描述(Description)：内推内荐确认页面插件
 */

public class IntShpConfirmPlugin extends HRDynamicFormBasePlugin {

    private static final Log logger = LogFactory.getLog(IntShpConfirmPlugin.class);
    /**
     * CONFIRM and EXPORTEXCEL are the keys of the two buttons handled in click.
     */
    private final static String CONFIRM = "confirm";
    private final static String EXPORTEXCEL = "exportexcel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String allPerson = (String) this.getView().getFormShowParameter().getCustomParam("allperson");
        String fitPerson = (String) this.getView().getFormShowParameter().getCustomParam("fitperson");
        String noFitPerson = (String) this.getView().getFormShowParameter().getCustomParam("nofitperson");
        String unit = (String) this.getView().getFormShowParameter().getCustomParam("unit");
        String operation = (String) this.getView().getFormShowParameter().getCustomParam("operation");
        String fitOperation = (String) this.getView().getFormShowParameter().getCustomParam("fitoperation");
        // Labels are rebuilt after binding so that the texts from the opener replace the
        // design-time captions.
        updatePage(allPerson, fitPerson, noFitPerson, unit, operation, fitOperation);
    }

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        this.addClickListeners(CONFIRM);
        this.addClickListeners(EXPORTEXCEL);
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control) evt.getSource();
        String sKey = sControl.getKey();
        switch (sKey) {
            case CONFIRM:
                // "isjump" must be supplied as a Boolean; an absent value fails when it is
                // unboxed.
                boolean isJump = (boolean) this.getView().getFormShowParameter().getCustomParam("isjump");
                if (isJump) {
                    jumpPage();
                } else {
                    execuOpera();
                }
                break;
            case EXPORTEXCEL:
                exportExcel();
                break;

            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The callback's action id is not checked, so return data from any closed child form is
        // forwarded.
        if(closedCallBackEvent.getReturnData() != null){
            this.getView().returnDataToParent(closedCallBackEvent.getReturnData());
        }
    }

    /**
     * @Description: 跳转到相应页面
     */
    private void jumpPage() {
        // "formid" names the form to open, and "closecallbackpage" becomes the action id of its
        // close callback.
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formid");
        String closeCallBackPage = (String) this.getView().getFormShowParameter().getCustomParam("closecallbackpage");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        formShowParameter.setFormId(formId);
        String caption = (String) this.getView().getFormShowParameter().getCustomParam("caption");
        if(!HRStringUtils.isEmpty(caption)){
            formShowParameter.setCaption(caption);
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Every custom parameter of this dialog, including control values such as "isjump" and
        // "formid", is copied onto the new form.
        for(Map.Entry<String,Object> entry :customParams.entrySet()){
            formShowParameter.setCustomParam(entry.getKey(),entry.getValue());
        }
        formShowParameter.setCloseCallBack(new CloseCallBack(this, closeCallBackPage));
        // The target form is shown from the parent view, the parent's queued actions are sent, and
        // then this dialog closes.
        this.getView().getParentView().showForm(formShowParameter);
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

    /**
     * @Description: 根据操作进行相应跳转
     */
    private void execuOpera() {
        // "classname" and "methodname" pick the code to run, and "parameters" is passed to it
        // unchanged.
        String className = (String) this.getView().getFormShowParameter().getCustomParam("classname");
        String methodName = (String) this.getView().getFormShowParameter().getCustomParam("methodname");
        Object parameters = this.getView().getFormShowParameter().getCustomParam("parameters");

        try {
            // 根据去缓存中获取的className获取类和方法然后执行
            Class<?> cls = HRTypesContainer.getOrRegister(className);
            // The method must be declared on that class itself, not inherited, and take exactly
            // (Object, IFormView).
            Method method = cls.getDeclaredMethod(methodName, Object.class, IFormView.class);
            int modifiers = method.getModifiers();
            // A static method is invoked with the class as a receiver that is not used. An
            // instance method runs on a new instance created through the no-argument constructor
            // on each click.
            if (Modifier.isStatic(modifiers)) {
                method.invoke(cls, parameters, this.getView());
            } else {
                method.invoke(cls.newInstance(), parameters, this.getView());
            }
            // The page closes only after a successful call. On any exception the error is logged,
            // the user is notified and the confirm page stays open.
            this.getView().close();
        } catch (Exception e) {
            logger.error(e);
            this.getView().showErrorNotification(ResManager.loadKDString("操作执行失败。", "IntShpConfirmPlugin_0",
                    "hr-hers-formplugin", new Object[0]));
        }
    }

    /**
     * @Description: 页面高级条件导出数据
     */
    private void exportExcel() {
        String excelName = (String) this.getView().getFormShowParameter().getCustomParam("excelname");
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) this.getView().getFormShowParameter()
                .getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        // "headdatalist" is parsed as JSON into a list of HRExportHeadObject. If parsing fails,
        // the error is logged and the export continues with no headers.
        try {
            headDataList = HRJSONUtils.cast(this.getView().getFormShowParameter()
                    .getCustomParam("headdatalist").toString(), List.class, HRExportHeadObject.class);
        } catch (IOException e) {
            logger.error(e);
        }
        // 导出excel
        String exportUrl = null;
        try {
            // Builds the workbook from the rows and headers and returns a URL for the file.
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
            this.getView().showErrorNotification(ResManager.loadKDString("导出失败。", "IntShpConfirmPlugin_1",
                    "hr-hers-formplugin", new Object[0]));
        }
        // No download is triggered when the export throws or yields an empty URL; a thrown failure
        // is logged and reported to the user.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            // The client is told to download the file from that URL.
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    /**
     * @Description: 更新页面显示
     */
    private void updatePage(String allPerson, String fitPerson, String noFitPerson,
                             String unit, String operation, String fitOperation) {
        // 人数和操作框
        LabelAp lblAllPerson = createLabel("allperson", allPerson);
        // Each label is recreated with the same key, so updateControlMetadata replaces the
        // existing control's text with the passed value.
        this.getView().updateControlMetadata("allperson", lblAllPerson.createControl());

        LabelAp lblOperation = createLabel("operation", operation);
        this.getView().updateControlMetadata("operation", lblOperation.createControl());

        LabelAp lblFitPerson = createLabel("fitperson", fitPerson);
        this.getView().updateControlMetadata("fitperson", lblFitPerson.createControl());

        LabelAp lblFitOperation = createLabel("fitoperation", fitOperation);
        this.getView().updateControlMetadata("fitoperation", lblFitOperation.createControl());

        LabelAp lblNoFitPerson = createLabel("nofitperson", noFitPerson);
        this.getView().updateControlMetadata("nofitperson", lblNoFitPerson.createControl());

        // The same unit text is written to the three controls unit0, unit1 and unit2.
        for (int i = 0; i < 3; i++) {
            LabelAp lblUnit = createLabel("unit" + i, unit);
            this.getView().updateControlMetadata("unit" + i, lblUnit.createControl());
        }
    }

    /**
     * @Description: 创建文字框
     */
    private LabelAp createLabel(String key, String name){
        // Only the key and caption are set; all other label properties keep their defaults.
        LabelAp lbl = new LabelAp();
        lbl.setKey(key);
        lbl.setName(new LocaleString(name));
        return lbl;
    }
}
