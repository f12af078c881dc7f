/*
 * Edits the current labor-contract record and shows the year field only while the selected
 * contract term has id 1010. The check runs once after data is bound, through setLaborLength, and
 * again whenever contractterm changes, through propertyChanged. Both the loaded value and later
 * edits therefore set the field's visibility. The form's save button is hidden after every bind.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 当前记录修正（修改劳动合同）
 */
public class EmpLaborcontractUpdatePlugin extends HRDataBaseEdit {
    /**
     * 保存按钮
     */
    private static final String BTN_SAVE = "btnsave";

    /**
     * contractterm字段
     */
    private static final String CONTRACTTERM = "contractterm";

    /**
     * year字段
     */
    private static final String YEAR = "year";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        String[] buttons = {BTN_SAVE};
        this.addClickListeners(buttons);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 把保存按钮隐藏
        getView().setVisible(Boolean.FALSE, new String[] {"btnsave"});
        // Visibility must also be set here because propertyChanged fires only for later edits, not
        // for the value loaded with the record.
        this.setLaborLength();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        // Only a contractterm change is handled; year is shown when the term's id is 1010 and
        // hidden otherwise.
        if (HRStringUtils.equals(CONTRACTTERM, proName)) {
            DynamicObject contractterm = (DynamicObject)this.getModel().getValue(CONTRACTTERM);
            if (contractterm == null) {
                // A cleared term leaves the year field's visibility as it was before the change.
                return;
            }
            Long contracttermid = contractterm.getLong("id");
            if (contracttermid.longValue() == 1010L) {
                getView().setVisible(Boolean.TRUE, new String[] {YEAR});
            } else {
                getView().setVisible(Boolean.FALSE, new String[] {YEAR});
            }
        }
    }

    /**
     * 当数据为1010时显示year字段
     */
    private void setLaborLength() {
        DynamicObject contractterm = (DynamicObject)this.getView().getModel().getValue(CONTRACTTERM);
        // When no term is loaded, the year field keeps the visibility set in the layout.
        if (null != contractterm) {
            Long contracttermId = contractterm.getLong("id");
            if (1010L == contracttermId.longValue()) {
                getView().setVisible(Boolean.TRUE, new String[] {YEAR});
            } else {
                getView().setVisible(Boolean.FALSE, new String[] {YEAR});
            }
        }
    }
}
