/*
 * Fills a card grid with the newest regularisation bills the user may see and opens the chosen
 * bill when its hyperlink is clicked. Before data binding, the grid is cleared and refilled from a
 * query that returns at most six bills. The query excludes audit status F and is restricted both
 * by the user's administrative-organisation permission and by the common filter, whose cached ids
 * live on the view three levels above this one. A click reads the row's bill id, checks that the
 * bill still exists and shows it read-only in a new main tab. If the bill is missing, an error
 * appears on the grandparent view instead.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;

public class RegbillWorktablePlugin extends AbstractListPlugin implements HyperLinkClickListener {

    private static final String ENTRYENTITY = "entryentity";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册超链接事件
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setCardList(ENTRYENTITY);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {

        DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTRYENTITY);
        // The event's row index picks the grid row, whose id was copied from the bill when the
        // grid was filled.
        long id = (long)rows.get(e.getRowIndex()).get("id");
        //在新页签打开转正申请单
        BillShowParameter regApplyShowParameter = new BillShowParameter();
        regApplyShowParameter.setFormId("hers_regbasebill");
        regApplyShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        regApplyShowParameter.setStatus(OperationStatus.VIEW);
        regApplyShowParameter.setPkId(id);
        HRBaseServiceHelper regApplyHelper = new HRBaseServiceHelper("hers_regbasebill");
        // Loads only the person field, which is enough both to confirm the bill still exists and
        // to build the tab caption.
        DynamicObject regApplyObject = regApplyHelper.queryOne("person", id);
        if(regApplyObject == null){
            this.getView().getParentView().getParentView().showErrorNotification(ResManager.loadKDString("数据已不存在，可能被其他人删除了,请刷新", "RegbillWorktablePlugin_0", "hr-hers-formplugin"));
            // After the error, the grandparent view's queued actions, including the notification,
            // are sent to the client, and no form is opened.
            this.getView().sendFormAction(this.getView().getParentView().getParentView());
            return;
        }
        DynamicObject personObject = regApplyObject.getDynamicObject("person");
        // A bill without a person still opens, but the caption then ends in the text null.
        String name = personObject == null ? null : personObject.getString("name");
        regApplyShowParameter.setCaption(ResManager.loadKDString("转正申请单", "RegbillWorktablePlugin_1", "hr-hers-formplugin") + " - " +name);
        this.getView().showForm(regApplyShowParameter);
    }


    private void setCardList(String entryEntityId){
        DynamicObject[] dynamicObjects = queryListByType();
        DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTRYENTITY);
        // Clearing first keeps cards from an earlier bind from staying next to the fresh results.
        rows.clear();
        updateList(dynamicObjects, rows);
    }

    private void updateList(DynamicObject[] dynamicObjects, DynamicObjectCollection rows){
        int listLength = dynamicObjects.length;
        if(listLength == 0){
            return;
        }
        // Each bill becomes one new row. Referenced person, organisation, position, job and
        // creator objects are reduced to their name or number, with an empty string when the
        // reference is missing. A missing person also falls back to the default picture.
        for(int i = 0; i<listLength; i++){
            DynamicObject dynamicObject = dynamicObjects[i];
            DynamicObject personObject =  dynamicObject.getDynamicObject("person");
            DynamicObject badminorgObject = dynamicObject.getDynamicObject("badminorg");
            DynamicObject bpositionObject = dynamicObject.getDynamicObject("bposition");
            DynamicObject bjobObject = dynamicObject.getDynamicObject("bjob");
            DynamicObject creatorObject = dynamicObject.getDynamicObject("creator");
            DynamicObject row = rows.addNew();
            row.set("id", dynamicObject.getString("id"));
            String defaultPicture = "/images/pc/emotion/default_person_82_82.png";
            String picturefield = (personObject == null? defaultPicture : personObject.getString("headsculpture"));
            row.set("billno", dynamicObject.getString("billno"));
            row.set("picturefield", picturefield);
            row.set("name", personObject == null ? "" : personObject.getString("name"));
            row.set("number", personObject == null ? "" : personObject.getString("number"));
            row.set("badminorg", badminorgObject == null ? "" : badminorgObject.getString("name"));
            row.set("bposition", bpositionObject == null ? "" : bpositionObject.getString("name"));
            row.set("bjob", bjobObject == null ? "" : bjobObject.getString("name"));
            row.set("entrydate", dynamicObject.getDate("entrydate"));
            row.set("probation", dynamicObject.getInt("probation"));
            row.set("preactualdate", dynamicObject.getDate("preactualdate"));
            row.set("auditstatus", dynamicObject.getString("auditstatus"));
            row.set("creator", creatorObject == null ? "" : creatorObject.getString("name"));
            //是否适用直接转正,打标签
            row.set("isdirectregular", dynamicObject.getString("isdirectregular"));
        }
    }

    private DynamicObject[] queryListByType(){
        Long userId = Long.valueOf(RequestContext.get().getUserId());

        //获取当前登录人的行政组织管控
        QFilter adminOrgFilter = HRCommonFilterTool.getAllAdminPermFilter(userId, "in", "baffiliateadminorg");

        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_regbasebill");
        String selectProperties = "id,billno,person,badminorg,bposition,bjob,entrydate,probation,preactualdate," +
                "auditstatus,creator,isdirectregular";
        //过滤转正的单据状态
        QFilter typeFilter = new QFilter("auditstatus", "!=", "F");
        //获取保存过滤缓存的上层页面
        IFormView view = this.getView().getParentView().getParentView().getParentView();
        // All three filters apply to the query together, so the permission condition on
        // baffiliateadminorg from HRCommonFilterTool and the cached-id conditions from
        // getCommonFilter must all match.
        QFilter[] filters = {typeFilter, RegWorkTableService.getCommonFilter("hers_regbasebill", view), adminOrgFilter};
        // Sorting by createtime descending with a limit of six keeps only the six most recently
        // created bills.
        return baseServiceHelper.query(selectProperties, filters, "createtime desc",6);
    }

}
