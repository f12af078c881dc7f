/*
 * Calculates a person's archive completeness against the plan in force, and stores or reads the
 * result in hers_comresult. Both calculate methods run calculate, which walks the plan's items and
 * their fields and fetches each records entity once per run. They then hand the result to
 * saveResult, which replaces the person's rows for that time point. Current totals are read back
 * from stored rows, while the future total is calculated fresh and never saved. The plan is looked
 * up again on every calculation, and updateIntegrityCache recalculates everyone when the plan in
 * force itself is saved.
 */
package kd.hr.hers.business.file.service.person;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteFieldData;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;
import kd.hr.hers.business.file.service.integrity.IERFileIntegrity;

/**
 * 人员档案信息完整度服务
 * The plan in force is the audited (status C), enabled plan, a company's own plan before the
 * preset one. Each plan item (a row of the plan's entryentity) lists fields of the person's
 * records (hers_completefield): an item scores the share of its fields' percents that the person
 * has filled, and the total weighs the items by the plan's item percents (avgpercent, or
 * custompercent when the plan's radiogroupstatus is 2). Results are kept in hers_comresult, one row
 * per item and one total row (istotal), under the time point they were calculated for.
 */
public class ERFileIntegrityService implements IERFileIntegrity {

    /**
     * 当前时点：已生效的数据
     */
    public static final String NOW = "now";

    /**
     * 将来时点：含待生效的数据
     */
    public static final String FUTURE = "future";

    /**
     * Holds one row per plan item plus one total row, for each person and time point.
     */
    private static final String COMRESULT = "hers_comresult";

    /**
     * Scale for percentages, and also the score given when an item or a plan has no weight at all.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    @Override
    public void calculatePersonComResult(Long personId) {
        // Counts only effective records; when no plan is in force, calculate returns null and
        // saveResult only clears the person's current rows.
        saveResult(personId, NOW, calculate(personId, false));
    }

    @Override
    public void calculateDiffEntityComResultByFuture(Long personId) {
        // Counts pending records from the entity and its history as well, and stores the result
        // under the future time point.
        saveResult(personId, FUTURE, calculate(personId, true));
    }

    @Override
    public String getTotalComResultByCurrent(Long personId) {
        // Reads the stored total row rather than recalculating, so the value is only as fresh as
        // the last calculation; rows with no time point also match.
        DynamicObject total = new HRBaseServiceHelper(COMRESULT).queryOriginalOne("comresult", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("istotal", "=", "1"), timepointFilter(NOW)});
        return total == null ? null : total.getBigDecimal("comresult").toPlainString();
    }

    @Override
    public Map<Long, Object> getTotalComResultByCurrent(List<Long> personIds) {
        // Persons with no stored total are left out, so callers must treat a missing key as no
        // result.
        Map<Long, Object> result = new HashMap<>(personIds.size());
        for (DynamicObject total : new HRBaseServiceHelper(COMRESULT).queryOriginalArray("person,comresult",
                new QFilter[]{new QFilter("person", "in", personIds), new QFilter("istotal", "=", "1"),
                        timepointFilter(NOW)})) {
            result.put(total.getLong("person"), total.getBigDecimal("comresult").toPlainString());
        }
        return result;
    }

    @Override
    public String getTotalComResultByFuture(Long personId) {
        // Each call queries the plan and the person's records again, because nothing is stored for
        // this path.
        Result result = calculate(personId, true);
        return result == null ? null : result.total.toPlainString();
    }

    /**
     * 完整度方案保存后更新完整度结果
     * When the saved plan is the one in force, everyone's current results are calculated again.
     *
     * @param complanId 完整度方案id
     */
    public void updateIntegrityCache(Long complanId) {
        DynamicObject plan = planInForce();
        // Any other saved plan, or no plan in force, leaves all stored results as they are.
        if (plan != null && plan.getLong("id") == complanId) {
            new ERFileIntegrityHelper().caculateAllDepempPersonIntegrity();
        }
    }

    /**
     * 完整度结果的时点条件；当前时点也包含未标时点的结果
     *
     * @param timepoint 时点（now、future）
     * @return 时点条件
     */
    public static QFilter timepointFilter(String timepoint) {
        QFilter filter = new QFilter("timepoint", "=", timepoint);
        // For example, timepointFilter(NOW) matches timepoint now or null, while
        // timepointFilter(FUTURE) matches only future.
        return NOW.equals(timepoint) ? filter.or(QFilter.isNull("timepoint")) : filter;
    }

