/*
 * Reads a person's file data for the mobile pages through HRBaseServiceHelper and returns plain
 * ids, maps and lists. Change-bill lookups go through bill(), which picks the person's newest bill
 * in the given audit states. Methods that take only a person id resolve that bill first, then read
 * the bill's change rows (changedBos) and the matching history versions (hisIds, personFilter).
 * Card methods share latestCard and records, which query one entity by person, and use putTexts,
 * putDates and putDecimals to copy fields into a map. No state is kept between calls.
 */
package kd.hr.hers.business.file.servicehelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteFieldData;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteItemData;
import kd.hr.hers.business.file.dataservice.person.QueryPerHobbyData;
import kd.hr.hers.business.file.helper.ERFileChangeBillHelper;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;

/**
 * 移动端人员档案服务
 * Reads a person's file for the mobile pages: the effective records, their history versions
 * (datastatus 0 pending, 1 effective) and the person's change bill (see
 * {@link ERFileChangeBillHelper}; auditstatus A saved, B submitted, G returned, C approved).
 */
public class MobPersonFileServiceHelper {

    /**
     * Id of the mobile configuration read in getPersonInfoChangeField; only its hers_baseinfo
     * entry is used there.
     */
    private static final long MOB_CNF_ID = 1010L;

    /**
     * Audit states of a bill that is not yet approved; bill() matches any of them, so a saved,
     * submitted or returned bill all count as pending.
     */
    private static final List<String> PENDING_STATUS = Arrays.asList("A", "B", "G");

    /**
     * Pending states without B, used to find a bill that has not been submitted.
     */
    private static final List<String> NOT_SUBMITTED_STATUS = Arrays.asList("A", "G");

    private MobPersonFileServiceHelper() {
    }

    /**
     * 人员未审核完的变更单（暂存、已提交、被打回）
     *
     * @param personId 人员id
     * @return 变更单id；没有时为null
     */
    public static Long queryChangeBillNo(Long personId) {
        // With several matching bills, bill() orders by createtime desc, so the latest created one
        // is the answer; the bill id is returned.
        DynamicObject bill = bill(personId, PENDING_STATUS);
        return bill == null ? null : bill.getLong("id");
    }

    /**
     * 人员未提交的变更单（暂存、被打回）
     *
     * @param personId 人员id
     * @return 变更单id；没有时为null
     */
    public static Long queryNotSubmitChangeBillId(Long personId) {
        // Same lookup without B, so a bill already submitted gives null here even though
        // queryChangeBillNo finds it.
        DynamicObject bill = bill(personId, NOT_SUBMITTED_STATUS);
        return bill == null ? null : bill.getLong("id");
    }

    /**
     * 变更单的审核状态
     *
     * @param billId 变更单id
     * @return 审核状态；没有该变更单时为null
     */
    public static String queryChgBillAuditStatus(Long billId) {
        // Reads the bill by primary key and selects only auditstatus.
        DynamicObject bill = new HRBaseServiceHelper(ERFileChangeBillHelper.CHANGE_BILL).queryOriginalOne(
                "auditstatus", billId);
        return bill == null ? null : bill.getString("auditstatus");
    }

    /**
     * 人员未审核完的变更单的审核状态
     *
     * @param personId 人员id
     * @return 审核状态；没有时为null
     */
    public static String queryProcessChgBillAuditStatus(Long personId) {
        // Same status set and order as queryChangeBillNo, so both methods pick the same bill for a
        // person.
        DynamicObject bill = bill(personId, PENDING_STATUS);
        return bill == null ? null : bill.getString("auditstatus");
    }

    /**
     * 人员被打回的变更单的打回说明
     *
     * @param personId 人员id
     * @return 打回说明；没有时为null
     */
    public static String queryChangeBillBackOpinion(Long personId) {
        // Only returned bills (G) are searched, and the newest one's opinion is used.
        DynamicObject bill = bill(personId, Arrays.asList("G"));
        return bill == null ? null : bill.getString("backopinion");
    }

