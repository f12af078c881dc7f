package kd.hr.hers.business.file.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案变更单帮助类
 * A person's change bill (hers_empfilechangebill) gathers the changes made on mobile that wait for
 * HR's check. Base info changes are rows of its entry personbasicentry (entrynumber the entity,
 * bichangeidenti the field, with ",id" for a base data value, beforealter, afteralter) and
 * headpicentry (beforeheadpic, afterheadpic). A changed record of another kind is a row of that
 * kind's change entity (for example hers_educationexpentry for hers_pereduexp): billno the bill,
 * person, bo the changed record (none for a new one), operateclassify (0 new, 1 modify, 2 delete),
 * changeidenti the changed fields (JSON), and the record's fields. The bill shows each such row in
 * its entry of the same name without "hers_", whose fields carry the entry's flag before their
 * names.
 */
public class ERFileChangeBillHelper {

    /**
     * 变更单
     */
    public static final String CHANGE_BILL = "hers_empfilechangebill";

    /**
     * 档案记录实体到其变更实体
     */
    public static final Map<String, String> CHANGE_ENTITIES;

    /**
     * 不作为变更比较和复制的字段
     */
    public static final Set<String> SYSTEM_FIELDS;

    static {
        Map<String, String> changeEntities = new LinkedHashMap<>(32);
        changeEntities.put("hers_pereduexp", "hers_educationexpentry");
        changeEntities.put("hers_percre", "hers_percreentry");
        changeEntities.put("hers_perbankcard", "hers_bankcardentry");
        changeEntities.put("hers_perocpqual", "hers_ocpqualentry");
        changeEntities.put("hers_perextcer", "hers_extcertifyentry");
        changeEntities.put("hers_perworkexp", "hers_workexpentry");
        changeEntities.put("hers_empproexp", "hers_projectexpentry");
        changeEntities.put("hers_perpractqual", "hers_practqualentry");
        changeEntities.put("hers_perprotitle", "hers_protitleentry");
        changeEntities.put("hers_perlgability", "hers_lgabilityentry");
        changeEntities.put("hers_perproskival", "hers_proskillevaentry");
        changeEntities.put("hers_persocialrel", "hers_socialrelentry");
        changeEntities.put("hers_perhobby", "hers_hobbyentry");
        changeEntities.put("hers_perimmcre", "hers_immcreentry");
        changeEntities.put("hers_empappraise", "hers_appraiseentry");
        CHANGE_ENTITIES = Collections.unmodifiableMap(changeEntities);
        Set<String> systemFields = new LinkedHashSet<>(List.of("id", "person", "bo", "datastatus", "islastversion",
                "isnewbo", "billno", "operateclassify", "changeidenti", "creator", "createtime", "modifier", "modifytime",
                "seq", "multilanguagetext"));
        SYSTEM_FIELDS = Collections.unmodifiableSet(systemFields);
    }

    /**
     * 比较两条记录，得到值不同的字段
     * The fields of the first record, other than ids and version fields, are compared with the
     * same fields of the second; references compare by id.
     *
     * @param current 当前记录
     * @param other   比较的记录
     * @return 值不同的字段
     */
    public Set<String> compareEntity(DynamicObject current, DynamicObject other) {
        Set<String> different = new LinkedHashSet<>();
        for (IDataEntityProperty property : current.getDataEntityType().getProperties()) {
            String field = property.getName();
            if (SYSTEM_FIELDS.contains(field) || property instanceof DynamicProperty
                    && ((DynamicProperty) property).isEntry() || !other.containsProperty(field)) {
                continue;
            }
            if (!sameValue(current.get(field), other.get(field))) {
                different.add(field);
            }
        }
        return different;
    }

    /**
     * 变更单是否已没有变更
     *
     * @param changeBill 变更单
     * @return 没有基础信息、头像和记录的变更时为true
     */
    public boolean isChangeBillEmpty(DynamicObject changeBill) {
        if (!changeBill.getDynamicObjectCollection("personbasicentry").isEmpty()
                || !changeBill.getDynamicObjectCollection("headpicentry").isEmpty()) {
            return false;
        }
        for (String changeEntity : CHANGE_ENTITIES.values()) {
            if (new HRBaseServiceHelper(changeEntity).isExists(
                    new QFilter[]{new QFilter("billno", "=", changeBill.getPkValue())})) {
                return false;
            }
        }
        return true;
    }

    /**
     * 变更单分录字段的前缀
     *
     * @param entryName 分录标识
     * @return 基础信息分录为bi，其他分录为去掉“entry”后的分录标识
     */
    public String getEntryFlagByEntryName(String entryName) {
        return "personbasicentry".equals(entryName) ? "bi" : entryName.substring(0, entryName.length() - "entry".length());
    }

    /**
     * 打开打回意见页面
     *
     * @param plugin  当前页面插件，关闭打回页面后回调（hers_filechangerepulse）
     * @param billIds 打回的变更单id
     */
    public void showRepulsePage(AbstractFormPlugin plugin, List<Long> billIds) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_filechangerepulse");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("selectcount", billIds);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "hers_filechangerepulse"));
        plugin.getView().showForm(showParameter);
    }

    /**
     * 记录变更在变更单上的分录
     *
     * @param changeEntity 变更实体
     * @return 分录标识
     */
    public static String billEntryOf(String changeEntity) {
        return changeEntity.substring("hers_".length());
    }

    private static boolean sameValue(Object a, Object b) {
        Object x = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        Object y = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (isEmpty(x) || isEmpty(y)) {
            return isEmpty(x) && isEmpty(y);
        }
        if (x instanceof Number && y instanceof Number) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString())) == 0;
        }
        return x.toString().equals(y.toString());
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
