/*
 * Controls a credential edit form in two ways. The expiration date is disabled and cleared
 * whenever the no-fixed-term flag is set, both after data binding and each time the flag changes.
 * Before any operation whose key contains "save", the credential number is checked with
 * IDCardUtils for three credential types, and the operation is cancelled with an error
 * notification if the check fails.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hers.common.util.IDCardUtils;

/**
 * @Description 证件编辑插件
 * 
 */
public class PercreMobEditPlugin extends AbstractMobFormPlugin {
    /**
     * Credential-type ids whose number must pass IDCardUtils.checkIDCard; numbers of any other
     * type are saved without a check.
     */
    private final static long IDCARD_ID = 1010L;
    private final static long HKANDMC_ID = 1030L;
    private final static long TAIWAN_ID = 1040L;

    private final static String FIELD_ISNOFIXEDTERM = "isnofixedterm";
    private final static String FIELD_EXPIRATIONDATE = "expirationdate";
    private final static String FIELD_NUMBER = "number";
    private final static String OP_SAVE = "save";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Running this after binding makes a loaded record with the flag set show the date
        // disabled, and it also clears any expiration date held in the model.
        this.setIsNofixedTermValue();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Matching by substring applies the check to "save" and to any other operation key that
        // contains it.
        if (operateKey.contains(OP_SAVE)) {
            boolean validate = this.validate();
            if (!validate) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        if (fieldKey.equals(FIELD_ISNOFIXEDTERM)) {
            this.setIsNofixedTermValue();
        }
    }

    private void setIsNofixedTermValue() {
        // The cast assumes the flag field always has a non-null value.
        boolean isNofixedTerm = (boolean)this.getModel().getValue(FIELD_ISNOFIXEDTERM);
        if (isNofixedTerm) {
            this.getView().setEnable(Boolean.FALSE, new String[] {FIELD_EXPIRATIONDATE});
            this.getModel().setValue(FIELD_EXPIRATIONDATE, null);
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[] {FIELD_EXPIRATIONDATE});
        }
    }

    /**
     * 身份证校验
     */
    private boolean validate() {
        boolean valiPass = true;
        DynamicObject credentialsType = (DynamicObject)this.getModel().getValue("credentialstype");
        // With no credential type chosen the number is not checked and validation passes.
        if (credentialsType != null) {
            long id = credentialsType.getLong("id");
            List<Long> idCards = new ArrayList<>();
            idCards.add(IDCARD_ID);
            idCards.add(HKANDMC_ID);
            idCards.add(TAIWAN_ID);
            if (idCards.contains(id)) {
                String number = (String)this.getModel().getValue(FIELD_NUMBER);
                valiPass = IDCardUtils.checkIDCard(number);
                if (!valiPass) {
                    // The error text is built from the number field's display name, so it follows
                    // the field's label.
                    FieldEdit fieldEdit = (FieldEdit)this.getView().getControl(FIELD_NUMBER);
                    String displayName = fieldEdit.getProperty().getDisplayName().getLocaleValue();
                    this.getView().showErrorNotification(
                        ResManager.loadKDString(displayName + "格式错误", "PercreMobEditPlugin_1", "hr-hers-formplugin", new Object[0]));
                }
            }
        }
        // A false result makes beforeDoOperation cancel the save.
        return valiPass;
    }
}
