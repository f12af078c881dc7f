/*
 * Shows four recent courses in view-only status, each with a cover image, a title, a completion
 * text and a progress bar. queryLearnSkillsData builds a map keyed "data0" to "data3", and each
 * value is a map made by putDataToMap. loadLearnSkillsRecentInfo reads those entries by index into
 * controls whose keys end in the same index.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class LearnSkillsRecentPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The status is set to VIEW before the controls are filled.
        getView().setStatus(OperationStatus.VIEW);
        loadLearnSkillsRecentInfo();
    }

    private void loadLearnSkillsRecentInfo(){

        Map<String, Map<String, Object>>  maps = queryLearnSkillsData(12345678L);
        // The bound 4 must match both the "dataN" entries and the control sets imgcourse0..3,
        // lbltitle0..3, lblpercent0..3 and progressbar0..3. A missing entry leaves data null, and
        // the next get throws NullPointerException.
        for(int i= 0; i< 4; i++) {
            Image imgCourse = (Image) getView().getControl("imgcourse" + i);
            Label lblTitle = (Label)getView().getControl("lbltitle" + i);
            Label lblPercent = (Label)getView().getControl("lblpercent" + i);
            ProgressBar progressBar = (ProgressBar)getView().getControl("progressbar" + i);
            Map<String, Object>  data = maps.get("data" + i);
            String imgUrl = (String)data.get("img");
            String title = (String)data.get("title");
            String percent = (String)data.get("percent");
            // putDataToMap stores the int progress boxed as an Integer, so this cast and the
            // unboxing depend on that. A null value would throw NullPointerException.
            int progress = (Integer)data.get("progress");
            // The stored paths are relative, such as "/images/pc/other/ruzhidengji.png", and are
            // passed through HRImageUrlUtil.getImageFullUrl before being set on the image.
            imgCourse.setUrl(HRImageUrlUtil.getImageFullUrl(imgUrl));
            // The image is made visible only after its URL has been set.
            getView().setVisible(Boolean.TRUE, "imgcourse" + i);
            lblTitle.setText(title);
            lblPercent.setText(percent);
            // The text and the bar value are kept separately, for example "80%" for the label and
            // 80 for the bar, so both must change together.
            progressBar.setPercent(progress);
        }
    }

    /**
     * The four blocks reuse the same local variables. Each putDataToMap call returns a new
     * HashMap, so later assignments do not alter entries that were already stored.
     */
    private Map<String, Map<String, Object>>  queryLearnSkillsData(Object personId){
        Map<String, Map<String, Object>> results = new HashMap<>();
        //测试数据
        Map<String, Object> map;
        String img = "/images/pc/other/ruzhidengji.png";
        String title = ResManager.loadKDString("移动互联网软件测试", "LearnSkillsRecentPlugin_0", "hr-hers-formplugin", new Object[0]);
        String percent = "80%";
        int progress = 80;
        map = putDataToMap(img,title,percent,progress);
        results.put("data0",map);

        img = "/images/pc/other/ruzhiyindao.png";
        title = ResManager.loadKDString("金蝶绩效管理解读", "LearnSkillsRecentPlugin_1", "hr-hers-formplugin", new Object[0]);
        percent = "60%";
        progress = 60;
        map = putDataToMap(img,title,percent,progress);
        results.put("data1",map);

        img = "/images/pc/other/zhinengxinzeng.png";
        title = ResManager.loadKDString("成为优秀大数据工程师", "LearnSkillsRecentPlugin_2", "hr-hers-formplugin", new Object[0]);
        percent = "70%";
        progress = 70;
        map = putDataToMap(img,title,percent,progress);
        results.put("data2",map);

        img = "/images/pc/cardbackground/card_beijingbank_280_150.png";
        title = ResManager.loadKDString("程序员的成长课", "LearnSkillsRecentPlugin_3",
            "hr-hers-formplugin", new Object[0]);
        percent = "90%";
        progress = 90;
        map = putDataToMap(img,title,percent,progress);
        results.put("data3",map);

        return results;
    }

    /**
     * Packs one course into a fresh map under the keys "img", "title", "percent" and "progress"
     * that loadLearnSkillsRecentInfo reads.
     */
    private Map<String, Object> putDataToMap(String img, String title, String percent, int progress){
        Map<String, Object> map = new HashMap<>();
        map.put("img",img);
        map.put("title",title);
        map.put("percent",percent);
        map.put("progress",progress);
        return map;
    }
}
