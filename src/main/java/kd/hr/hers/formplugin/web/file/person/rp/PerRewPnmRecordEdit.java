/*
 * Drives the edit form of one reward or punishment record. Two checkboxes each govern a group of
 * fields: revocation governs date, reason and number, and cutpayment governs period, amount and
 * currency. afterBindData sets each group's required and enabled state from the stored values,
 * while propertyChanged reacts to later edits and clears a group when its checkbox is turned off.
 * Before any operation the form checks that the reward date is not after the revocation date and
 * that the record's flag equals the chosen type's isrewpnmt value. The type picker is filtered by
 * that same flag, so the two normally agree.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 奖惩记录编辑插件：撤销、扣薪字段的联动控制及奖惩类别过滤
 */
public class PerRewPnmRecordEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final String REVOCATION = "revocation";// 是否撤销
    private static final String CUTPAYMENT = "cutpayment";// 是否扣薪/发放
    private static final String REVOCATIONDATE_AP = "revocationdate";// 撤销日期
    private static final String REWARDDATE = "rewarddate"; // 奖惩日期
    private static final String REASONREVOCATE_AP = "reasonrevocate";//撤销原因
    private static final String REVOCATIONNUMBER_AP = "revocationnumber";//撤销文号
    private static final String MATCHSTAGE_AP = "matchstage";//对应期次

    private static final String MONEY_AP = "money";//金额

    private static final String CURRENCY_AP = "currency";//币别

    private static final String TYPE = "type";//奖惩类别

    private static final String FLAG = "flag";// 奖惩标识

    /**
     * Registers this plugin as the F7 listener of the type control so beforeF7Select can filter
     * the type list; the control must be a BasedataEdit or the cast fails.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit entityF7 = (BasedataEdit) this.getControl(TYPE);
        entityF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        // hideField runs after data binding so that it reads the checkbox values of the loaded
        // record.
        super.afterBindData(e);
        hideField();
    }

    /**
     * Runs before every operation; the two checks are independent, so both may show an error and
     * either one cancels the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getModel();
        //奖惩日期与撤销时间校验
        if(model.getValue(REWARDDATE)!=null&&model.getValue(REVOCATIONDATE_AP)!=null){
            verifyDate(args);
        }

        //奖惩类别标识校验
        if (model.getValue(FLAG)!=null&&model.getValue(TYPE)!=null){
            String flag = (String)model.getValue(FLAG);
            DynamicObject type = (DynamicObject) model.getValue(TYPE);
            String isRewpnmt = type.getString("isrewpnmt");
            // Flag and isrewpnmt are compared as the same "0" or "1" strings used in
            // beforeF7Select; for example a flag of "0" against a type whose isrewpnmt is "1"
            // cancels the operation.
            if (!flag.equals(isRewpnmt)){
                getView().showErrorNotification(ResManager.loadKDString("奖惩标识与奖惩类别不匹配","PerRewPnmRecordEdit_0",
                        "hr-hers-formplugin"));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        switch (name) {
            case REVOCATION:{
                setRevocationHidden();
                break;
            }
            case CUTPAYMENT:{
                setCutpaymentHidden();
                break;
            }
            // Reason and number are multilingual, so they are cleared through clearOrmValue rather
            // than by setting a plain value.
            case REASONREVOCATE_AP:
            case REVOCATIONNUMBER_AP:{
                Boolean revocation = (Boolean) this.getModel().getValue(REVOCATION);
                clearOrmValue(name,revocation);
                break;
            }
            case MATCHSTAGE_AP:{
                Boolean cutPayment = (Boolean)this.getModel().getValue(CUTPAYMENT);
                clearOrmValue(name,cutPayment);
                break;
            }
            case MONEY_AP:{
                Boolean cutPaymentValue = (Boolean)this.getModel().getValue(CUTPAYMENT);
                BigDecimal money = (BigDecimal)this.getModel().getValue(name);
                // With cutpayment off, any nonzero amount, for example 100, is set back to 0; an
                // amount that is already 0 is left as it is.
                if (!cutPaymentValue && money.compareTo(BigDecimal.ZERO)!=0){
                    this.getModel().setValue(name,0);
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Closing the form skips the unsaved-change check, so no save prompt appears.
        e.setCheckDataChange(false);
    }

    /**
     * 修改文号、原因窗口才激活，关闭的时候清空之前的值，因当中存在多语言，故需做特殊处理
     *
     * @param name
     */
    private void clearOrmValue(String name,Boolean isControlClose) {
        IDataModel model = this.getModel();
        OrmLocaleValue ormLocaleValue = (OrmLocaleValue) model.getValue(name);
        String localeValue = ormLocaleValue.getLocaleValue();
        if (!isControlClose&&!HRStringUtils.isEmpty(localeValue)) {
            ormLocaleValue.clear();
            model.setValue(name, ormLocaleValue);
        }
    }



    /**
     * Turning cutpayment on makes period, amount and currency required and editable; turning it
     * off makes them optional and read-only and resets them to an empty period, an amount of 0 and
     * no currency.
     */
    private void setCutpaymentHidden() {
        Boolean cutpaymentField
                = (Boolean) this.getModel().getValue(CUTPAYMENT);

        FieldEdit matchstage = (FieldEdit) getView().getControl(MATCHSTAGE_AP);
        FieldEdit money = (FieldEdit) getView().getControl(MONEY_AP);
        FieldEdit currency = (FieldEdit) getView().getControl(CURRENCY_AP);

        if (cutpaymentField) {
            matchstage.setMustInput(true);
            money.setMustInput(true);
            currency.setMustInput(true);
            getView().setEnable(Boolean.TRUE, MATCHSTAGE_AP);
            getView().setEnable(Boolean.TRUE, MONEY_AP);
            getView().setEnable(Boolean.TRUE, CURRENCY_AP);
        } else {
            matchstage.setMustInput(false);
            money.setMustInput(false);
            currency.setMustInput(false);
            getView().setEnable(Boolean.FALSE, MATCHSTAGE_AP);
            getView().setEnable(Boolean.FALSE, MONEY_AP);
            getView().setEnable(Boolean.FALSE, CURRENCY_AP);
            getModel().setValue(MATCHSTAGE_AP, "");
            getModel().setValue(MONEY_AP, 0);
            getModel().setValue(CURRENCY_AP, null);
        }
    }

    /**
     * Turning revocation on makes date, reason and number required and editable; turning it off
     * makes them optional and read-only and resets the date to null and both texts to empty.
     */
    private void setRevocationHidden() {
        Boolean revocation
                = (Boolean) getView().getModel().getValue(REVOCATION);

        FieldEdit revocationDate = (FieldEdit) getView().getControl(REVOCATIONDATE_AP);
        FieldEdit reasonRevocate = (FieldEdit) getView().getControl(REASONREVOCATE_AP);
        FieldEdit revocationNumber = (FieldEdit) getView().getControl(REVOCATIONNUMBER_AP);

        if (revocation) {
            revocationDate.setMustInput(true);
            reasonRevocate.setMustInput(true);
            revocationNumber.setMustInput(true);

            getView().setEnable(Boolean.TRUE, REVOCATIONDATE_AP);
            getView().setEnable(Boolean.TRUE, REASONREVOCATE_AP);
            getView().setEnable(Boolean.TRUE, REVOCATIONNUMBER_AP);
        } else {
            revocationDate.setMustInput(false);
            reasonRevocate.setMustInput(false);
            revocationNumber.setMustInput(false);
            getView().setEnable(Boolean.FALSE, REVOCATIONDATE_AP);
            getView().setEnable(Boolean.FALSE, REASONREVOCATE_AP);
            getView().setEnable(Boolean.FALSE, REVOCATIONNUMBER_AP);
            getModel().setValue(REVOCATIONDATE_AP, null);
            getModel().setValue(REASONREVOCATE_AP, "");
            getModel().setValue(REVOCATIONNUMBER_AP, "");
        }

    }

    /**
     * Applies the same required and enabled rules as setRevocationHidden and setCutpaymentHidden
     * to both groups, but resets no values, so a stored record keeps its data as loaded.
     */
    private void hideField() {
        Boolean revocation
                = (Boolean) getView().getModel().getValue(REVOCATION);
        Boolean cutpayment
                = (Boolean) getView().getModel().getValue(CUTPAYMENT);

        FieldEdit revocationDate = (FieldEdit) getView().getControl(REVOCATIONDATE_AP);
        FieldEdit reasonRevocate = (FieldEdit) getView().getControl(REASONREVOCATE_AP);
        FieldEdit revocationNumber = (FieldEdit) getView().getControl(REVOCATIONNUMBER_AP);

        FieldEdit matchstage = (FieldEdit) getView().getControl(MATCHSTAGE_AP);
        FieldEdit money = (FieldEdit) getView().getControl(MONEY_AP);
        FieldEdit currency = (FieldEdit) getView().getControl(CURRENCY_AP);


        if (revocation) {
            revocationDate.setMustInput(true);
            reasonRevocate.setMustInput(true);
            revocationNumber.setMustInput(true);

            getView().setEnable(Boolean.TRUE, REVOCATIONDATE_AP);
            getView().setEnable(Boolean.TRUE, REASONREVOCATE_AP);
            getView().setEnable(Boolean.TRUE, REVOCATIONNUMBER_AP);
        } else {
            revocationDate.setMustInput(false);
            reasonRevocate.setMustInput(false);
            revocationNumber.setMustInput(false);
            getView().setEnable(Boolean.FALSE, REVOCATIONDATE_AP);
            getView().setEnable(Boolean.FALSE, REASONREVOCATE_AP);
            getView().setEnable(Boolean.FALSE, REVOCATIONNUMBER_AP);
        }

        if (cutpayment) {
            matchstage.setMustInput(true);
            money.setMustInput(true);
            currency.setMustInput(true);
            getView().setEnable(Boolean.TRUE, MATCHSTAGE_AP);
            getView().setEnable(Boolean.TRUE, MONEY_AP);
            getView().setEnable(Boolean.TRUE, CURRENCY_AP);
        } else {
            matchstage.setMustInput(false);
            money.setMustInput(false);
            currency.setMustInput(false);
            getView().setEnable(Boolean.FALSE, MATCHSTAGE_AP);
            getView().setEnable(Boolean.FALSE, MONEY_AP);
            getView().setEnable(Boolean.FALSE, CURRENCY_AP);
        }
    }
    /**
     * 日期校验
     *
     * @param args
     */
    private void verifyDate(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();
        DateProp startProp = (DateProp)model.getProperty(REWARDDATE);
        DateProp endProp = (DateProp)model.getProperty(REVOCATIONDATE_AP);
        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();
        Date startDate = (Date)model.getValue(REWARDDATE);
        Date endDate = (Date)model.getValue(REVOCATIONDATE_AP);
        StringBuilder sb = new StringBuilder();
        // A reward time one day after the revocation time gives a positive difference of
        // 86,400,000 and fails; equal times give 0 and pass.
        if (startDate.getTime() - endDate.getTime() > 0L) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于","PerRewPnmRecordEdit_1",
                    "hr-hers-formplugin"));
            sb.append(endDateName);
            this.getView().showErrorNotification(sb.toString());
            args.setCancel(true);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataModel model = this.getModel();
        ListShowParameter listShowParameter = (ListShowParameter)evt.getFormShowParameter();
        ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();

        String name = evt.getProperty().getName();

        if (!TYPE.equals(name)){
            return;
        }
        String flag = (String)model.getValue(FLAG);
        if (flag == null) {
            return;
        }
        QFilter isRewpnmt;
        if("0".equals(flag)){
            isRewpnmt = new QFilter("isrewpnmt", "=","0");
        }
        else {
            isRewpnmt = new QFilter("isrewpnmt", "=","1");
        }
        qFilters.add(isRewpnmt);
        listFilterParameter.setFilter(isRewpnmt);

    }
}
