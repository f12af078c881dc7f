/*
 * Builds a mobile personal file home page for the person id resolved by PersonInitHelper when the
 * plugin is created. While the form metadata loads, loadCustomControlMetas adds one child flex
 * panel per embedded form id into the container keyed implantpanelap, and onGetControl returns a
 * Container for each of those child keys so the view can address them. After data binding, the
 * person id is written to an app cache, the header labels are filled from the person data service
 * and the job relation table, and each embedded form is opened inside its matching child panel.
 * All three steps build panel keys as implantpanelap plus the list index from getImplantPage, so
 * the list order ties each form to its panel.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

public class MobileFileHomePlugin extends AbstractFormPlugin {

    /**
     * Resolved once when the plugin instance is constructed; every query below and the app cache
     * entry use this value.
     */
    private Long personId = PersonInitHelper.initPersonId();

    /**
     * 绑定数据事件
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Stores the person id under key person in the application cache named after this form,
        // where other code reading that cache can find the current person.
        IHRAppCache appCache = HRAppCache.get("hers_mobmyfilehome");
        appCache.put("person", personId);

        setPersonalInfo();

        // Opens the embedded forms only after binding, when the child panels added in
        // loadCustomControlMetas exist in the view.
        setImplantPage();
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e){
        super.loadCustomControlMetas(e);

        // Only the items of the built panel are sent, under id implantpanelap, so the child panels
        // are added into the existing container with that key instead of creating a second
        // container.
        FlexPanelAp implantPanelAp = createImplantPanelAp();
        // 根据create方法
        Map<String, Object> paramsMap = new HashMap<>();
        // 设置控件key
        paramsMap.put("id", "implantpanelap");
        // 设置控件具体属性
        paramsMap.put("items", implantPanelAp.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);

        // Recomputes the same list as createImplantPanelAp so the indexes match; for keys
        // implantpanelap0 to implantpanelap2 a fresh Container with that key is returned, and
        // other keys are left to the base handling.
        List<String> implantPageList = getImplantPage();
        if (implantPageList.size() == 0) {
            return;
        }
        for (int i = 0; i < implantPageList.size(); i++) {
            Container panel = new Container();
            panel.setKey("implantpanelap" + i);
            if (panel.getKey().equals(e.getKey())) {
                e.setControl(panel);
            }
        }
    }

    /**
     * 容器
     */
    private FlexPanelAp createImplantPanelAp() {
        FlexPanelAp mainPanelAp = new HRFlexPanelAp.Builder("implantpanelap")
                .setMarginTop("10px")
                .setGrow(1)
                .setShrink(1)
                .setWrap(false)
                .setDirection("column")
                .build();

        List<String> implantPageList = getImplantPage();
        int pageSize = implantPageList.size();
        // getImplantPage as shown always returns three ids, so this branch is reached only if that
        // list is emptied; it then returns a panel without items.
        if (pageSize == 0) {
            return new FlexPanelAp();
            }

        // 对照加载动态表单的数量，循环生成容器
        for (int i = 0; i < pageSize; i++) {
            // Child keys are implantpanelap0, implantpanelap1 and implantpanelap2; setImplantPage
            // targets the same keys by index.
            FlexPanelAp singlePanelAp = new HRFlexPanelAp.Builder("implantpanelap" + i)
                    .setMarginTop("10px")
                    .setGrow(1)
                    .setShrink(1)
                    .build();
            mainPanelAp.getItems().add(singlePanelAp);
        }

        return mainPanelAp;
    }

    /**
     * 加载动态表单
     */
    private void setImplantPage() {
        List<String> implantPageList = getImplantPage();
        for (int i = 0; i < implantPageList.size(); i++) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            // InContainer with the target key places each form inside the child panel of the same
            // index; for example, hers_mobeduhome at index 1 goes into implantpanelap1.
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.setFormId(implantPageList.get(i));
            showParameter.getOpenStyle().setTargetKey("implantpanelap" + i);
            getView().showForm(showParameter);
        }
    }

    /**
     * 二开人员信息
     */
    private void setPersonalInfo() {
        // 调用Dataservice获取人员基本属性信息
        Map<String, Object> personInfo = HersDataFactory.getPersonDataInstance().queryPersonBasicInfo(personId);

        // 二开人员姓名
        if (personInfo.get("PERSONNAME") != null) {
            // Each header label is set only when its value is non-null, so a missing field keeps
            // the label's designed text.
            Label lblName = (Label) this.getView().getControl("personname");
            lblName.setText((String) personInfo.get("PERSONNAME"));
        }

        // 二开人员头像
        if (personInfo.get("PERSONHEADIMAGE") != null) {
            Image labelPersonHeadImage = (Image) this.getView().getControl("personheadimg");
            labelPersonHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl((String) personInfo.get("PERSONHEADIMAGE")));
        }

        // 二开人员工号
        if (personInfo.get("PERSONNUM") != null) {
            Label lblNumber = (Label) this.getView().getControl("personnumber");
            lblNumber.setText((String) personInfo.get("PERSONNUM"));
        }

        // 二开人员职位头衔
        if (personInfo.get("POSITIONNAME") != null) {
            // When POSITIONNAME is null the label falls back to JOBNAME, which is written even if
            // it is also null.
            Label lblJob = (Label) this.getView().getControl("jobname");
            lblJob.setText((String) personInfo.get("POSITIONNAME"));
        } else {
            Label lblJob = (Label) this.getView().getControl("jobname");
            lblJob.setText((String) personInfo.get("JOBNAME"));
        }

        // 二开人员所属归属组织
        if (personInfo.get("ADMINORGNAME") != null) {
            Label lblAdminorg = (Label) this.getView().getControl("adminorgname");
            lblAdminorg.setText((String) personInfo.get("ADMINORGNAME"));
        }

        // 二开人员分布公司名称
        if (personInfo.get("COMPANYNAME") != null) {
            Label lblCompany = (Label) this.getView().getControl("companyname");
            lblCompany.setText((String) personInfo.get("COMPANYNAME"));
        }

        // 二开人员用工类型
        if (personInfo.get("LABORTYPENAME") != null) {
            Label lblLabortype = (Label) this.getView().getControl("labortypename");
            lblLabortype.setText((String) personInfo.get("LABORTYPENAME"));
        }

        // 二开人员职位级别
        HRBaseServiceHelper jobLevelHelper = new HRBaseServiceHelper("hers_empjobrel");
        // Rows are sorted by start date descending, so element 0 is the job relation with the
        // latest start date; with no rows the label is left unchanged.
        DynamicObject[] joblevelResult = jobLevelHelper.query("joblevel", new QFilter[]{new QFilter("person", "=", personId)}, "startdate desc");
        if (joblevelResult.length != 0) {
            Label lblJoblevel = (Label) this.getView().getControl("joblevelname");
            lblJoblevel.setText(joblevelResult[0].getString("joblevel.name"));
        }

        // TODO 进度条模拟
        int progress = 88;
        // The bar and the percent label take the same fixed value, so the label reads 88%.
        ProgressBar progressBar = this.getView().getControl("progressbarap");
        progressBar.setPercent(progress);

        // 进度条百分比
        Label percentLabel = (Label) this.getView().getControl("progresspercent");
        percentLabel.setText(String.valueOf(progress) + "%");
    }

    /**
     * 准备动态表单，需要加载的动态表单名
     */
    private List<String> getImplantPage() {
        // Order matters: the index of each form id here becomes the suffix of its panel key.
        List<String> result = new ArrayList<>();
        result.add("hers_mobcontacthome");
        result.add("hers_mobeduhome");
        result.add("hers_mobposorgrelhome");
        return result;
    }

}
