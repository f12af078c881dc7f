/*
 * Drives the resignation certificate print prompt. On create, it shows the total, ready and
 * remaining counts from custom params and picks which buttons are visible. On "btnok", it builds a
 * PDF URL for the given transaction bill ids and opens the print preview in a new tab of the
 * parent view, then closes itself.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.io.IOException;
import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
  * @Description 离职证明打印提示界面
  */
public class QuitproveTipsPlugin  extends  HRDynamicFormBasePlugin{

    private static Log logger= LogFactory.getLog(QuitproveTipsPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter param=this.getView().getFormShowParameter();
        Label lblAll =this.getControl("lblall");
        // "all" and "ok" are unboxed to int, so both params must be present as integers.
        int all=(int) param.getCustomParam("all");
        lblAll.setText(all+"");
        Label lblQuit =this.getControl("lblquit");
        int quit=(int) param.getCustomParam("ok");
        // When zero are ready, only "close" remains. Otherwise "btnok", "cancel" and "isprint"
        // stay visible and "close" is hidden.
        if (quit == 0 ) {
            this.getView().setVisible(false, new String[]{"btnok", "cancel", "isprint"});
        }else {
            this.getView().setVisible(false, new String[]{"close"});
        }
        lblQuit.setText(quit+"");
        Label lblNoQuit =this.getControl("lblnoquit");
        // For example, all 10 and ok 7 gives 3 not ready.
        int noquit=all-quit;
        lblNoQuit.setText(noquit+"");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if("btnok".equals(evt.getItemKey())) {
            String pageId=this.getView().getPageId();
            FormShowParameter param=this.getView().getFormShowParameter();
            Long[] ids= null;
            try {
                // "printdatas" is a JSON array string of bill ids. A parse failure is only logged.
                ids = HRJSONUtils.cast((String) param.getCustomParam("printdatas"), Long[].class);
            } catch (IOException e) {
                logger.error(e);
            }
            String formId="hers_quittransactbill";
            String printFormId="hers_quittransactbill_prt_s";
            // The PDF is rendered from the "hers_quittransactbill_prt_s" print template, tied to
            // this page's id.
            String url =PrintServiceHelper.createPdfUrl(pageId, formId, printFormId, ids);
            IFormView view=this.getView();
            FormShowParameter para=new FormShowParameter();
            para.setFormId("bos_printpreview");
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            para.setCustomParam("src",url);
            view.getParentView().showForm(para);
            // The preview is shown on the parent, and its action is sent before this prompt
            // closes.
            view.sendFormAction(view.getParentView());
            this.getView().close();
        }
    }
}