    private static DynamicObject planInForce() {
        // Ordering by issyspreset and then id decides which of several audited, enabled plans is
        // returned.
        return new HRBaseServiceHelper("hers_completeplan").queryOne("", new QFilter[]{
                new QFilter("status", "=", "C"), new QFilter("enable", "=", "1")}, "issyspreset,id");
    }

    private static Result calculate(Long personId, boolean future) {
        DynamicObject plan = planInForce();
        if (plan == null) {
            return null;
        }
        Result result = new Result(plan);
        // Filled lazily, so an entity used by several fields or items is queried only once per
        // calculation.
        Map<String, List<DynamicObject>> rowsByEntity = new HashMap<>(16);
        // A radiogroupstatus of 2 selects custompercent as the item weights; any other value
        // selects avgpercent.
        boolean customShare = "2".equals(plan.getString("radiogroupstatus"));
        // When every item weight is zero, the items count equally: two items scoring 30.00 and
        // 80.00 give 55.00.
        boolean evenShares = plan.getDynamicObjectCollection("entryentity").stream()
                .allMatch(e -> e.getBigDecimal(customShare ? "custompercent" : "avgpercent").signum() == 0);
        BigDecimal weighted = BigDecimal.ZERO;
        BigDecimal weights = BigDecimal.ZERO;
        for (DynamicObject entry : plan.getDynamicObjectCollection("entryentity")) {
            ItemResult item = new ItemResult(entry.getDynamicObject("completeitem"));
            BigDecimal filled = BigDecimal.ZERO;
            BigDecimal all = BigDecimal.ZERO;
            DynamicObject[] fields = QueryCompleteFieldData.queryCompleteItems(entry.getLong("id"));
            // Likewise, when all of an item's field percents are zero, each field counts as 1:
            // three fields with two filled give 200/3 = 66.67.
            boolean evenFields = Arrays.stream(fields).allMatch(f -> f.getBigDecimal("percent").signum() == 0);
            for (DynamicObject field : fields) {
                BigDecimal percent = evenFields ? BigDecimal.ONE : field.getBigDecimal("percent");
                all = all.add(percent);
                List<DynamicObject> rows = rowsByEntity.computeIfAbsent(field.getString("tablename"),
                        entity -> personRows(entity, personId, future));
                // A field counts as filled when any of the person's rows in that entity holds a
                // value for it.
                if (isFilled(rows, field.getString("completeitemkey"))) {
                    filled = filled.add(percent);
                } else {
                    // Display names of unfilled fields are stored on each item row and gathered
                    // again on the total row.
                    item.emptyFields.add(field.getString("completeitemname"));
                }
            }
            // Example: fields weighted 30 and 70 with only the first filled give 30*100/100 =
            // 30.00; an item with no fields scores 100.
            item.result = all.signum() == 0 ? HUNDRED : filled.multiply(HUNDRED).divide(all, 2, RoundingMode.HALF_UP);
            BigDecimal share = entry.getBigDecimal(customShare ? "custompercent" : "avgpercent");
            item.share = evenShares ? BigDecimal.ONE : share;
            // Item scores are rounded to two places before weighting: 30.00 at weight 40 and 80.00
            // at weight 60 give (1200+4800)/100 = 60.00.
            weighted = weighted.add(item.result.multiply(item.share));
            weights = weights.add(item.share);
            result.items.add(item);
        }
        // A plan without items has zero total weight and so totals 100.
        result.total = weights.signum() == 0 ? HUNDRED : weighted.divide(weights, 2, RoundingMode.HALF_UP);
        return result;
    }

