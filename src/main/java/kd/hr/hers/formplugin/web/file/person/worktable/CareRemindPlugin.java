/*
 * Drives the care-reminder card. After binding, it queries the birthday and entry-anniversary
 * reminder rows, stores them in this page's cache under "birthdayremindlist" and
 * "entryannremindlist", and shows their counts in two labels. Clicking a count or its image opens
 * the matching list form in a new main tab. The birthday and entry list plugins in this package
 * read these same keys from their parent page's cache, so the key names must stay in step.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

/**
 * @description top工作台关怀提醒
 */
public class CareRemindPlugin extends HRDynamicFormBasePlugin {

    /**
     * Keys of the two count labels and the two images; click sends each number/image pair to the
     * same action.
     */
    private static final String[] pageAP = {"birthdayremindnumap", "entryannremindnumap", "birthdayremindimgap", "entryannremindimgap"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(pageAP);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> birthdayRemindList = HersDataFactory.getPersonDataInstance().queryBirthdayRemindInfo();
        List<Map<String, Object>> entryAnnRemindList = HersDataFactory.getPersonDataInstance().queryEntryAnnRemindInfo();
        pageCache.put("birthdayremindlist", birthdayRemindList);
        pageCache.put("entryannremindlist", entryAnnRemindList);
        // The counts come from the same lists just cached, so each label matches the rows the
        // opened list filters on.
        setCardNum(birthdayRemindList, entryAnnRemindList);

    }

    private void setCardNum(List<Map<String, Object>> birthdayRemindList, List<Map<String, Object>> entryAnnRemindList) {

        // Each label shows its row count as plain text, for example three reminder rows show "3".
        int birthdayNum = birthdayRemindList.size();
        int entryAnnNum = entryAnnRemindList.size();

        Label birthdayLbl = this.getView().getControl("birthdayremindnumap");
        Label entryAnnLbl = this.getView().getControl("entryannremindnumap");

        // 以下为数量数据
        birthdayLbl.setText(String.valueOf(birthdayNum));
        entryAnnLbl.setText(String.valueOf(entryAnnNum));

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // A card's number and its image lead to the same list.
        switch (key) {
            case "birthdayremindnumap":
            case "birthdayremindimgap":
                birthdayRemind();
                break;
            case "entryannremindnumap":
            case "entryannremindimgap":
                entryAnnRemind();
                break;
            default:
                break;
        }
    }

    //生日提醒
    private void birthdayRemind() {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());

        List<Map<String, Object>> birthdayRemindList = pageCache.get("birthdayremindlist", List.class);
        // 为空，重新请求数据写入缓存
        if (null == birthdayRemindList) {
            birthdayRemindList = HersDataFactory.getPersonDataInstance().queryBirthdayRemindInfo();
            pageCache.put("birthdayremindlist", birthdayRemindList);
        }
        // The cache is filled before the form opens, so the list opened from this view can read
        // the rows from its parent page.
        showForm(ResManager.loadKDString("生日即将到来员工", "CareRemindPlugin_0", "hr-hers-formplugin", new Object[0]), "hers_birthremindlist");
    }

    //入职周年提醒
    private void entryAnnRemind() {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> entryAnnRemindList = pageCache.get("entryannremindlist", List.class);
        // 为空，重新请求数据写入缓存
        if (null == entryAnnRemindList) {
            entryAnnRemindList = HersDataFactory.getPersonDataInstance().queryEntryAnnRemindInfo();
            pageCache.put("entryannremindlist", entryAnnRemindList);
        }
        // Same order as for birthdays: the cache is filled first, then the entry-anniversary list
        // is opened.
        showForm(ResManager.loadKDString("入职周年即将到来员工", "CareRemindPlugin_1", "hr-hers-formplugin", new Object[0]), "hers_entryremindlist");
    }

    /**
     * Opens the given list form as a non-lookup page in a new main tab, with the given caption.
     */
    private void showForm(String caption, String billFormId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setLookUp(false);
        listShowParameter.setCaption(caption);

        this.getView().showForm(listShowParameter);
    }
}
