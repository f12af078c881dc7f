/*
 * Drives a confirmation dialog that summarizes three groups of person ids passed in by the opening
 * form as JSON custom parameters: fit, did and nofit. After binding, it writes each group's count,
 * the overall total and an effective count into label controls by replacing their metadata.
 * Toggling the checkbox recolors the did-related labels and recomputes the effective count, with
 * or without the did persons. Confirming opens the form named by the jumppage parameter in a new
 * main tab with the chosen ids, then closes this dialog; an export action builds an Excel download
 * from other passed parameters.
 */
package kd.hr.hers.formplugin.web.reg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class RegConfirmPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(RegConfirmPlugin.class);
    private static final String CONFIRM = "confirm";
    private static final String EXPORTEXCEL = "exportexcel";
    private static final String LBL_ALLPERSON = "allperson";
    private static final String LBL_FITPERSON = "fitperson";
    private static final String LBL_DIDPERSON = "didperson";
    private static final String LBL_NOFITPERSON = "nofitperson";
    /**
     * Serves both as a control key for enabling and as the model field whose Boolean value decides
     * whether did persons are included.
     */
    private static final String BTN_CHECKBOX = "checkbox";
    private static final String LBL_BOXDESCRIPTION = "boxdescription";
    private static final String LBL_EFFECTPERSON = "effectperson";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(CONFIRM);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();

        try {
            // 获取父页面传来的参数
            FormShowParameter formShowParameter = view.getFormShowParameter();
            // Each parameter is re-parsed from its JSON string on every use and nothing is kept in
            // fields, so clickConfirm and checkBoxChange read the same source independently.
            List<Long> fitPersonIds = HRJSONUtils.cast((String) formShowParameter.getCustomParam("fit"), List.class);
            List<Long> didPersonIds = HRJSONUtils.cast((String) formShowParameter.getCustomParam("did"), List.class);
            List<Long> noFitPersonIds = HRJSONUtils.cast((String) formShowParameter.getCustomParam("nofit"), List.class);
            int fitSize = fitPersonIds.size(), didSize = didPersonIds.size(), nofitSize = noFitPersonIds.size();

            // 填充标签数量数据
            LabelAp allPersonLbl = this.createLabel(LBL_ALLPERSON, String.valueOf(fitSize + didSize + nofitSize));
            view.updateControlMetadata(LBL_ALLPERSON, allPersonLbl.createControl());
            LabelAp fitPersonLbl = this.createLabel(LBL_FITPERSON, String.valueOf(fitSize));
            view.updateControlMetadata(LBL_FITPERSON, fitPersonLbl.createControl());
            LabelAp didPersonLbl = this.createLabel(LBL_DIDPERSON, String.valueOf(didSize));
            view.updateControlMetadata(LBL_DIDPERSON, didPersonLbl.createControl());
            // With no did persons there is nothing to add, so the checkbox is disabled.
            if (didSize == 0) {
                this.getView().setEnable(false, BTN_CHECKBOX);
            }
            LabelAp nofitPersonLbl = this.createLabel(LBL_NOFITPERSON, String.valueOf(nofitSize));
            view.updateControlMetadata(LBL_NOFITPERSON, nofitPersonLbl.createControl());
            // The effective count starts at the fit size alone; in the example above it shows 3.
            LabelAp effectPersonLbl = this.createLabel(LBL_EFFECTPERSON, String.valueOf(fitSize));
            view.updateControlMetadata(LBL_EFFECTPERSON, effectPersonLbl.createControl());

        } catch (Exception e1) {
            logger.error(e1);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control) evt.getSource();
        // Dispatch is by control key; keys other than the two handled ones are ignored.
        switch (sControl.getKey()) {
            case CONFIRM:
                this.clickConfirm();
                break;
            case EXPORTEXCEL:
                this.exportExcel();
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // Only changes of the checkbox field trigger a recount; other fields pass through.
        if (HRStringUtils.equals(fieldKey, BTN_CHECKBOX)) {
            this.checkBoxChange();
        }
    }

    private void clickConfirm() {
        IDataModel model = getModel();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        try {
            List<Long> fitPersonIds = HRJSONUtils.cast((String) formShowParameter.getCustomParam("fit"), List.class);
            List<Long> didPersonIds = HRJSONUtils.cast((String) formShowParameter.getCustomParam("did"), List.class);
            String jumpPage = (String) formShowParameter.getCustomParam("jumppage");
            // When ticked, did ids are appended after the fit ids in the parsed list, so with fit
            // [1,2] and did [7] the target form receives [1,2,7].
            boolean isSelect = (Boolean) model.getValue(BTN_CHECKBOX);
            if (isSelect) {
                for (Long didId : didPersonIds) {
                    fitPersonIds.add(didId);
                }
            }
            showForm(jumpPage, fitPersonIds);

        } catch (IOException e) {
            logger.error(e);
        }

    }

    private void exportExcel() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String excelName = (String) formShowParameter.getCustomParam("excelname");
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) formShowParameter.getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        // Header definitions arrive as a JSON string and are parsed into HRExportHeadObject items;
        // if parsing fails, the empty list created above is passed on.
        try {
            headDataList = (List<HRExportHeadObject>) HRJSONUtils.cast(formShowParameter.getCustomParam("headdatalist").toString(), List.class, new Class[]{HRExportHeadObject.class});
        } catch (IOException e) {
            logger.error(e);
        }
        String exportUrl = null;
        try {
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
        }
        // A null or empty URL, including after a failed export, means no download action is sent
        // to the client.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            // Queues a client-side download action pointing at the generated file.
            clientViewProxy.addAction("download", exportUrl);
        }
    }

    private void showForm(String formId, List<Long> selectRowIds) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        // The target opens as a new tab of the main page rather than inside this dialog.
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        try {
            // Ids travel as a JSON string under the id parameter; if serialization fails, the form
            // still opens without it.
            formShowParameter.setCustomParam("id", HRJSONUtils.toString(selectRowIds));
        } catch (IOException e) {
            logger.error(e);
        }
        // The form is shown through the parent view and the parent's pending actions are sent
        // explicitly, so the new tab opens even though this dialog is closed right after.
        getView().getParentView().showForm(formShowParameter);
        this.getView().sendFormAction(this.getView().getParentView());
        getView().close();
    }

    private void checkBoxChange() {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        try {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            List<Long> fitPersonIds = HRJSONUtils.cast((String) formShowParameter.getCustomParam("fit"), List.class);
            List<Long> didPersonIds = HRJSONUtils.cast((String) formShowParameter.getCustomParam("did"), List.class);
            int fitSize = fitPersonIds.size(), didSize = didPersonIds.size();
            // Both branches re-render the did count and description labels in a color tied to the
            // checkbox state, and set the effective count to fit plus did when ticked (3 + 2 = 5
            // in the earlier example) or fit alone when not.
            boolean isSelect = (Boolean) model.getValue(BTN_CHECKBOX);
            if (isSelect) {
                this.updateLabel("#26B175", String.valueOf(didSize), LBL_DIDPERSON);
                this.updateLabel("#26B175", ResManager.loadKDString("本次继续发送", "RegConfirmPlugin_0", "hr-hers-formplugin", new Object[0]), LBL_BOXDESCRIPTION);
                LabelAp effectPersonLbl = this.createLabel(LBL_EFFECTPERSON, String.valueOf(fitSize + didSize));
                view.updateControlMetadata(LBL_EFFECTPERSON, effectPersonLbl.createControl());
            } else {
                this.updateLabel("#ff7f00", String.valueOf(didSize), LBL_DIDPERSON);
                this.updateLabel("#ff7f00", ResManager.loadKDString("本次继续发送", "RegConfirmPlugin_0", "hr-hers-formplugin", new Object[0]), LBL_BOXDESCRIPTION);
                LabelAp effectPersonLbl = this.createLabel(LBL_EFFECTPERSON, String.valueOf(fitSize));
                view.updateControlMetadata(LBL_EFFECTPERSON, effectPersonLbl.createControl());
            }
        } catch (Exception e) {
            logger.error(e);
        }

    }

    /**
     * Builds label metadata holding only key and text; the caller applies it with
     * updateControlMetadata.
     */
    private LabelAp createLabel(String key, String name) {
        LabelAp lbl = new LabelAp();
        lbl.setKey(key);
        lbl.setName(new LocaleString(name));
        return lbl;
    }

    /**
     * Like createLabel, but it also sets the foreground color and applies the metadata itself.
     */
    private void updateLabel(String color, String message, String key) {
        IFormView view = this.getView();
        LabelAp labelAp = new LabelAp();
        labelAp.setForeColor(color);
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(message));
        view.updateControlMetadata(key, labelAp.createControl());
    }
}
