/*
 * Builds the query filters for the transfer worktable, each starting from a status filter that
 * keeps transferstatus 0, 1 or 4. Business-unit ids per bill type are held in the page cache under
 * "hrbuIds" and filled by setDefaultCacheValue from permission lookups. Any reader that finds that
 * entry empty fills it and reads again. Admin-org limits come from the cached "legalOrg" list or,
 * when that is absent, from the hbss service for the current user. getCommonFilter narrows to one
 * bill page, while the error and warning filters join the intra-company, cross-company-out and
 * transfer-in cases with OR.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;

/**
 * 转调插件处理的共同方法
 */
public class TransferPluginCommon {

  private static final Log logger = LogFactory.getLog(TransferPluginCommon.class);

  /**
   * 过滤组织范围数据
   */
  public static QFilter getCommonFilter(String transferPage, IFormView view) {

    // The status filter is the base. A failure while building the business-unit filter is logged
    // and rethrown, so the query does not go ahead without that restriction.
    QFilter commonFilter = getStatusFilter();
    try {
      // The business-unit restriction is ANDed onto the status filter, so rows must satisfy both.
      commonFilter.and(getHRBUSFilter(transferPage, view));
    } catch (Exception e) {
      logger.error(e);
      throw e;
    }
    // This call sits outside the try block. For a page other than the four bill ids it contributes
    // a null filter.
    commonFilter.and(getAdminOrgFilter(transferPage, view));

    return commonFilter;
  }

  /**
   * 获取人事业务单元
   */
  public static QFilter getHRBUSFilter(String transferPage, IFormView view) {

    HRPageCache pageCache = new HRPageCache(view);
    // The map is keyed by bill form id. It also holds "...all" keys whose values are JSON strings,
    // so only the four plain bill ids yield id lists.
    Map<String, List<Long>> hrbuIds = (Map<String, List<Long>>) pageCache.get("hrbuIds", Map.class);

    if (hrbuIds == null) {
      logger.info("栅栏布局加载卡片先加载了，导致读缓存有问题，开始初设化缓存");
      setDefaultCacheValue(view);
      // A fresh cache wrapper is created after the refill, and the map just stored is read back
      // through it.
      pageCache = new HRPageCache(view);
      hrbuIds = (Map<String, List<Long>>) pageCache.get("hrbuIds", Map.class);
      logger.info("缓存初设化结束");
    }
    // This is the id list for the requested page. For example, "hers_intratransferbill" gives the
    // ids that setDefaultCacheValue resolved for that entity.
    List<Long> lists = hrbuIds.get(transferPage);
    QFilter hrbuFilter = new QFilter("org", "in", lists);
    return hrbuFilter;
  }

  /**
   * 获取有权限的管理员组织
   */
  public static QFilter getAdminOrgFilter(String transferPage, IFormView view) {
    HRPageCache pageCache = new HRPageCache(view);
    List<Long> legalOrgs = (List<Long>) pageCache.get("legalOrg", List.class);
    QFilter adminOrgFilter = null;
    if (legalOrgs == null) {
      // The request context returns the user id as a string, and the service expects a Long.
      Long userId = Long.valueOf(RequestContext.get().getUserId());
      List<Long> orgIds =
          (List<Long>)
              HRMServiceHelper.invokeHRMPService(
                  "hbss",
                  "IHBSSService",
                  "getOrgListFromPermFiles",
                  new Object[] {userId});
      // The three outgoing bill types filter on the admin org before transfer, and the transfer-in
      // bill filters on the admin org after transfer. Any other page leaves the filter null.
      switch (transferPage) {
        case "hers_crosstransferbill":
        case "hers_intratransferbill":
        case "hers_tranintentionbill":
          adminOrgFilter = new QFilter("baffiliateadminorg", "in", orgIds);
          break;
        case "hers_transferinbill":
          adminOrgFilter = new QFilter("aadminorg", "in", orgIds);
          break;
      }
    } else {
      // This uses the same page-to-field mapping as above, taking ids from the cached list instead
      // of the service.
      switch (transferPage) {
        case "hers_crosstransferbill":
        case "hers_intratransferbill":
        case "hers_tranintentionbill":
          adminOrgFilter = new QFilter("baffiliateadminorg", "in", legalOrgs);
          break;
        case "hers_transferinbill":
          adminOrgFilter = new QFilter("aadminorg", "in", legalOrgs);
          break;
      }
    }
    return adminOrgFilter;
  }

  /**
   * 获取异常数据
   */
  public static QFilter getErrorCommonFilter(IFormView view) {

    QFilter commonFilter = getStatusFilter();
    // On top of the status filter, only rows flagged as exceptions are kept.
    commonFilter.and("isexception", "=", "1");
    try {
      commonFilter.and(getErrorFilter(view));
    } catch (Exception e) {
      logger.error(e);
      throw e;
    }
    return commonFilter;
  }

