/*
 * Groups evaluation entry rows into per-type maps and turns an integer score into a localized
 * grade label. parseEntryEntityData walks the entries in their given order and starts a new type
 * group whenever a row's type id differs from the previous row's. Rows of one type must therefore
 * be contiguous to end up in a single group. The result maps use the public MAPKEY constants, each
 * group holding its items under MAPKEY_EXAMITEMLIST. getGradeText stands alone and shares no state
 * with the parser.
 */
package kd.hr.hers.formplugin.web.reg.exam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * kd.hr.hers.formplugin.web.reg.exam
 * @description 转正考评common
 */
public class RegExamCommon {
    public static final String MAPKEY_EXAMTYPEID = "examtypeid";
    public static final String MAPKEY_EXAMITEMLIST = "examitemlist";
    public static final String MAPKEY_EXAMITEMID = "examitemid";
    public static final String MAPKEY_EXAMTYPENAME = "examtypename";
    public static final String MAPKEY_EXAMITEMNAME = "examitemname";
    public static final String MAPKEY_EXAMSCORE = "examscore";

    private static final String FIELD_REGEXAMTYPE = "examtype";
    private static final String FIELD_REGEXAMITEM = "examitem";
    private static final String FIELD_REGITEMSCORE = "entryscore";

    /**
     * 解析考评项分录数据
     * @param entryEntity 考评项数据
     * @return  按类型分组的考评项
     */
    public static List<Map<String, Object>> parseEntryEntityData(DynamicObjectCollection entryEntity) {
        // 按类型组合
        List<Map<String, Object>> examTypeList = new ArrayList<>();
        // Holds the items of the group being built; it is replaced with a new list at each type
        // change so that finished groups keep their own lists.
        List<Map<String, Object>> examItemList = new ArrayList<>();
        Long lastTypeId = null;
        // The open group, which joins the result only when the type changes or the last row is
        // reached.
        Map<String, Object> examTypeMap = new HashMap<>();
        // An empty collection skips the loop and returns an empty list.
        int size = entryEntity.size();
        for (int i = 0; i < size; i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            // 考评类型
            DynamicObject regExamType = (DynamicObject) dynamicObject.get(FIELD_REGEXAMTYPE);
            Long examTypeId = regExamType.getLong("id");
            String examTypeName = regExamType.getLocaleString("name").getLocaleValue();
            // Seeding lastTypeId from the first row keeps the type-change check below from closing
            // an empty group.
            if (i == 0) {
                lastTypeId = examTypeId;
                examTypeMap.put(MAPKEY_EXAMTYPEID, examTypeId);
                examTypeMap.put(MAPKEY_EXAMTYPENAME, examTypeName);
            }
            // Grouping depends only on adjacency, so types A, A, B, A give three groups: A with
            // two items, B with one, and A again with one.
            if (!HRObjectUtils.equals(lastTypeId, examTypeId)) {
                examTypeMap.put(MAPKEY_EXAMITEMLIST, examItemList);
                examTypeList.add(examTypeMap);
                examItemList = new ArrayList<>();
                examTypeMap = new HashMap<>();
                examTypeMap.put(MAPKEY_EXAMTYPEID, examTypeId);
                examTypeMap.put(MAPKEY_EXAMTYPENAME, examTypeName);
            }
            lastTypeId = examTypeId;
            // 考评项
            DynamicObject regExamItem = (DynamicObject) dynamicObject.get(FIELD_REGEXAMITEM);
            Long examItemId = regExamItem.getLong("id");
            String examItemName = regExamItem.getLocaleString("name").getLocaleValue();
            // 评分
            int score = dynamicObject.getInt(FIELD_REGITEMSCORE);
            // 赋值
            Map<String, Object> examItemMap = new HashMap<>();
            examItemMap.put(MAPKEY_EXAMITEMID, examItemId);
            examItemMap.put(MAPKEY_EXAMITEMNAME, examItemName);
            examItemMap.put(MAPKEY_EXAMSCORE, score);
            examItemList.add(examItemMap);
            // Flushes the open group on the last row, which would otherwise be lost; a single-row
            // input passes both this check and the seeding above, giving one group with one item.
            if (i == size - 1) {
                examTypeMap.put(MAPKEY_EXAMITEMLIST, examItemList);
                examTypeList.add(examTypeMap);
            }
        }
        return examTypeList;
    }

    /**
     * 考评等级说明
     * @param score 评分
     * @return 考评等级
     */
    public static String getGradeText(int score) {
        // Any score outside 1 to 5, including 0, keeps this default label.
        String grade = ResManager.loadKDString("未评价", "RegExamCommon_0", "hr-hers-formplugin");
        // 1:差 2:待改进 3:一般 4:良好 5:优秀
        switch (score) {
            case 1:
                grade = ResManager.loadKDString("差", "RegExamCommon_1", "hr-hers-formplugin");
                break;
            case 2:
                grade = ResManager.loadKDString("待改进", "RegExamCommon_2", "hr-hers-formplugin");
                break;
            case 3:
                grade = ResManager.loadKDString("一般", "RegExamCommon_3", "hr-hers-formplugin");
                break;
            case 4:
                grade = ResManager.loadKDString("良好", "RegExamCommon_4", "hr-hers-formplugin");
                break;
            case 5:
                grade = ResManager.loadKDString("优秀", "RegExamCommon_5", "hr-hers-formplugin");
                break;
            default:
                break;
        }
        return grade;
    }
}
