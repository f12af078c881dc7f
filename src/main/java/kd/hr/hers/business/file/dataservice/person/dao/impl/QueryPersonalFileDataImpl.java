/*
 * Builds the person-file maps by reading a position relation and the per-person records tied to
 * it, each through its own HRBaseServiceHelper query. personInfo is the shared builder behind the
 * four basic and header lookups, which differ only in whether the id is resolved through rel or
 * primaryRel. superior and leader call HR services to find a reporting superior or the department
 * leader. The remind queries scan the effective primary relations, then filter and sort in memory
 * by daysToAnniversary. The class keeps only constants, so each call stands alone.
 */
package kd.hr.hers.business.file.dataservice.person.dao.impl;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hers.business.file.dataservice.person.QueryContactData;
import kd.hr.hers.business.file.dataservice.person.QueryEduData;
import kd.hr.hers.business.file.dataservice.person.dao.IQueryPersonalFileData;
import kd.hr.hers.business.file.service.person.ERFileIntegrityService;

/**
 * 人员档案数据查询实现
 * A person's position comes from the position relation (hers_empposorgrel), with the person,
 * company, department, position and job it names; gender, age and constellation from the
 * non-time-series properties (hers_pernontsprop), labour relation type and service length from the
 * employment relation (hers_empentrel), phone and e-mail from the contact version the contact page
 * shows (hers_percontact), the superior from the administrative reporting lines (hbss) or else the
 * department's leader (haos).
 */
public class QueryPersonalFileDataImpl implements IQueryPersonalFileData {

    /**
     * 提醒与近期入职的天数
     */
    private static final int REMIND_DAYS = 30;

    /**
     * rel, primaryRel, inServiceRels and the previous-position lookup all read this
     * position-relation entity.
     */
    private static final String EMPPOSORGREL = "hers_empposorgrel";

    /**
     * rel tries the id as a relation id first and then as a person id, so both kinds of id work
     * here.
     */
    @Override
    public Map<String, Object> queryPersonBasicInfo(Long empposId) {
        return personInfo(rel(empposId));
    }

    @Override
    public Map<String, Object> queryPersonBasicInfoByPersonID(Long personId) {
        return personInfo(primaryRel(personId));
    }

    /**
     * This produces the same map as queryPersonBasicInfo, because both go through rel and
     * personInfo.
     */
    @Override
    public Map<String, Object> queryPersonalFileTopInfo(Long empposId) {
        return personInfo(rel(empposId));
    }

    @Override
    public Map<String, Object> queryPersonalFileTopInfoByPersonID(Long personId) {
        return personInfo(primaryRel(personId));
    }

    /**
     * The three reads are independent, so a missing record nulls only its own keys rather than
     * emptying the map.
     */
    @Override
    public Map<String, Object> queryPersonTagInfo(Long personId) {
        Map<String, Object> result = new HashMap<>(8);
        DynamicObject nonTsProp = byPerson("hers_pernontsprop", personId);
        DynamicObject entRel = byPerson("hers_empentrel", personId);
        DynamicObject rel = primaryRel(personId);
        result.put("CONSTELNAME", nonTsProp == null ? null : nonTsProp.getString("constellation.name"));
        result.put("LABORNAME", entRel == null ? null : entRel.getString("laborreltype.name"));
        // servicelength is checked for null first, so an unset value is stored as null and never
        // passes through getBigDecimal.
        result.put("SERVICELENGTH", entRel == null || entRel.get("servicelength") == null ? null
                : entRel.getBigDecimal("servicelength"));
        result.put("VARIANAME", rel == null ? null : rel.getString("variationtype.name"));
        // WORKPLACE holds the workplace's primary key, not its name.
        result.put("WORKPLACE", rel == null || rel.getDynamicObject("workplace") == null ? null
                : rel.getDynamicObject("workplace").getPkValue());
        return result;
    }

