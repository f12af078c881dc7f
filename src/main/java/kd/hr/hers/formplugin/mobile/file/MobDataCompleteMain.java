/*
 * Shows a person's profile completeness on a mobile card. After binding, it reads integrity info
 * for the person, rounds the total to a whole percent, and picks a tier text, colour and badge
 * icons. It then rebuilds the label and sets the progress bar. A "1"/"0" flag in the page cache
 * records whether the profile is 100% complete, and click reads it to open the detail form only
 * for incomplete profiles. The home page two levels up is refreshed so it can show the new figure.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;

/**
 * 人员资料完整度，移动端
 */
public class MobDataCompleteMain extends AbstractMobFormPlugin {

    private static final String FLEX_DATACOMPLETE = "flexdatacomplete";
    private static final String IMG_NEXT = "imgnext";
    /**
     * Page-cache key for the completeness flag: "1" only at exactly 100, otherwise "0".
     */
    private static final String KEY_ISDATACOMPLETED = "isdatacompleted";

    private static final String LBL_DEGREE = "lbldegree";// 完整度
    private static final String PROGRESSBARAP = "progressbarap";// 完整度
    private static final String IMG_HG1 = "imghg1";// hg1
    private static final String IMG_HG2 = "imghg2";// hg2


    /**
     * 初始化数据后触发
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 查看形式
        getView().setStatus(OperationStatus.VIEW);
        // Also registered in registerListener.
        this.addClickListeners(FLEX_DATACOMPLETE);
        // 获取人员id
        Long userId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
        // 计算完整度
        this.loadPersonDataDegree(userId);
        // 上上级界面为手机首页时刷新首页
        IFormView mainView = getView().getParentView().getParentView();
        // Assumes a direct parent exists; only the grandparent is null-checked, and it is
        // refreshed only when it is the mobile home form.
        if (mainView != null && HRStringUtils.equals("hr_mobileapphome", mainView.getFormShowParameter().getFormId())) {
            mainView.updateView();
            getView().sendFormAction(mainView);
        }
    }

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(FLEX_DATACOMPLETE);
    }

    /**
     * 控件绑定点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 控件
        Control source = (Control)evt.getSource();
        // 点击控件key
        String key = source.getKey();
        // 获取人员id
        Long userId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
        // 缓存获取
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // Matched with contains, so any key that includes the card's key opens the detail form.
        if (key.contains(FLEX_DATACOMPLETE)) {
            // 资料已完整时不打开详情
            String isDataComplete = pageCache.get(KEY_ISDATACOMPLETED, String.class);
            // A complete profile has nothing left to fill, so no detail form opens.
            if (HRStringUtils.equals(isDataComplete, "1")) {
                return;
            }
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("hers_mobdatacomplete");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCustomParam("person", userId);
            getView().showForm(showParameter);
        }

    }

    /**
     * 加载用户资料完整度
     */
    private void loadPersonDataDegree(Long userId){
        // 缓存对象
        HRPageCache pageCache = new HRPageCache(getPageCache());
        // The "future" argument is passed to getIntegrityInfo together with the person id.
        ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
        // 计算人员完整度
        Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(userId, "future");
        // Stays 0 when no integrity info is returned, which falls into the lowest tier.
        int personComplete = 0;
        if (integrityInfo != null) {
            // 总体完整度
            Map<String, Object> integritydetail = (Map<String, Object>)integrityInfo.get("integritydetail");
            // Stays zero when the detail map is missing.
            BigDecimal isTotal = BigDecimal.ZERO;
            if (integritydetail != null) {
                // Half-even to a whole number, so 75.5 gives 76 and 74.5 gives 74.
                isTotal = new BigDecimal(String.valueOf(integritydetail.get("istotal"))).setScale(0, BigDecimal.ROUND_HALF_EVEN);
            }
            // Already scaled to zero decimals, so intValue drops nothing.
            personComplete = isTotal.intValue();
        }
        // 默认资料未完整
        pageCache.put(KEY_ISDATACOMPLETED, "0");
        // 两个hg
        Image imageHg1 = (Image)this.getView().getControl(IMG_HG1);
        Image imageHg2 = (Image)this.getView().getControl(IMG_HG2);
        // 显示文本
        String completeText;
        // 显示颜色
        String color;
        // Tiers are above 75, 51 to 75, 26 to 50, and 25 or less. For example, 76 is excellent and
        // hides the arrow, while exactly 75 is good.
        if (personComplete > 75) {
            imageHg1.setUrl("/icons/mobile/other/hr_hhg_16_14.png");
            // Only exactly 100 lights the second badge and sets the completeness flag that click
            // checks.
            if (personComplete == 100) {
                imageHg2.setUrl("/icons/mobile/other/hr_hhg_16_14.png");
                pageCache.put(KEY_ISDATACOMPLETED, "1");
            }
            completeText = ResManager.loadKDString("优秀（", "MobDataCompleteMain_0", "hr-hers-formplugin") + personComplete + "%）";
            color = "#c0a26e";
            //完整度大于75，去除箭头
            this.getView().setVisible(false, IMG_NEXT);
        } else if (personComplete > 50) {
            imageHg1.setUrl("/icons/mobile/other/hr_hhg_16_14.png");
            completeText = ResManager.loadKDString("良好（", "MobDataCompleteMain_1", "hr-hers-formplugin") + personComplete + "%）";
            color = "#007f00";
        } else if (personComplete > 25) {
            completeText = ResManager.loadKDString("待完善（", "MobDataCompleteMain_2", "hr-hers-formplugin") + personComplete + "%）";
            color = "#007fff";
        } else {
            completeText = ResManager.loadKDString("完整度低（", "MobDataCompleteMain_3", "hr-hers-formplugin") + personComplete + "%）";
            color = "#ffaa56";
        }
        // 设置文本
        LabelAp completeLabel = new HRLabelAp.Builder(LBL_DEGREE).setFontSize(14).setForeColor(color).setName(completeText).setGrow(0).setShrink(0).build();
        // Colour and font size are applied by rebuilding the control's metadata, not by calling
        // setText.
        this.getView().updateControlMetadata(completeLabel.getKey(), completeLabel.createControl());
        // 设置进度
        ProgressBar progressBar = (ProgressBar)this.getView().getControl(PROGRESSBARAP);
        // The bar uses the same rounded whole number as the text.
        progressBar.setPercent(personComplete);
    }
}
