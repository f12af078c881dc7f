/*
 * Splits each saved intern page into two person records inside the operation's transaction.
 * Contact fields go to hers_percontact, and gender, birthday and age go to hers_pernontsprop. The
 * person's existing record in each entity is updated, or a new one is created.
 */
package kd.hr.hers.business.file.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 实习生个人信息保存：联系方式写入人员联系信息，性别、出生日期、年龄写入个人非敏信息
 */
public class IntShpPersonSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject page : e.getDataEntities()) {
            save("hers_percontact", page, "phone", "peremail", "live", "liveaddress");
            save("hers_pernontsprop", page, "gender", "birthday", "age");
        }
    }

    private static void save(String entity, DynamicObject page, String... fields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // An existing record is updated in place; only when none is found is a new one bound to
        // the page's person, so a second save updates what the first created.
        DynamicObject row = helper.loadDynamicObject(new QFilter("person", "=", page.getLong("person.id")));
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
            row.set("person", page.get("person"));
        }
        // Every listed field is copied even when the page's value is null, which clears what the
        // record held.
        for (String field : fields) {
            row.set(field, page.get(field));
        }
        helper.save(row);
    }
}
