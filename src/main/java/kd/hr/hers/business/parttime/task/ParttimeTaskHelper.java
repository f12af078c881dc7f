/*
 * Two scheduled jobs bring part-time changes into force. executeEffectTask takes approved
 * application bills whose effective date has come and that have no eventeffectdate yet. For each,
 * it creates a part-time post, its post row and its part-time file, then stamps the bill so later
 * runs skip it. executeEndEffectTask picks approved, pending end bills whose end date has come,
 * ends each through ParttimeFileHelper.endParttime, and saves the bills in one batch to record
 * their done status.
 */
package kd.hr.hers.business.parttime.task;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;

/**
 * 兼职定时任务：兼职申请生效、兼职终止生效
 */
public class ParttimeTaskHelper {

    /**
     * 兼职档案的档案类型
     */
    private static final long FILETYPE_PARTTIME = 1020L;

    /**
     * 任职类型：兼职
     */
    private static final long POSTYPE_PARTTIME = 1020L;

    private ParttimeTaskHelper() {
    }

    /**
     * 兼职生效：审批通过、兼职开始日期已到且未生效的兼职申请单，生成兼职任职、任职经历和兼职档案，并记下生效时间
     */
    public static void executeEffectTask() {
        // One timestamp serves both the query and the eventeffectdate stamp, so every bill in a
        // run gets the same value.
        Date now = new Date();
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("hers_parttimeapplybill");
        DynamicObject[] bills = billHelper.query("", new QFilter[]{new QFilter("auditstatus", "=", "C"),
                new QFilter("effectdate", "<=", now), QFilter.isNull("eventeffectdate")});
        for (DynamicObject bill : bills) {
            Date startDate = bill.getDate("effectdate");
            HRBaseServiceHelper depempHelper = new HRBaseServiceHelper("hers_depemp");
            DynamicObject depemp = depempHelper.generateEmptyDynamicObject();
            depemp.set("person", ref(bill, "person"));
            depemp.set("employee", ref(bill, "primaryemployee"));
            depemp.set("isprimary", "0");
            depemp.set("postype", POSTYPE_PARTTIME);
            depemp.set("businessstatus", "1");
            depemp.set("startdate", startDate);
            // The post row and file below refer to this object, so it is saved before them.
            depempHelper.save(depemp);

            HRBaseServiceHelper relHelper = new HRBaseServiceHelper("hers_empposorgrel");
            DynamicObject rel = relHelper.generateEmptyDynamicObject();
            rel.set("person", ref(bill, "person"));
            rel.set("employee", ref(bill, "primaryemployee"));
            rel.set("depemp", depemp);
            rel.set("company", ref(bill, "acompany"));
            rel.set("adminorg", ref(bill, "aadminorg"));
            rel.set("position", ref(bill, "aposition"));
            rel.set("job", ref(bill, "bjob"));
            rel.set("workplace", ref(bill, "acity"));
            // postype is set here as an object of the post-type entity with the part-time id,
            // whereas the post above gets the bare id.
            rel.set("postype",
                    new DynamicObject(EntityMetadataCache.getDataEntityType("hbss_postype"), POSTYPE_PARTTIME));
            rel.set("isprimary", "0");
            rel.set("businessstatus", "1");
            rel.set("datastatus", "1");
            rel.set("startdate", startDate);
            // The end date is the system maximum date, so the row stays open-ended until an end
            // bill closes it.
            rel.set("enddate", HRDateTimeUtils.getSysMaxDate());
            relHelper.save(rel);

            HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hers_ermanfile");
            DynamicObject file = fileHelper.generateEmptyDynamicObject();
            file.set("person", ref(bill, "person"));
            file.set("employee", ref(bill, "primaryemployee"));
            file.set("depemp", depemp);
            file.set("hers_empposorgrel", rel);
            // Falls back to the bare id when the file-type record can't be loaded.
            DynamicObject fileType = new HRBaseServiceHelper("hers_erfiletype").loadSingle(FILETYPE_PARTTIME);
            file.set("filetype", fileType != null ? fileType : FILETYPE_PARTTIME);
            file.set("org", ref(bill, "hrbu"));
            file.set("affiliateadminorg", ref(bill, "affiliateadminorg"));
            file.set("empgroup", ref(bill, "empgroup"));
            file.set("dependency", ref(bill, "dependency"));
            file.set("dependencytype", ref(bill, "dependencytype"));
            file.set("startdate", startDate);
            file.set("enddate", HRDateTimeUtils.getSysMaxDate());
            file.set("status", "1");
            fileHelper.save(file);

            // Once this is set, the eventeffectdate filter excludes the bill from later runs, and
            // ParttimeStatusEnum shows it as in force.
            bill.set("eventeffectdate", now);
            billHelper.save(new DynamicObject[]{bill});
        }
    }

    /**
     * 兼职终止生效：审批通过、待结束且结束日期已到的兼职终止单，结束对应的兼职
     */
    public static void executeEndEffectTask() {
        HRBaseServiceHelper endBillHelper = new HRBaseServiceHelper("hers_parttimeendbill");
        DynamicObject[] endBills = endBillHelper.query("", new QFilter[]{new QFilter("auditstatus", "=", "C"),
                new QFilter("partendstatus", "=", "0"), new QFilter("enddate", "<=", new Date())});
        for (DynamicObject endBill : endBills) {
            ParttimeFileHelper.endParttime(endBill);
        }
        // endParttime only changes the bills in memory, so this save stores status "1". It runs
        // once for all bills, after the loop.
        endBillHelper.save(endBills);
    }

    /**
     * 单据上的引用：引用的数据存在时为该数据，否则为其id，未填时为null
     */
    private static Object ref(DynamicObject bill, String key) {
        Object value = bill.get(key);
        // A loaded reference comes back as the object. If only an id is present it is returned as
        // a Long, and an unfilled reference (id 0) gives null.
        if (value == null && bill.getLong(key) != 0L) {
            return bill.getLong(key);
        }
        return value;
    }
}
