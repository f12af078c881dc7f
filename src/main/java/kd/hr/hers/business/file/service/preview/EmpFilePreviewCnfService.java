package kd.hr.hers.business.file.service.preview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * 员工档案预览配置服务
 * The preview shows, in order, each enabled row of hers_filepreviewcnf: the page (page) shown in a
 * panel (panel) in its manner (pagetype 1 base data, 2 list, 3 form, 4 list card). The rows are
 * kept in the app cache until the configuration is updated.
 */
public class EmpFilePreviewCnfService {

    private static final String CACHE_KEY = "filepreviewcnf";

    private EmpFilePreviewCnfService() {
    }

    /**
     * 获取预览配置
     *
     * @return 每个预览页面的panel、page、pagetype
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> getFilePreviewCnf() {
        List<Map<String, String>> cnf = HRAppCache.get("hers").get(CACHE_KEY, List.class);
        return cnf != null ? cnf : updateFilePreviewCnf();
    }

    /**
     * 从预览配置重新生成缓存
     *
     * @return 每个预览页面的panel、page、pagetype
     */
    public static List<Map<String, String>> updateFilePreviewCnf() {
        List<Map<String, String>> cnf = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("hers_filepreviewcnf").queryOriginalArray(
                "panel,page,pagetype", new QFilter[]{new QFilter("enable", "!=", "0")}, "sequence,id")) {
            Map<String, String> page = new LinkedHashMap<>(4);
            page.put("panel", row.getString("panel"));
            page.put("page", row.getString("page"));
            page.put("pagetype", row.getString("pagetype"));
            cnf.add(page);
        }
        HRAppCache.get("hers").put(CACHE_KEY, cnf);
        return cnf;
    }
}
