/*
 * Drives the relationship edit form. After data binding, and whenever the in-group flag or the
 * document type changes, it shows, enables or makes mandatory the employee-number and
 * document-number fields. Before a save, it passes the chosen document type id and number to
 * certfTypeCheck, whose switch sends each of four type ids to its own validator and returns a
 * localized message or an empty string. The save check then separately requires the phone to be
 * exactly 11 digits. The static checks are public and keep no state, so certfTypeCheck can be
 * called without a form.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.common.util.IDCardUtils;

/**
 * @desc 主要服务于成员关系编辑界面
 */
public class PerSocialRelEdit extends HRDataBaseEdit {

    /**
     * Field keys shared by the bind, change and save handlers; each must match the form's property
     * and control keys.
     */
    private static final String ISWORKINGROUP = "isworkingroup";
    private static final String EMPNUMBER = "empnumber";
    private static final String DOCUMENTTYPE = "documenttypeid";
    private static final String DOCUMENTNUMBER = "documentnumber";

    /**
     * Passport rule: the whole value must be one or more characters, none of them from the CJK
     * ideograph range the class names; an empty value fails because of the plus.
     */
    private static final String PASSPORT_REGEX = "[^\u4e00-\u9fa5]+$";
    /**
     * Both permit rules need 18 characters: a fixed six-digit prefix followed by twelve characters
     * drawn from the class. checkHKAndMCId and checkTWId also require IDCardUtils to accept the
     * value.
     */
    private static final String HKANDMC_ID_REGEX = "^(810000|820000)[0-9|X]{12}$";
    private static final String TAIWAN_ID_REGEX = "^(830000)[0-9|X]{12}$";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        // The flag is unboxed in the if below, so the bound value must be non-null here.
        Boolean isWorkinGroup = (Boolean) view.getModel().getValue(ISWORKINGROUP);
        FieldEdit empnumberEdit = (FieldEdit) view.getControl(EMPNUMBER);
        DynamicObject documentType = (DynamicObject) this.getModel().getValue(DOCUMENTTYPE);
        FieldEdit documentNumber = (FieldEdit) view.getControl(DOCUMENTNUMBER);
        // Outside the group the field is hidden rather than disabled; only propertyChanged makes
        // it visible again.
        if(isWorkinGroup){
            empnumberEdit.setMustInput(true);
            view.setEnable(true,EMPNUMBER);
        } else {
            view.setVisible(false,EMPNUMBER);
        }