    @Override
    public Map<String, Object> queryWorkContactEduInfo(Long personId) {
        Map<String, Object> result = new HashMap<>(16);
        DynamicObject tsProp = byPerson("hers_pertsprop", personId);
        DynamicObject nonTsProp = byPerson("hers_pernontsprop", personId);
        DynamicObject contact = QueryContactData.queryPerContactInfo(personId);
        DynamicObject edu = QueryEduData.queryPersonHighestEduInfo(personId);
        DynamicObject serLen = byPerson("hers_perserlen", personId);
        result.put("MARRIAGESTATUS", tsProp == null ? null : tsProp.getString("marriagestatus.name"));
        result.put("PERSONAGE", nonTsProp == null ? null : nonTsProp.getLong("age"));
        result.put("PHONE", contact == null ? null : contact.getString("phone"));
        result.put("BUSEMAIL", contact == null ? null : contact.getString("busemail"));
        result.put("ADMISSIONDATE", edu == null ? null : edu.getDate("admissiondate"));
        result.put("GRADUTIONDATE", edu == null ? null : edu.getDate("gradutiondate"));
        result.put("GRADUATESCHOOL", edu == null ? null : nameOrText(edu, "graduateschool"));
        result.put("MAJOR", edu == null ? null : nameOrText(edu, "major"));
        result.put("DIPLOMA", edu == null ? null : nameOrText(edu, "education"));
        result.put("SERVICEYEAELENGTH", serLen == null ? null : serLen.getLong("workyear"));
        // The previous position is the latest primary relation that started before the current
        // one. Sorting startdate descending and taking one row gives the nearest earlier relation.
        // Without a current relation there is no date to compare against, so lastjob stays null.
        DynamicObject rel = primaryRel(personId);
        DynamicObject lastRel = rel == null ? null : new HRBaseServiceHelper(EMPPOSORGREL).queryOne("position.name",
                new QFilter[]{new QFilter("person", "=", personId), new QFilter("isprimary", "=", "1"),
                        new QFilter("startdate", "<", rel.getDate("startdate"))}, "startdate desc");
        result.put("lastjob", lastRel == null ? null : lastRel.getString("position.name"));
        return result;
    }

    @Override
    public List<Map<String, Object>> querySuperiorLeadersInfo(Long personId) {
        // The primary relation may be null. superior then still calls the reporting-line service,
        // but it skips the department-leader fallback.
        DynamicObject superior = superior(primaryRel(personId), personId);
        Map<String, Object> result = new HashMap<>(4);
        result.put("SUPNAME", superior == null ? null : superior.getString("name"));
        result.put("SUPHEADIMAGE", superior == null ? null : superior.getString("headsculpture"));
        // Always exactly one (immutable) map is returned, even without a superior, so callers see
        // null values instead of an empty list.
        return Collections.singletonList(result);
    }

    @Override
    public List<Map<String, Object>> queryPersonInChargeInfo(long personId) {
        DynamicObject rel = primaryRel(personId);
        DynamicObject leader = rel == null ? null : leader(rel.getDynamicObject("adminorg"));
        // The leader's own primary relation supplies CHARGEJOBNAME. If the leader has none, only
        // that key stays null.
        DynamicObject leaderRel = leader == null ? null : primaryRel(leader.getLong("id"));
        Map<String, Object> result = new HashMap<>(8);
        result.put("CHARGENAME", leader == null ? null : leader.getString("name"));
        result.put("CHARGEHEADIMAGE", leader == null ? null : leader.getString("headsculpture"));
        // A leader is only looked up when rel is non-null, so rel can be dereferenced here
        // whenever leader is non-null.
        result.put("CHARGEADMINORGNAME", leader == null ? null : rel.getString("adminorg.name"));
        result.put("CHARGEJOBNAME", leaderRel == null ? null : leaderRel.getString("job.name"));
        List<Map<String, Object>> results = new ArrayList<>(1);
        results.add(result);
        return results;
    }

