/*
 * Reads quit collaboration rows (hers_quitcolla) and their quit transaction bills and turns them
 * into maps for pages and list columns. One method lists a bill's collaborations, one counts each
 * bill's collaborations and signed ones, and one gives each collaboration its bill's applier,
 * number, person, status and expected quit date by joining two queries in memory. The single
 * shared instance holds only the two query helpers and no other state, so the calls need no order.
 */
package kd.hr.hers.business.quit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 离职办理与离职协作的数据查询
 */
public class QuitTransactCollaDbHelper {

    private static final QuitTransactCollaDbHelper INSTANCE = new QuitTransactCollaDbHelper();

    /**
     * 离职协作：quittransactentry 指向离职办理单，transactor 为协作办理人（用户），collastatus 1未签署 2已签署
     */
    private final HRBaseServiceHelper collaHelper = new HRBaseServiceHelper("hers_quitcolla");

    private final HRBaseServiceHelper transactHelper = new HRBaseServiceHelper("hers_quittransactionbill");

    private QuitTransactCollaDbHelper() {
    }

    public static QuitTransactCollaDbHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 查询离职办理单的协作环节
     *
     * @param quitTransactId 离职办理单id
     * @return 按协作id排序的协作信息：collaid、collaname、startdate、collastatus、collacomment、
     *     duration（天数文本）、personid（办理人用户id）
     */
    public List<Map<String, Object>> queryQuitCollaByQuitTransactId(Long quitTransactId) {
        // Sorted by id, so the list follows the order the collaborations were created in by id; a
        // bill without collaborations gives an empty list.
        DynamicObject[] collas = collaHelper.queryOriginalArray(
                "id,collalinkname,startdate,collastatus,collacomment,duration,transactor",
                new QFilter[]{new QFilter("quittransactentry", "=", quitTransactId)}, "id");
        List<Map<String, Object>> result = new ArrayList<>(collas.length);
        for (DynamicObject colla : collas) {
            Map<String, Object> collaMap = new HashMap<>(16);
            collaMap.put("collaid", colla.getLong("id"));
            collaMap.put("collaname", colla.getString("collalinkname"));
            collaMap.put("startdate", colla.getDate("startdate"));
            collaMap.put("collastatus", colla.getString("collastatus"));
            collaMap.put("collacomment", colla.getString("collacomment"));
            // The int duration becomes text for display, e.g. 3 becomes "3".
            collaMap.put("duration", String.valueOf(colla.getInt("duration")));
            collaMap.put("personid", colla.getLong("transactor"));
            result.add(collaMap);
        }
        return result;
    }

    /**
     * 离职办理列表的扩展列数据
     *
     * @param quitTransactIds 离职办理单id
     * @return 离职办理单id到扩展列的映射：collatotal（协作环节数）、collafinish（已签署数）、
     *     collaprogress（"已签署/全部"）
     */
    public Map<Long, Map<String, Object>> queryQuitTransactListDataByQuitTransactId(List<Long> quitTransactIds) {
        // Every requested bill is seeded with zero counts first, so a bill without collaborations
        // still shows "0/0"; a repeated id keeps one entry.
        Map<Long, Map<String, Object>> result = new HashMap<>(quitTransactIds.size() * 2);
        for (Long transactId : quitTransactIds) {
            result.put(transactId, collaCount(0, 0));
        }
        DynamicObject[] collas = collaHelper.queryOriginalArray("quittransactentry,collastatus",
                new QFilter[]{new QFilter("quittransactentry", "in", quitTransactIds)});
        for (DynamicObject colla : collas) {
            Map<String, Object> countMap = result.get(colla.getLong("quittransactentry"));
            // Skips any row whose bill was not among the requested ids.
            if (countMap == null) {
                continue;
            }
            // Worked case: a bill with three collaborations, two of them with collastatus 2, ends
            // with collatotal 3, collafinish 2 and collaprogress "2/3".
            int total = (int) countMap.get("collatotal") + 1;
            int finish = (int) countMap.get("collafinish") + ("2".equals(colla.getString("collastatus")) ? 1 : 0);
            // putAll writes into the map already held in result, and rebuilding through collaCount
            // keeps the progress text in step with both counts.
            countMap.putAll(collaCount(total, finish));
        }
        return result;
    }

    private static Map<String, Object> collaCount(int total, int finish) {
        Map<String, Object> countMap = new HashMap<>(4);
        countMap.put("collatotal", total);
        countMap.put("collafinish", finish);
        // The progress text is signed count first, then total.
        countMap.put("collaprogress", finish + "/" + total);
        return countMap;
    }

    /**
     * 离职协作列表的扩展列数据
     *
     * @param quitCollaIds 离职协作id
     * @return 离职协作id到其离职办理单信息的映射：applyerid（申请人用户id）、billno、personname、
     *     quitstatus、expectquitdate
     */
    public Map<Long, Map<String, Object>> queryQuitCollaListDataByQuitTransactEntryId(List<Long> quitCollaIds) {
        DynamicObject[] collas = collaHelper.queryOriginalArray("id,quittransactentry",
                new QFilter[]{new QFilter("id", "in", quitCollaIds)});
        // Several collaborations of one bill add its id more than once; the bill map below keeps
        // one entry per id, so the join is unaffected.
        List<Long> transactIds = new ArrayList<>(collas.length);
        for (DynamicObject colla : collas) {
            transactIds.add(colla.getLong("quittransactentry"));
        }
        Map<Long, DynamicObject> transacts = new HashMap<>(transactIds.size() * 2);
        for (DynamicObject transact : transactHelper.queryOriginalArray(
                "id,applier,billno,person.name,quitstatus,expectquitdate",
                new QFilter[]{new QFilter("id", "in", transactIds)})) {
            transacts.put(transact.getLong("id"), transact);
        }
        Map<Long, Map<String, Object>> result = new HashMap<>(collas.length * 2);
        for (DynamicObject colla : collas) {
            DynamicObject transact = transacts.get(colla.getLong("quittransactentry"));
            // A collaboration whose bill is not found gets no entry, so callers must allow missing
            // keys.
            if (transact == null) {
                continue;
            }
            Map<String, Object> dataMap = new HashMap<>(8);
            // An applier id of 0 is stored as null, so a lookup keyed by applier user id finds
            // nothing for that row.
            dataMap.put("applyerid", transact.getLong("applier") == 0L ? null : transact.getLong("applier"));
            dataMap.put("billno", transact.getString("billno"));
            dataMap.put("personname", transact.getString("person.name"));
            dataMap.put("quitstatus", transact.getString("quitstatus"));
            dataMap.put("expectquitdate", transact.getDate("expectquitdate"));
            // Keyed by the collaboration id, not the bill id, to match the collaboration list
            // rows.
            result.put(colla.getLong("id"), dataMap);
        }
        return result;
    }
}
