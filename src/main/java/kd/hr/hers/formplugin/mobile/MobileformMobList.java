/*
 * Drives a mobile card that shows the signed-in user's name and photo, a salary label that starts
 * masked and can be toggled, and links to further pages. beforeBindData fills the salary label and
 * the person info, and click routes each registered control key through oprationClick. The page
 * cache is the shared state across requests: the lblsalary entry always holds the text last
 * written to the label, and the imgisvisible entry keeps the masked text while the figure is
 * shown. Choosing more salary opens the hmp_mobilepwd form, and a closed callback with action id
 * hmp_mobilesalary opens the hmp_mobilesalary form.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class MobileformMobList extends AbstractMobFormPlugin {
    private static final String KEY_LBLAIANSWER = "lblaianswer";
    private static final String KEY_IMGMORESALARY = "imgmoresalary";
    private static final String KEY_PANELMORESALARY = "panelmoresalary";
    private static final String KEY_LBLSALARY = "lblsalary";
    private static final String KEY_IMGISVISIBLE = "imgisvisible";
    /**
     * Icon set when the toggle returns the label to its masked text; URL_VISIBLE_FALSE replaces it
     * while the figure is shown.
     */
    private static final String URL_VISIBLE_TRUE = "/icons/mobile/other/icon_preview_default_40_40.png";

    private static final String URL_VISIBLE_FALSE = "/icons/mobile/other/hr_icon_yc.png";
    private static final String KEY_IMGPERSON = "imgperson";
    private static final String KEY_LBLNAME = "lblname";


    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these four keys raise click events here; the name, photo and salary label are not
        // registered and never reach oprationClick.
        addClickListeners(KEY_LBLAIANSWER, KEY_IMGMORESALARY, KEY_PANELMORESALARY, KEY_IMGISVISIBLE);
    }


    /**
     * 绑定数据之前
     *
     * @param e 事件对象
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Masked text written before binding; it is also the value the visibility toggle later
        // saves under imgisvisible and restores.
        String salaryStr = "******";
        // 工资条信息
        setSalaryValue(salaryStr);
        setPersonInfo();
    }

    /**
     * 设置人员信息
     */
    private void setPersonInfo() {
        // The name comes straight from the request context, while the photo needs a lookup of the
        // current user id in bos_usergroup_user.
        String userName = RequestContext.get().getUserName();
        Label labelName = (Label) this.getControl(KEY_LBLNAME);
        labelName.setText(userName);
       // 先拿用户ID ，查询用户组统一用户配置，拿到他的头像
        //查询用户ID
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("bos_usergroup_user");
        QFilter filter = new QFilter("id", "=", userId);
        QFilter[] qFilters = new QFilter[]{filter};
        // Only the photo field is read; with no matching row the method returns early, so the name
        // is already set but the photo control keeps whatever it had.
        DynamicObject dynamicObject = baseServiceHelper.queryOne("photo", qFilters);
        if (null == dynamicObject) {
            return;
        }
        String url = dynamicObject.getString("photo");
        Image image = (Image) this.getControl(KEY_IMGPERSON);
        // The stored photo value is turned into a full URL by HRImageUrlUtil before it is given to
        // the image control.
        image.setUrl(HRImageUrlUtil.getImageFullUrl(url));
    }

    /**
     * 设置字符串
     *
     * @param salaryStr
     */
    private void setSalaryValue(String salaryStr) {
        // The cache is written first because the toggle reads the label text back from this cache
        // entry, not from the control.
        this.getPageCache().put(KEY_LBLSALARY, salaryStr);
        Label lblSalary = (Label) this.getView().getControl(KEY_LBLSALARY);
        lblSalary.setText(salaryStr);
    }

    /**
     * 控件点击事件
     *
     * @param evt 事件对象
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The source control's key selects the action; any key without a case falls to default and
        // does nothing.
        Control control = (Control) evt.getSource();
        String fieldKey = control.getKey();
        oprationClick(fieldKey);
    }

    /**
     * 打开列表或者单据页面
     *
     * @param fieldKey
     */
    private void oprationClick(String fieldKey) {
        switch (fieldKey) {
            case KEY_LBLAIANSWER://AI 快答
                // Shows a localized message from resource key MobileformMobList_0 and opens no
                // page.
                this.getView().showMessage(ResManager.loadKDString("\u529f\u80fd\u5f00\u53d1\u4e2d\uff0c\u656c\u8bf7\u671f\u5f85\u3002\u3002\u3002", "MobileformMobList_0", "hr-hers-formplugin", new Object[0]));
                break;
            case KEY_IMGMORESALARY://更多
                // The image and the panel both open the same hmp_mobilepwd form with show code 5;
                // this call passes true where the salary forms pass false.
                FormModel formModel = new FormModel("hmp_mobilepwd", null, "5", true, null);
                HRShowPageUtils.showPage(formModel, this);
                break;
            case KEY_PANELMORESALARY://更多

                FormModel formModelPanel = new FormModel("hmp_mobilepwd", null, "5", true, null);
                HRShowPageUtils.showPage(formModelPanel, this);
                break;
            case KEY_IMGISVISIBLE://是否可见
                String salaryString = this.getPageCache().get(KEY_LBLSALARY);
                String salary = "8826.45";
                // With no cached label text there is no state to toggle, so the click is ignored.
                if (HRStringUtils.isEmpty(salaryString)) {
                    return;
                }
                // Example: the cache holds ******, which differs from 8826.45, so the label
                // becomes 8826.45, the icon switches to URL_VISIBLE_FALSE and ****** is saved
                // under imgisvisible. A second click finds 8826.45, reads ****** back, restores it
                // and sets URL_VISIBLE_TRUE.
                if (!HRStringUtils.equals(salaryString, salary)) {
                    //不可见状态
                    setSalaryValue(salary);
                    Image image = (Image) this.getView().getControl(KEY_IMGISVISIBLE);
                    image.setUrl(URL_VISIBLE_FALSE);
                    this.getPageCache().put(KEY_IMGISVISIBLE, salaryString);
                } else {
                    //可见状态
                    String salaryStringImg = this.getPageCache().get(KEY_IMGISVISIBLE);
                    setSalaryValue(salaryStringImg);
                    Image image = (Image) this.getView().getControl(KEY_IMGISVISIBLE);
                    image.setUrl(URL_VISIBLE_TRUE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 弹窗回调事件
     *
     * @param closedCallBackEvent 弹窗回调对象
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only action id hmp_mobilesalary leads anywhere; it opens that form with show code 5 and
        // the false flag, the same call MobilepwdPlugin makes on confirm.
        String actionStr = closedCallBackEvent.getActionId();
        switch (actionStr) {
            case "hmp_mobilesalary":
                FormModel formModel = new FormModel("hmp_mobilesalary", null, "5", false, null);
                HRShowPageUtils.showPage(formModel, this);
                break;
            default:
                break;
        }
    }


}
