/*
 * View plugin that shows a person's hobbies as controls built at run time. preOpenForm first
 * cancels the opening without view permission. beforeBindData then asks createFlexpanelAp for a
 * panel with one row per hobby type. To build that panel, getHobbyData loads the person's hobby
 * ids and all hobby base records and keeps the matching ones, and classificationHobbyData groups
 * their names by type name. If the panel ends up empty, a placeholder with an image and a no-data
 * label is built instead, and either panel is merged into the page's flexpanel container.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.container.Container;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.QueryPerHobbyData;
import kd.hr.hers.business.service.HersPermissionServiceHelper;

/**
 * @Description: 个人资料_爱好特长
 * 按爱好数据动态创建页面控件
 * @Title: PerHobbyRpViewPlugin
 */
public class PerHobbyRpViewPlugin extends HRDataBaseEdit {
    private static final String HOBBYTYPENAME = "hobbytype.name";

    private static final String NAME = "name";

    private static final String FLEXPANEL = "flexpanel";

    /**
     * 打开页面前的准备
     */
    @Override
    public void preOpenForm(final PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 判断是否有查看权
        boolean hasPerm = HersPermissionServiceHelper.hasPermission("hers_perhobby_rpview", "47150e89000000ac");
        // 没有权限,不能查看
        if (!hasPerm) {
            // Cancelling here stops the form from opening and shows the message below instead of a
            // page.
            e.setCancel(true);
            String msg = String.format(ResManager.loadKDString("无\"人员档案_爱好特长\"查看权，请联系管理员",
                "PerHobbyRpViewPlugin_1", "hr-hers-formplugin", new Object[0]));
            e.setCancelMessage(msg);
        }
    }

