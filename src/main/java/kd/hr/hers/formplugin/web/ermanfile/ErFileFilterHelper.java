/*
 * Builds, once when the class loads, a static registry of BusinessConfig entries, one per bill
 * page and person field: quit, intra-organization transfer, cross-organization transfer,
 * part-time, registration and retirement. Each entry holds three maps. The filter map goes from a
 * field path to a value, the condition map gives the operator for the same path, and an
 * insertion-ordered map holds field-name pairs. The registry key joins the page sign and the field
 * sign with '#'. The class has no methods, so code in the package or in subclasses reads
 * businessConfig directly, and every entry exists before any of it can be read.
 */
package kd.hr.hers.formplugin.web.ermanfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hers.formplugin.web.model.BusinessConfig;

/**
 * Holds only constants and the registry, with no instance state, so nothing here needs an
 * instance.
 */
public class ErFileFilterHelper {
    /**
     * Person field names used as field signs. QUITFIELD, TRANFIELD and PARTFIELD also serve as
     * keys in the process maps, while the registry keys spell the same names as literals, so
     * renaming a constant means editing those keys too.
     */
    private static final String QUITFIELD = "entryperson";
    private static final String REGULAR_FIELD = "person";
    private static final String TRANFIELD = "personfake";
    private static final String PARTFIELD = "partperson";
    public static final String PAGEID = "pageid";
    public static final String FIELDKEY = "key";
    public static final String ENTITYPAGEID = "entitypageid";

    /**
     * Key is pageSign + '#' + fieldSign, e.g. hers_quitapplybill_view#entryperson. It is a
     * HashMap, so iterating it gives no defined order, and it is filled only in the static block
     * below.
     */
    protected static final Map<String, BusinessConfig> businessConfig = new HashMap<>();

