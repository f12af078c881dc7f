/*
 * Finds the quit plans linked to given quit type ids and person tag ids. Each id list is turned
 * into plan ids through its plan link table, and the two plan id lists are intersected. The
 * surviving plans are then loaded through the ORM with their header fields and link entry rows.
 * The service is a stateless singleton reached through getInstance.
 */
package kd.hr.hers.formplugin.web.quit.service;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

public class QuitPlanMatchService {

    private static final QuitPlanMatchService quitPlanMatchService = new QuitPlanMatchService();

    public static QuitPlanMatchService getInstance(){
        return quitPlanMatchService;
    }

    /**
     * 离职计划 linkentry 分录的查询字段
     * */
    private static final String linkEntryPro = "linkentry.linknumber,linkentry.linkname,linkentry.linkdescription,linkentry.linkcreateorg"
        + ",linkentry.linkduration,linkentry.linktransactor,linkentry.iscommonlink,linkentry.linkstatus";

    /**
     *  根据离职类型、离任标签 ID 去查离职计划
     */
    public DynamicObject[] matchQuitPlanByTypeOrTag(List<Long> typeIds,List<Long> tagIds){

        DynamicObject[] quitPlanObj = null;
        List<Long> typePlanIds = getQuitPlanIdByDataBaseIds("t_hers_quitplanoftype",typeIds);
        List<Long> tagPlanIds = getQuitPlanIdByDataBaseIds("t_hers_quitplanofpertag",tagIds);

        List<Long> sameIds = null;
        // An empty list acts as no filter, so if only one side has plan ids, that list is used
        // whole. Otherwise the larger list is narrowed in place to ids also in the smaller one:
        // type plans [1,2,3] and tag plans [2,4] leave [2]. Ties go to the else branch.
        if(typePlanIds.size() > tagPlanIds.size()){
            if(tagPlanIds.size() > 0)
                typePlanIds.retainAll(tagPlanIds);
            sameIds = typePlanIds;
        } else {
            if(typePlanIds.size() > 0)
                tagPlanIds.retainAll(typePlanIds);
            sameIds = tagPlanIds;
        }

        // Null is returned, not an empty array, when no plan id survives, so callers must check
        // for null.
        if(sameIds != null && sameIds.size() >= 1){
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitplan");
            QFilter  filter = new QFilter("id","in",sameIds);
            QFilter[]  filters = {filter};
            String selectPro = "id,name,number," + QuitPlanMatchService.linkEntryPro;
            quitPlanObj = hrBaseServiceHelper.query(selectPro,filters);
        } else{
            return  null;
        }

        return quitPlanObj;
    }

    /**
     *  查询表：manytomanyfields 字段值
     *  根据sql 查询表 id
     */
    private List<Long> getQuitPlanIdByDataBaseIds(String tableName,List<Long> ids){

        // Null or empty input returns an empty list before any SQL is built, which avoids an empty
        // IN clause.
        List<Long> quitPlanIds = new ArrayList<>();
        if(ids == null || ids.size() < 1)
            return quitPlanIds;

        StringBuilder sql = new StringBuilder();
        // The table name is concatenated into the SQL while the ids are bound, and the callers in
        // this class pass fixed link table names.
        sql.append("select fid from ").append(tableName).append(" where fbasedataid in(");
        StringBuilder idStr = new StringBuilder();
        List<Object> paramList = new ArrayList(ids.size());
        for(Long id:ids){
            idStr.append("?,");
            paramList.add(id);
        }
        sql.append(idStr.substring(0, idStr.length() - 1)).append(")");
        Object[] params = paramList.stream().toArray(Object[]::new);
        quitPlanIds = (List)HRDBUtil.query(new DBRoute("hr"), sql.toString(), params, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws Exception {
                List<Long> planIds = new ArrayList<>(10);
                // There is one plan id per link row, so a plan linked to several of the given ids
                // appears more than once.
                while (rs.next()){
                    Long id = rs.getLong("fid");
                    planIds.add(id);
                }
                return planIds;
            }
        });
        return quitPlanIds;
    }
}