    /**
     * Everyone with an effective primary position whose next birthday (hers_pernontsprop.birthday)
     * falls within the next 30 days, today included, soonest first.
     */
    @Override
    public List<Map<String, Object>> queryBirthdayRemindInfo() {
        List<Map<String, Object>> results = new ArrayList<>();
        for (DynamicObject rel : inServiceRels()) {
            // The birthday is read with a separate query for each effective primary relation, so
            // the number of queries grows with the number of people in service.
            DynamicObject nonTsProp = byPerson("hers_pernontsprop", rel.getLong("person.id"));
            Date birthday = nonTsProp == null ? null : nonTsProp.getDate("birthday");
            // daysToAnniversary gives 0 for a birthday today and 30 for one thirty days away. Both
            // pass, while 31 does not.
            if (birthday != null && daysToAnniversary(birthday) <= REMIND_DAYS) {
                Map<String, Object> result = remindRow(rel);
                result.put("BIRTHDAY", birthday);
                results.add(result);
            }
        }
        // Days are recomputed from the stored BIRTHDAY so the nearest birthday comes first. Each
        // row holds the birth date itself, not the coming anniversary.
        results.sort((a, b) -> Long.compare(daysToAnniversary((Date) a.get("BIRTHDAY")),
                daysToAnniversary((Date) b.get("BIRTHDAY"))));
        return results;
    }

    /**
     * Everyone with an effective primary position whose entry anniversary (hers_empentrel.startdate,
     * a whole year or more ago) falls within the next 30 days, today included, soonest first.
     */
    @Override
    public List<Map<String, Object>> queryEntryAnnRemindInfo() {
        List<Map<String, Object>> results = new ArrayList<>();
        // A start later than one year ago is skipped. A start exactly one year ago passes, because
        // isAfter is false on equal dates, and its anniversary is today (0 days).
        LocalDate yearAgo = LocalDate.now().minusYears(1);
        for (DynamicObject rel : inServiceRels()) {
            DynamicObject entRel = byPerson("hers_empentrel", rel.getLong("person.id"));
            Date startDate = entRel == null ? null : entRel.getDate("startdate");
            if (startDate != null && !localDate(startDate).isAfter(yearAgo)
                    && daysToAnniversary(startDate) <= REMIND_DAYS) {
                Map<String, Object> result = remindRow(rel);
                result.put("STARTDATE", startDate);
                results.add(result);
            }
        }
        results.sort((a, b) -> Long.compare(daysToAnniversary((Date) a.get("STARTDATE")),
                daysToAnniversary((Date) b.get("STARTDATE"))));
        return results;
    }

    @Override
    public List<Map<String, Object>> queryRecentlyHiredInfo() {
        return queryRecentlyHiredInfo(null);
    }

    /**
     * Everyone whose employment relation started within the last 30 days, up to today, latest
     * first.
     */
    @Override
    public List<Map<String, Object>> queryRecentlyHiredInfo(String lang) {
        // from is midnight, in the server's default zone, thirty days before today. The upper
        // bound of now leaves out future start dates. A start thirty days ago, at any time of day,
        // passes, while one thirty-one days ago does not.
        Date from = Date.from(LocalDate.now().minusDays(REMIND_DAYS).atStartOfDay(ZoneId.systemDefault()).toInstant());
        DynamicObject[] entRels = new HRBaseServiceHelper("hers_empentrel").query("person,startdate", new QFilter[]{
                new QFilter("startdate", ">=", from), new QFilter("startdate", "<=", new Date())}, "startdate desc");
        List<Map<String, Object>> results = new ArrayList<>(entRels.length);
        for (DynamicObject entRel : entRels) {
            DynamicObject person = entRel.getDynamicObject("person");
            // Employment relations without a person are skipped, so the list can be shorter than
            // entRels.
            if (person == null) {
                continue;
            }
            Map<String, Object> result = new HashMap<>(8);
            result.put("PERSONID", person.getLong("id"));
            Object name = person.get("name");
            // Without lang, or when the name is not a LocaleString, getString's value is used.
            // Otherwise the entry for that language is taken from the LocaleString.
            result.put("PERSONNAME", lang == null || !(name instanceof LocaleString) ? person.getString("name")
                    : ((LocaleString) name).get(lang));
            result.put("PERSONHEADIMAGE", person.getString("headsculpture"));
            result.put("STARTDATE", entRel.getDate("startdate"));
            results.add(result);
        }
        return results;
    }