    /**
     * The person's records of an entity: effective ones, and for the future also those waiting to
     * take effect, here or in the entity's history (entity name + "his").
     */
    private static List<DynamicObject> personRows(String entity, Long personId, boolean future) {
        // hers_person rows are keyed by their own id and its history rows by bo; every other
        // entity and its history are keyed by person.
        boolean isPerson = "hers_person".equals(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(entity).query("",
                new QFilter[]{new QFilter(isPerson ? "id" : "person", "=", personId)})) {
            String dataStatus = row.getString("datastatus");
            // A datastatus of null or 1 is effective, 0 is pending and counts only for the future,
            // and any other status is ignored.
            if (dataStatus == null || "1".equals(dataStatus) || future && "0".equals(dataStatus)) {
                rows.add(row);
            }
        }
        if (future) {
            // Only pending history versions are added; effective history rows are left out.
            rows.addAll(Arrays.asList(new HRBaseServiceHelper(entity + "his").query("", new QFilter[]{
                    new QFilter(isPerson ? "bo" : "person", "=", personId), new QFilter("datastatus", "=", "0")})));
        }
        return rows;
    }

    private static boolean isFilled(List<DynamicObject> rows, String field) {
        for (DynamicObject row : rows) {
            // An entry collection counts as filled when it has rows, and any other value when its
            // text is not blank, so false or 0 also counts as filled.
            Object value = row.get(field);
            boolean filled = value instanceof DynamicObjectCollection ? !((DynamicObjectCollection) value).isEmpty()
                    : value != null && !value.toString().trim().isEmpty();
            if (filled) {
                return true;
            }
        }
        return false;
    }

    private static void saveResult(Long personId, String timepoint, Result result) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(COMRESULT);
        // The person's old rows for this time point are deleted first, so each save replaces them;
        // deleting for now also removes rows without a time point.
        helper.deleteByFilter(new QFilter[]{new QFilter("person", "=", personId), timepointFilter(timepoint)});
        if (result == null) {
            // With no plan in force, the person ends up with no rows for this time point.
            return;
        }
        // The person's primary archive with status 1 supplies the business unit and the admin org;
        // without such an archive, both stay empty.
        QFilter fileFilter = new QFilter("person", "=", personId).and(new QFilter("status", "=", "1"))
                .and(new QFilter("filetype.isprimary", "=", "1"));
        DynamicObject file = new HRBaseServiceHelper("hers_ermanfile").queryOne("org,affiliateadminorg", fileFilter);
        DynamicObject person = new HRBaseServiceHelper("hers_person").loadSingle(personId);
        List<DynamicObject> rows = new ArrayList<>();
        List<String> emptyFields = new ArrayList<>();
        for (ItemResult item : result.items) {
            // If the person record cannot be loaded, the bare id is set as the reference.
            DynamicObject row = newResultRow(helper, person == null ? personId : person, result, file, timepoint);
            row.set("completeitem", item.item);
            row.set("istotal", Boolean.FALSE);
            row.set("comresult", item.result);
            row.set("emptyfield", String.join(",", item.emptyFields));
            emptyFields.addAll(item.emptyFields);
            rows.add(row);
        }
        DynamicObject total = newResultRow(helper, person == null ? personId : person, result, file, timepoint);
        total.set("istotal", Boolean.TRUE);
        total.set("comresult", result.total);
        // Names are joined across items, so a field listed in several items appears several times.
        total.set("emptyfield", String.join(",", emptyFields));
        rows.add(total);
        // All item rows and the total row are saved in one call.
        helper.save(rows.toArray(new DynamicObject[0]));
    }

    private static DynamicObject newResultRow(HRBaseServiceHelper helper, Object person, Result result,
                                              DynamicObject file, String timepoint) {
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("person", person);
        row.set("complan", result.plan);
        row.set("hrbu", file == null ? null : file.getDynamicObject("org"));
        row.set("adminorg", file == null ? null : file.getDynamicObject("affiliateadminorg"));
        // Calculation time; each row gets its own timestamp.
        row.set("endtime", new Date());
        row.set("timepoint", timepoint);
        return row;
    }

    /**
     * Output of one calculation; total stays null until calculate has walked every item.
     */
    private static final class Result {
        private final DynamicObject plan;
        private final List<ItemResult> items = new ArrayList<>();
        private BigDecimal total;

        private Result(DynamicObject plan) {
            this.plan = plan;
        }
    }

    /**
     * One plan item's score, the weight it carries in the total, and the names of its unfilled
     * fields.
     */
    private static final class ItemResult {
        private final DynamicObject item;
        private final List<String> emptyFields = new ArrayList<>();
        private BigDecimal result;
        private BigDecimal share;

        private ItemResult(DynamicObject item) {
            this.item = item;
        }
    }
}
