package kd.hr.hers.business.quit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hers.business.personnelchange.service.attach.perchg.ChgOrgService;

/**
 * 离职（退休）后管理部门变更
 * The post-quit admin org of an employee is kept as versions in hers_aftadminorghis (employee,
 * affiliateadminorg, bsed, bsled, datastatus, bo, ce).
 */
public class ChgOrgHelper {

    private static final ChgOrgHelper INSTANCE = new ChgOrgHelper();

    private static final String EMPLOYEE = "employee";

    private static final String AFFILIATE_ADMIN_ORG = "affiliateadminorg";

    protected final HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("hers_aftadminorghis");

    protected ChgOrgHelper() {
    }

    public static ChgOrgHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 查询离职档案
     *
     * @param quitFileIds 离职档案id
     * @return 每个离职档案的 id、person、employee、effectdate（离职生效日期）、empnumber、
     *     adminorg（生效中的离职后管理部门）、bsed（其开始日期）
     */
    public List<Map<String, Object>> getQuitFileById(List<Long> quitFileIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject quitFile : new HRBaseServiceHelper("hers_quitfile").queryOriginalArray(
                "id,person,employee,effectdate", new QFilter[]{new QFilter("id", "in", quitFileIds)})) {
            result.add(toFileData(quitFile.getLong("id"), quitFile.getLong("person"), quitFile.getLong(EMPLOYEE),
                    quitFile.getDate("effectdate")));
        }
        return result;
    }

    /**
     * 一个档案的变更数据：员工工号取非在职雇佣关系，原管理部门取生效中的版本
     */
    protected Map<String, Object> toFileData(long fileId, long personId, long employeeId, Date effectDate) {
        Map<String, Object> fileData = new HashMap<>(16);
        fileData.put("id", fileId);
        fileData.put("person", personId);
        fileData.put(EMPLOYEE, employeeId);
        fileData.put("effectdate", effectDate);
        DynamicObject nonEntRel = new HRBaseServiceHelper("hers_empnonentrel").queryOriginalOne("empnumber",
                new QFilter[]{new QFilter(EMPLOYEE, "=", employeeId)});
        fileData.put("empnumber", nonEntRel == null ? null : nonEntRel.getString("empnumber"));
        DynamicObject effectHis = hisHelper.queryOriginalOne("affiliateadminorg,bsed",
                new QFilter[]{new QFilter(EMPLOYEE, "=", employeeId), new QFilter("datastatus", "=", "1")});
        fileData.put("adminorg", effectHis == null ? null : effectHis.getLong(AFFILIATE_ADMIN_ORG));
        fileData.put("bsed", effectHis == null ? null : effectHis.getDate("bsed"));
        return fileData;
    }

    /**
     * 校验变更信息并分组
     * Files whose current org is the new one go to "sameorg", the others to "difforg"; the latter
     * are split by the change date: before the quit effect date "smalleffect" (not changed), up to
     * the current org's start date "beforedate" (the current version is replaced), later
     * "behinddate" (the current version ends the day before). Only non-empty groups are returned.
     *
     * @param fileData    档案数据
     * @param chgOrgId    新的管理部门id
     * @param operateDate 变更生效日期
     * @return 分组名到档案数据的映射
     */
    public Map<String, List<Map<String, Object>>> getCheckChgInfo(List<Map<String, Object>> fileData, long chgOrgId,
                                                                  Date operateDate) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>(8);
        Date changeDate = HRDateTimeUtils.truncateDate(operateDate);
        for (Map<String, Object> file : fileData) {
            Object adminOrg = file.get("adminorg");
            if (adminOrg != null && ((Long) adminOrg) == chgOrgId) {
                result.computeIfAbsent("sameorg", k -> new ArrayList<>()).add(file);
                continue;
            }
            result.computeIfAbsent("difforg", k -> new ArrayList<>()).add(file);
            Date effectDate = HRDateTimeUtils.truncateDate((Date) file.get("effectdate"));
            Date startDate = HRDateTimeUtils.truncateDate((Date) file.get("bsed"));
            String group;
            if (effectDate != null && changeDate.before(effectDate)) {
                group = "smalleffect";
            } else if (startDate != null && !changeDate.after(startDate)) {
                group = "beforedate";
            } else {
                group = "behinddate";
            }
            result.computeIfAbsent(group, k -> new ArrayList<>()).add(file);
        }
        return result;
    }

    /**
     * 保存变更（待生效）
     * Each file of "beforedate" and "behinddate" gets a pending version starting on the change
     * date; all of them share one change event (ce) that QuitChgOrgEffectTask effects later.
     *
     * @param checkChgInfo 校验分组
     * @param chgData      affiliateadminorg（新管理部门id）、operatedate（变更生效日期）
     * @return 变更事件id
     */
    public long saveWithQuitFile(Map<String, List<Map<String, Object>>> checkChgInfo, Map<String, Object> chgData) {
        HRBaseServiceHelper eventHelper = new HRBaseServiceHelper("hers_pcerfileopevent");
        DynamicObject event = eventHelper.generateEmptyDynamicObject();
        event.set("opevent", "chgaftadminorg");
        event.set("operator", RequestContext.get().getCurrUserId());
        event.set("optime", new Date());
        long eventId = (Long) eventHelper.save(event);
        for (String group : Arrays.asList("beforedate", "behinddate")) {
            for (Map<String, Object> file : checkChgInfo.getOrDefault(group, new ArrayList<>())) {
                hisHelper.save(newVersion(file, chgData, eventId));
            }
        }
        return eventId;
    }

    private DynamicObject newVersion(Map<String, Object> file, Map<String, Object> chgData, long eventId) {
        Object employeeId = file.get(EMPLOYEE);
        DynamicObject effectHis = hisHelper.queryOriginalOne("bo",
                new QFilter[]{new QFilter(EMPLOYEE, "=", employeeId), new QFilter("datastatus", "=", "1")});
        long bo;
        if (effectHis != null && effectHis.getLong("bo") != 0L) {
            bo = effectHis.getLong("bo");
        } else {
            HRBaseServiceHelper currentHelper = new HRBaseServiceHelper("hers_aftadminorg");
            DynamicObject current = currentHelper.generateEmptyDynamicObject();
            current.set(EMPLOYEE, employeeId);
            bo = (Long) currentHelper.save(current);
        }
        DynamicObject his = hisHelper.generateEmptyDynamicObject();
        his.set("bo", bo);
        his.set(EMPLOYEE, employeeId);
        his.set("person", file.get("person"));
        DynamicObject adminOrg = new HRBaseServiceHelper("haos_adminorg").generateEmptyDynamicObject();
        adminOrg.set("id", chgData.get(AFFILIATE_ADMIN_ORG));
        his.set(AFFILIATE_ADMIN_ORG, adminOrg);
        his.set("bsed", HRDateTimeUtils.truncateDate((Date) chgData.get("operatedate")));
        his.set("bsled", null);
        his.set("datastatus", "0");
        his.set("islastversion", "0");
        his.set("ce", eventId);
        return his;
    }

    /**
     * 保存并立即生效变更
     *
     * @param checkChgInfo 校验分组
     * @param chgData      affiliateadminorg（新管理部门id）、operatedate（变更生效日期）
     */
    public void saveAndEffectWithQuitFile(Map<String, List<Map<String, Object>>> checkChgInfo,
                                          Map<String, Object> chgData) {
        ChgOrgService.getInstance().effectDataHis(saveWithQuitFile(checkChgInfo, chgData));
    }
}
