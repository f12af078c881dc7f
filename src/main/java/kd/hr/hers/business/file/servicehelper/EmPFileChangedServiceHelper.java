package kd.hr.hers.business.file.servicehelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案变更状态服务
 * A change waiting to take effect is a history version (entity name + "his") with datastatus 0;
 * a change waiting in a change bill is a bill (hers_empfilechangebill) that is saved, submitted or
 * returned (auditstatus A, B, G).
 */
public class EmPFileChangedServiceHelper {

    /**
     * 有待生效变更的关联页面图标
     */
    public static final String CHANGED_ICON = "/icons/pc/state/pc_icon_bg.png";

    /**
     * 人员信息块的历史实体
     */
    private static final List<String> PERSON_INFO_HIS = Arrays.asList("hers_personhis", "hers_pernontsprophis",
            "hers_pertsprophis", "hers_percrehis");

    private EmPFileChangedServiceHelper() {
    }

    /**
     * 人员信息块是否可编辑（没有待生效的变更）
     *
     * @param personId 人员id
     * @return 是否可编辑
     */
    public static boolean canEditPersonInfo(long personId) {
        return PERSON_INFO_HIS.stream().allMatch(hisEntity -> canEditSpecialPage(personId, hisEntity));
    }

    /**
     * 信息块是否可编辑（该历史实体中人员没有待生效的版本）
     *
     * @param personId  人员id
     * @param hisEntity 历史实体
     * @return 是否可编辑
     */
    public static boolean canEditSpecialPage(long personId, String hisEntity) {
        String personField = "hers_personhis".equals(hisEntity) ? "bo" : "person";
        return !new HRBaseServiceHelper(hisEntity).isExists(new QFilter[]{new QFilter(personField, "=", personId),
                new QFilter("datastatus", "=", "0")});
    }

    /**
     * 实体类型的关联页面中有待生效变更的页面及其图标
     * A page's records are those of the entity its form extends (bos_formmeta.parentid), or of the
     * page itself.
     *
     * @param entityTypeId 实体类型id
     * @param personId     人员id
     * @return 关联页面标识到图标
     */
    public static Map<String, String> getChangeAttachItemIconMap(long entityTypeId, long personId) {
        Map<String, String> itemIcons = new HashMap<>(16);
        for (DynamicObject panelSet : new HRBaseServiceHelper("hbss_relatepanelset").queryOriginalArray("pageinfo",
                new QFilter[]{new QFilter("entitytype", "=", entityTypeId)})) {
            String page = panelSet.getString("pageinfo");
            DynamicObject formMeta = new HRBaseServiceHelper("bos_formmeta").queryOne("parentid",
                    new QFilter[]{new QFilter("number", "=", page)});
            String parent = formMeta == null ? null : formMeta.getString("parentid.number");
            String entity = parent == null || parent.isEmpty() ? page : parent;
            if (!canEditSpecialPage(personId, entity + "his")) {
                itemIcons.put(page, CHANGED_ICON);
            }
        }
        return itemIcons;
    }

    /**
     * 人员最近一次待审核变更的时间
     *
     * @param personId 人员id
     * @return 最近一张未审核档案变更单的修改时间（yyyy-MM-dd HH:mm）；没有时为null
     */
    public static String recentModified(String personId) {
        DynamicObject bill = new HRBaseServiceHelper("hers_empfilechangebill").queryOriginalOne(
                "modifytime,createtime", new QFilter[]{new QFilter("person", "=", Long.valueOf(personId)),
                        new QFilter("auditstatus", "in", Arrays.asList("A", "B", "G"))}, "modifytime desc");
        if (bill == null) {
            return null;
        }
        Date time = bill.getDate("modifytime") != null ? bill.getDate("modifytime") : bill.getDate("createtime");
        return time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
    }
}
