/*
 * Fills a learning overview page with four statistics and builds a row of certificate labels while
 * the form is loading. beforeBindData copies four strings from queryLearnSkillsInfo into labels
 * that already exist on the form. loadCustomControlMetas builds a flex panel holding one label per
 * certificate and passes that panel's items to the form under the id "flexpanelapcert". Each of
 * the two hooks builds its own map through queryLearnSkillsInfo.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class LearnSkillsOverViewPlugin extends HRDynamicFormBasePlugin {

	/**
	 * Built on each call, so the three localised names follow the current user's language; "CET-6"
	 * and "CPA" are shown as written in every language.
	 */
	private static String[] loadCertificates() {
		return new String[]{ResManager.loadKDString("国家二级软件工程师", "LearnSkillsOverViewPlugin_0", "hr-hers-formplugin", new Object[0]),
			"CET-6",
			ResManager.loadKDString("国家心理咨询师", "LearnSkillsOverViewPlugin_1", "hr-hers-formplugin", new Object[0]),
			ResManager.loadKDString("国家特种作业操作证", "LearnSkillsOverViewPlugin_2", "hr-hers-formplugin", new Object[0]),
			"CPA"
		};
	}

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        loadLearnSkillsData();
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FlexPanelAp certFlexPanelAp = createCertificatePanelAp();
        Map<String, Object> certificateMap = new HashMap<>();
        certificateMap.put("id", "flexpanelapcert");
        // Only the "items" entry of the generated control map is copied. The id placed next to it
        // is "flexpanelapcert", not the key "certAp" set on the built panel.
        certificateMap.put("items",certFlexPanelAp.createControl().get("items"));
        e.getItems().add(certificateMap);
    }

    private void loadLearnSkillsData(){
        Label lblLearnTime = (Label)getView().getControl("lbllearntime");
        Label lblLearnCourseNumber = (Label)getView().getControl("lbllearncoursenum");
        Label lblCertNumber = (Label)getView().getControl("lblcertificatenum");
        Label lblLearnTimeAbove = (Label)getView().getControl("lblaboveothers");
        // Each value is cast to String below, so every statistic put into the map by
        // queryLearnSkillsInfo must stay a String, or the cast throws ClassCastException.
        Map<String, Object>  map = queryLearnSkillsInfo("1234567");
        String learnTime = (String)map.get("learntime");
        String learnCourseNum = (String)map.get("learncoursenum");
        String certNum = (String)map.get("certnum");
        String learnTimeAbovePercent = (String)map.get("learntimeabove");
        lblLearnTime.setText(learnTime);
        lblLearnCourseNumber.setText(learnCourseNum);
        lblCertNumber.setText(certNum);
        lblLearnTimeAbove.setText(learnTimeAbovePercent);
    }

    /**
     * Returns four display strings under "learntime", "learncoursenum", "certnum" and
     * "learntimeabove", and the certificate name array under "certificate".
     */
    private Map<String, Object> queryLearnSkillsInfo(Object personId){
        Map<String, Object> results = new HashMap<>();
        //测试数据
        String learnTime = "145.8";
        String learnCourseNum = "15";
        String certNum = "9";
        String learnTimeAbovePercent = "88.6%";
        results.put("learntime",learnTime);
        results.put("learncoursenum",learnCourseNum);
        results.put("certnum",certNum);
        results.put("learntimeabove",learnTimeAbovePercent);
        // Stored as a String[] and cast back to String[] in createCertificatePanelAp, so the two
        // places must agree on the type.
        results.put("certificate",loadCertificates());
        return results;
    }
    private FlexPanelAp createCertificatePanelAp(){
        FlexPanelAp certificatePanelAp = new FlexPanelAp();
        certificatePanelAp.setKey("certAp");
        LabelAp certLabelAp;
        Map<String, Object>  map = queryLearnSkillsInfo("1234567");
        String[] certificates = (String[]) map.get("certificate");
        int len = certificates.length;
        // If the array is empty, the loop does not run and the panel has no items.
        for (int i = 0; i < len; i++){
            // Every name except the last gets "、" appended. With the five names, lblcertificates0
            // to lblcertificates3 end in the separator and lblcertificates4 shows its bare name,
            // so the row reads as a list with no trailing mark.
            if (i != len-1){
                certLabelAp = createCertificateLabelAp("lblcertificates" + i, certificates[i] + "、");
            }else {
                certLabelAp = createCertificateLabelAp("lblcertificates" + i, certificates[i]);
            }
            certificatePanelAp.getItems().add(certLabelAp);
        }
        return certificatePanelAp;
    }

    /**
     * Uses one string as both the id and the key of the label. The visible text is the name
     * wrapped in a single LocaleString.
     */
    private LabelAp createCertificateLabelAp(String id,String name){
        LabelAp certificateLabelAp = new LabelAp();
        certificateLabelAp.setId(id);
        certificateLabelAp.setKey(id);
        certificateLabelAp.setName(new LocaleString(name));
        return certificateLabelAp;
    }
}
