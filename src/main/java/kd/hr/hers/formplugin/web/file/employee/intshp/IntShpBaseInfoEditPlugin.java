/*
 * Loads one person's basic details into this form and keeps them consistent while the user edits.
 * Before binding, it reads the person id from the "currentObjectPKId" custom parameter, queries
 * four entities (person, non-sensitive profile, contact, major credential) and copies their fields
 * into the model, then derives the head picture URL. Clicking "liveshow" opens a modal address
 * picker, and closedCallBack writes the returned address back. Changing birthday recomputes age.
 * Changing phone or email, and the save operation, call the HERS service validators, and save is
 * cancelled only when the service returns a message whose isQuit is not "Y".
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.common.util.CalculateAgeUtil;

/**
 * 功能描述(Description)：内推内荐-基本信息页面
 */
public class IntShpBaseInfoEditPlugin extends HRDataBaseEdit {
    private static final Log logger = LogFactory.getLog(IntShpBaseInfoEditPlugin.class);

    private static final String BTN_SAVE = "btnsave";
    /**
     * Used as the clickable control key, as the close-callback action id and as the model field
     * that holds the joined address text.
     */
    private static final String LIVESHOW = "liveshow";
    /**
     * ADDRESS and LGADDRESS are the custom-parameter keys sent to the picker and also the keys
     * read from the map it returns.
     */
    private static final String ADDRESS = "address";
    private static final String LGADDRESS = "lgaddress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both keys get click listeners, but click only has a case for LIVESHOW.
        addClickListeners(BTN_SAVE, LIVESHOW);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Order matters: setFakeHeadPic reads "headsculpture", which setPersonInfo writes first.
        setPersonInfo();
        setFakeHeadPic();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch (key) {
            case LIVESHOW:
                IDataModel model = this.getModel();
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("hers_intshpliveaddress");
                // The action id LIVESHOW routes the picker's result to the LIVESHOW case in
                // closedCallBack.
                showParameter.setCloseCallBack(new CloseCallBack(this, LIVESHOW));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The current address code and detail text are passed so the picker opens with the
                // existing values.
                showParameter.setCustomParam(ADDRESS, model.getValue("live"));
                showParameter.setCustomParam(LGADDRESS,model.getValue("liveaddress"));
                this.getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
        switch (actionId) {
            case LIVESHOW:
                // Return data is null when the picker closes without returning anything; the model
                // is then left unchanged.
                if (returnData != null) {
                    Object address = returnData.get(ADDRESS);
                    // A missing address code becomes "", which makes getFullName return "" without
                    // querying.
                    String live = (address == null) ? "" : address.toString();
                    String liveAddress = (String) returnData.get(LGADDRESS);
                    // The dirty flag is saved before the two writes and reset afterwards if it was
                    // clear, so writing live and liveaddress alone does not mark the form as
                    // changed; the LIVESHOW write comes after that reset.
                    boolean isChanged = getModel().getDataChanged();
                    getModel().setValue("live", live);
                    getModel().setValue("liveaddress", liveAddress);
                    if (!isChanged)
                        getModel().setDataChanged(false);
                    // For example, full name "A" and detail "B" give "A_B". A code with no
                    // matching division gives "_B".
                    getModel().setValue(LIVESHOW, getFullName(live) + "_" + liveAddress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the save operation is validated; all other operations pass through.
        if ("save".equals(operateKey)) {
            IFormView view = this.getView();
            IDataModel model = this.getModel();
            String phone = (String) model.getValue("phone");
            long personId = model.getDataEntity().getLong("person.id");
            // Phone is checked before email, and when phone cancels the save the email check never
            // runs.
            if (validate(args, view, "validatePhoneHERS", personId, phone)) {
                return;
            }
            String peremail = (String) model.getValue("peremail");
            if (validate(args, view, "validateEmailHERS", personId, peremail)) {
                return;
            }
        }
    }

    /**
     * Returns true only when it cancelled the save. The service map carries "msg" and "isQuit". An
     * empty msg does nothing. A non-empty msg with isQuit "Y" sets the message but lets the save
     * continue and returns false. Any other non-empty msg cancels.
     */
    private boolean validate(BeforeDoOperationEventArgs args, IFormView view, String methodName, long personId,
                             String value) {
        Map<String, Object> map = (Map<String, Object>) HRMServiceHelper.invokeHRService("hers", "IHERSService",
                methodName, new Object[] {personId, value});
        String msg = (String) map.get("msg");
        if (!HRStringUtils.isEmpty(msg)) {
            if (!"Y".equals(map.get("isQuit"))) {
                args.setCancelMessage(msg);
                // Sends the parent view's queued client actions along with this response.
                view.sendFormAction(view.getParentView());
                args.setCancel(true);
                return true;
            } else {
                args.setCancelMessage(msg);
                view.sendFormAction(view.getParentView());
            }

        }
        return false;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IFormView view = this.getView();
        OperationStatus pageStatus = view.getFormShowParameter().getStatus();
        // In VIEW status nothing is recomputed or validated.
        if (pageStatus.compareTo(OperationStatus.VIEW) == 0) {
            return;
        }
        IDataModel model = this.getModel();
        // The person id comes from the "person" field that setPersonInfo fills; it is read for
        // every property change, even those that do not need it.
        long personId = model.getDataEntity().getLong("person.id");
        String name = e.getProperty().getName();
        switch (name) {
            case "birthday":
                changeBirthday();
                break;
            case "phone":
                String phone = (String) model.getValue("phone");
                validate(view, "validatePhoneHERS", personId, phone);
                break;
            case "peremail":
                String peremail = (String) model.getValue("peremail");
                validate(view, "validateEmailHERS", personId, peremail);
                break;
            default:
                break;
        }
    }

    /**
     * Only notifies the user and never blocks. The message appears on the parent view, as a tip
     * when isQuit is "Y" and as an error otherwise. An empty msg shows nothing.
     */
    private void validate(IFormView view, String validateMethod, long personId, String value) {
        Map<String, Object> map = (Map<String, Object>) HRMServiceHelper.invokeHRService("hers", "IHERSService",
                validateMethod, new Object[] {personId, value});
        String msg = (String) map.get("msg");
        if (!HRStringUtils.isEmpty(msg)) {
            if ("Y".equals(map.get("isQuit"))) {
                view.getParentView().showTipNotification(msg);
                view.sendFormAction(view.getParentView());
            } else {
                view.getParentView().showErrorNotification(msg);
                view.sendFormAction(view.getParentView());
            }
        }
    }

    /**
     * Returns "" for an empty code or when no bd_admindivision record matches; otherwise it
     * returns that record's full name, looked up with adminId as the key.
     */
    private String getFullName(String adminId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_admindivision");
        if (HRStringUtils.isEmpty(adminId)) {
            return "";
        }
        DynamicObject object = helper.queryOriginalOne("fullname", adminId);
        return object == null ? "" : object.getString("fullname");
    }

    private void changeBirthday() {
        Object birthday = this.getModel().getValue("birthday");
        try {
            // A cleared birthday resets age to 0 instead of leaving a stale value.
            if (ObjectUtils.isEmpty(birthday)) {
                this.getModel().setValue("age", 0);
            } else {
                // The date is turned into yyyy-MM-dd text, which getAgeByBirth parses to compute
                // the age.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                this.getModel().setValue("age", CalculateAgeUtil.getAgeByBirth(format.format((Date) birthday)));
            }
        } catch (ParseException e1) {
            // If parsing fails, the error is logged and age keeps its previous value.
            logger.error(e1);
        }
    }

    /**
     * @Description: 查询并设置个人信息
     */
    private void setPersonInfo() {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        Object objectPerson = view.getFormShowParameter().getCustomParam("currentObjectPKId");
        // Without the parameter nothing is loaded, and the form keeps its default values.
        if (objectPerson != null) {
            Long personId = Long.valueOf(objectPerson.toString());
            // 获取人员
            DynamicObject personDy = getPersonName(personId);
            // 获取个人非敏信息
            DynamicObject nontsDy = getPerNonTsProp(personId);
            // 获取联系方式信息
            DynamicObject contactDy = getContactInfo(personId);
            // 获取优先证件信息
            DynamicObject percreDy = getPerCreInfo(personId);
            // Each lookup is applied on its own; a null record leaves that group of fields
            // unchanged.
            if (personDy != null) {
                model.setValue("personname", personDy.getString("name"));
            }
            if (nontsDy != null) {
                // Setting "person" here is what later gives beforeDoOperation and propertyChanged
                // a person.id.
                model.setValue("person", nontsDy.get("person"));
                model.setValue("headsculpture", nontsDy.getString("headsculpture"));
                model.setValue("gender", nontsDy.getString("gender"));
                model.setValue("nationality", nontsDy.get("nationality"));
                model.setValue("birthday", nontsDy.getDate("birthday"));
                model.setValue("age", nontsDy.getInt("age"));
                model.setValue("folk", nontsDy.get("folk"));
            }
            if (contactDy != null) {
                model.setValue("peremail", contactDy.getString("peremail"));
                model.setValue("phone", contactDy.getString("phone"));
                model.setValue("live", contactDy.get("live"));
                model.setValue("liveaddress", contactDy.get("liveaddress"));
                String liveShow = getFullName(contactDy.getString("live")) + "_" + contactDy.getString("liveaddress");
                // The display text is blank when the detail address is empty; otherwise it is
                // "<division full name>_<detail>".
                model.setValue(LIVESHOW, HRStringUtils.isEmpty(contactDy.getString("liveaddress")) ? "" : liveShow);
            }
            if (percreDy != null) {
                model.setValue("ismajor", percreDy.getBoolean("ismajor"));
                model.setValue("credentialstype", percreDy.get("credentialstype"));
                model.setValue("number", percreDy.getString("number"));
            }
        }
    }

    /**
     * @Description: 获取头像
     */
    private void setFakeHeadPic() {
        // 头像
        IDataModel model = this.getModel();
        String headPicUrl = (String) model.getValue("headsculpture");
        // The stored head picture path is turned into a full image URL for the display-only field.
        model.setValue("fakeheadpic", HRImageUrlUtil.getImageFullUrl(headPicUrl));
    }

    /**
     * @Description: 获取人员个人信息
     */
    private DynamicObject getPerNonTsProp(Long personId) {
        // Returns one record of hers_pernontsprop for the person, or null if none exists.
        HRBaseServiceHelper pntInfoHelper = new HRBaseServiceHelper("hers_pernontsprop");
        QFilter pntInfoIdFilter = new QFilter("person.id", "=", personId);
        String selectFields = "person,gender,birthday,age,headsculpture,nationality,folk" ;
        return pntInfoHelper.queryOriginalOne(selectFields, new QFilter[]{pntInfoIdFilter});
    }

    /**
     * @Description: 获取人员联系方式信息
     */
    private DynamicObject getContactInfo(Long personId) {
        HRBaseServiceHelper contactInfoHelper = new HRBaseServiceHelper("hers_percontact");
        String selectFields = "live,liveaddress,phone,peremail";
        return contactInfoHelper.queryOriginalOne(selectFields,
                new QFilter[]{new QFilter("person.id", "=", personId)});
    }

    /**
     * @Description: 获取人员姓名
     */
    private DynamicObject getPersonName(Long personId) {
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
        // This entity is filtered on its own id, while the other lookups filter on person.id.
        QFilter filter = new QFilter("id","=",personId);
        QFilter[] filters = new QFilter[]{filter};
        return personHelper.queryOriginalOne("name",filters);
    }

    /**
     * @Description: 获取人员优先证件信息
     */
    private DynamicObject getPerCreInfo(Long personId) {
        HRBaseServiceHelper identityInfoHelper = new HRBaseServiceHelper("hers_percre");
        QFilter identityInfoIdFilter = new QFilter("person.id", "=", personId);
        // Only the credential flagged major ("1") is considered, so percreDy is null when the
        // person has none.
        QFilter isMajor = new QFilter("ismajor", "=", "1");
        identityInfoIdFilter.and(isMajor);
        QFilter[] identityInfoFilters = new QFilter[]{identityInfoIdFilter};
        return identityInfoHelper.queryOriginalOne("ismajor,credentialstype,number", identityInfoFilters);
    }
}