    @Override
    public int queryNeedImproveCount() {
        // Counts rows of hers_comresult that are totals (istotal "1"), score below 100, and match
        // ERFileIntegrityService's time-point filter for NOW.
        return new HRBaseServiceHelper("hers_comresult").count(new QFilter[]{new QFilter("istotal", "=", "1"),
                new QFilter("comresult", "<", 100), ERFileIntegrityService.timepointFilter(ERFileIntegrityService.NOW)});
    }

    /**
     * The position relation of that id, or else the primary one of the person of that id.
     */
    private static DynamicObject rel(Long id) {
        // A null id skips the direct lookup. An id that names no relation is then treated as a
        // person id, giving that person's primary relation.
        DynamicObject rel = id == null ? null : new HRBaseServiceHelper(EMPPOSORGREL).queryOne("", id);
        return rel != null ? rel : primaryRel(id);
    }

    /**
     * The person's primary position relation, an effective one (businessstatus 1) before others.
     */
    private static DynamicObject primaryRel(Long personId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(EMPPOSORGREL);
        QFilter primary = new QFilter("person", "=", personId).and(new QFilter("isprimary", "=", "1"));
        // copy() gives the first query its own filter object, so primary stays separate for the
        // fallback query.
        DynamicObject rel = helper.queryOne("", new QFilter[]{primary.copy(), new QFilter("businessstatus", "=", "1")},
                "startdate desc");
        // When no effective primary relation exists, the latest primary relation of any status is
        // returned, and null if the person has none.
        return rel != null ? rel : helper.queryOne("", new QFilter[]{primary}, "startdate desc");
    }

    /**
     * Returns every effective primary relation of every person, unsorted. Both remind queries loop
     * over this list.
     */
    private static DynamicObject[] inServiceRels() {
        return new HRBaseServiceHelper(EMPPOSORGREL).query("", new QFilter[]{new QFilter("isprimary", "=", "1"),
                new QFilter("businessstatus", "=", "1")});
    }

    private static DynamicObject byPerson(String entity, Long personId) {
        return new HRBaseServiceHelper(entity).queryOne("", new QFilter[]{new QFilter("person", "=", personId)});
    }

    /**
     * A null relation gives an empty map, which is the result the interface promises for an
     * unknown relation.
     */
    private static Map<String, Object> personInfo(DynamicObject rel) {
        Map<String, Object> result = new HashMap<>(32);
        if (rel == null) {
            return result;
        }
        Long personId = rel.getLong("person.id");
        result.put("PERSONID", personId);
        result.put("PERSONNAME", rel.getString("person.name"));
        result.put("PERSONNUM", rel.getString("person.number"));
        result.put("PERSONHEADIMAGE", rel.getString("person.headsculpture"));
        // Each reference gives two keys built from its upper-cased name, e.g. adminorg gives
        // ADMINORGID and ADMINORGNAME. A missing reference puts null in both.
        for (String field : new String[]{"company", "adminorg", "position", "job"}) {
            DynamicObject ref = rel.getDynamicObject(field);
            String key = field.toUpperCase(Locale.ROOT);
            result.put(key + "ID", ref == null ? null : ref.getPkValue());
            result.put(key + "NAME", ref == null ? null : ref.getString("name"));
        }
        result.put("PERSONWORKPLACE", rel.getDynamicObject("workplace") == null ? null
                : rel.getDynamicObject("workplace").getPkValue());
        DynamicObject nonTsProp = byPerson("hers_pernontsprop", personId);
        // gender is stored as the raw field value read with getString, not as a looked-up name.
        result.put("PERSONGENDER", nonTsProp == null ? null : nonTsProp.getString("gender"));
        result.put("CONSTELNAME", nonTsProp == null ? null : nonTsProp.getString("constellation.name"));
        DynamicObject contact = QueryContactData.queryPerContactInfo(personId);
        result.put("PERSONPHONE", contact == null ? null : contact.getString("phone"));
        DynamicObject entRel = byPerson("hers_empentrel", personId);
        result.put("LABORTYPENAME", entRel == null ? null : entRel.getString("laborreltype.name"));
        result.put("SERVICELENGTH", entRel == null || entRel.get("servicelength") == null ? null
                : entRel.getBigDecimal("servicelength"));
        DynamicObject superior = superior(rel, personId);
        result.put("SUPNAME", superior == null ? null : superior.getString("name"));
        result.put("SUPHEADIMAGE", superior == null ? null : superior.getString("headsculpture"));
        return result;
    }

