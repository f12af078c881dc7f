package kd.hr.hers.business.file.dataservice.person;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员基本信息数据服务：人员、时序性属性、非时序性属性、证件及其历史
 */
public class QueryPersonData {

    /**
     * 待生效、已生效
     */
    static final String[] HIS_STATUS = {"0", "1"};

    private QueryPersonData() {
    }

    /**
     * 查询人员姓名
     *
     * @param personId 人员id
     * @return 人员（含name）；没有该人员时为null
     */
    public static DynamicObject queryPersonName(Long personId) {
        return new HRBaseServiceHelper("hers_person").queryOne("name", personId);
    }

    /**
     * 查询人员时序性属性
     *
     * @param personId 人员id
     * @return 时序性属性；没有时为null
     */
    public static DynamicObject queryPertsprop(Long personId) {
        return queryByPerson("hers_pertsprop", personId);
    }

    /**
     * 查询人员非时序性属性
     *
     * @param personId 人员id
     * @return 非时序性属性；没有时为null
     */
    public static DynamicObject queryPernontsprop(Long personId) {
        return queryByPerson("hers_pernontsprop", personId);
    }

    /**
     * 查询人员主证件
     *
     * @param personId 人员id
     * @return 主证件（credentialstype、number）；没有时为null
     */
    public static DynamicObject queryPeridentity(Long personId) {
        return QueryPercreData.queryPercreInfo(personId);
    }

    /**
     * 将页面上的非时序性属性写回人员的非时序性属性
     *
     * @param personId   人员id
     * @param entityName 非时序性属性实体
     * @param fields     写回的字段
     * @param view       人员信息页面
     */
    public static void updatePernontsprop(Long personId, String entityName, String[] fields, IFormView view) {
        updateByPerson(personId, entityName, fields, view.getModel());
    }

    /**
     * 将页面上的时序性属性写回人员的时序性属性
     *
     * @param personId   人员id
     * @param entityName 时序性属性实体
     * @param fields     写回的字段
     * @param view       人员信息页面
     */
    public static void updatePertsprop(Long personId, String entityName, String[] fields, IFormView view) {
        updateByPerson(personId, entityName, fields, view.getModel());
    }

    /**
     * 将页面上的姓名（personname）写回人员
     *
     * @param personId 人员id
     * @param view     人员信息页面
     */
    public static void updatePersonName(Long personId, IFormView view) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_person");
        DynamicObject person = helper.loadSingle(personId);
        if (person != null) {
            person.set("name", view.getModel().getValue("personname"));
            helper.save(person);
        }
    }

    /**
     * 查询人员信息的当前历史版本（有待生效版本时为待生效版本）
     *
     * @param fields   查询字段
     * @param personId 人员id
     * @return 人员历史；没有时为null
     */
    public static DynamicObject queryPersonHis(String fields, long personId) {
        return queryHis("hers_personhis", fields, new QFilter("bo", "=", personId));
    }

    /**
     * 查询人员信息的已生效历史版本
     *
     * @param fields   查询字段
     * @param personId 人员id
     * @return 人员历史；没有时为null
     */
    public static DynamicObject queryPersonHisEffect(String fields, long personId) {
        return queryHisEffect("hers_personhis", fields, new QFilter("bo", "=", personId));
    }

    /**
     * 查询时序性属性的当前历史版本
     */
    public static DynamicObject queryPerTsPropHis(String fields, long personId) {
        return queryHis("hers_pertsprophis", fields, new QFilter("person", "=", personId));
    }

    /**
     * 查询时序性属性的已生效历史版本
     */
    public static DynamicObject queryPerTsPropHisEffect(String fields, long personId) {
        return queryHisEffect("hers_pertsprophis", fields, new QFilter("person", "=", personId));
    }

    /**
     * 查询非时序性属性的当前历史版本
     */
    public static DynamicObject queryPerNonTsPropHis(String fields, long personId) {
        return queryHis("hers_pernontsprophis", fields, new QFilter("person", "=", personId));
    }

    /**
     * 查询非时序性属性的已生效历史版本
     */
    public static DynamicObject queryPerNonTsPropHisEffect(String fields, long personId) {
        return queryHisEffect("hers_pernontsprophis", fields, new QFilter("person", "=", personId));
    }

    /**
     * 查询主证件的当前历史版本
     */
    public static DynamicObject queryPerCreHis(String fields, long personId) {
        return QueryPercreData.queryPerCreHis(fields, personId);
    }

    /**
     * 查询主证件的已生效历史版本
     */
    public static DynamicObject queryPerCreHisEffect(String fields, long personId) {
        QFilter filter = new QFilter("person", "=", personId).and(new QFilter("ismajor", "=", "1"));
        return queryHisEffect("hers_percrehis", fields, filter);
    }

    /**
     * The last version of the record that is pending or effective: a pending change is the last
     * version while it waits, so it is the one returned then.
     */
    static DynamicObject queryHis(String entity, String fields, QFilter filter) {
        return new HRBaseServiceHelper(entity).queryOne(fields, new QFilter[]{filter,
                new QFilter("islastversion", "=", "1"), new QFilter("datastatus", "in", Arrays.asList(HIS_STATUS))},
                "datastatus");
    }

    private static DynamicObject queryHisEffect(String entity, String fields, QFilter filter) {
        return new HRBaseServiceHelper(entity).queryOne(fields,
                new QFilter[]{filter, new QFilter("datastatus", "=", "1")});
    }

    private static DynamicObject queryByPerson(String entity, Long personId) {
        return new HRBaseServiceHelper(entity).queryOne("", new QFilter[]{new QFilter("person", "=", personId)});
    }

    private static void updateByPerson(Long personId, String entityName, String[] fields, IDataModel model) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        DynamicObject row = queryByPerson(entityName, personId);
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
            row.set("person", personId);
        }
        for (String field : fields) {
            row.set(field, model.getValue(field));
        }
        helper.save(row);
    }
}