    /**
     * 变更单中某类记录的变更
     *
     * @param billId       变更单id
     * @param changeEntity 变更实体
     * @return 变更记录id
     */
    public static List<Long> queryChangeEntityIds(Long billId, String changeEntity) {
        // Collects every change row of the bill whatever its operateclassify, unlike changedBos,
        // which keeps only 1 and 2.
        List<Long> ids = new ArrayList<>();
        for (DynamicObject change : new HRBaseServiceHelper(changeEntity).queryOriginalArray("id",
                new QFilter[]{new QFilter("billno", "=", billId)})) {
            ids.add(change.getLong("id"));
        }
        return ids;
    }

    /**
     * 变更单中变更的基础信息字段
     *
     * @param billId 变更单id
     * @return 移动端配置中这些字段的配置（fieldkey等），按配置顺序
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getPersonInfoChangeField(Long billId) {
        // Stays empty when billId is null or no bill has that id.
        List<Map<String, Object>> changedFields = new ArrayList<>();
        DynamicObject bill = billId == null ? null
                : new HRBaseServiceHelper(ERFileChangeBillHelper.CHANGE_BILL).loadSingle(billId);
        if (bill == null) {
            return changedFields;
        }
        // Keys take the form entity.field: entrynumber E with bichangeidenti "f,g" gives "E.f",
        // since only the text before the first comma is used. The set drops repeats and keeps
        // first-seen order.
        Set<String> keys = new LinkedHashSet<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("personbasicentry")) {
            keys.add(row.getString("entrynumber") + "." + row.getString("bichangeidenti").split(",")[0]);
        }
        // A changed head picture is marked by a fixed key whenever the bill has any head-picture
        // entry, whatever its basic-info rows hold.
        if (!bill.getDynamicObjectCollection("headpicentry").isEmpty()) {
            keys.add("hers_pernontsprop.headsculpture");
        }
        // Walks the configuration rather than the keys, so the result follows configuration order.
        // Only the hers_baseinfo entry is read, and each field matches on the part of its fieldkey
        // before the first comma.
        for (Map<String, Object> cnf : new ERFileMobCnfService().getFileMobCnf(MOB_CNF_ID)) {
            if ("hers_baseinfo".equals(cnf.get("entityidentity"))) {
                for (Map<String, Object> field : (List<Map<String, Object>>) cnf.get("fieldinfo")) {
                    if (keys.contains(String.valueOf(field.get("fieldkey")).split(",")[0])) {
                        changedFields.add(field);
                    }
                }
            }
        }
        return changedFields;
    }

    /**
     * 人员已生效的历史版本
     *
     * @param personId  人员id
     * @param hisEntity 历史实体
     * @return 历史版本id
     */
    public static List<Long> queryLatestEntityIds(Long personId, String hisEntity) {
        // datastatus 1 selects effective versions; personFilter picks bo or person as the person
        // column for the entity.
        return hisIds(personId, hisEntity, "1");
    }

    /**
     * 人员待生效的历史版本
     *
     * @param personId  人员id
     * @param hisEntity 历史实体
     * @return 历史版本id
     */
    public static List<Long> queryScheduleEntityIds(Long personId, String hisEntity) {
        // datastatus 0 selects versions not yet in force.
        return hisIds(personId, hisEntity, "0");
    }

    /**
     * 人员未审核完的变更单中正在修改或删除的记录的已生效历史版本
     *
     * @param personId     人员id
     * @param hisEntity    历史实体
     * @param changeEntity 变更实体
     * @return 历史版本id
     */
    public static List<Long> queryModifyEntityIds(Long personId, String hisEntity, String changeEntity) {
        // Uses the person's newest pending bill; when there is none, the list is empty.
        Long billId = queryChangeBillNo(personId);
        List<Long> ids = new ArrayList<>();
        if (billId == null) {
            return ids;
        }
        // bo values of the bill's change rows with operateclassify 1 or 2; the query then keeps
        // only the effective versions of those records.
        List<Object> bos = changedBos(billId, changeEntity);
        for (DynamicObject version : new HRBaseServiceHelper(hisEntity).queryOriginalArray("id", new QFilter[]{
                new QFilter("bo", "in", bos), new QFilter("datastatus", "=", "1")})) {
            ids.add(version.getLong("id"));
        }
        return ids;
    }

