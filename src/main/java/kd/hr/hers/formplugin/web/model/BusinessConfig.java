/*
 * Configuration for choosing a file from a business bill: the bill page, the person field, filter
 * values and their comparison signs, and how bill fields map to file fields. It is a plain holder
 * with no logic.
 */
package kd.hr.hers.formplugin.web.model;

import java.util.Map;

/**
 * 档案选择的业务配置：业务单据页面、人员字段、档案过滤条件及其条件符号、单据字段与档案字段的对应
 */
public class BusinessConfig {

    private String pageSign;

    private String fieldSign;

    private Map<String, Object> filterMap;

    /**
     * Comparison signs for the filter conditions held in filterMap.
     */
    private Map<String, String> condition;

    /**
     * Pairs of bill field and file field names.
     */
    private Map<String, String> processDateSign;

    public void setPageSign(String pageSign) {
        this.pageSign = pageSign;
    }

    public String getFieldSign() {
        return fieldSign;
    }

    public void setFieldSign(String fieldSign) {
        this.fieldSign = fieldSign;
    }

    public Map<String, Object> getFilterMap() {
        return filterMap;
    }

    public void setFilterMap(Map<String, Object> filterMap) {
        this.filterMap = filterMap;
    }

    public Map<String, String> getCondition() {
        return condition;
    }

    public void setCondition(Map<String, String> condition) {
        this.condition = condition;
    }

    public Map<String, String> getProcessDateSign() {
        return processDateSign;
    }

    public void setProcessDateSign(Map<String, String> processDateSign) {
        this.processDateSign = processDateSign;
    }
}
