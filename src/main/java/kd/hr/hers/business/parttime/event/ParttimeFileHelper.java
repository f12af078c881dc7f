/*
 * Closes part-time posts driven by part-time end bills, whose partendstatus moves from pending
 * ("0") to done ("1") or discarded ("2"). batchEndParttime links each bill to its prior event and
 * ends the post at once when the end date has passed. Bills with later dates stay pending for the
 * scheduled end task, which also calls endParttime. Only batchDiscardEndParttime saves the bills
 * itself; after the other two methods the caller must save them, or the status and prior-event
 * changes are lost.
 */
package kd.hr.hers.business.parttime.event;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.common.parttime.constants.HERSParttimeEndConstants;

/**
 * 兼职档案事件：兼职终止单的废弃与兼职结束
 */
public class ParttimeFileHelper {

    /**
     * 兼职终止单状态：已结束
     */
    private static final String PARTEND_DONE = "1";

    /**
     * 兼职终止单状态：已废弃
     */
    private static final String PARTEND_DISCARD = "2";

    private ParttimeFileHelper() {
    }

    /**
     * 废弃兼职终止单（再次终止兼职时，已有的待结束终止单作废）
     *
     * @param endBills 兼职终止单
     */
    public static void batchDiscardEndParttime(DynamicObject[] endBills) {
        for (DynamicObject endBill : endBills) {
            endBill.set("partendstatus", PARTEND_DISCARD);
        }
        // Saves straight away, unlike the end methods.
        new HRBaseServiceHelper("hers_parttimeendbill").save(endBills);
    }

    /**
     * 按兼职终止单结束兼职：记录原兼职异动，结束日期已到的立即结束兼职任职和兼职档案，其余待结束由任务生效。
     * 终止单的变化由调用方保存。
     *
     * @param preEventIdsMap 终止单id与原兼职异动id
     * @param endBills       兼职终止单（已保存）
     */
    public static void batchEndParttime(Map<Long, Long> preEventIdsMap, DynamicObject[] endBills) {
        Date now = new Date();
        for (DynamicObject endBill : endBills) {
            // A bill id missing from the map sets preevent to null.
            endBill.set("preevent", preEventIdsMap.get(endBill.getLong("id")));
            Date endDate = endBill.getDate("enddate");
            // The end date counts as reached when it equals or precedes the current moment. A null
            // date leaves the bill pending.
            if (endDate != null && !endDate.after(now)) {
                endParttime(endBill);
            }
        }
    }

    /**
     * 结束兼职：兼职任职写入结束日期、最后工作日和兼职终止原因并失效，兼职档案失效，终止单置为已结束
     * （终止单本身由调用方保存）
     *
     * @param endBill 兼职终止单
     */
    public static void endParttime(DynamicObject endBill) {
        Date endDate = endBill.getDate("enddate");
        long depempId = endBill.getLong("bdepemp");
        HRBaseServiceHelper relHelper = new HRBaseServiceHelper("hers_empposorgrel");
        // Only active part-time rows (postype 1020, businessstatus "1") of this post are closed,
        // so a repeated call finds nothing left and saves an empty array.
        DynamicObject[] rels = relHelper.query("", new QFilter[]{new QFilter("depemp", "=", depempId),
                new QFilter("postype", "=", 1020L), new QFilter("businessstatus", "=", "1")});
        for (DynamicObject rel : rels) {
            rel.set("enddate", endDate);
            rel.set("lastworkdate", endBill.getDate("lastworkdate"));
            rel.set("endvariationreason", HERSParttimeEndConstants.ENDPARTFILE_REASON);
            rel.set("businessstatus", "2");
            // sysenddate records when the system closed the row, separate from the business end
            // date set above.
            rel.set("sysenddate", new Date());
        }
        relHelper.save(rels);
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hers_ermanfile");
        // Every active file of the post is closed, whatever its file type.
        DynamicObject[] files = fileHelper.query("", new QFilter[]{new QFilter("depemp", "=", depempId),
                new QFilter("status", "=", "1")});
        for (DynamicObject file : files) {
            file.set("status", "-1");
            file.set("enddate", endDate);
        }
        fileHelper.save(files);
        // Set last and not saved here, so the bill only reads as done once the caller saves it.
        endBill.set("partendstatus", PARTEND_DONE);
    }
}