    /**
     * 列表中新增和修改的记录
     * For a change entity's list the rows are its change rows; for a history list the rows are the
     * effective versions of the records being changed.
     *
     * @param billId     变更单id；为0或null时取人员未审核完的变更单
     * @param personId   人员id
     * @param hisEntity  历史实体
     * @param listEntity 列表的实体
     * @return new、modify：各自的行id（字符串）
     */
    public static Map<String, Object> queryChangeBillDiffStatusIdMap(Long billId, Long personId, String hisEntity,
                                                                     String listEntity) {
        // 0 is treated like null and falls back to the person's newest pending bill.
        Long changeBillId = billId == null || billId == 0L ? queryChangeBillNo(personId) : billId;
        List<String> newIds = new ArrayList<>();
        List<String> modifyIds = new ArrayList<>();
        // Maps the history entity to its current entity and that to its change entity. If either
        // lookup finds nothing, or no bill is found, both lists come back empty.
        String recordEntity = HRHistoryHelper.convertHisEntityToCurrent(hisEntity);
        String changeEntity = ERFileChangeBillHelper.CHANGE_ENTITIES.get(recordEntity);
        if (changeBillId != null && changeEntity != null) {
            // When the list shows the change entity itself, each change row is sorted by
            // operateclassify: 0 goes to new, any other value goes to modify.
            if (changeEntity.equals(listEntity)) {
                for (DynamicObject change : new HRBaseServiceHelper(changeEntity).queryOriginalArray(
                        "id,operateclassify", new QFilter[]{new QFilter("billno", "=", changeBillId)})) {
                    ("0".equals(change.getString("operateclassify")) ? newIds : modifyIds).add(change.getString("id"));
                }
            } else {
                // On a history list only modify is filled, with the effective versions of records
                // touched by changes 1 or 2; new stays empty.
                for (DynamicObject version : new HRBaseServiceHelper(hisEntity).queryOriginalArray("id",
                        new QFilter[]{new QFilter("bo", "in", changedBos(changeBillId, changeEntity)),
                                new QFilter("datastatus", "=", "1")})) {
                    modifyIds.add(version.getString("id"));
                }
            }
        }
        // Both keys are always present, each holding a list of id strings.
        Map<String, Object> statusIds = new HashMap<>(4);
        statusIds.put("new", newIds);
        statusIds.put("modify", modifyIds);
        return statusIds;
    }

    /**
     * 配置中某一标记为是的字段
     *
     * @param mobCnfMap 实体的移动端配置
     * @param flag      标记（isfieldshow、isfieldedit、isfieldinput、...）
     * @return 字段标识（不含实体）
     */
    @SuppressWarnings("unchecked")
    public static List<String> getClassifyFieldKey(Map<String, Object> mobCnfMap, String flag) {
        List<String> fieldKeys = new ArrayList<>();
        // A missing fieldinfo gives an empty list.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) mobCnfMap.get("fieldinfo");
        if (fields != null) {
            for (Map<String, Object> field : fields) {
                // The flag must be Boolean TRUE; a string "true" or a null does not count.
                if (Boolean.TRUE.equals(field.get(flag))) {
                    String fieldKey = String.valueOf(field.get("fieldkey")).split(",")[0];
                    // Drops everything up to the first dot, so "E.f,g" becomes "f". A key with no
                    // dot is kept whole, because indexOf returns -1 and the substring starts at 0.
                    fieldKeys.add(fieldKey.substring(fieldKey.indexOf('.') + 1));
                }
            }
        }
        return fieldKeys;
    }