    /**
     * 绑定数据的时候,需要同时创建page页面布局
     */
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // 根据爱好数据创建布局
        FlexPanelAp flexPanel = createFlexpanelAp(null, null);
        // 如果不存在数据
        if (flexPanel.getItems().size() == 0) {

            flexPanel = createNoDataPanel();
            // 获取父布局
            Container noDataContainer = getView().getControl(FLEXPANEL);

            // The runtime items are appended to the existing container and indexed with
            // createControlIndex, so the view can find them by key. The container's metadata is
            // then replaced with that of the built panel.
            noDataContainer.getItems().addAll(((Container)flexPanel.buildRuntimeControl()).getItems());
            getView().createControlIndex(noDataContainer.getItems());
            getView().updateControlMetadata(FLEXPANEL, flexPanel.createControl());

        } else {

            // 获取父布局
            Container container = getView().getControl(FLEXPANEL);
            // These are the same three steps as the no-data branch, applied to the hobby panel.
            container.getItems().addAll(((Container)flexPanel.buildRuntimeControl()).getItems());
            getView().createControlIndex(container.getItems());
            getView().updateControlMetadata(FLEXPANEL, flexPanel.createControl());
        }

    }

    /**
     * 创建无数据布局
     * @return FlexPanelAp
     */
    private FlexPanelAp createNoDataPanel() {

        // The outer panel takes the key flexpanel because its metadata replaces that container's.
        // It stacks its child in a column and stretches it across the width.
        FlexPanelAp parentPanelAp = new FlexPanelAp();
        parentPanelAp.setKey(FLEXPANEL);
        parentPanelAp.setDirection("column");
        parentPanelAp.setAlignItems("stretch");
        parentPanelAp.setWrap(false);

        // This inner panel grows to fill the space and centres the image and the label in both
        // directions.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        // Key
        flexPanelAp.setKey("nodatapanel");
        // 设置不换行
        flexPanelAp.setWrap(false);
        // 设置可以伸缩
        flexPanelAp.setGrow(1);

        // 居中
        flexPanelAp.setDirection("column");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setJustifyContent("center");

        // 图片

        ImageAp imageAp = new ImageAp();
        // KEY
        imageAp.setKey("imageap");
        imageAp.setImageKey("/public/img/e7b3e1d2.no_data_rows.png");
        imageAp.setHeight(new LocaleString("220px"));
        imageAp.setWidth(new LocaleString("220px"));

        // 首先创建一个容器
        FlexPanelAp showCharacterPanel = new FlexPanelAp();
        // Key
        showCharacterPanel.setKey("showcharactorap");
        // 设置横向居中
        showCharacterPanel.setJustifyContent("center");
        // 设置可以伸缩
        showCharacterPanel.setGrow(1);
        showCharacterPanel.setShrink(0);
        showCharacterPanel.setAlignSelf("stretch");
        showCharacterPanel.setWidth(new LocaleString("220px"));

        // 布局中存在的标签
        LabelAp textLbl = new LabelAp();
        textLbl.setKey("textlblap");
        textLbl.setName(
            new LocaleString(ResManager.loadKDString("暂无相关数据", "PerHobbyRpViewPlugin_0", "hr-hers-formplugin", new Object[0])));
        textLbl.setFontSize(16);
        textLbl.setForeColor("#666");
        textLbl.setTextAlign("center");

        // 将图片放在上方,文字放在下方
        flexPanelAp.getItems().add(imageAp);
        // The image is added before the label, so it sits above the text in the column.
        flexPanelAp.getItems().add(textLbl);

        // Only the inner panel with the image and the label is placed in the outer one.
        parentPanelAp.getItems().add(flexPanelAp);
        return parentPanelAp;
    }

    /**
     * 生产布局基础信息
     * @param e BizDataEventArgs
     * @return FlexPanelAp
     */

    private FlexPanelAp createFlexpanelAp(final BizDataEventArgs e, final DynamicObject dataEntity) {

        // 首先创建一个容器
        FlexPanelAp flexPanelParentAp = new FlexPanelAp();

        // 获取上端id信息
        String currentId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");

        // Without the currentObjectPKId parameter, the panel is returned with no key and no items.
        if (currentId != null) {
            // Key
            flexPanelParentAp.setKey("parentPanel");
            flexPanelParentAp.setName(new LocaleString("parentPanel"));

            // The parameter arrives as text and must hold a plain number for parseLong.
            Long personId = Long.parseLong(currentId);
            // 得到爱好聚合后的Map
            Map<String, List<String>> map = getHobbyData(personId);

            // Each hobby type becomes one row: a type label followed by a panel of name tags. The
            // map is a HashMap, so rows appear in no fixed order. The keys of a row's controls carry
            // the hash of its type name, so that the rows of different types stay apart.
            Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> entry = it.next();
                String key = entry.getKey();
                List<String> values = entry.getValue();
                // Each key is a prefix plus the type name's hash plus, for tags, the index. For a
                // type name whose hashCode is 42, the row is bigpanel42, its label typename42 and
                // its tag panel panel42, and the tags are name420, name421 and so on.
                FlexPanelAp bigPanel = createBigPanel("bigpanel" + key.hashCode());

                // 创建类型Label
                LabelAp typenameLabel = createTypeLabel("typename" + key.hashCode(), key + " : ");
                bigPanel.getItems().add(typenameLabel);
                // 创建爱好容器
                FlexPanelAp namePanel = createPanel("panel" + key.hashCode());
                bigPanel.getItems().add(namePanel);

                int size = values.size();
                for (int i = 0; i < size; i++) {
                    LabelAp nameLabel = createLabelAp("name" + key.hashCode() + i, values.get(i));
                    namePanel.getItems().add(nameLabel);
                }

                flexPanelParentAp.getItems().add(bigPanel);

            }
        }
        return flexPanelParentAp;
    }

    /**
     * 创建显示层布局
     * @param apKey 控件KEY
     * @return FlexPanelAp
     */

    private FlexPanelAp createBigPanel(final String apKey) {
        // This is the row for one hobby type: items run left to right, vertically centred and
        // aligned to the start, with 30px above it. The row may shrink but never grows.
        return new HRFlexPanelAp.Builder(apKey).setDirection("row").setAlignItems("center")
            .setJustifyContent("flex-start").setGrow(0).setShrink(1).setMarginTop("30px")
            .build();
    }

    /**
     * 创建横向布局层显示层布局
     * @param apKey 控件KEY
     * @return FlexPanelAp
     */

    private FlexPanelAp createPanel(final String apKey) {
        // This panel holds a type's name tags in a vertically centred row. It can shrink but does
        // not grow.
        return new HRFlexPanelAp.Builder(apKey).setDirection("row").setGrow(0).setShrink(1)
            .setAlignItems("center").build();
    }

    /**
     * 创建类型标签
     * @param apKey 控件KEY
     * @return LabelAp
     */

    private LabelAp createTypeLabel(final String apKey, final String name) {

        // The type label neither grows nor shrinks. It shows dark text at size 14 in a 20px-high
        // box, with a 10px gap after it.
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(0).setShrink(0).setTextAlign("center")
            .setForeColor("#333333").setMarginRight("10px").setHeight(new LocaleString("20px")).setFontSize(14).build();

    }

    /**
     * 创建Labelap
     * @param apKey 控件KEY
     * @param name String
     * @return LabelAp
     */
    private LabelAp createLabelAp(final String apKey, final String name) {

        // Each hobby name is drawn as a grey pill with a 1px light border on every side and a 10px
        // radius. It has 10px of padding on both sides and a 10px gap after it.
        return new HRLabelAp.Builder(apKey)
            .setName(name).setGrow(0).setShrink(0).setTextAlign("center")
            .setForeColor("#828282").setMarginRight("10px").setPaddingLeft("10px").setPaddingRight("10px")
            .setBorderLeft("1px_solid_#d1d1d1").setBorderRight("1px_solid_#d1d1d1").setBorderTop("1px_solid_#d1d1d1")
            .setBorderBottom("1px_solid_#d1d1d1").setRadius("10px").build();

    }

    /**
     * 得到爱好的信息
     * @param personId Long
     * @return Map<String, List<String>>
     */
    private Map<String, List<String>> getHobbyData(final Long personId) {

        List<DynamicObject> result = new ArrayList<>();
        // 爱好ids
        List<String> list = QueryPerHobbyData.getPerHobbyIds(personId);
        // 查出所有爱好的基础数据
        DynamicObject[] dys = QueryPerHobbyData.queryBaseHobbyInfo();
        // A null id list leaves the result empty, which later leads to the no-data panel.
        if (null != list) {
            for (int i = 0, size = list.size(); i < size; i++) {
                String id = list.get(i);
                // Every id is compared with every base record, so the result follows the order of
                // the id list. A hobby id listed twice adds its record twice, and an id with no
                // matching base record is dropped.
                for (int j = 0; j < dys.length; j++) {
                    // Both sides are parsed from text and compared as long values.
                    Long hobbyId = Long.parseLong(dys[j].get("id").toString());
                    if ((hobbyId.longValue() == Long.parseLong(id))) {
                        result.add(dys[j]);
                    }
                }
            }
        }

        // 得到最终结果
        return classificationHobbyData(result);
    }

    /**
     * 按爱好类型聚合人员的爱好数据
     * @param list 得到的数据集合
     * @return Map<String, List<String>>
     */

    private Map<String, List<String>> classificationHobbyData(final List<DynamicObject> list) {

        Map<String, List<String>> map = new HashMap<>();

        // 按爱好类型归类爱好名称
        for (int i = 0, size = list.size(); i < size; i++) {
            // Both values are read with toString, so every record needs a type name and a name.
            String hobbytypename = list.get(i).get(HOBBYTYPENAME).toString();
            String name = list.get(i).get(NAME).toString();
            List<String> nameList = new ArrayList<>();
            nameList.add(name);
            // Records with the same type name are merged into one list in the order they are met.
            // For example, types A, A, B with names x, y, z give A mapped to x, y and B mapped to
            // z. The fresh list made above is kept only when the type is new.
            if (map.containsKey(hobbytypename)) {

                map.get(hobbytypename).add(name);
            } else {

                map.put(hobbytypename, nameList);

            }

        }

        return map;
    }

}
