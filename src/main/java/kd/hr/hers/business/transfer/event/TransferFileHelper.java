/*
 * Applies a transfer to the person's records. It classifies bills by type, finds the cross-company
 * in-bill of an out-bill and decides whether a cross transfer is due, then runs one shared
 * routine. That routine closes the active primary position relation of the old depemp, saves a new
 * primary relation built from the in-side fields, and points the person's active primary files at
 * it. An intra-company bill serves as both the out and the in side, while a cross transfer reads
 * the in side from the in-bill.
 */
package kd.hr.hers.business.transfer.event;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 调动生效对档案的处理：结束原主任职、生成调入后的主任职、更新主档案
 */
public class TransferFileHelper {

    /**
     * 调动类型：本公司内部调动
     */
    private static final long TYPE_INTRA = 1010L;

    /**
     * 调动类型：跨公司调出
     */
    private static final long TYPE_CROSS_OUT = 1020L;

    /**
     * 变动类型：调动
     */
    private static final long VARIATION_TRANSFER = 1050L;

    private TransferFileHelper() {
    }

    /**
     * 是否本公司内部调动单
     *
     * @param bill 调动单
     * @return 是否
     */
    public static boolean isIntra(DynamicObject bill) {
        return bill.getLong("transfertype") == TYPE_INTRA;
    }

    /**
     * 是否跨公司调出单
     *
     * @param bill 调动单
     * @return 是否
     */
    public static boolean isCrossOut(DynamicObject bill) {
        return bill.getLong("transfertype") == TYPE_CROSS_OUT;
    }

    /**
     * 调出单关联的跨公司调入单
     *
     * @param outBill 调出单
     * @return 调入单；没有或已删除时为null
     */
    public static DynamicObject getInByOut(DynamicObject outBill) {
        long inBillId = outBill.getLong("transferinbill");
        // An id of 0 means no in-bill is linked, so nothing is loaded.
        return inBillId == 0L ? null : new HRBaseServiceHelper("hers_transferinbill").loadSingle(inBillId);
    }

    /**
     * 调出单关联的跨公司调入单
     *
     * @param outBillId 调出单id
     * @return 调入单；没有或已删除时为null
     */
    public static DynamicObject getInByOut(long outBillId) {
        DynamicObject outBill = new HRBaseServiceHelper("hers_crosstransferbill").queryOriginalOne("transferinbill",
                outBillId);
        // Only the link field is read; a missing out-bill yields null too.
        return outBill == null ? null : getInByOut(outBill);
    }

    /**
     * 跨公司调动是否应生效：调入单已审批通过、待生效，且计划调入日期已到
     *
     * @param outBill 调出单
     * @param inBill  调入单
     * @return 是否应生效
     */
    public static boolean isCrossBillShouldEffect(DynamicObject outBill, DynamicObject inBill) {
        // The in-bill must be approved (C) and in transfer status 4; any other state, or no
        // in-bill, means not due.
        if (inBill == null || !"C".equals(inBill.getString("auditstatus"))
                || !"4".equals(inBill.getString("transferstatus"))) {
            return false;
        }
        Date inDate = inBill.getDate("ptransferindate");
        // A missing planned date counts as due; otherwise the transfer is due once the date is now
        // or earlier, time of day included.
        return inDate == null || !inDate.after(new Date());
    }

    /**
     * 本公司内部调动生效
     *
     * @param bill 调动单
     */
    public static void effectTransfer(DynamicObject bill) {
        effect(bill, bill);
    }

    /**
     * 跨公司调动生效：调入后的信息取自调入单
     *
     * @param outBill 调出单
     * @param inBill  调入单
     */
    public static void doEffectCrossBill(DynamicObject outBill, DynamicObject inBill) {
        effect(outBill, inBill);
        // The in-bill gets the out-bill's event effect date; it is only set here, so saving it is
        // left to the caller.
        inBill.set("eventeffectdate", outBill.getDate("eventeffectdate"));
    }