  /**
   * Builds the OR of three business-unit and admin-org cases so that one query covers
   * intra-company, cross-company-out and transfer-in exceptions.
   */
  private static QFilter getErrorFilter(IFormView view) {

    String userId = RequestContext.get().getUserId();
    HRPageCache pageCache = new HRPageCache(view);
    Map<String, List<Long>> hrBuIds = (Map<String, List<Long>>) pageCache.get("hrbuIds", Map.class);

    if (hrBuIds == null) {
      logger.info("栅栏布局加载卡片先加载了，导致读缓存有问题，开始初设化缓存");
      setDefaultCacheValue(view);
      pageCache = new HRPageCache(view);
      hrBuIds = (Map<String, List<Long>>) pageCache.get("hrbuIds", Map.class);
      logger.info("缓存初设化结束");
    }

    QFilter beforeOrg;
    QFilter afterOrg;
    List<Long> legalOrgs = (List<Long>) pageCache.get("legalOrg", List.class);
    if (legalOrgs == null) {
      List<Long> orgIds =
          (List<Long>)
              HRMServiceHelper.invokeHRMPService(
                  "hbss",
                  "IHBSSService",
                  "getOrgListFromPermFiles",
                  new Object[] {Long.valueOf(userId)});
      // beforeOrg limits the admin org before transfer and afterOrg the admin org after transfer.
      // Both use the same permitted org ids.
      beforeOrg = new QFilter("baffiliateadminorg", "in", orgIds);
      afterOrg = new QFilter("aadminorg", "in", orgIds);
    } else {
      beforeOrg = new QFilter("baffiliateadminorg", "in", legalOrgs);
      afterOrg = new QFilter("aadminorg", "in", legalOrgs);
    }

    List<Long> inComLists = hrBuIds.get("hers_intratransferbill");
    List<Long> outCroComLists = hrBuIds.get("hers_crosstransferbill");
    List<Long> inCroComLists = hrBuIds.get("hers_transferinbill");
    // Intra-company and cross-company-out rows are judged by the outgoing business unit (org) and
    // the before-transfer admin org.
    QFilter inComHRBUFilter = new QFilter("org", "in", inComLists).and(beforeOrg);
    QFilter outCroComHRBUFilter = new QFilter("org", "in", outCroComLists).and(beforeOrg);
    // Transfer-in rows are judged by the incoming business unit (ahrbu) and the after-transfer
    // admin org. They must also have a non-zero transferinbill reference.
    QFilter inCroComHRBUFilter =
        new QFilter("ahrbu", "in", inCroComLists)
            .and(afterOrg)
            .and("transferinbill", "!=", 0L);
    return inComHRBUFilter.or(outCroComHRBUFilter).or(inCroComHRBUFilter);
  }

  /**
   * 获取预警数据
   */
  public static QFilter getWarnCommonFilter(IFormView view) {

    QFilter commonFilter = getStatusFilter();
    // The outer isoverdue = 1 condition is ANDed with the OR of the three branches, so every
    // returned row carries that flag.
    commonFilter.and("isoverdue", "=", "1");
    try {
      commonFilter.and(getWarnFilter(view));
    } catch (Exception e) {
      logger.error(e);
      throw e;
    }

    return commonFilter;
  }

  /**
   * 预警过滤人事责任组织和管理员组织
   */
  private static QFilter getWarnFilter(IFormView view) {

    String userId = RequestContext.get().getUserId();
    HRPageCache pageCache = new HRPageCache(view);
    Map<String, List<Long>> hrBuIds = (Map<String, List<Long>>) pageCache.get("hrbuIds", Map.class);

    if (hrBuIds == null) {
      logger.info("栅栏布局加载卡片先加载了，导致读缓存有问题，开始初设化缓存");
      setDefaultCacheValue(view);
      pageCache = new HRPageCache(view);
      hrBuIds = (Map<String, List<Long>>) pageCache.get("hrbuIds", Map.class);
      logger.info("缓存初设化结束");
    }
    List<Long> inComLists = hrBuIds.get("hers_intratransferbill");
    List<Long> outCroComLists = hrBuIds.get("hers_crosstransferbill");
    List<Long> inCroComLists = hrBuIds.get("hers_transferinbill");

    QFilter beforeOrg;
    QFilter afterOrg;
    List<Long> legalOrgs = (List<Long>) pageCache.get("legalOrg", List.class);
    if (legalOrgs == null) {
      List<Long> orgIds =
          (List<Long>)
              HRMServiceHelper.invokeHRMPService(
                  "hbss",
                  "IHBSSService",
                  "getOrgListFromPermFiles",
                  new Object[] {Long.valueOf(userId)});
      beforeOrg = new QFilter("baffiliateadminorg", "in", orgIds);
      afterOrg = new QFilter("aadminorg", "in", orgIds);
    } else {
      beforeOrg = new QFilter("baffiliateadminorg", "in", legalOrgs);
      afterOrg = new QFilter("aadminorg", "in", legalOrgs);
    }

    // Transfer type 1010 is the one getTranNameByCode labels intra-company. Its branch checks
    // isoverdue against the outgoing business unit.
    QFilter inComWarnFilter =
        new QFilter("isoverdue", "=", "1")
            .and("transfertype", "=", "1010")
            .and("org", "in", inComLists)
            .and(beforeOrg);
    // Transfer type 1020 rows are checked twice: here with outisoverdue for the outgoing side, and
    // below with inisoverdue for the incoming side.
    QFilter outCroComWarnFilter =
        new QFilter("outisoverdue", "=", "1")
            .and("transfertype", "=", "1020")
            .and("org", "in", outCroComLists)
            .and(beforeOrg);
    // The incoming-side branch also needs a non-zero transferinbill. So a 1020 row with no
    // transfer-in bill can match only through the outgoing branch above.
    QFilter inCroComWarnFilter =
        new QFilter("inisoverdue", "=", "1")
            .and("transfertype", "=", "1020")
            .and("ahrbu", "in", inCroComLists)
            .and(afterOrg)
            .and("transferinbill", "!=", 0L);
    return inComWarnFilter.or(outCroComWarnFilter).or(inCroComWarnFilter);
  }

