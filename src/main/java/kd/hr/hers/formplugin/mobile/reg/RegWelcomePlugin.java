/*
 * Shows a welcome page whose carousel is filled with two fixed images when new data is created,
 * and whose start button opens a new mobile bill. The carousel is set by sending a client action
 * rather than through the data model. The button passes the "person" and "params" custom
 * parameters on to RegBaseBillMobUtils.showRegMoblieBill in add-new mode.
 */
package kd.hr.hers.formplugin.mobile.reg;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Description 转正引导界面插件
 */
public class RegWelcomePlugin extends AbstractFormPlugin {
	private static final String MESSAGE_AP = "carouselfigureap";

	private static final String BUTTON_AP = "buttonap";

	/**
	 * Carousel images, shown in array order.
	 */
	private static final String[] urls = {"/images/mobile/emotion/hr_zzydy1_351_497.png",
			"/images/mobile/emotion/hr_zzydy2_351_497.png"};

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[]{BUTTON_AP});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		setImgValue();

	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control control = (Control) evt.getSource();
		String key = control.getKey();
		switch (key) {
			// 发起按钮 按钮key
			case BUTTON_AP:
				// The "person" parameter must be a Long or absent; any other type fails the cast.
				Long userId = (Long) this.getView().getFormShowParameter().getCustomParam("person");

				Map<String, Object> empEntrelMap =
						(Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("params");

				RegBaseBillMobUtils.getInstance().showRegMoblieBill(
						empEntrelMap, this, userId, null, OperationStatus.ADDNEW);
				break;
			default:
		}

	}

	//初始化轮播图
	private void setImgValue() {

		Map<String, Object> dataMap;
		Map<String, Object> controlMap = null;
		Map<String, Object> imagePropMap = null;
		// Each row has the shape {imgphoto: {imageKey: url}}, one per url; with the two urls here
		// the list gets two rows.
		List<Map<String, Object>> list = new ArrayList<>(urls.length);

		for (int i = 0; i < urls.length; i++) {
			controlMap = new HashMap<>();
			imagePropMap = new HashMap<>();
			imagePropMap.put("imageKey", urls[i]);
			controlMap.put("imgphoto", imagePropMap);
			list.add(controlMap);
		}

		dataMap = new HashMap<>();
		dataMap.put("data", list);
		dataMap.put("k", MESSAGE_AP);

		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// Pushes {k: carouselfigureap, data: rows} to the client as action "u", so the carousel
		// control named by k receives the rows.
		proxy.addAction("u", dataMap);
	}

}