    static {
        //离职
        BusinessConfig quitBillConfig = new BusinessConfig();

        quitBillConfig.setPageSign("hers_quitapplybill_view");
        // Page sign and field sign must match the two halves of the key used in the
        // businessConfig.put for this config.
        quitBillConfig.setFieldSign(QUITFIELD);

        // Values are Object because their types differ: String "1" for the flags, Long for single
        // ids and List<Long> for in-list conditions.
        Map<String, Object> quitfilterMap = new HashMap<>();
        quitfilterMap.put("hers_erfiletype.isprimary", "1");
        quitfilterMap.put("hers_empposorgrel.isprimary", "1");
        quitfilterMap.put("hers_empentrel.laborreltype.laborreltypecls.id", 1010L);
        quitfilterMap.put("hers_empentrel.laborreltype.labrelstatusprd.id", 1020L);
        quitBillConfig.setFilterMap(quitfilterMap);

        /**
         * 条件符号
         * in   在xx数组中
         * not in  不在xx集合中
         * =  相等
         * < 小于
         * <= 小于等于
         * > 大于
         * >= 大于等于
         * != 不等于
         * like 包含关键字
         * not like 不包含关键字
         * between  介于
         */
        Map<String, String> quitconditionMap = new HashMap<>();
        // Keys mirror quitfilterMap one for one, so each filter value has its operator stored
        // under the same path.
        quitconditionMap.put("hers_erfiletype.isprimary", "=");
        quitconditionMap.put("hers_empposorgrel.isprimary", "=");
        quitconditionMap.put("hers_empentrel.laborreltype.laborreltypecls.id", "=");
        quitconditionMap.put("hers_empentrel.laborreltype.labrelstatusprd.id", "=");
        quitBillConfig.setCondition(quitconditionMap);
        // LinkedHashMap keeps the pairs in the order put, so anything iterating them sees the org
        // pair first and the person field last.
        Map<String, String> quitprocessDateSign = new LinkedHashMap<>();
        quitprocessDateSign.put("bhrbu", "org");
        quitprocessDateSign.put("baffiliateadminorg", "affiliateadminorg");
        quitprocessDateSign.put("bempgroup", "empgroup");
        quitprocessDateSign.put(QUITFIELD, "person");
        quitBillConfig.setProcessDateSign(quitprocessDateSign);
        //离职参数设置end
        businessConfig.put("hers_quitapplybill_view#entryperson",quitBillConfig);
        //离职end

        //员工调动
        BusinessConfig transConfig = new BusinessConfig();

        transConfig.setPageSign("hers_intratransferbill");
        transConfig.setFieldSign(TRANFIELD);

        // Same four paths as the quit config, but the labor relation class takes a list value.
        Map<String, Object> transFilterMap = new HashMap<>();
        //在本BU内部，员工调动限制了劳动关系类型为（1010/在职,1030/待入职），此逻辑条件也要加上
        List<Long> filterInList = new ArrayList<>();
        // filterInList is one list object that is also put into the cross-transfer and part-time
        // filter maps, so changing it changes all three configs.
        filterInList.add(1010L);
        filterInList.add(1030L);
        transFilterMap.put("hers_erfiletype.isprimary", "1");
        transFilterMap.put("hers_empposorgrel.isprimary", "1");
        // A List value pairs with the "in" operator set in transConditionMap below.
        transFilterMap.put("hers_empentrel.laborreltype.laborreltypecls.id", filterInList);
        //TODO 劳动关系状态这个1020，应该用常量
        transFilterMap.put("hers_empentrel.laborreltype.labrelstatusprd.id", 1020L);
        transConfig.setFilterMap(transFilterMap);

        Map<String,String> transConditionMap = new HashMap<>();
        transConditionMap.put("hers_erfiletype.isprimary","=");
        transConditionMap.put("hers_empposorgrel.isprimary","=");
        //标志类型为 in  看filterMap，值里面也要放值为数据
        transConditionMap.put("hers_empentrel.laborreltype.laborreltypecls.id","in");
        transConditionMap.put("hers_empentrel.laborreltype.labrelstatusprd.id","=");
        transConfig.setCondition(transConditionMap);
        // Both the personfake field and a plain person field map to person, so either source name
        // yields the same target.
        Map<String, String> transProcessDateSign = new LinkedHashMap<>();
        transProcessDateSign.put("bemployee", "employee");
        transProcessDateSign.put("bcmpemp", "cmpemp");
        transProcessDateSign.put("bdepemp", "depemp");
        transProcessDateSign.put("bhrbu", "org");
        transProcessDateSign.put("baffiliateadminorg", "affiliateadminorg");
        transProcessDateSign.put("bempgroup", "empgroup");
        transProcessDateSign.put("personfake", "person");
        transProcessDateSign.put("person", "person");
        transConfig.setProcessDateSign(transProcessDateSign);
        businessConfig.put("hers_intratransferbill#personfake",transConfig);
        //员工调动end

        //跨组织调动
        BusinessConfig crossTransConfig = new BusinessConfig();
        crossTransConfig.setPageSign("hers_crosstransferbill");
        crossTransConfig.setFieldSign(TRANFIELD);

        // Same filter values and operators as the intra-organization transfer, including the
        // shared filterInList; only the page sign differs.
        Map<String, Object> crossFilterMap = new HashMap<>();
        crossFilterMap.put("hers_erfiletype.isprimary", "1");
        crossFilterMap.put("hers_empposorgrel.isprimary", "1");
        crossFilterMap.put("hers_empentrel.laborreltype.laborreltypecls.id", filterInList);
        //TODO 劳动关系状态这个1020，应该用常量
        crossFilterMap.put("hers_empentrel.laborreltype.labrelstatusprd.id", 1020L);
        crossTransConfig.setFilterMap(crossFilterMap);

        Map<String,String> crossConditionMap = new HashMap<>();
        crossConditionMap.put("hers_erfiletype.isprimary","=");
        crossConditionMap.put("hers_empposorgrel.isprimary","=");
        //标志类型为 in  看filterMap，值里面也要放值为数据
        crossConditionMap.put("hers_empentrel.laborreltype.laborreltypecls.id","in");
        crossConditionMap.put("hers_empentrel.laborreltype.labrelstatusprd.id","=");
        crossTransConfig.setCondition(crossConditionMap);
        // Same pairs, in the same order, as transProcessDateSign.
        Map<String, String> crossProcessDateSign = new LinkedHashMap<>();
        crossProcessDateSign.put("bemployee", "employee");
        crossProcessDateSign.put("bcmpemp", "cmpemp");
        crossProcessDateSign.put("bdepemp", "depemp");
        crossProcessDateSign.put("bhrbu", "org");
        crossProcessDateSign.put("baffiliateadminorg", "affiliateadminorg");
        crossProcessDateSign.put("bempgroup", "empgroup");
        crossProcessDateSign.put("personfake", "person");
        crossProcessDateSign.put("person", "person");
        crossTransConfig.setProcessDateSign(crossProcessDateSign);
        businessConfig.put("hers_crosstransferbill#personfake",crossTransConfig);
        //跨组织调动end

        //兼职
        ////兼职参数设置
        BusinessConfig parttimeConfig = new BusinessConfig();

        parttimeConfig.setPageSign("hers_parttimeapplybill");
        parttimeConfig.setFieldSign(PARTFIELD);

        // Unlike the quit and transfer configs, part-time has no hers_erfiletype.isprimary
        // condition, so its filter and condition maps have three keys each.
        Map<String, Object> parttimeFilterMap = new HashMap<>();
        parttimeFilterMap.put("hers_empposorgrel.isprimary", "1");
        parttimeFilterMap.put("hers_empentrel.laborreltype.laborreltypecls.id", filterInList);
        //TODO 劳动关系状态这个1020，应该用常量
        parttimeFilterMap.put("hers_empentrel.laborreltype.labrelstatusprd.id", 1020L);
        parttimeConfig.setFilterMap(parttimeFilterMap);

        Map<String,String> parttimeConditionMap = new HashMap<>();
        parttimeConditionMap.put("hers_empposorgrel.isprimary","=");
        //标志类型为 in  看filterMap，值里面也要放值为数据
        parttimeConditionMap.put("hers_empentrel.laborreltype.laborreltypecls.id","in");
        parttimeConditionMap.put("hers_empentrel.laborreltype.labrelstatusprd.id","=");
        parttimeConfig.setCondition(parttimeConditionMap);
        // primarycmpemp and acmpemp both map to cmpemp, and insertion order puts acmpemp after
        // primarycmpemp.
        Map<String, String> parttimeProcessDateSign = new LinkedHashMap<>();
        parttimeProcessDateSign.put("primaryemployee", "employee");
        parttimeProcessDateSign.put("primarycmpemp", "cmpemp");
        parttimeProcessDateSign.put("acmpemp", "cmpemp");
        parttimeProcessDateSign.put("primarydepemp", "depemp");
        parttimeProcessDateSign.put("dependency", "dependency");
        parttimeProcessDateSign.put("dependencytype", "dependencytype");
        parttimeProcessDateSign.put("partperson", "person");
        parttimeProcessDateSign.put("person", "person");
        parttimeConfig.setProcessDateSign(parttimeProcessDateSign);
        businessConfig.put("hers_parttimeapplybill#partperson",parttimeConfig);
        //兼职参数end
        //兼职结束

        //入职登记
        ////入职登记参数设置
        BusinessConfig regConfig = new BusinessConfig();
        regConfig.setPageSign("hers_regbasebill");
        regConfig.setFieldSign(REGULAR_FIELD);

        // Registration adds a fifth path, hers_empentrel.laborrelstatus.id, and uses only
        // single-value "=" conditions.
        Map<String, Object> regFilterMap = new HashMap<>();
        regFilterMap.put("hers_erfiletype.isprimary", "1");
        regFilterMap.put("hers_empposorgrel.isprimary", "1");
        // laborreltypecls 1010-在职
        regFilterMap.put("hers_empentrel.laborreltype.laborreltypecls.id", 1010L);
        //labrelstatusprd 1020-执行中
        regFilterMap.put("hers_empentrel.laborreltype.labrelstatusprd.id", 1020L);
        //prostatus 10102010-在职有效
        regFilterMap.put("hers_empentrel.laborrelstatus.id", 10102010L);
        regConfig.setFilterMap(regFilterMap);

        Map<String,String> regConditionMap = new HashMap<>();
        regConditionMap.put("hers_erfiletype.isprimary","=");
        regConditionMap.put("hers_empposorgrel.isprimary","=");
        regConditionMap.put("hers_empentrel.laborreltype.laborreltypecls.id","=");
        regConditionMap.put("hers_empentrel.laborreltype.labrelstatusprd.id","=");
        regConditionMap.put("hers_empentrel.laborrelstatus.id","=");
        regConfig.setCondition(regConditionMap);
        // Besides the org fields, bermanfile and bermanfilev map to id and vid. No differently
        // named person field is mapped here, because the field sign is already person.
        Map<String, String> regProcessDateSign = new LinkedHashMap<>();
        regProcessDateSign.put("bhrbu", "org");
        regProcessDateSign.put("baffiliateadminorg", "affiliateadminorg");
        regProcessDateSign.put("bempgroup", "empgroup");
        regProcessDateSign.put("bdependency", "dependency");
        regProcessDateSign.put("bdependencytype", "dependencytype");
        regProcessDateSign.put("bermanfile", "id");
        regProcessDateSign.put("bermanfilev", "vid");
        regProcessDateSign.put("person", "person");
        regConfig.setProcessDateSign(regProcessDateSign);
        businessConfig.put("hers_regbasebill#person",regConfig);
        //入职登记参数end
        //入职登记end

        //退休
        BusinessConfig retireBillConfig = new BusinessConfig();

        retireBillConfig.setPageSign("hers_retireapplybill");
        retireBillConfig.setFieldSign(REGULAR_FIELD);

        // 退休 可以在在职与终止发生在职状态下退休
        Map<String, Object> retireFilterMap = new HashMap<>();
        // Retirement uses its own list rather than filterInList, so its in-list can change
        // independently of the three shared configs.
        List<Long> laborreltypeclsStatusList = new ArrayList<>();
        laborreltypeclsStatusList.add(1010L);
        laborreltypeclsStatusList.add(1040L);
        // Like part-time, retirement has no hers_erfiletype.isprimary condition.
        retireFilterMap.put("hers_empposorgrel.isprimary", "1");
        retireFilterMap.put("hers_empentrel.laborreltype.laborreltypecls.id", laborreltypeclsStatusList);
        retireFilterMap.put("hers_empentrel.laborreltype.labrelstatusprd.id", 1020L);
        Map<String,String> retireConditionMap = new HashMap<>();
        retireConditionMap.put("hers_empposorgrel.isprimary","=");
        retireConditionMap.put("hers_empentrel.laborreltype.laborreltypecls.id","in");
        retireConditionMap.put("hers_empentrel.laborreltype.labrelstatusprd.id","=");

        Map<String, String> retireProcessDateSign = new LinkedHashMap<>();
        // Here person is the first pair rather than the last, as it is in the other configs.
        retireProcessDateSign.put("person", "person");
        retireProcessDateSign.put("bhrbu", "org");
        retireProcessDateSign.put("baffiliateadminorg", "affiliateadminorg");
        retireProcessDateSign.put("bempgroup", "empgroup");
        // The three maps are attached only after all are built; each is complete before its setter
        // is called, as in the other configs.
        retireBillConfig.setFilterMap(retireFilterMap);
        retireBillConfig.setCondition(retireConditionMap);
        retireBillConfig.setProcessDateSign(retireProcessDateSign);
        businessConfig.put("hers_retireapplybill#person",retireBillConfig);
        //退休end
    }

}