  private static QFilter getStatusFilter() {
    // The three status values are joined with OR. Callers then AND other conditions onto this
    // object.
    QFilter statusFilter =
        new QFilter("transferstatus", "=", "0")
            .or(new QFilter("transferstatus", "=", "1"))
            .or(new QFilter("transferstatus", "=", "4"));

    return statusFilter;
  }

  /**
   * 人事业务单元缓存初始化设置值
   */
  public static void setDefaultCacheValue(IFormView view) {

    // Fills the "hrbuIds" page-cache entry that the filter builders read.
    HRPageCache pageCache = new HRPageCache(view);

    HRBaseServiceHelper inComServiceHelper = new HRBaseServiceHelper("hers_intratransferbill");
    DataEntityPropertyCollection props =
        inComServiceHelper.generateEmptyDynamicObject().getDataEntityType().getProperties();
    // The org property of the intra-transfer bill is used as the base-data property for all four
    // permission lookups below.
    BasedataProp bdProp = (BasedataProp) props.get("org");

    // Each list holds the main org ids the current user may use for that bill entity.
    List<Long> inComLists = PermissionFilterUtil.getMainOrgIds(bdProp, "hers_intratransferbill");
    List<Long> inCroComLists = PermissionFilterUtil.getMainOrgIds(bdProp, "hers_transferinbill");
    List<Long> outCroComLists = PermissionFilterUtil.getMainOrgIds(bdProp, "hers_crosstransferbill");
    List<Long> intenLists = PermissionFilterUtil.getMainOrgIds(bdProp, "hers_tranintentionbill");

    Map<String, Object> hrbuMap = new HashMap<>();
    hrbuMap.put("hers_intratransferbill", inComLists);
    hrbuMap.put("hers_transferinbill", inCroComLists);
    hrbuMap.put("hers_crosstransferbill", outCroComLists);
    hrbuMap.put("hers_tranintentionbill", intenLists);
    try {
      // JSON-string copies go under "...all" keys. If serialization fails, the error is logged and
      // the map is still cached without those keys.
      hrbuMap.put("hers_crosstransferbillall", HRJSONUtils.toString(outCroComLists));
      hrbuMap.put("hers_intratransferbillall", HRJSONUtils.toString(inComLists));
      hrbuMap.put("hers_transferinbillall", HRJSONUtils.toString(inCroComLists));
      hrbuMap.put("hers_tranintentionbillall", HRJSONUtils.toString(intenLists));
    } catch (IOException e) {
      logger.error(e);
    }
    // The whole map is stored as one entry, replacing any earlier "hrbuIds" value.
    pageCache.put("hrbuIds", hrbuMap);
  }

  /**
   * 异动类型编码转名字
   *
   * @return 异动类型
   */
  public static String getTranNameByCode(String tranType) {
    String result = "";
    // Codes other than 1010, 1020 and 1030 fall through and return the empty string. A null code
    // makes the string switch throw a NullPointerException.
    switch (tranType) {
      case "1010":
        result = ResManager.loadKDString("公司内调动", "TransferPluginCommon_0", "hr-hers-formplugin");
        break;
      case "1020":
        result = ResManager.loadKDString("跨公司调出", "TransferPluginCommon_1", "hr-hers-formplugin");
        break;
      case "1030":
        result = ResManager.loadKDString("跨公司调入", "TransferPluginCommon_2", "hr-hers-formplugin");
        break;
    }
    return result;
  }
}
