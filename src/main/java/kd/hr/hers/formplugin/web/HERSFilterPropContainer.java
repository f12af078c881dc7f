/*
 * Holds one process-wide map from a list or bill form id to a small JSON object naming the
 * admin-org field, the business-unit field and the business-unit query entity to filter on. The
 * map is filled by the first getFilterPropMap call that finds it empty, and the same shared
 * instance is returned afterwards for HERSFilterList to read and parse. Each entry carries only
 * the keys that apply to its form, for example the transfer bills name only adminorgfilterfield.
 * Dotted values such as hers_ermanfile.org are stored as plain strings and handed on unchanged as
 * field paths.
 */
package kd.hr.hers.formplugin.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 劳动关系列表过滤属性容器
 */
public class HERSFilterPropContainer {
    /**
     * The private constructor means the class is used only through its static members.
     */
    private HERSFilterPropContainer(){}

    /**
     * A ConcurrentHashMap lets lists on different threads read and fill the map at once without
     * corrupting it.
     */
    private static Map<String, String> filterPropMap = new ConcurrentHashMap<>();

    /**
     * Registration is triggered by emptiness, not by a flag. If two threads both see size 0 they
     * both register, which only rewrites the same key-value pairs. The returned map is the live
     * shared instance, not a copy.
     */
    public static Map<String, String> getFilterPropMap() {
        // After the first registration the size is never zero again in this class, so later calls
        // skip straight to the return.
        if(filterPropMap.size() == 0) {
            registerFilterProp();
        }
        return filterPropMap;
    }

    /**
     * Each put uses a distinct form id, so running this again leaves the same entries. Values must
     * be valid JSON objects with string values, because HERSFilterList parses them into a string
     * map and silently gets nothing on a parse error.
     */
    private static void registerFilterProp(){
        //劳务派遣档案查询
        filterPropMap.put("hers_labdispchqueryfile", "{\"adminorgfilterfield\":\"affiliateadminorg\",\"bufilterfield\":\"org\","
                + "\"bufilterentityname\":\"hers_labdispchfilequery\"}");
        //劳动关系档案查询
        filterPropMap.put("hers_ermanfilelist", "{\"bufilterfield\":\"org\",\"bufilterentityname\":\"hers_ermanfilequery\"}");
        //实习生查询
        filterPropMap.put("hers_internquerylist", "{\"adminorgfilterfield\":\"affiliateadminorg\",\"bufilterfield\":\"org\",\"bufilterentityname\":\"hers_internquery\"}");
        //离职档案查询
        filterPropMap.put("hers_quitfilequerylist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_quitfilequery\"}");
        //离职交易
        filterPropMap.put("hers_quittransactbill", "{\"adminorgfilterfield\":\"affiliateadminorg\"}");
        //代理解聘
        filterPropMap.put("hers_quitapplybillagency", "{\"adminorgfilterfield\":\"affiliateadminorg\"}");
        //借调调出
        filterPropMap.put("hers_intratransferbill", "{\"adminorgfilterfield\":\"baffiliateadminorg\"}");
        //借调调出-跨账套
        filterPropMap.put("hers_crosstransferbill", "{\"adminorgfilterfield\":\"baffiliateadminorg\"}");
        //借调调入
        filterPropMap.put("hers_transferinbill", "{\"adminorgfilterfield\":\"aadminorg\"}");
        //兼职申请单
        filterPropMap.put("hers_parttimeapplybill", "{\"adminorgfilterfield\":\"primaryaftadminorg\"}");
        //兼职档案查询
        filterPropMap.put("hers_parttimefilelist", "{\"adminorgfilterfield\":\"affiliateadminorg\",\"bufilterfield\":\"org\","
                + "\"bufilterentityname\":\"hers_parttimefilequery\"}");
        //待完善档案
        filterPropMap.put("hers_filetoperfectedlist", "{\"adminorgfilterfield\":\"affiliateadminorg\",\"bufilterfield\":\"org\",\"bufilterentityname\":\"hers_filetoperfected\"}");

        //劳动关系汇总分析（按组织）
        filterPropMap.put("hers_resultorgstatis", "{\"adminorgfilterfield\":\"adminorg\",\"bufilterfield\":\"hrbu\"}");
        //劳动关系汇总分析（按项目）
        filterPropMap.put("hers_resultitemstatis", "{\"adminorgfilterfield\":\"adminorg\",\"bufilterfield\":\"hrbu\"}");
        //档案变更
        filterPropMap.put("hers_empfilechangebill", "{\"adminorgfilterfield\":\"adminorg\",\"bufilterfield\":\"hrbu\"}");

        //未签劳动合同
        filterPropMap.put("hers_notsigncontractlist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_empcontractquery\"}");
        //劳动合同到期
        filterPropMap.put("hers_expirecontractlist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_empcontractquery\"}");
        //劳动合同超期
        filterPropMap.put("hers_exceedcontractlist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_empcontractquery\"}");
        //试用期超长
        filterPropMap.put("hers_regularexceedlist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_regularquery\"}");
        //试用期到期
        filterPropMap.put("hers_regularexpirelist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_regularquery\"}");
        // Uses the same three-key shape as the contract and probation report entries around it,
        // filtering through the linked hers_ermanfile fields and querying hers_emppercrequery.
        filterPropMap.put("hers_percreexpirelist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_emppercrequery\"}");
        //到龄明细表
        filterPropMap.put("hers_nonagequerylist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_nonagequery\"}");
        //待办生日提醒
        filterPropMap.put("hers_birthremindlist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_careremindquery\"}");
        //入职周年提醒
        filterPropMap.put("hers_entryremindlist", "{\"adminorgfilterfield\":\"hers_ermanfile.affiliateadminorg\",\"bufilterfield\":\"hers_ermanfile.org\",\"bufilterentityname\":\"hers_careremindquery\"}");
        //试用期明细
        filterPropMap.put("hers_probationquerylist", "{\"adminorgfilterfield\":\"affiliateadminorg\",\"bufilterfield\":\"org\",\"bufilterentityname\":\"hers_probationquery\"}");


        //登记入库
        filterPropMap.put("hers_regbasebill", "{\"adminorgfilterfield\":\"baffiliateadminorg\",\"bufilterfield\":\"org\"}");
        //退工管理
        filterPropMap.put("hers_retiremanagebill", "{\"adminorgfilterfield\":\"baffiliateadminorg\",\"bufilterfield\":\"org\"}");
        //退工申请单
        filterPropMap.put("hers_retireapplybill", "{\"adminorgfilterfield\":\"baffiliateadminorg\",\"bufilterfield\":\"org\"}");
        //退工档案
        filterPropMap.put("hers_retirefilebilllist", "{\"adminorgfilterfield\":\"affiliateadminorg\",\"bufilterfield\":\"org\",\"bufilterentityname\":\"hers_retirefilelist_query\"}");
        //退工人员处理表
        filterPropMap.put("hers_preretirelist", "{\"adminorgfilterfield\":\"affiliateadminorg\",\"bufilterfield\":\"org\",\"bufilterentityname\":\"hers_preretirelist_query\"}");
    }

}
