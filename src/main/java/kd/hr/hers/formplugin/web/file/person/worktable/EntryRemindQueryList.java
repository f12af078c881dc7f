/*
 * Shows the entry-anniversary reminder list. Before binding, it takes the "entryannremindlist"
 * rows from the parent page's cache, or from its own when it has no parent, falls back to an empty
 * list, stores the result in this page's cache and indexes it by POSORGRELID. setFilter limits the
 * list to those ids plus status and main-organization conditions, so the index must be filled
 * first. packageData derives two columns from the employment start date: days until the next
 * anniversary and the anniversary number.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.dataservice.person.PersonWorkTableService;

/**
 * @description top工作台报表列表-入职周年提醒
 */
public class EntryRemindQueryList extends HRDataBaseList {

    /**
     * Maps each POSORGRELID to its cached row; its key set becomes the "id in" condition in
     * setFilter.
     */
    private Map<Long, Map<String, Object>>entryAnnRemindListMap = new HashMap<>();
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView iFormView = this.getView();
        HRPageCache nowPageCache = new HRPageCache(iFormView.getPageId());
        // 注意从父页面还是本页面取数据
        List<Map<String, Object>> resultList;
        if (null == iFormView.getParentView()) {
            resultList = nowPageCache.get("entryannremindlist", List.class);
        } else {
            HRPageCache pageCache = new HRPageCache(iFormView.getParentView().getPageId());
            resultList = pageCache.get("entryannremindlist", List.class);
        }
        // An empty list stands in for null, so this page's cache always holds a list and the size
        // check below cannot throw.
        if (null == resultList) {
            resultList = new ArrayList<>();
        }

        nowPageCache.put("entryannremindlist", resultList);

        if (resultList.size() > 0) {
            entryAnnRemindListMap.clear();
            for (Map<String, Object> map : resultList){
                // The id goes through String.valueOf and then parseLong, so a Long or a numeric
                // string both work. A missing id becomes "null" and makes parseLong throw
                // NumberFormatException.
                entryAnnRemindListMap.put(Long.parseLong(String.valueOf(map.get("POSORGRELID"))), map);
            }
        }

    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().add(
            new QFilter("isinsystem", "=", "1").and(new QFilter("isprimary", "=", "1"))
                .and(new QFilter("businessstatus", "=", "1")).and(new QFilter("hers_empentrel.businessstatus", "=", "1"))
                .and(new QFilter("hers_ermanfile.org", "in", PersonWorkTableService.getMainOrgList()))
        );

        // Only rows whose id came from the cached reminder list pass this condition.
        Set<Long> rowIds = entryAnnRemindListMap.keySet();
        e.getQFilters().add(
            new QFilter("id", "in", rowIds)
        );
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey){
            case "entryanndiffernow":
                String entryStartDate = e.getRowData().getString("hers_empentrel.startdate");
                // Days until the next anniversary of the start date; today's anniversary gives 0.
                long betweenDays = getDayDiffer(entryStartDate);
                StringBuffer sb = new StringBuffer();
                sb.append(String.format("%s", betweenDays));//还有n天入职周年
                e.setFormatValue(sb);
                break;
            case "anniversary":
                String entryDate = e.getRowData().getString("hers_empentrel.startdate");
                // The anniversary number is shown as a plain integer, for example "5".
                int anniversaryNum = getYearDiffer(entryDate);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(String.format("%s", anniversaryNum));//入职m周年
                e.setFormatValue(stringBuffer);
                break;
            default:
                break;
        }


    }

    /**
     * Uses the same rule as the birthday list. Only the leading yyyy-MM-dd part is parsed, and the
     * anniversary moves to next year once this year's date has passed, so a start date five days
     * ago in the calendar gives 360 or 361.
     */
    private long getDayDiffer(String entryDate){
        entryDate = entryDate.substring(0, 10);
        LocalDate entryLocalDate = LocalDate.parse(entryDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        LocalDate currentLocalDate = LocalDate.now();
        LocalDate compareDate;
        // 今年周年日已过则取明年周年日
        if (entryLocalDate.withYear(currentLocalDate.getYear()).isBefore(currentLocalDate)){
            compareDate = entryLocalDate.withYear(currentLocalDate.getYear() + 1);
        } else {
            compareDate = entryLocalDate.withYear(currentLocalDate.getYear());
        }
        return ChronoUnit.DAYS.between(currentLocalDate,compareDate);

    }

    /**
     * Subtracts calendar years only. Joining in December of last year gives 1 in January, before
     * the actual anniversary, and a start date later this year gives 0.
     */
    private int getYearDiffer(String entryAnnDate){
        entryAnnDate = entryAnnDate.substring(0, 10);
        LocalDate entryAnnLocalDate = LocalDate.parse(entryAnnDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        LocalDate currentLocalDate = LocalDate.now();
        return currentLocalDate.getYear() -  entryAnnLocalDate.getYear();
    }
}