    /**
     * 人员的爱好
     *
     * @param personId 人员id
     * @return hobbyids：爱好id；hobbypkid：人员已生效爱好记录的id（没有时为null）
     */
    public static Map<String, Object> getPerHobbyIds(Long personId) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("hobbyids", QueryPerHobbyData.getPerHobbyIds(personId));
        // Only the effective (datastatus 1) hobby record is looked up. With none, hobbypkid is
        // null while hobbyids still comes from QueryPerHobbyData.
        DynamicObject perHobby = new HRBaseServiceHelper("hers_perhobby").queryOriginalOne("id", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("datastatus", "=", "1")});
        result.put("hobbypkid", perHobby == null ? null : perHobby.getLong("id"));
        return result;
    }

    /**
     * 全部爱好基础资料
     *
     * @return hobbynames：爱好id到名称；hobbydata：爱好类型id到typename和hobbies（hobbyid、hobbyname）
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> queryBaseHobbyInfo() {
        Map<String, Object> hobbyNames = new LinkedHashMap<>();
        Map<String, Object> hobbyData = new LinkedHashMap<>();
        // Hobbies are grouped under their type id. A type entry is created with the first hobby of
        // that type and takes that hobby's type name. The LinkedHashMaps keep query order for both
        // types and names.
        for (DynamicObject hobby : QueryPerHobbyData.queryBaseHobbyInfo()) {
            String hobbyId = hobby.getString("id");
            hobbyNames.put(hobbyId, hobby.getString("name"));
            Map<String, Object> type = (Map<String, Object>) hobbyData.computeIfAbsent(
                    String.valueOf(hobby.getLong("hobbytype.id")), k -> {
                        Map<String, Object> newType = new HashMap<>(4);
                        newType.put("typename", hobby.getString("hobbytype.name"));
                        newType.put("hobbies", new ArrayList<Map<String, Object>>());
                        return newType;
                    });
            Map<String, Object> item = new HashMap<>(4);
            item.put("hobbyid", hobbyId);
            item.put("hobbyname", hobby.getString("name"));
            ((List<Map<String, Object>>) type.get("hobbies")).add(item);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("hobbynames", hobbyNames);
        result.put("hobbydata", hobbyData);
        return result;
    }

    /**
     * 人员基础信息各实体的最新历史版本
     *
     * @param personId 人员id
     * @return baseinfofields：历史实体到最新版本（没有版本时为该实体的空数据）；schedulehisentity：有待生效版本的历史实体
     */
    public static Map<String, Object> getAllBaseInfoFeilds(Long personId) {
        Map<String, Object> latest = new LinkedHashMap<>();
        List<String> scheduled = new ArrayList<>();
        for (String entity : ERFileEntityFieldHelper.BASE_INFO_ENTITIES) {
            String hisEntity = HRHistoryHelper.convertCurrentEntityToHis(entity);
            HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(hisEntity);
            // Among last versions, both pending (0) and effective (1) are accepted. Ordering by
            // datastatus ascending makes queryOne return a pending version ahead of an effective
            // one when both exist.
            DynamicObject version = hisHelper.queryOne("", new QFilter[]{personFilter(hisEntity, personId),
                    new QFilter("islastversion", "=", "1"), new QFilter("datastatus", "in", Arrays.asList("0", "1"))},
                    "datastatus");
            // An entity with no version gets an empty object, so every base-info entity has a key
            // in the result.
            latest.put(hisEntity, version != null ? version : hisHelper.generateEmptyDynamicObject());
            // If the chosen version is pending, the entity is marked as scheduled.
            if (version != null && "0".equals(version.getString("datastatus"))) {
                scheduled.add(hisEntity);
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("baseinfofields", latest);
        result.put("schedulehisentity", scheduled);
        return result;
    }

    /**
     * 完整度方案中的字段
     *
     * @param complanId 完整度方案id
     * @return 字段（实体_字段）
     */
    public static List<String> getPerInfoCompleteFields(long complanId) {
        List<String> fields = new ArrayList<>();
        for (Map<String, Object> item : QueryCompleteItemData.queryCompleteItem(complanId)) {
            // Each field is named tablename_completeitemkey; entryid must hold a Long for the
            // cast.
            for (DynamicObject field : QueryCompleteFieldData.queryCompleteItems((Long) item.get("entryid"))) {
                fields.add(field.getString("tablename") + "_" + field.getString("completeitemkey"));
            }
        }
        return fields;
    }

    /**
     * 人员的教育经历卡片：最高学历，没有时最近入学的一条
     *
     * @param personId 人员id
     * @return 卡片信息与条数itemnum；没有教育经历时为空Map
     */
    public static Map<String, Object> queryEduInfo(Long personId) {
        // ishighestdegree desc puts the highest-degree row first. Ties, or a person with no such
        // row, fall back to the latest admissiondate. itemnum counts all rows.
        return latestCard("hers_pereduexp", personId, "ishighestdegree desc,admissiondate desc", (card, row) -> {
            putTexts(card, row, "graduateschool", "schoolrecord", "major", "education");
            card.put("ishighestdegree", row.getBoolean("ishighestdegree"));
            putDates(card, row, "admissiondate", "gradutiondate");
        });
    }

    /**
     * 人员最近开始的劳动合同卡片
     *
     * @param personId 人员id
     * @return id、partya、status、contractterm、year、month（合同期）、startdate、enddate；没有合同时为空Map
     */
    public static Map<String, Object> queryEmpContractInfo(Long personId) {
        // Only the newest contract by startdate is used. Unlike latestCard, no itemnum is added,
        // and the primary key goes in as id.
        DynamicObject[] rows = records("hers_empcontract", personId, "startdate desc");
        Map<String, Object> card = new HashMap<>(16);
        if (rows.length > 0) {
            DynamicObject row = rows[0];
            card.put("id", row.getPkValue());
            putTexts(card, row, "partya", "status", "contractterm");
            putDates(card, row, "startdate", "enddate");
            Date start = row.getDate("startdate");
            Date end = row.getDate("enddate");
            // Stays 0 when either date is missing, which gives year 0 and month 0.
            int months = 0;
            if (start != null && end != null) {
                // Converts to local dates in the system time zone, so the month count ignores time
                // of day.
                LocalDate from = start.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                LocalDate to = end.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                // The end date counts as a full day. A contract from day 1 of a month to the last
                // day of its 36th month is 35 months by between alone; the extra day reaches the
                // next day 1 and counts 36, giving year 3, month 0.
                months = (int) ChronoUnit.MONTHS.between(from, to.plusDays(1));
            }
            // Splits the total, so 30 months give year 2, month 6.
            card.put("year", months / 12);
            card.put("month", months % 12);
        }
        return card;
    }

    /**
     * 人员的雇佣关系
     *
     * @param personId 人员id
     * @return startdate、regulardate、servicelength、workyear（工龄）；没有雇佣关系时为空Map
     */
    public static Map<String, Object> queryEmpEntrelInfo(Long personId) {
        // Takes the relation with the latest startdate; its dates and servicelength fill the card.
        DynamicObject[] rows = records("hers_empentrel", personId, "startdate desc");
        Map<String, Object> card = new HashMap<>(8);
        if (rows.length > 0) {
            putDates(card, rows[0], "startdate", "regulardate");
            putDecimals(card, rows[0], "servicelength");
            // No order is given, so workyear comes from the first service-length row returned.
            // With no row, or a null workyear, it is null.
            DynamicObject[] serLen = records("hers_perserlen", personId, null);
            card.put("workyear", serLen.length == 0 || serLen[0].get("workyear") == null ? null
                    : serLen[0].getBigDecimal("workyear"));
        }
        return card;
    }

    /**
     * 人员最近开始的项目经历卡片
     *
     * @param personId 人员id
     * @return name、projecttype、role、startdate、enddate与条数itemnum；没有时为空Map
     */
    public static Map<String, Object> queryEmpProExpInfo(Long personId) {
        return latestCard("hers_empproexp", personId, "startdate desc", (card, row) -> {
            putTexts(card, row, "name", "projecttype", "role");
            putDates(card, row, "startdate", "enddate");
        });
    }

    /**
     * 人员最近开始的任职经历卡片
     *
     * @param personId 人员id
     * @return company、adminorg、position、job、postype、startdate、enddate与条数itemnum；没有时为空Map
     */
    public static Map<String, Object> queryLatestEmpPosOrgRelInfo(Long personId) {
        return latestCard("hers_empposorgrel", personId, "startdate desc", (card, row) -> {
            putTexts(card, row, "company", "adminorg", "position", "job", "postype");
            putDates(card, row, "startdate", "enddate");
        });
    }

    /**
     * 人员最近取得的对外认证卡片
     *
     * @param personId 人员id
     * @return certifyprog、isintercertify、certiicatenum、issueauth、obtaintime、validitytime与条数itemnum；没有时为空Map
     */
    public static Map<String, Object> queryPerExtCerInfo(Long personId) {
        return latestCard("hers_perextcer", personId, "obtaintime desc", (card, row) -> {
            putTexts(card, row, "certifyprog", "certiicatenum", "issueauth");
            card.put("isintercertify", row.getBoolean("isintercertify"));
            putDates(card, row, "obtaintime", "validitytime");
        });
    }

    /**
     * 人员最近取得的从业资格卡片
     *
     * @param personId 人员id
     * @return qualification、qualevel、certiicateid、grantunit、gettime、enddate与条数itemnum；没有时为空Map
     */
    public static Map<String, Object> queryPerOcpQualInfo(Long personId) {
        return latestCard("hers_perocpqual", personId, "gettime desc", (card, row) -> {
            putTexts(card, row, "qualification", "qualevel", "certiicateid", "grantunit");
            putDates(card, row, "gettime", "enddate");
        });
    }

    /**
     * 人员最近开始的工作经历卡片
     *
     * @param personId 人员id
     * @return unitname、department、position、startdate、enddate、tenuretime与条数itemnum；没有时为空Map
     */
    public static Map<String, Object> queryPerWorkExpInfo(Long personId) {
        return latestCard("hers_perworkexp", personId, "startdate desc", (card, row) -> {
            putTexts(card, row, "unitname", "department", "position");
            putDates(card, row, "startdate", "enddate");
            putDecimals(card, row, "tenuretime");
        });
    }

    /**
     * Returns the person's newest bill in any of the given states by createtime desc, or null if
     * there is none. It selects id, auditstatus and backopinion so every caller can share it.
     */
    private static DynamicObject bill(Long personId, List<String> statuses) {
        return new HRBaseServiceHelper(ERFileChangeBillHelper.CHANGE_BILL).queryOriginalOne(
                "id,auditstatus,backopinion", new QFilter[]{new QFilter("person", "=", personId),
                        new QFilter("auditstatus", "in", statuses)}, "createtime desc");
    }

    /**
     * Returns the ids of the person's versions with the given datastatus, with no ordering
     * applied.
     */
    private static List<Long> hisIds(Long personId, String hisEntity, String dataStatus) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject version : new HRBaseServiceHelper(hisEntity).queryOriginalArray("id", new QFilter[]{
                personFilter(hisEntity, personId), new QFilter("datastatus", "=", dataStatus)})) {
            ids.add(version.getLong("id"));
        }
        return ids;
    }

    private static QFilter personFilter(String hisEntity, Long personId) {
        // hers_personhis holds the person id in bo; every other history entity holds it in person.
        return new QFilter("hers_personhis".equals(hisEntity) ? "bo" : "person", "=", personId);
    }

    private static List<Object> changedBos(Long billId, String changeEntity) {
        List<Object> bos = new ArrayList<>();
        // Keeps only rows with operateclassify 1 or 2; rows with 0 are left out.
        for (DynamicObject change : new HRBaseServiceHelper(changeEntity).queryOriginalArray("bo", new QFilter[]{
                new QFilter("billno", "=", billId), new QFilter("operateclassify", "in", Arrays.asList("1", "2"))})) {
            bos.add(change.get("bo"));
        }
        return bos;
    }

    /** The card of the person's first record in that order, with the number of records (itemnum); none: an empty map. */
    private static Map<String, Object> latestCard(String entity, Long personId, String orderBy,
            BiConsumer<Map<String, Object>, DynamicObject> fill) {
        // rows[0] is the first row in the given order, and itemnum counts all of the person's
        // rows.
        DynamicObject[] rows = records(entity, personId, orderBy);
        Map<String, Object> card = new HashMap<>(16);
        if (rows.length > 0) {
            fill.accept(card, rows[0]);
            card.put("itemnum", rows.length);
        }
        return card;
    }

    private static DynamicObject[] records(String entity, Long personId, String orderBy) {
        // Always filters on person; unlike personFilter, it never switches to bo.
        return new HRBaseServiceHelper(entity).query("", new QFilter[]{new QFilter("person", "=", personId)}, orderBy);
    }

    private static void putTexts(Map<String, Object> card, DynamicObject row, String... fields) {
        for (String field : fields) {
            Object value = row.get(field);
            // A reference field holds a DynamicObject, so its name is stored; any other value is
            // read as a string.
            card.put(field, value instanceof DynamicObject ? ((DynamicObject) value).getString("name")
                    : row.getString(field));
        }
    }

    private static void putDates(Map<String, Object> card, DynamicObject row, String... fields) {
        for (String field : fields) {
            card.put(field, row.getDate(field));
        }
    }

    private static void putDecimals(Map<String, Object> card, DynamicObject row, String... fields) {
        for (String field : fields) {
            // get is checked first, so a missing value is stored as null.
            card.put(field, row.get(field) == null ? null : row.getBigDecimal(field));
        }
    }
}