    /**
     * 结束调出方（bdepemp）生效中的主任职，按调入方（a开头的字段）生成新的主任职，主档案改为调入后的信息
     */
    private static void effect(DynamicObject outBill, DynamicObject inBill) {
        // The effect date falls back in order: effectdate, then ptransferindate, then the current
        // moment.
        Date effectDate = inBill.getDate("effectdate");
        if (effectDate == null) {
            effectDate = inBill.getDate("ptransferindate") != null ? inBill.getDate("ptransferindate") : new Date();
        }
        HRBaseServiceHelper relHelper = new HRBaseServiceHelper("hers_empposorgrel");
        DynamicObject oldRel = relHelper.queryOne("", new QFilter[]{
                new QFilter("depemp", "=", outBill.getLong("bdepemp")), new QFilter("isprimary", "=", "1"),
                new QFilter("businessstatus", "=", "1")});
        DynamicObject newRel = relHelper.generateEmptyDynamicObject();
        if (oldRel != null) {
            oldRel.set("businessstatus", "2");
            // The old relation ends the day before the new one starts; for example, an effect on
            // day 10 ends it on day 9, so the periods do not overlap.
            oldRel.set("enddate", HRDateTimeUtils.addDay(effectDate, -1L));
            oldRel.set("sysenddate", new Date());
            relHelper.save(oldRel);
            // Position type and work place carry over from the old relation; with no old relation
            // they stay unset.
            newRel.set("postype", ref(oldRel, "postype"));
            newRel.set("workplace", ref(oldRel, "workplace"));
        }
        Object person = ref(outBill, "person");
        // A zero in-side employee or depemp means unchanged, so the out-side value is kept.
        Object employee = inBill.getLong("aemployee") != 0L ? ref(inBill, "aemployee") : ref(outBill, "bemployee");
        Object depemp = inBill.getLong("adepemp") != 0L ? ref(inBill, "adepemp") : ref(outBill, "bdepemp");
        newRel.set("person", person);
        newRel.set("employee", employee);
        newRel.set("depemp", depemp);
        newRel.set("company", ref(inBill, "acompany"));
        newRel.set("adminorg", ref(inBill, "aadminorg"));
        newRel.set("position", ref(inBill, "aposition"));
        newRel.set("job", ref(inBill, "ajob"));
        newRel.set("isprimary", "1");
        newRel.set("businessstatus", "1");
        newRel.set("datastatus", "1");
        newRel.set("variationtype", VARIATION_TRANSFER);
        newRel.set("startdate", effectDate);
        newRel.set("enddate", HRDateTimeUtils.getSysMaxDate());
        // Saved before the files are updated, which then link to it through empposrel.
        relHelper.save(newRel);

        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hers_ermanfile");
        // Only active primary files of the old depemp are moved to the new relation.
        DynamicObject[] files = fileHelper.query("", new QFilter[]{
                new QFilter("depemp", "=", outBill.getLong("bdepemp")), new QFilter("filetype.isprimary", "=", "1"),
                new QFilter("status", "=", "1")});
        for (DynamicObject file : files) {
            file.set("employee", employee);
            file.set("depemp", depemp);
            file.set("empposrel", newRel);
            // Affiliate admin org and employee group change only when the in side fills them.
            if (inBill.getLong("aaffiliateadminorg") != 0L) {
                file.set("affiliateadminorg", ref(inBill, "aaffiliateadminorg"));
            }
            if (inBill.getLong("aempgroup") != 0L) {
                file.set("empgroup", ref(inBill, "aempgroup"));
            }
        }
        fileHelper.save(files);
    }

    /**
     * 数据上的引用：引用的数据存在时为该数据，否则为其id，未填时为null
     */
    private static Object ref(DynamicObject data, String key) {
        Object value = data.get(key);
        // When the reference object is absent but the id is set, the id itself is returned so set
        // can still link by id; for example, a null object with id 42 gives 42.
        if (value == null && data.getLong(key) != 0L) {
            return data.getLong(key);
        }
        return value;
    }
}
