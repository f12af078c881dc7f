/*
 * Shows the birthday-reminder list. Before binding, it reads the "birthdayremindlist" rows from
 * the parent page's cache, or from its own page cache when it has no parent, copies them into this
 * page's cache, and indexes them by POSORGRELID. setFilter then limits the list to those ids plus
 * fixed status and main-organization conditions, so beforeBindData must fill the index before the
 * filter is built. packageData fills the "birthdaydiffernow" column with the number of days until
 * the next birthday.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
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
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.dataservice.person.PersonWorkTableService;

/**
 * @description top工作台报表列表-生日提醒
 */
public class BirthRemindQueryList extends HRDataBaseList {

    /**
     * Maps each POSORGRELID to its cached reminder row; the key set becomes the "id in" condition
     * in setFilter.
     */
    private Map<Long, Map<String, Object>>birthdayRemindListMap = new HashMap<>();
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView iFormView = this.getView();
        HRPageCache nowPageCache = new HRPageCache(iFormView.getPageId());
        // 注意从父页面还是本页面取数据
        List<Map<String, Object>> resultList;
        if (null == iFormView.getParentView()) {
            resultList = nowPageCache.get("birthdayremindlist", List.class);
        } else {
            HRPageCache pageCache = new HRPageCache(iFormView.getParentView().getPageId());
            resultList = pageCache.get("birthdayremindlist", List.class);
        }

        // Copying the list into this page's cache lets later reads on this page find it without
        // going back to the parent page.
        nowPageCache.put("birthdayremindlist", resultList);

        if (resultList != null && resultList.size() > 0) {
            // The index is rebuilt only when rows came back; with a null or empty list it keeps
            // what it already held.
            birthdayRemindListMap.clear();
            for (Map<String, Object> map : resultList){
                birthdayRemindListMap.put(HRJSONUtils.getLongValOfCustomParam(map.get("POSORGRELID")), map);
            }
        }

    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().add(
            new QFilter("isinsystem", "=", "1")
                .and(new QFilter("isprimary", "=", "1")).and(new QFilter("businessstatus", "=", "1"))
                .and(new QFilter("hers_empentrel.businessstatus", "=", "1"))
                .and(new QFilter("hers_ermanfile.org", "in", PersonWorkTableService.getMainOrgList())));

        // Each id comes from a reminder row, so only employees returned by the reminder query
        // appear, on top of the status and organization conditions above.
        Set<Long> rowIds = birthdayRemindListMap.keySet();
        e.getQFilters().add(
            new QFilter("id", "in", rowIds)
        );
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Only this computed column is formatted here; other columns keep the value set by the
        // superclass.
        if (HRStringUtils.equals(fieldKey, "birthdaydiffernow")) {
            String birthdayDate = e.getRowData().getString("hers_pernontsprop.birthday");
            long betweenDays = getDayDiffer(birthdayDate);
            StringBuffer sb = new StringBuffer();
            sb.append(String.format("%s", betweenDays));//还有n天生日
            e.setFormatValue(sb);
        }
    }

    /**
     * Parses only the leading yyyy-MM-dd part of the stored text, so any time part after it is
     * dropped. It then counts days from today to that month and day in the current year, or in the
     * next year once that day has passed.
     */
    private long getDayDiffer(String birthdayDate){
        birthdayDate = birthdayDate.substring(0, 10);
        LocalDate birthdayLocalDate = LocalDate.parse(birthdayDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        LocalDate currentLocalDate = LocalDate.now();
        LocalDate compareDate;
        // 今年生日已过则取明年生日
        if (birthdayLocalDate.withYear(currentLocalDate.getYear()).isBefore(currentLocalDate)){
            compareDate = birthdayLocalDate.withYear(currentLocalDate.getYear() + 1);
        } else {
            compareDate = birthdayLocalDate.withYear(currentLocalDate.getYear());
        }
        // The result is never negative; a birthday falling today gives 0, not 365.
        return ChronoUnit.DAYS.between(currentLocalDate,compareDate);

    }

}
