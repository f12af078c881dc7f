// Stands in for the host platform: the base of a workbench page whose grid container holds cards: each
// control the layout types "Card:FORMID" opens that card form in itself; refreshGridContainer reopens the
// cards, so they read the page's filters again.
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public abstract class GridContainerPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        refreshGridContainer();
    }

    public void refreshGridContainer() {
        for (Map.Entry<String, String> c : ((FormView) getView()).getLayout().controls.entrySet()) {
            if (c.getValue().startsWith("Card:")) {
                FormShowParameter card = new FormShowParameter();
                card.setFormId(c.getValue().substring("Card:".length()));
                card.getOpenStyle().setShowType(ShowType.InContainer);
                card.getOpenStyle().setTargetKey(c.getKey());
                getView().showForm(card);
            }
        }
    }
}
