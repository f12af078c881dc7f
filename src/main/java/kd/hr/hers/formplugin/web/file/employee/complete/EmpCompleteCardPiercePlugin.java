/*
 * Builds an employee-file completeness card. Before binding, it hides the optional panels. It then
 * narrows the scope to the hrbu custom parameter and to the admin orgs the current user may see,
 * further limited to sub-orgs of the admorg parameter when that is given. It loads per-person,
 * per-org and per-item completeness rows and fills the summary labels, an org ranking sentence, up
 * to three weakest items and up to four lowest-scoring people. The dys and dysAdminorg fields are
 * filled once in initParamater and then read by the helpers it calls afterwards. Clicking the
 * review label pushes the same panel keys to a custom control again.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryComResultData;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteItemData;
import kd.hr.hers.business.file.dataservice.employee.QueryResultitemstatisData;
import kd.hr.hers.business.file.dataservice.employee.QueryResultorgstatisData;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

public class EmpCompleteCardPiercePlugin extends HRDynamicFormBasePlugin {
    /**
     * Key of the clickable label; registerListener and click both match on it to rerun
     * clickReview.
     */
    private static final String LBLREVIEW = "review";
    // 控件标识
    private static final String FLEXPANELPERSONAP = "flexpanelpersonap";
    private static final String FLEXPANELITEMAP = "flexpanelitemap";
    private static final String COMPLETEPERCENT = "completepercent";
    private static final String AVGPERCENT = "avgpercent";
    private static final String TOTALPERSON = "totalperson";
    private static final String FLEXPANELEMPTYCOMPLETE = "flexpanelemptycomplete";
    private static final String FLEXPANELSIDEEMPTY = "flexpanelsideempty";
    private static final String FLEXPANELTEXTAP = "flexpaneltextap";
    private static final String FLEXPANELAPITEM0 = "flexpanelapitem0";
    private static final String FLEXPANELAPITEM1 = "flexpanelapitem1";
    private static final String FLEXPANELAPITEM2 = "flexpanelapitem2";
    private static final String FLEXPANELAPALLVIEW = "flexpanelapallview";
    private static final String FLEXPANELAPITEMVIEW = "flexpanelapitemview";
    private static final String FLEXPANELAPMSG = "flexpanelapmsg";
    private static final String FLEXPANELAPMSGVIEW = "flexpanelapmsgview";
    private static final String FLEXPANELCOMPLETE = "flexpanelcomplete";
    private static final String ORGHUNDRED_PANEL = "orghundredpanel";
    private static final String FLEXPANELASIDE = "flexpanelaside";
    private static final String ITEMHUNDRED_PANEL = "itemhundredpanel";

    /**
     * Per-person completeness rows for the resolved scope; null until initParamater runs, after
     * which countCompletePercent, getComAvgPercentByAdminorg and setOrgPierceLastPerson read it.
     */
    private DynamicObject[] dys = null;
    /**
     * Per-admin-org statistic rows, filled in initParamater and read only by TranslateArraytoMap.
     */
    private DynamicObject[] dysAdminorg = null;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(LBLREVIEW);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Item panels 0 to 2 start hidden; setCompleteitem turns on only as many as it has items
        // below 100 to show.
        getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELAPITEM0});
        getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELAPITEM1});
        getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELAPITEM2});
        // Both empty-state panels and the message panel start hidden and are shown later only when
        // their data sets come back empty.
        getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELEMPTYCOMPLETE});
        getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELSIDEEMPTY});
        getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELAPMSG});
        // Data loading must come first so that the labels and panel visibility are set before the
        // custom control receives its payload.
        this.initParamater();
        this.clickReview();
    }

    private void initParamater() {
        Object objHrbu = getView().getFormShowParameter().getCustomParam("hrbu");
        Object objAdmorg = getView().getFormShowParameter().getCustomParam("admorg");

        List<Long> hrbuIds = (List)objHrbu;
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        // The permitted admin orgs come from the permission-file service for the current user id,
        // so no org outside this list is ever queried.
        List<Long> adminOrgList = (List)HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});

        // When admorg is a non-empty list, the permitted orgs are intersected with the sub-org
        // list that the org service returns for it (called with "1"). For example, permitted
        // {1,2,3} and sub-orgs {2,3,4} leave {2,3}. With no admorg, the full permitted list stays.
        if(objAdmorg != null && ((List) objAdmorg).size() > 0){
            List<Long> adminNodes = (List)HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getSubAdminOrgList", new Object[]{objAdmorg, "1"});
            adminOrgList = adminOrgList.stream().filter(adminNodes::contains).collect(Collectors.toList());
        }

        // Both fields are assigned before any helper runs, because setFlexpanelexplainapData,
        // setOrgPierce and setOrgPierceLastPerson read them.
        dys = QueryComResultData.queryComResultByHrbuAndAdmorg(hrbuIds,adminOrgList,null);
        dysAdminorg = QueryResultorgstatisData.queryResultorgstatis(hrbuIds,adminOrgList);

        DynamicObject[] dysCompleteItem = QueryResultitemstatisData.queryResultorgstatis(hrbuIds,adminOrgList);

        this.setFlexpanelexplainapData(dys);
        this.setOrgPierce();
        this.setCompleteitem(dysCompleteItem);
        this.setOrgPierceLastPerson();
    }

    /**
     * Fills the head-count, fully-complete count and average labels. With no rows, it swaps the
     * message view for the message panel and shows zeros.
     */
    private void setFlexpanelexplainapData(DynamicObject[] dys) {
        BigDecimal avgAdminorg = BigDecimal.ZERO;
        String total="";
        String count="";
        if(null != dys && dys.length > 0){
            Map<String,Integer> map = this.countCompletePercent();
            total = map.get("total").toString();
            count = map.get("count").toString();
            // The average is already rounded to 2 places HALF_EVEN by getComAvgPercentByAdminorg,
            // so the HALF_DOWN rescale to the same scale leaves the value unchanged.
            avgAdminorg = this.getComAvgPercentByAdminorg().setScale(2,RoundingMode.HALF_DOWN);
        }else{
            getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELAPMSGVIEW});
            getView().setVisible(Boolean.TRUE,new String[]{FLEXPANELAPMSG});
            total = "0";
            count = "0";
        }
        Label lblTotalprson = getView().getControl(TOTALPERSON);
        lblTotalprson.setText(total);
        Label  lblCompletepercent = getView().getControl(COMPLETEPERCENT);
        lblCompletepercent.setText(count);
        Label  lblAvgpercent = getView().getControl(AVGPERCENT);
        // Integral averages lose their decimals: 85.00 shows as "85%", while 85.50 shows as
        // "85.50%".
        if (new BigDecimal(avgAdminorg.intValue()).compareTo(avgAdminorg) == 0) {
            lblAvgpercent.setText(avgAdminorg.intValue() + "%");
        } else {
            lblAvgpercent.setText(avgAdminorg.setScale(2, RoundingMode.HALF_EVEN)+ "%");
        }

        // An exact 100 hides the normal completeness panel and leaves the org hundred-percent
        // panel visible; any other value, including the 0 of an empty set, hides the
        // hundred-percent panel instead.
        if(avgAdminorg.compareTo(new BigDecimal("100"))==0){
            getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELCOMPLETE});
        }else{
            getView().setVisible(Boolean.FALSE,new String[]{ORGHUNDRED_PANEL});
        }

    }


  /** 统计总人数及完整度为100%的员工数 */
    private Map<String,Integer> countCompletePercent() {
        // Only rows with istotal set are counted. Such a row adds to total even when comresult is
        // null, but it adds to count only when its value compares equal to 100, so 100.00 also
        // qualifies. For example, rows with values 100, 90 and null give total 3 and count 1.
        int count = 0;
        int total = 0;
        Map<String,Integer> map = new HashMap<>();
        if(null != dys){
            for(DynamicObject dy : dys){
                Object objPercent = dy.get("comresult");//员工完整度
                Boolean isTotal = dy.getBoolean("istotal");
                if(isTotal){
                    total ++;
                }
                if(null == objPercent){
                    continue;
                }else{
                    BigDecimal decimalPercent = (BigDecimal) objPercent;
                    BigDecimal decimal = new BigDecimal("100");//判断100%，用compareTo
                    if(isTotal && decimal.compareTo(decimalPercent) == 0){
                        count ++;
                    }
                }
            }
        }
        map.put("total",total);
        map.put("count",count);
        return map;
    }
     /**  平均完整度：管理范围下人员对应完整度的平均值*/
    private BigDecimal getComAvgPercentByAdminorg() {
        List<BigDecimal> list = new ArrayList<>();
        if(null != dys){
            for(DynamicObject dy : dys){
                boolean istotal = dy.getBoolean("istotal");
                if(istotal){
                    Object objComresult = dy.get("comresult");
                    if(null != objComresult){
                        BigDecimal decimalComresult = (BigDecimal) objComresult;
                        list.add(decimalComresult);
                    }
                }
            }
            BigDecimal total = BigDecimal.ZERO;
            int size = list.size();
            BigDecimal count = new BigDecimal(size);
            for(BigDecimal aList : list){
                total = total.add(aList);
            }
            if(size == 0){
                return BigDecimal.ZERO;
            }else{
                return total.divide(count,2, RoundingMode.HALF_EVEN);
            }
        }
        return BigDecimal.ZERO;
    }



    /**
     * All four person slots are hidden first, so a scope with fewer people leaves the spare slots
     * hidden.
     */
    private void setOrgPierceLastPerson() {
        for (int i = 0; i< 4;i++){
            getView().setVisible(Boolean.FALSE,new String[]{"flexpanelperson"+i});
        }
        List<Map.Entry<Long, BigDecimal>> list= new ArrayList<>();
        List<DynamicObject> dyList = new ArrayList<>();
        if(null != dys){
            // The TreeMap is keyed by person id, so a repeated person keeps the value of the last
            // row. Entries come out in ascending id order, and because the ascending sort by
            // completeness is stable, ties stay ordered by id.
            Map<Long,BigDecimal> map = new TreeMap<>();
            for(DynamicObject dy : dys){
                Boolean istotal = dy.getBoolean("istotal");
                if(istotal){
                    Long personId = dy.getLong("person.id");
                    BigDecimal comresult = dy.getBigDecimal("comresult");
                    dyList.add(dy);
                    map.put(personId,comresult);
                }
            }
            list = new ArrayList(map.entrySet());
           list.sort(Comparator.comparing(Map.Entry::getValue));//按完整度升序排列

        }
        int count = 0;
        // Takes up to four people in ascending completeness order and fills slots 0 to 3 (image,
        // name, percent) in turn.
        for(Map.Entry<Long, BigDecimal> mapping : list){

         Map<String,Object> map = HersDataFactory.getPersonDataInstance().queryPersonalFileTopInfo(mapping.getKey());
         Object personheadimage = map.get("PERSONHEADIMAGE");
         String personheadStr = personheadimage == null ? null: personheadimage.toString();

         BigDecimal value = mapping.getValue();
            Image image = getView().getControl("imageap"+count);
            // A missing or empty head image in the personal-file top info falls back to the
            // default person image.
            if(null != personheadimage && HRStringUtils.isNotEmpty(personheadStr)){
                image.setUrl(HRImageUrlUtil.getImageFullUrl(personheadStr));
            }else{
                image.setUrl("/images/pc/emotion/default_person_82_82.png");
            }

            Label lblname = getView().getControl("labelaplowname"+count);
         String name = null;
         // The name is taken from the matching istotal row; if a person has several rows, the last
         // one wins, the same rule the map used.
         for(DynamicObject aDyList : dyList){
             if(aDyList.getLong("person.id") == mapping.getKey()){
                 name = aDyList.getString("person.name");
             }
         }
            lblname.setText(name);
            Label labelaplowpercent = getView().getControl("labelaplowpercent"+count);
            // Same display rule as the average: whole numbers drop the decimals, others show two
            // places.
            if (new BigDecimal(value.intValue()).compareTo(value) == 0) {
                labelaplowpercent.setText(value.intValue() + "%");
            } else {
                labelaplowpercent.setText(value.setScale(2, RoundingMode.HALF_EVEN)+"%");
            }
            getView().setVisible(Boolean.TRUE,new String[]{"flexpanelperson"+count});
         // The break after the fourth slot keeps count inside the imageap0 to imageap3 control
         // keys.
         if (++count == 4) {
                break;
            }
        }
    }



    /**
     * Org stats are sorted descending, so the first entry is the highest org average and the last
     * the lowest. With a single org, both halves of the sentence name the same org.
     */
    private void setOrgPierce() {
        List<Map.Entry<String,BigDecimal>> list = TranslateArraytoMap();
        this.sortListDesc(list);
        int size = list.size();
        if (size > 0) {
            String highName = list.get(0).getKey();//最高得分者
            BigDecimal highPercent = list.get(0).getValue();
            String lowName = list.get(size - 1).getKey();
            BigDecimal lowPercent = list.get(size - 1).getValue();
            Label labelapexplain = (Label)getView().getControl("labelapexplain");
            // The sentence is put together from four localized fragments around the two org names
            // and their averages, each rounded to 2 places HALF_EVEN.
            labelapexplain.setText(highName + ResManager.loadKDString("员工档案整体完整度为", "EmpCompleteCardPiercePlugin_0", "hr-hers-formplugin",new Object[0]) + highPercent.setScale(2, RoundingMode.HALF_EVEN) + ResManager.loadKDString("%,排名靠前;", "EmpCompleteCardPiercePlugin_1", "hr-hers-formplugin",new Object[0]) + lowName + ResManager.loadKDString("完整度为", "EmpCompleteCardPiercePlugin_2", "hr-hers-formplugin",new Object[0]) + lowPercent.setScale(2, RoundingMode.HALF_EVEN) + ResManager.loadKDString("%,排名靠后,请多多关注。", "EmpCompleteCardPiercePlugin_3", "hr-hers-formplugin",new Object[0]));
        } else {
            // With no org stats, the person section is hidden and the empty-completeness panel is
            // shown instead.
            getView().setVisible(Boolean.FALSE,new String[]{FLEXPANELPERSONAP});
            getView().setVisible(Boolean.TRUE,new String[]{FLEXPANELEMPTYCOMPLETE});
        }
    }

    /**
     * Builds org-name/average pairs keyed by the localized org name. Orgs with the same name
     * collapse to the last row, and rows whose name is null are skipped. The TreeMap gives
     * alphabetical order, which the later stable descending sort keeps for ties.
     */
    private List<Map.Entry<String, BigDecimal>> TranslateArraytoMap( ) {
        Map<String,BigDecimal> map = new TreeMap<>();
        if (null != dysAdminorg){
            for (DynamicObject aDysAdminorg : dysAdminorg){
                    BigDecimal comorgavg = aDysAdminorg.getBigDecimal("comorgavg");

                    ILocaleString itemNameLocale = aDysAdminorg.getLocaleString("adminorg.name");
                    String itemName = itemNameLocale.getLocaleValue();
                    if(itemName != null){
                        map.put(itemName,comorgavg);
                    }
            }

        }
        return new ArrayList<>(map.entrySet());
    }


    private void sortListDesc( List<Map.Entry<String, BigDecimal>> list) {
        // Comparing o2 with o1 gives descending order by average.
        list.sort((o1, o2) -> (o2.getValue()).compareTo(o1.getValue()));
    }


    /**
     * Shows up to three items below 100% and an item average. When there are no item stats, or no
     * computed averages come back, the item panel is replaced by the side empty panel.
     */
    private void setCompleteitem(DynamicObject[] dysCompleteItem) {
        IFormView view = this.getView();
        if (dysCompleteItem == null || dysCompleteItem.length == 0) {
            view.setVisible(Boolean.FALSE,new String[]{FLEXPANELITEMAP});
            getView().setVisible(Boolean.TRUE,new String[]{FLEXPANELSIDEEMPTY});
        } else {
            // Item definitions are loaded for id 1010 and combined with the statistic rows by
            // QueryComResultData.getItemAvgCom into name/average pairs.
            List<Map<String,Object>> complanItemList = this.selectComplanItemData(1010L);
            List<Map.Entry<String, BigDecimal>> itemList = QueryComResultData.getItemAvgCom(complanItemList,dysCompleteItem);
            if (itemList == null) {
                view.setVisible(Boolean.FALSE,new String[]{FLEXPANELITEMAP});
                view.setVisible(Boolean.TRUE,new String[]{FLEXPANELSIDEEMPTY});
            } else{
                // Sorting ascending puts the weakest items first, so the first three shown are the
                // lowest.
                itemList.sort(Comparator.comparing(Map.Entry::getValue));

                int count = 0;
                for(Map.Entry<String, BigDecimal> mapping : itemList){
                    // intValue truncates, so 99.9 becomes 99: it counts as below 100, is shown,
                    // and sets the progress bar to 99. Values of 100 or more are skipped and take
                    // no slot.
                    int value = mapping.getValue().intValue();
                    if(value >= 100){
                        continue;
                    }else{
                        view.setVisible(Boolean.TRUE,new String[]{"flexpanelapitem"+count});
                        Label itemname = (Label) view.getControl("itemname"+count);
                        Label labelitem = (Label)view.getControl("labelitem"+count);
                        ProgressBar progressBar = view.getControl("progressbarap"+count);
                        itemname.setText(mapping.getKey());
                        progressBar.setPercent(value);
                        BigDecimal result = mapping.getValue();
                        if (new BigDecimal(result.intValue()).compareTo(result) == 0) {
                            labelitem.setText(result.intValue() + "%");
                        } else {
                            labelitem.setText(result.setScale(2, RoundingMode.HALF_EVEN)+"%");
                        }
                        count ++;
                    }
                    // The check sits outside the else branch but only changes after a slot is
                    // filled, so the loop stops once panels 0 to 2 are used.
                    if(count == 3){
                        break;
                    }
                }
                //计算完整项的平均完整度(所有项平均值)
                int total = 0;
                BigDecimal totalDecimal=BigDecimal.ZERO;
                // The average covers every item, including the 100% ones skipped above, and total
                // is the full item count. For example, items 100, 80 and 60 give 240 / 3 = 80.00.
                for(Map.Entry<String, BigDecimal> mapping : itemList){
                    totalDecimal = totalDecimal.add(mapping.getValue());
                    total = total + 1;
                }
                if(!itemList.isEmpty()){
                    BigDecimal avg = totalDecimal.divide(new BigDecimal(total+""),2,RoundingMode.HALF_EVEN).setScale(2, RoundingMode.HALF_EVEN);
                    // An average of exactly 100 hides the whole aside panel; otherwise the item
                    // hundred-percent panel is hidden and the count and average labels are filled.
                    if(avg.compareTo(new BigDecimal("100"))==0){
                        view.setVisible(Boolean.FALSE,new String[]{FLEXPANELASIDE});
                    }else{
                        view.setVisible(Boolean.FALSE,new String[]{ITEMHUNDRED_PANEL});
                        Label labelapitemcount = (Label) view.getControl("labelapitemcount");
                        labelapitemcount.setText(total+"");
                        Label labelapavgitem = (Label) view.getControl("labelapavgitem");
                        // The item average is already at 2 places, so a non-integral value prints
                        // as is, such as "83.33%".
                        if (new BigDecimal(avg.intValue()).compareTo(avg) == 0) {
                            labelapavgitem.setText(avg.intValue() + "%");
                        } else {
                            labelapavgitem.setText(avg+"%");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Only the review label is handled; clicks on other controls do nothing beyond the base
        // class.
        if (HRStringUtils.equals(LBLREVIEW, key)) {
          this.clickReview();
        }
    }

    private void clickReview() {
        // Sends the custom control the keys of the text panel and the two legend panels it works
        // with.
        CustomControl customcontrol = (CustomControl)this.getView().getControl("customcontrolap");
        Map<String, Object> mData = new HashMap();
        List<String> flexKeys = new ArrayList();
        flexKeys.add(FLEXPANELTEXTAP);//文本
        flexKeys.add(FLEXPANELAPALLVIEW);//整体人员图例
        flexKeys.add(FLEXPANELAPITEMVIEW);//完整项目图例
        mData.put("flexList", flexKeys);
        // The current time changes on every call, so each review click sends a payload that
        // differs from the previous one.
        mData.put("date", System.currentTimeMillis());
        customcontrol.setData(mData);
    }

    private List<Map<String, Object>> selectComplanItemData(Long planId) {
        // Queries the complete-item definitions for id 1010 through QueryCompleteItemData.
        return QueryCompleteItemData.queryCompleteItem(1010L);
    }
}
