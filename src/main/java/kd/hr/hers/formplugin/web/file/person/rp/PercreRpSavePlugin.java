/*
 * Backs the edit form for one personal credential of a person, whose id comes from the parent
 * view's "currentObjectPKId" parameter. Field changes adjust which fields are shown, enabled or
 * required. Before an operation runs, beforeDoOperation checks in turn for unchecked values, the
 * issue/expiration order and, on save, the major-credential rule, the expiration-or-no-fixed-term
 * rule and the ID-number format. The required mark on the expiration date is dropped when the save
 * button is clicked and restored on load or when setEndtime rejects the record.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;
import kd.hr.hers.business.file.dataservice.person.QueryPersonData;
import kd.hr.hers.common.util.IDCardUtils;

/**
 * 人员个人证件表单插件
 *
 */
public class PercreRpSavePlugin extends HRDataBaseEdit {
    private static final String ISMAJOR = "ismajor";
    private static final String ISSUEDATE = "issuedate";
    private static final String EXPIRATIONDATE = "expirationdate";
    private static final String CREDENTIALSTYPE = "credentialstype";
    private static final String COUNTRYCODE="countrycode";
    private static final String ISNOFIXEDTERM = "isnofixedterm";
    private static final String BTN_SAVE = "btnsave";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_SAVE);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Clearing the required mark here, before the save operation starts, lets a record with
        // "no fixed term" ticked and no expiration date pass; setEndtime then applies that rule
        // itself.
        if (key.equals(BTN_SAVE)) {
            setExpirationDateInput(false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String currentId = (String) getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Runs for every operation, not only save, and ends the handler at once if any value is
        // unchecked.
        boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.parseLong(currentId), getView().getEntityId(), getView());
        if (hasUncheckedValue) {
            args.setCancel(true);
            return;
        }
        // 校验日期范围
        if (getModel().getValue(ISSUEDATE) != null && getModel().getValue(EXPIRATIONDATE) != null) {
            verifyDate(args);
            if (args.isCancel()) {
                return;
            }
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        DynamicObject credentialsType = (DynamicObject) getModel().getValue(CREDENTIALSTYPE);
        if (formOperate.getOperateKey().equals("save")) {
            if (credentialsType == null) {
                return;
            }
            Long id = Long.parseLong(credentialsType.get("id").toString());

            // Called with tips off, so it only computes the flag, plus the error when no major
            // credential would remain; the flag is acted on only after the expiration and
            // ID-number checks below.
            int flag = setIsmajor(false);
            boolean isPass = setEndtime();
            if (!isPass) {
                args.setCancel(true);
                return;
            }

            // 证件类型为身份证时校验证件号码格式
            if (id == 1010) {
                String number = (String) getModel().getValue("number");
                if (!idCardValidate(number)) {
                    getView().showErrorNotification(ResManager.loadKDString("身份证件号码格式错误","PercreRpSavePlugin_0","hr-hers-formplugin"));
                    args.setCancel(true);
                    return;
                }
            }

            // Updating the other credentials is the last step, so it happens only when no check in
            // this handler has cancelled the save.
            if (flag == 1) {	//本证件设为主证件，其他证件改为非主证件
                this.setOthermajor();
            } else if (flag == 2) {	//本证件非主证件且已有其他主证件，保存通过
                args.setCancel(false);
            } else if (flag == 0) {
                args.setCancel(true);
                return;
            }
        }

    }

    // 属性修改事件
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // The flag returned here is ignored; the call only shows the tip that another credential
        // is already major.
        if (key.equals(ISMAJOR)) {
            setIsmajor(true);
        } else if (key.equals(CREDENTIALSTYPE)) {
            setCreTypeChanged();
            setCountryCodeVisible();
        } else if (key.equals(ISNOFIXEDTERM)) {
            // Ticking "no fixed term" clears any expiration date; unticking it leaves the field
            // empty.
            if ((Boolean) getModel().getValue(ISNOFIXEDTERM)) {
                getModel().setValue(EXPIRATIONDATE, null);
            }
        }
    }

    private boolean idCardValidate(String idCard) {
        return IDCardUtils.checkIDCard(idCard);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // All four are hidden first, then setCountryCodeVisible shows the ones the loaded
        // credential type needs; with no type selected they stay hidden.
        getView().setVisible(Boolean.FALSE, new String[] { "countrycode" });
        getView().setVisible(Boolean.FALSE, new String[] { "birthplace" });
        getView().setVisible(Boolean.FALSE, new String[] { "gender" });
        getView().setVisible(Boolean.FALSE, new String[] { "idcardaddress" });
        setCountryCodeVisible();  //按证件类型控制国家/地区等字段的显示
        setExpirationDateInput(true);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Without a parent view there is no person id to read, so the name is not prefilled.
        if (getView().getParentView() == null) return;
        String currentId = (String) getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (currentId != null) {
            // 姓名默认取上级页面中的人员姓名
            DynamicObject person = QueryPersonData.queryPersonName(Long.parseLong(currentId));

            if (person != null) {
                String name = person.getString("name");
                getModel().setValue("percardname", name);
            }
        }
    }

    /**
     * 用于检测是否可以设为主证件标记
     *
     * @return 1-本证件设为主证件,其他证件改为非主证件 2-不需修改,本证件非主证件且已有其他主证件 0-取消,没有证件是主证件
     */
    private Integer setIsmajor(boolean isShowTips) {
        // Stays 1 when the parent gives no person id, so the save goes on as a major credential.
        int flag = 1;

        Long pkId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("pkId"));
        Boolean isMajor = (Boolean) getView().getModel().getValue(ISMAJOR);
        String currentId = (String) getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (currentId != null) {
            Long personId = Long.parseLong(currentId);
            // A non-null result is handled as another credential of this person that is already
            // major; pkId is this record's own id, passed so the lookup can tell the two apart.
            DynamicObject percre = QueryPercreData.queryPercreInfo(personId, pkId);
            // Marking this record as major always yields 1, whether or not another major
            // credential exists; the tip is shown only when one exists and tips are on.
            if (isMajor) {
                if (percre != null) {
                    if (isShowTips) {
                        String percreTypeName = percre.getString("credentialstype.name");
                        getView().showErrorNotification(percreTypeName + ResManager.loadKDString("已是主证件,要将此证件设为主证件吗?","PercreRpSavePlugin_1","hr-hers-formplugin"));
                    }
                    flag = 1;
                }
            } else {
                // Not major and no other major credential: 0, so the save is cancelled. Not major
                // but another one exists: 2, and the save goes on unchanged.
                if (percre == null) {
                    getView().showErrorNotification(ResManager.loadKDString("必须要有一个证件做为主证件哦~","PercreRpSavePlugin_2","hr-hers-formplugin"));
                    flag = 0;
                } else {
                    flag = 2;
                }
            }
        }
        return flag;
    }

    /**
     * 将其他证件的主证件标志设为否
     *
     */
    private void setOthermajor() {
        Long pkId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("pkId"));
        String currentId = (String) getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (currentId != null) {
            Long personId = Long.parseLong(currentId);
            // Writes to stored data for the person, with this record's pkId as the one to leave
            // alone.
            QueryPercreData.updateIsmajor(personId, pkId);
        }
    }

    /**
     * 校验日期范围合法性
     */
    private void verifyDate(BeforeDoOperationEventArgs args) {

        IDataModel model = this.getView().getModel();
        DateProp startProp = (DateProp) model.getProperty(ISSUEDATE);
        DateProp endProp = (DateProp) model.getProperty(EXPIRATIONDATE);
        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();
        Date startDate = (Date) model.getValue(ISSUEDATE);
        Date endDate = (Date) model.getValue(EXPIRATIONDATE);

        StringBuilder sb = new StringBuilder();
        // Compares milliseconds. For example, if the issue date is one day after the expiration
        // date, the difference is 86400000 > 0, so the message "<issue name>不能晚于<expiration name>"
        // is shown, using the fields' display names, and the operation is cancelled.
        if (startDate.getTime() - endDate.getTime() > 0) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于", "PercreRpSavePlugin_3", "hr-hers-formplugin"));
            sb.append(endDateName);
            getView().showErrorNotification(sb.toString());
            args.setCancel(true);
        }
    }

    /**
    * 根据证件类型控制"国家/地区"、出生地、性别、地区及身份证地址字段的显示
    */
    private void setCountryCodeVisible() {
        Object obj = this.getView().getModel().getValue(CREDENTIALSTYPE);
        if (null != obj) {
            DynamicObject dy = (DynamicObject) obj;
            Long id = dy.getLong("id");
            // Type id 1020 shows country/region, birthplace and gender. Any other type hides them
            // and blanks the country code, so no value is kept from an earlier type.
            if (id.longValue() == 1020) {
               this.getView().setVisible(Boolean.valueOf(true), new String[] { COUNTRYCODE });
               this.getView().setVisible(Boolean.valueOf(true), new String[] { "birthplace" });
               this.getView().setVisible(Boolean.valueOf(true), new String[] { "gender" });
            } else {
               this.getView().setVisible(Boolean.valueOf(false), new String[] { COUNTRYCODE });
               this.getView().setVisible(Boolean.valueOf(false), new String[] { "birthplace" });
               this.getView().setVisible(Boolean.valueOf(false), new String[] { "gender" });
               this.getView().getModel().setValue(COUNTRYCODE,"");
           }
           // This check is independent of the one above: type 1010 swaps region for the ID-card
           // address. Every other type shows region and hides that address.
           if (id.longValue() == 1010) {
               this.getView().setVisible(Boolean.valueOf(false), new String[] { "region" });
               this.getView().setVisible(Boolean.valueOf(true), new String[] { "idcardaddress" });
           } else {
               this.getView().setVisible(Boolean.valueOf(true), new String[] { "region" });
               this.getView().setVisible(Boolean.valueOf(false), new String[] { "idcardaddress" });
           }
        }
    }

    private void setCreTypeChanged() {
        DynamicObject crrType = (DynamicObject) getModel().getValue(CREDENTIALSTYPE);
        // Clearing the type leaves the major flag and its enabled state as they were.
        if (crrType == null) {
            return;
        }
        boolean isIdentity = crrType.getBoolean("isidentity");
        // A type that is not an identity type forces the major flag off and disables it. An
        // identity type only enables the flag and does not tick it.
        if (!isIdentity) {
            getModel().setValue(ISMAJOR, isIdentity);
        }
        this.getView().setEnable(Boolean.valueOf(isIdentity), new String[] { ISMAJOR });
    }



    private boolean setEndtime() {
        Object expirationdate = this.getView().getModel().getValue(EXPIRATIONDATE);
        Object isnofixedterm = this.getView().getModel().getValue(ISNOFIXEDTERM);
        // A record passes if it has an expiration date or has "no fixed term" ticked. If neither
        // is set, the required mark comes back so the user sees which field to fill.
        if (null == expirationdate && isnofixedterm.equals(false)) {
            getView().showErrorNotification(ResManager.loadKDString("请填写有效期至或勾选长期有效!","PercreRpSavePlugin_4","hr-hers-formplugin"));
            setExpirationDateInput(true);
            return false;
        }
        return true;
    }

    /*
     * 动态控制证件有效期至
     */
    private void setExpirationDateInput(boolean isMustInput) {
        // Sets the required mark through a DateEdit bound by key to the current view, rather than
        // through a control looked up from the view.
        DateEdit dateEdit = new DateEdit();
        dateEdit.setKey(EXPIRATIONDATE);
        dateEdit.setView(this.getView());
        dateEdit.setMustInput(isMustInput);
    }
}