        // The document number is editable and required exactly when a document type is chosen, so
        // a record without a type can be saved with no number.
        if(documentType == null){
            documentNumber.setMustInput(false);
            view.setEnable(false,DOCUMENTNUMBER);
        } else {
            documentNumber.setMustInput(true);
            view.setEnable(true,DOCUMENTNUMBER);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        String key = e.getProperty().getName();
        // Unchecking hides the employee number and clears it, so a number typed earlier is not
        // saved with a record outside the group.
        if(key.equals(ISWORKINGROUP)){
            Boolean isWorkGrop = (Boolean) model.getValue(ISWORKINGROUP);
            FieldEdit empnumberEdit = (FieldEdit) view.getControl(EMPNUMBER);
            if(isWorkGrop){
                view.setVisible(true,EMPNUMBER);
                view.setEnable(true,EMPNUMBER);
                empnumberEdit.setMustInput(true);
            } else {
                view.setVisible(false,EMPNUMBER);
                model.setValue(EMPNUMBER,"");
            }
        }
        if(key.equals(DOCUMENTTYPE)){
            DynamicObject documentType = (DynamicObject) model.getValue(DOCUMENTTYPE);
            FieldEdit documentNumber = (FieldEdit) view.getControl(DOCUMENTNUMBER);
            // Removing the type also clears the number, because a number with no type is never
            // checked on save.
            if(documentType == null){
                documentNumber.setMustInput(false);
                model.setValue(DOCUMENTNUMBER,"");
                view.setEnable(false,DOCUMENTNUMBER);
            } else {
                documentNumber.setMustInput(true);
                view.setEnable(true,DOCUMENTNUMBER);
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        AbstractOperate operate = (AbstractOperate) e.getSource();
        IFormView view = this.getView();
        // Only the save operation is validated; other operations pass through untouched.
        if (StringUtils.equals("save", operate.getOperateKey())) {
            DynamicObject typeDy = (DynamicObject) this.getModel().getValue(DOCUMENTTYPE);
            String phone = (String) this.getModel().getValue("phone");
            // The document check runs only when a type is set. The type's id is passed as a
            // string, so any id other than the four handled in certfTypeCheck yields an empty
            // message and passes.
            if (typeDy != null) {
                String documentType = typeDy.getString("id");
                String documentnumber = (String) this.getModel().getValue(DOCUMENTNUMBER);
                String msg = certfTypeCheck(documentType, documentnumber);
                if (!"".equals(msg)) {
                    view.showErrorNotification(msg);
                    e.setCancel(true);
                }
            }
            // The phone check runs whatever the document result was, so both errors can appear and
            // either one cancels the save; an empty string is not 11 digits and fails.
            if(phoneValidator(phone) != 0){
                view.showErrorNotification(ResManager.loadKDString("联系电话格式不正确",
                        "PerSocialRelEdit_0", "hr-hers-formplugin"));
                e.setCancel(true);
            }
        }
    }

    /**
     * 功能描述: 十七位数字本体码+一位数字校验码的验证
     *
     * @param id
     * @return 符合返回0
     */
    private int validator(String id) {

        String str = "[1-9]{2}[0-9]{4}(19|20)[0-9]{2}((0[1-9]{1})|(1[1-2]{1}))" +
                "((0[1-9]{1})|([1-2]{1}[0-9]{1}|(3[0-1]{1})))[0-9]{3}[0-9x]{1}";

        Pattern pattern = Pattern.compile(str);
        // 使用compile()方法创建Pattern实例。
        boolean bool = pattern.matcher(id).matches();
        return bool ? 0 : 1;
    }

    /**
     * 功能描述: 校验电话号码
     *
     * @param phoneNumber
     * @return 符合返回0
     */
    private int phoneValidator(String phoneNumber) {

        // Java's \d matches ASCII digits by default, so 12345678901 returns 0, while 123-4567-8901
        // or a 10-digit number returns 1.
        String str = "^\\d{11}$";

        Pattern pattern = Pattern.compile(str);
        // 使用compile()方法创建Pattern实例。
        boolean bool = pattern.matcher(phoneNumber).matches();
        return bool ? 0 : 1;
    }

    /**
     * 根据证件类型校验证件号码格式
     *
     * @param certfTypeId 证件类型
     * @param certfNumber 证件号码
     * @return 校验不通过时的提示信息，通过时为空字符串
     */
    public static String certfTypeCheck(String certfTypeId, String certfNumber) {
        // Starts empty, so a type id outside the cases falls to the default and counts as valid.
        String msg = "";
        //1010 身份证
        //1020 护照
        //1030 港澳通行证
        //1040 台湾通行证
        switch (certfTypeId) {
            case "1010":
                if (!checkIDCardValid(certfNumber)) {
                    msg = ResManager.loadKDString("身份证号码格式有误",
                            "PerSocialRelEdit_1", "hr-hers-formplugin");
                }
                break;
            case "1020":
                // Passports, Hong Kong/Macau permits and Taiwan permits share one message key, so
                // the user sees the same text for all three.
                if (!checkPassPort(certfNumber)) {
                    msg = ResManager.loadKDString("请填写正确的证件号",
                            "PerSocialRelEdit_2", "hr-hers-formplugin");
                }
                break;
            case "1030":
                if (!checkHKAndMCId(certfNumber)) {
                    msg = ResManager.loadKDString("请填写正确的证件号",
                            "PerSocialRelEdit_2", "hr-hers-formplugin");
                }
                break;
            case "1040":
                if (!checkTWId(certfNumber)) {
                    msg = ResManager.loadKDString("请填写正确的证件号",
                            "PerSocialRelEdit_2", "hr-hers-formplugin");
                }
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 验证身份证号
     *
     * @param idCardNo 身份证号
     * @return boolean
     */
    public static boolean checkIDCardValid(String idCardNo) {
        return IDCardUtils.checkIDCard(idCardNo);
    }

    /**
     * 验证港澳通行证号
     *
     * @param idCardNo 港澳通行证号
     * @return boolean
     */
    public static boolean checkHKAndMCId(String idCardNo) {
        Pattern pattern = Pattern.compile(HKANDMC_ID_REGEX);
        Matcher m = pattern.matcher(idCardNo);
        // The && short-circuits, so IDCardUtils is consulted only for values that already match
        // the prefix pattern.
        return m.matches() && IDCardUtils.checkIDCard(idCardNo);
    }

    /**
     * 验证台湾通行证号
     *
     * @param idCardNo 台湾通行证号
     * @return boolean
     */
    public static boolean checkTWId(String idCardNo) {
        Pattern pattern = Pattern.compile(TAIWAN_ID_REGEX);
        Matcher m = pattern.matcher(idCardNo);
        // The same two-stage check as checkHKAndMCId, using the Taiwan prefix.
        return m.matches() && IDCardUtils.checkIDCard(idCardNo);
    }

    /**
     * 验证护照号
     *
     * @param passPort 护照号
     * @return boolean
     */
    public static boolean checkPassPort(String passPort) {
        Pattern pattern = Pattern.compile(PASSPORT_REGEX);
        Matcher m = pattern.matcher(passPort);
        // matches() tests the whole string, so one character from the excluded range anywhere
        // makes the check fail.
        return m.matches();
    }

}
