/*
 * Queries the records around a part-time post: an employee's primary post, labour relation and
 * files, the part-time post's history rows and pending end bill, and the application bills picked
 * on the list. It also builds an unsaved end bill. Most reads return one flat row or null. Reads
 * on the post and labour-relation entities pass through zeroIds, so the listed reference fields
 * read 0 instead of null. genParttimeEndBill and getParttimeEndBill share the approved, pending
 * state ("C", "0") that the end task also looks for.
 */
package kd.hr.hers.business.parttime.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 兼职服务：兼职人员的主任职、兼职任职、劳动关系、档案及兼职终止单
 * Flat rows (queryOriginal) hold references as ids; an empty reference reads as 0, as the callers
 * expect of the relation and employment rows.
 */
public class ParttimeServiceHelper {

    /**
     * 任职类型：兼职
     */
    private static final long POSTYPE_PARTTIME = 1020L;

    /**
     * Column list shared by all post-row reads; some reads append names or end details to it.
     * Every field that zeroIds fills on these rows is selected here or in an appended list.
     */
    private static final String EMPPOSORGREL_FIELDS =
            "id,person,employee,depemp,company,adminorg,position,job,workplace,startdate,enddate,businessstatus";

    private ParttimeServiceHelper() {
    }

    /**
     * 员工生效中的主任职
     *
     * @param employeeId 雇佣关系id
     * @return 主任职；没有时为null
     */
    public static DynamicObject getEmpposorgrel(Long employeeId) {
        // Finds the active ("1") primary row of the employee; reference columns left empty come
        // back as 0.
        return zeroIds(new HRBaseServiceHelper("hers_empposorgrel").queryOriginalOne(EMPPOSORGREL_FIELDS,
                new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", "1"),
                        new QFilter("businessstatus", "=", "1")}), "company", "adminorg", "position", "job", "workplace");
    }

    /**
     * 员工最近结束的主任职（业务状态非生效，按系统结束日期降序）
     *
     * @param employeeId 雇佣关系id
     * @return 主任职；没有时为null
     */
    public static DynamicObject getEmpposorgrelInvalid(Long employeeId) {
        // Among rows with businessstatus other than "1", sorting by sysenddate descending returns
        // the row the system closed last.
        return zeroIds(new HRBaseServiceHelper("hers_empposorgrel").queryOriginalOne(EMPPOSORGREL_FIELDS,
                new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", "1"),
                        new QFilter("businessstatus", "!=", "1")}, "sysenddate desc"),
                "company", "adminorg", "position", "job", "workplace");
    }

    /**
     * 员工最新的劳动关系（入职日期、劳动关系类型及状态）
     *
     * @param employeeId 雇佣关系id
     * @return 劳动关系；没有时为null
     */
    public static DynamicObject getEmpentrel(Long employeeId) {
        // Takes the latest row by start date among all labour relations of the employee, whatever
        // their status.
        return zeroIds(new HRBaseServiceHelper("hers_empentrel").queryOriginalOne("id,startdate,laborreltype,laborrelstatus",
                new QFilter[]{new QFilter("employee", "=", employeeId)}, "startdate desc"),
                "laborreltype", "laborrelstatus");
    }

    /**
     * 兼职任职对应的兼职档案（最新的一份）
     *
     * @param depempId 兼职任职id
     * @return 档案；没有时为null
     */
    public static DynamicObject getParttimeErManFile(long depempId) {
        // Returns the newest file by start date in any status. Unlike the post reads, it leaves
        // empty references as null.
        return new HRBaseServiceHelper("hers_ermanfile").queryOriginalOne(
                "id,person,employee,depemp,cmpemp,org,startdate,enddate,dependency,dependencytype,affiliateadminorg,"
                        + "empgroup,ismanaged,status,filetype.name,dependencytype.name",
                new QFilter[]{new QFilter("depemp", "=", depempId)}, "startdate desc");
    }

    /**
     * 主任职对应的生效中的主档案
     *
     * @param depempId 主任职id
     * @return 主档案；没有时为null
     */
    public static DynamicObject getPrimaryErManFile(Long depempId) {
        // Only a primary-type file in status "1" matches.
        return new HRBaseServiceHelper("hers_ermanfile").queryOriginalOne("id,org,affiliateadminorg,empgroup",
                new QFilter[]{new QFilter("depemp", "=", depempId), new QFilter("filetype.isprimary", "=", "1"),
                        new QFilter("status", "=", "1")});
    }

    /**
     * 兼职任职的任职经历：生效中的优先，其次最近开始的
     *
     * @param depempId 兼职任职id
     * @return 兼职任职经历；没有时为null
     */
    public static DynamicObject getPartEmpposorgrel(long depempId) {
        // Ascending businessstatus puts active "1" ahead of ended "2", then the newest start comes
        // first, so an ended row that started later loses to an older active one.
        return zeroIds(new HRBaseServiceHelper("hers_empposorgrel").queryOriginalOne(
                EMPPOSORGREL_FIELDS + ",adminorg.name,position.name,job.name",
                partFilters(depempId), "businessstatus, startdate desc"), "company", "adminorg", "position", "job", "workplace");
    }

    /**
     * 兼职任职最新版本的任职经历，含结束信息和数据状态
     *
     * @param depempId 兼职任职id
     * @return 兼职任职经历；没有时为null
     */
    public static DynamicObject getPartEmpposorgrelHis(long depempId) {
        // Sorts on start date alone, so a newer ended row wins over an older active one.
        // endvariationreason is added to the zeroed fields.
        return zeroIds(new HRBaseServiceHelper("hers_empposorgrel").queryOriginalOne(
                EMPPOSORGREL_FIELDS + ",lastworkdate,endvariationreason,datastatus", partFilters(depempId),
                "startdate desc"), "company", "adminorg", "position", "job", "workplace", "endvariationreason");
    }

    /**
     * 兼职任职待生效的兼职终止单（已审核且未结束）
     *
     * @param depempId 兼职任职id
     * @return 兼职终止单；没有时为null
     */
    public static DynamicObject getParttimeEndBill(long depempId) {
        // The auditstatus C and partendstatus 0 pair matches what genParttimeEndBill sets. A bill
        // built there and saved is found here until it is ended or discarded.
        return new HRBaseServiceHelper("hers_parttimeendbill").queryOne("id,bdepemp,enddate,lastworkdate",
                new QFilter[]{new QFilter("bdepemp", "=", depempId), new QFilter("auditstatus", "=", "C"),
                        new QFilter("partendstatus", "=", "0")});
    }

    /**
     * 生成兼职终止单（未保存，已分配id）：已审核、待结束
     *
     * @param params 人员（person）、雇佣关系（employee）、兼职任职（depemp）、兼职行政组织（badminorg）、
     *               兼职岗位（bposition）、结束日期（enddate）、最后工作日（lastworkdate）
     * @return 兼职终止单
     */
    public static DynamicObject genParttimeEndBill(Map<String, Object> params) {
        DynamicObject bill = new HRBaseServiceHelper("hers_parttimeendbill").generateEmptyDynamicObject();
        // The id is taken before save so the bill number can be built from it: id 123 gives billno
        // PTE123.
        long id = ORM.create().genLongId("hers_parttimeendbill");
        bill.set("id", id);
        bill.set("billno", "PTE" + id);
        // A key missing from params sets the field to null.
        bill.set("bperson", params.get("person"));
        bill.set("bemployee", params.get("employee"));
        bill.set("bdepemp", params.get("depemp"));
        bill.set("badminorg", params.get("badminorg"));
        bill.set("bposition", params.get("bposition"));
        bill.set("enddate", params.get("enddate"));
        bill.set("lastworkdate", params.get("lastworkdate"));
        // Created as approved and pending. The caller saves it and either ends it at once through
        // batchEndParttime or leaves it for the end task.
        bill.set("auditstatus", "C");
        bill.set("partendstatus", "0");
        return bill;
    }

    /**
     * 兼职申请单（列表确认页所需的字段）
     *
     * @param billIds 申请单id
     * @return 申请单
     */
    public static DynamicObject[] querySelectedDataByIds(List<Long> billIds) {
        // The selected columns cover every field ParttimePersonValidateServiceHandler reads, plus
        // names, numbers and effectdate.
        return new HRBaseServiceHelper("hers_parttimeapplybill").queryOriginalArray(
                "id,billno,auditstatus,person,person.name,person.number,primaryemployee,acompany.name,aadminorg,"
                        + "aadminorg.name,aposition,aposition.name,bjob,bjob.name,effectdate",
                new QFilter[]{new QFilter("id", "in", billIds)});
    }

    /**
     * 兼职申请单的审批状态
     *
     * @param billIds 申请单id
     * @return id与auditstatus
     */
    public static DynamicObjectCollection queryAuditStatusByBillIds(List<Long> billIds) {
        return new HRBaseServiceHelper("hers_parttimeapplybill").queryOriginalCollection("id,auditstatus",
                new QFilter[]{new QFilter("id", "in", billIds)});
    }

    private static QFilter[] partFilters(long depempId) {
        // Matches part-time rows (postype 1020) of one post in any business status.
        return new QFilter[]{new QFilter("depemp", "=", depempId), new QFilter("postype", "=", POSTYPE_PARTTIME)};
    }

    private static DynamicObject zeroIds(DynamicObject row, String... fields) {
        // A null row is passed through, so callers still see null for "not found".
        if (row != null) {
            // Only fields that read null are set; values already present, including 0, are left
            // alone.
            Arrays.stream(fields).filter(f -> row.get(f) == null).forEach(f -> row.set(f, 0L));
        }
        return row;
    }
}
