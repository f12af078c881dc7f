/*
 * Builds the hobby, interest and letter label panels of a person's history view at run time, and
 * opens an add form that refreshes the parent view when it closes. Before data binding, the person
 * id is read from the custom parameter "currentObjectPKId" and that person's hobby history records
 * are queried. For each record, a label is added to each of three flex panels whose value is
 * non-empty, and the record's id is put into the "hers" app cache by index. The three panels'
 * labels are then merged into the form's existing containers. When the add form closes, parent
 * listeners are registered again, the related panel-set label on the parent is clicked if found,
 * and form actions are sent to the parent.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.EventObject;

import kd.bos.config.client.util.StringUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.IFormController;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.customControl.CustomDelLabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.QueryPerHobbyData;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;

public class PerHobbyRpHisViewPlugin extends HRDataBaseEdit {
    /**
     * Keys of the three flex panels; setContainer uses the same keys to find the form's existing
     * containers, so they must match the form layout.
     */
    private final static String FLEXPANELAPHOBBY = "flexpanelaphobby";
    private final static String FLEXPANELAPINTEREST = "flexpanelapinterest";
    private final static String FLEXPANELAPLETTER = "flexpanelapletter";
    private final static String TOOL_BARAP = "toolbarap";
    private final static String BTN_ADD = "baradd";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration itemClick would not receive clicks on the toolbar's add item.
        this.addItemClickListeners(TOOL_BARAP);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        if (BTN_ADD.equals(key)) {
            showParamater();
        }
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // createFlexpanelAp ignores both of its arguments, so nulls are passed.
        createFlexpanelAp(null,null);
    }

    private void createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
        // When the form was opened without this parameter nothing is built and the panels keep
        // their designed contents; a non-numeric value makes parseLong throw.
        String  currentId=(String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if(currentId!=null){
            Long personId=Long.parseLong(currentId);
            DynamicObject[] dys = QueryPerHobbyData.queryPerHobbyHisInfo(personId);
            FlexPanelAp hobbyPanel = new FlexPanelAp();
            hobbyPanel.setKey(FLEXPANELAPHOBBY);
            FlexPanelAp interestPanel = new FlexPanelAp();
            interestPanel.setKey(FLEXPANELAPINTEREST);
            FlexPanelAp letterPanel = new FlexPanelAp();
            letterPanel.setKey(FLEXPANELAPLETTER);
            // With no history rows the method returns before setContainer, so the containers stay
            // as designed.
            if (dys == null || dys.length == 0) {
                return ;
            }
            //有数据，展示
            for (int i = 0; i < dys.length; i++) {
                Long hobbyId = dys[i].getLong("id");
                // The cache key is built from the row index: the first record's id goes under
                // "hobbyId0", the second under "hobbyId1", and so on.
                HRAppCache.get("hers").put("hobbyId" + i, hobbyId);
                String hobby = dys[i].getString("hobby");
                String interest = dys[i].getString("interest");
                Object letter = dys[i].get("letter");
                if (HRStringUtils.isNotEmpty(hobby)) {
                    // Label keys join the field name and row index, e.g. "interest|2" for the
                    // third record's interest, which keeps keys distinct across panels and
                    // records.
                    CustomDelLabelAp hobbyLabel = createCustomDelLabelAp("hobby|" + i, hobby);
                    hobbyPanel.getItems().add(hobbyLabel.getCustomControlAp());
                }

                if (HRStringUtils.isNotEmpty(interest)) {
                    CustomDelLabelAp interestLabel = createCustomDelLabelAp("interest|" + i, interest);
                    interestPanel.getItems().add(interestLabel.getCustomControlAp());
                }

                // Letter is read as an Object, so null is checked before toString is called.
                if (letter != null && StringUtils.isNotEmpty(letter.toString())) {
                    CustomDelLabelAp letterLabel = createCustomDelLabelAp("letter|" + i, letter.toString());
                    letterPanel.getItems().add(letterLabel.getCustomControlAp());
                }
            }
            // Panels are attached only after the loop, so each holds its labels in record order.
            setContainer(FLEXPANELAPHOBBY, hobbyPanel);
            setContainer(FLEXPANELAPINTEREST, interestPanel);
            setContainer(FLEXPANELAPLETTER, letterPanel);
        }
    }

    private void setContainer(String panelName, FlexPanelAp flexPanelAp) {
        Container  container = (Container) this.getView().getControl(panelName);
        // The runtime items built from the metadata panel are appended to the existing container.
        // They are then indexed so the view can find them by key, and the metadata update sends
        // the new layout; the cast assumes the control under this key is a container.
        container.getItems().addAll(((Container) flexPanelAp.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(container.getItems());
        this.getView().updateControlMetadata(panelName, flexPanelAp.createControl());
    }

    private CustomDelLabelAp createCustomDelLabelAp(String key, String name) {
        CustomDelLabelAp labelap = new CustomDelLabelAp();
        labelap.setKey(key);
        labelap.setText(name);
        // Font size 12 and a 20px right margin space the labels apart when they sit in a row.
        labelap.setFontSize(12);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);
        labelap.setStyle(style);
        return labelap;
    }

    public void showParamater() {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The form id also serves as the close callback's action id, which closedCallBack compares
        // against.
        formShowParameter.setFormId("hers_perhobby_add");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_perhobby_add"));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the closing of the add form triggers the parent refresh.
        if (closedCallBackEvent.getActionId().equals("hers_perhobby_add")) {
            IFormView parentView = this.getView().getParentView();
            IFormController formController = parentView.getService(IFormController.class);
            // Listeners are registered on the parent through its form controller before the label
            // on it is clicked below.
            formController.registerListener();
            String relateEntityTypeId = (String) this.getView().getFormShowParameter().getCustomParam("hbss_entitytype_id");
            // The panel-set number is looked up from the entity type id passed as a custom param
            // together with this view's form id. Its lowercase form is the parent's control key.
            String panelSetNumber= QueryPercreData.queryRelatePanelSetNumber(relateEntityTypeId,"hers_perhobby_rpview");
            if (!HRStringUtils.isEmpty(panelSetNumber)) {
                // A blank number skips the click; the found control is cast to Label.
                Label button = (Label) parentView.getControl(panelSetNumber.toLowerCase());
                button.click();
            }
            // Sends the parent view's form actions so the work done on it in this callback reaches
            // the client.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
}