    /**
     * The first superior of the person's administrative reporting lines, or else the leader of the
     * person's department when that is someone else.
     */
    @SuppressWarnings("unchecked")
    private static DynamicObject superior(DynamicObject rel, Long personId) {
        // The service returns lists of superior ids grouped under Long keys. The first id that
        // loads as a hers_person record is returned, so ids without a person record are passed
        // over.
        Map<Long, List<Long>> superiors = (Map<Long, List<Long>>) HRMServiceHelper.invokeHRMPService("hbss",
                "IHBSSService", "getSuperiorByAdministrativeReport", personId, null, rel == null ? null : rel.getPkValue());
        for (List<Long> superiorIds : superiors.values()) {
            for (Long superiorId : superiorIds) {
                DynamicObject superior = new HRBaseServiceHelper("hers_person").queryOne("name,headsculpture", superiorId);
                if (superior != null) {
                    return superior;
                }
            }
        }
        // The department leader is used only when no listed superior loaded, and never when that
        // leader is the person themself.
        DynamicObject leader = rel == null ? null : leader(rel.getDynamicObject("adminorg"));
        return leader == null || leader.getLong("id") == personId ? null : leader;
    }

    private static DynamicObject leader(DynamicObject adminOrg) {
        if (adminOrg == null) {
            return null;
        }
        // The haos service returns the leader's person id. A null or 0 id means no leader, and
        // then no person query is made.
        Long leaderId = (Long) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getAdminOrgLeaderInfo",
                adminOrg.getPkValue());
        return leaderId == null || leaderId == 0L ? null
                : new HRBaseServiceHelper("hers_person").queryOne("name,headsculpture", leaderId);
    }

    /**
     * This builds the shared head of each remind row. The caller adds BIRTHDAY or STARTDATE after
     * it.
     */
    private static Map<String, Object> remindRow(DynamicObject rel) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("POSORGRELID", rel.getPkValue());
        result.put("PERSONID", rel.getLong("person.id"));
        result.put("PERSONNAME", rel.getString("person.name"));
        return result;
    }

    /**
     * An education field may be a reference or plain text. A reference gives its name, and
     * anything else gives its string form.
     */
    private static String nameOrText(DynamicObject row, String field) {
        Object value = row.get(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : row.getString(field);
    }

    /**
     * Converts in the server's default zone, the same zone LocalDate.now uses for today in
     * daysToAnniversary.
     */
    private static LocalDate localDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Days from today to the next return of the date's month and day (0 when it is today).
     */
    private static long daysToAnniversary(Date date) {
        LocalDate today = LocalDate.now();
        LocalDate day = localDate(date);
        // withYear keeps the month and day. A 29 February date becomes 28 February in a common
        // year, as LocalDate.withYear adjusts it.
        LocalDate next = day.withYear(today.getYear());
        // If this year's date has already passed, next year's is used, so the result runs from 0
        // to 365. A date three days away gives 3, while one that was yesterday gives 364, or 365
        // across a leap day.
        if (next.isBefore(today)) {
            next = day.withYear(today.getYear() + 1);
        }
        return ChronoUnit.DAYS.between(today, next);
    }
}
