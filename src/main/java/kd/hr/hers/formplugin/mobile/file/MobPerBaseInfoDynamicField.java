/*
 * Builds, in code, the parts of a dynamic mobile profile form in three families: layout metadata,
 * entity properties, and runtime controls. The layout family covers flex panels, labels, an image,
 * and field appearances that each wrap a field definition. The property family creates entity
 * properties flagged dbIgnore. The control family creates controls bound to a form plugin's view.
 * Each factory writes the key string it is given onto what it builds, so a caller that passes one
 * key to a layout builder, a property builder and a control getter gets three objects carrying
 * that same key. The only state shared between methods is the two colour constants and the padding
 * style from fieldCommonStyle.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.PictureEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;

/**
 * Has no fields besides two constants and keeps no state between calls, so any instance can serve
 * any number of forms and every method returns a new object.
 */
public class MobPerBaseInfoDynamicField {

    /**
     * Caption colour for every field appearance and for both labels of the birthday row.
     */
    private static final String TITLE_FORECOLOR = "#666666";
    /**
     * Value colour, set only when a field builder's isChange is true; otherwise the appearance
     * keeps whatever value colour the platform gives by default.
     */
    private static final String CHG_FORECOLOR = "#18BC71";

    /**
     * Returns a new Style on each call, so no two appearances share one Style instance; its only
     * setting is a 17px top padding. Every field builder except customPicFieldAp applies it.
     */
    private Style fieldCommonStyle() {
        Style style = new Style();
        Padding padding = new Padding();
        padding.setTop("17px");
        style.setPadding(padding);
        return style;
    }

    /**
     * Column panel whose children stretch across its full width, with a fixed back colour behind
     * them.
     */
    FlexPanelAp customAllFieldFlexAp(String apKey) {
        // 最外框
        return new HRFlexPanelAp.Builder(apKey)
                .setDirection("column")
                .setJustifyContent("flex-start")
                .setAlignItems("stretch")
                .setBackColor("#999999")
                .build();
    }

    /**
     * Grow and shrink are both 0, so the row keeps its natural size along the outer column instead
     * of stretching or collapsing; its children are centred across the row's height.
     */
    FlexPanelAp customRowFlexAp(String apKey) {
        // 行容器
        return new HRFlexPanelAp.Builder(apKey)
                .setDirection("row")
                .setJustifyContent("flex-start")
                .setAlignItems("center")
                .setGrow(0)
                .setShrink(0)
                .build();
    }

    /**
     * Field cell for use inside a row: grow and shrink are 1, so it takes whatever width is left
     * after the fixed-size dot and divider labels, and it gives way first when space is short.
     */
    FlexPanelAp customFieldFlexAp(String apKey) {
        return new HRFlexPanelAp.Builder(apKey)
                .setDirection("column")
                .setJustifyContent("flex-start")
                .setAlignItems("stretch")
                .setAlignContent("stretch")
                .setGrow(1)
                .setShrink(1)
                .build();
    }

    /**
     * Draws a filled round dot: a 5px square with a 5px radius, with the same colour as both fore
     * and back colour. The negative right margin pulls the next sibling left over the dot, and
     * zIndex 1 keeps the dot on top. Horizontal space used: 5px left margin + 5px width − 10px
     * right margin = 0, so the row's layout does not shift.
     */
    LabelAp customCompleteDotsLabelAp(String apKey) {
        return new HRLabelAp.Builder(apKey)
                .setName("")
                .setGrow(0)
                .setShrink(0)
                .setWidth(new LocaleString("5px"))
                .setHeight(new LocaleString("5px"))
                .setRadius("5px")
                .setForeColor("#308af0")
                .setBackColor("#308af0")
                .setMarginLeft("5px")
                .setMarginRight("-10px")
                .setZIndex(1)
                .build();
    }

    /**
     * A 1px-high label with no text, inset 15px on the left and 14px on the right, that serves as
     * a divider.
     */
    LabelAp customLineLabelAp(String apKey) {
        // 行内分割线
        return new HRLabelAp.Builder(apKey)
                .setName("")
                .setGrow(0)
                .setShrink(0)
                .setBackColor("#eeeeee")
                .setHeight(new LocaleString("1px"))
                .setMarginLeft("15px")
                .setMarginRight("14px")
                .build();
    }

    /**
     * Sets the pattern every field builder below repeats. The appearance's id and key are both
     * apKey and its caption is name, with height 48px, radius 0 and right-aligned value text.
     * isInput becomes mustInput on the inner field, and isChange picks the value colour. Only the
     * inner field type differs between builders.
     */
    FieldAp customTextFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        // When isChange is false nothing is set here, so unchanged and changed values differ only
        // by this colour.
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        // The inner field gets the same apKey as its appearance; that key is the only link between
        // the two set in this method.
        TextField textField = new TextField();
        textField.setKey(apKey);
        textField.setMustInput(isInput);
        fieldAp.setField(textField);
        return fieldAp;
    }

    /**
     * Same as customTextFieldAp with a DateField inside, plus setDateSelectType(1) on the
     * appearance, which no other builder sets.
     */
    FieldAp customDateFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setDateSelectType(1);
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        DateField dateField = new DateField();
        dateField.setKey(apKey);
        dateField.setMustInput(isInput);
        fieldAp.setField(dateField);
        return fieldAp;
    }

    /**
     * Same pattern with a DecimalField inside; no scale or precision is set here.
     */
    FieldAp customDecimalFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        DecimalField decimalField = new DecimalField();
        decimalField.setKey(apKey);
        decimalField.setMustInput(isInput);
        fieldAp.setField(decimalField);
        return fieldAp;
    }

    /**
     * Same pattern with an IntegerField inside.
     */
    FieldAp customIntegerFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        IntegerField integerField = new IntegerField();
        integerField.setKey(apKey);
        integerField.setMustInput(isInput);
        fieldAp.setField(integerField);
        return fieldAp;
    }

    /**
     * Same pattern with a BigIntField inside.
     */
    FieldAp customBigIntFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        BigIntField bigIntField = new BigIntField();
        bigIntField.setKey(apKey);
        bigIntField.setMustInput(isInput);
        fieldAp.setField(bigIntField);
        return fieldAp;
    }

    /**
     * Same pattern with a BasedataField inside that points at the entity named by baseEntityId.
     * Both display and edit search use the "name" property, and viewDetail is turned off. Unlike
     * the other inner fields, this one also gets its id set to apKey.
     */
    FieldAp customBaseDataFieldAp(String apKey, String baseEntityId, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        BasedataField basedataField = new BasedataField();
        basedataField.setBaseEntityId(baseEntityId);
        basedataField.setId(apKey);
        basedataField.setKey(apKey);
        basedataField.setDisplayProp("name");
        basedataField.setEditSearchProp("name");
        basedataField.setMustInput(isInput);
        basedataField.setViewDetail(false);
        fieldAp.setField(basedataField);
        return fieldAp;
    }

    /**
     * Same pattern with a single-line multilingual text field whose default value is set to an
     * empty string.
     */
    FieldAp customMulilangTextFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        MuliLangTextField muliLangTextField = new MuliLangTextField();
        muliLangTextField.setKey(apKey);
        muliLangTextField.setDefValue("");
        muliLangTextField.setMutiLine(false);
        muliLangTextField.setMustInput(isInput);
        fieldAp.setField(muliLangTextField);
        return fieldAp;
    }

    /**
     * Same pattern with a ComboField whose options come only from the caller's comboItems; nothing
     * is added to that list or checked here.
     */
    FieldAp customComboFieldAp(String apKey, List<ComboItem> comboItems, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");

        ComboField comboField = new ComboField();
        comboField.setKey(apKey);
        comboField.setItems(comboItems);
        comboField.setMustInput(isInput);
        fieldAp.setField(comboField);
        return fieldAp;
    }

    /**
     * Same pattern with a CheckBoxField; setShowStyle(0) is passed as a raw value.
     */
    FieldAp customCheckBoxFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        CheckBoxField checkBoxField = new CheckBoxField();
        checkBoxField.setKey(apKey);
        checkBoxField.setShowStyle(0);
        checkBoxField.setMustInput(isInput);
        fieldAp.setField(checkBoxField);
        return fieldAp;
    }

    /**
     * Same pattern with an AdminDivisionField inside.
     */
    FieldAp customAdminDivisionFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        if(isChange){
            fieldAp.setFieldForeColor(CHG_FORECOLOR);
        }
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setStyle(fieldCommonStyle());
        fieldAp.setFieldTextAlign("right");
        AdminDivisionField adminDivisionField = new AdminDivisionField();
        adminDivisionField.setKey(apKey);
        adminDivisionField.setMustInput(isInput);
        fieldAp.setField(adminDivisionField);
        return fieldAp;
    }

    /**
     * Unlike the other field builders, this one applies no fieldCommonStyle, so there is no 17px
     * top padding, and it sets no value colour. It also gives the PictureField its own caption,
     * equal to the appearance's caption.
     */
    FieldAp customPicFieldAp(String apKey, String name, boolean isInput, boolean isChange) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(apKey);
        fieldAp.setKey(apKey);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setForeColor(TITLE_FORECOLOR);
        fieldAp.setRadius("0px");
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setFieldTextAlign("right");
        PictureField pictureField = new PictureField();
        pictureField.setKey(apKey);
        pictureField.setMustInput(isInput);
        pictureField.setName(new LocaleString(name));
        fieldAp.setField(pictureField);
        return fieldAp;
    }

    /**
     * Builds a clickable 48px row: a caption label on the left, then a sub-panel that pushes a
     * value label and an arrow image to the right edge. The 48px height matches the height of the
     * field appearances.
     */
    FlexPanelAp customBirthdayPanelAp(String apKey) {
        FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(apKey)
                .setWrap(false)
                .setDirection("row")
                .setAlignItems("center")
                .setBackColor("#ffffff")
                .setGrow(0).setShrink(0)
                .setHeight("48px").setClickable(true)
                .build();

        // The caption text comes from ResManager under the given resource key. The child keys here
        // and below are fixed literals, not derived from apKey, so every panel this method builds
        // has children with the same four keys.
        LabelAp labelAp = new HRLabelAp.Builder("lbltitle").setName(ResManager.loadKDString("生日", "MobPerBaseInfoDynamicField_0", "hr-hers-formplugin", new Object[0])).setFontSize(15).setForeColor(TITLE_FORECOLOR)
                .setMarginLeft("15px").setGrow(0).setShrink(0)
                .build();

        // Grow 1 lets this sub-panel take all width left after the caption. flex-end then packs
        // its two children against the right edge.
        FlexPanelAp picFlexAp = new HRFlexPanelAp.Builder("flexpic")
                .setWrap(false)
                .setDirection("row")
                .setAlignItems("center")
                .setJustifyContent("flex-end")
                .setGrow(1)
                .setShrink(1)
                .build();
        // This label is built with no text; its content is not set anywhere in this class.
        LabelAp birthLabelAp = new HRLabelAp.Builder("lblbirthday")
                .setFontSize(14)
                .setForeColor(TITLE_FORECOLOR)
                .setGrow(0)
                .setShrink(0)
                .build();

        // 13px icon with a 7px gap on its left and 12px of space before the right edge; grow and
        // shrink 0 stop it from scaling.
        ImageAp imageAp = new HRImageAp.Builder("imgnext")
                .setImageKey("/icons/mobile/other/icon_next1_default_40_40.png")
                .setMarginLeft("7px").setMarginRight("12px")
                .setWidth("13px").setHeight("13px")
                .setGrow(0).setShrink(0)
                .build();

        // The order of these adds is the left-to-right order of the children: value before arrow,
        // and caption before the sub-panel. Swapping the adds swaps them on screen.
        picFlexAp.getItems().add(birthLabelAp);
        picFlexAp.getItems().add(imageAp);

        flexPanelAp.getItems().add(labelAp);
        flexPanelAp.getItems().add(picFlexAp);

        return flexPanelAp;
    }

    /**
     * Like every get*Edit method below, this creates a new control each call, sets its key and
     * binds it to plugin.getView(). The control holds the view that is current at call time, so
     * the plugin must already have a view when it is called.
     */
    Label getLabel(String key, AbstractFormPlugin plugin) {
        Label label = new Label();
        label.setKey(key);
        label.setView(plugin.getView());
        return label;
    }

    /**
     * Same key-and-view binding for a container, e.g. a panel built by one of the flex panel
     * methods above.
     */
    Container getContainer(String key, AbstractFormPlugin plugin) {
        Container container = new Container();
        container.setKey(key);
        container.setView(plugin.getView());
        return container;
    }
    /**
     * Control counterpart of customPicFieldAp for the same key.
     */
    PictureEdit getPictureEdit(String key, AbstractFormPlugin plugin) {
        PictureEdit pictureEdit = new PictureEdit();
        pictureEdit.setKey(key);
        pictureEdit.setView(plugin.getView());
        return pictureEdit;
    }
    /**
     * Control counterpart of customAdminDivisionFieldAp.
     */
    AdminDivisionEdit getAdminDivisionEdit(String key, AbstractFormPlugin plugin) {
        AdminDivisionEdit adminDivisionEdit = new AdminDivisionEdit();
        adminDivisionEdit.setKey(key);
        adminDivisionEdit.setView(plugin.getView());
        return adminDivisionEdit;
    }
    /**
     * Control counterpart of customComboFieldAp.
     */
    ComboEdit getComboEdit(String key, AbstractFormPlugin plugin) {
        ComboEdit comboEdit = new ComboEdit();
        comboEdit.setKey(key);
        comboEdit.setView(plugin.getView());
        return comboEdit;
    }

    /**
     * Generic FieldEdit, usable where no more specific edit type is built, such as the checkbox
     * and multilingual text fields.
     */
    FieldEdit getFieldEdit(String key, AbstractFormPlugin plugin) {
        FieldEdit fieldEdit = new FieldEdit();
        fieldEdit.setKey(key);
        fieldEdit.setView(plugin.getView());
        return fieldEdit;
    }

    /**
     * Control counterpart of customDateFieldAp.
     */
    DateEdit getDateEdit(String key, AbstractFormPlugin plugin) {
        DateEdit dateEdit = new DateEdit();
        dateEdit.setKey(key);
        dateEdit.setView(plugin.getView());
        return dateEdit;
    }

    /**
     * Control counterpart of customDecimalFieldAp.
     */
    DecimalEdit getDecimalEdit(String key, AbstractFormPlugin plugin) {
        DecimalEdit decimalEdit = new DecimalEdit();
        decimalEdit.setKey(key);
        decimalEdit.setView(plugin.getView());
        return decimalEdit;
    }

    /**
     * Control counterpart of customTextFieldAp.
     */
    TextEdit getTextEdit(String key, AbstractFormPlugin plugin) {
        TextEdit textEdit = new TextEdit();
        textEdit.setKey(key);
        textEdit.setView(plugin.getView());
        return textEdit;
    }

    /**
     * Besides key and view, this also sets the field key to the same key and the display property
     * to "name". That matches the display property that customBaseDataFieldAp gives its
     * BasedataField.
     */
    BasedataEdit getBasedataEdit(String key, AbstractFormPlugin plugin) {
        BasedataEdit basedataEdit = new BasedataEdit();
        basedataEdit.setKey(key);
        basedataEdit.setFieldKey(key);
        basedataEdit.setDisplayProp("name");
        basedataEdit.setView(plugin.getView());
        return basedataEdit;
    }

    /**
     * Like each simple property builder below, this sets the property name to apKey, the display
     * name to displayName, and dbIgnore to true. Note that the argument order is (displayName,
     * apKey), the reverse of the layout builders, which take the key first.
     */
    PictureProp getPictureProp(String displayName, String apKey) {
        PictureProp pictureProp = new PictureProp();
        pictureProp.setName(apKey);
        pictureProp.setDisplayName(new LocaleString(displayName));
        pictureProp.setDbIgnore(true);
        return pictureProp;
    }

    AdminDivisionProp getAdminDivisionProp(String displayName, String apKey) {
        AdminDivisionProp adminDivisionProp = new AdminDivisionProp();
        adminDivisionProp.setName(apKey);
        adminDivisionProp.setDisplayName(new LocaleString(displayName));
        adminDivisionProp.setDbIgnore(true);
        return adminDivisionProp;
    }

    /**
     * Same as the other property builders, but this one also sets the alias to an empty string.
     */
    MuliLangTextProp getMuliLangTextProp(String displayName, String apKey) {
        MuliLangTextProp muliLangTextProp = new MuliLangTextProp();
        muliLangTextProp.setName(apKey);
        muliLangTextProp.setAlias("");
        muliLangTextProp.setDisplayName(new LocaleString(displayName));
        muliLangTextProp.setDbIgnore(true);
        return muliLangTextProp;
    }

    IntegerProp getIntegerProp(String displayName, String apKey) {
        IntegerProp integerProp = new IntegerProp();
        integerProp.setName(apKey);
        integerProp.setDisplayName(new LocaleString(displayName));
        integerProp.setDbIgnore(true);
        return integerProp;
    }

    ComboProp getComboProp(String displayName, String apKey) {
        ComboProp comboProp = new ComboProp();
        comboProp.setName(apKey);
        comboProp.setDisplayName(new LocaleString(displayName));
        comboProp.setDbIgnore(true);
        return comboProp;
    }

    BooleanProp getBooleanProp(String displayName, String apKey) {
        BooleanProp booleanProp = new BooleanProp();
        booleanProp.setName(apKey);
        booleanProp.setDisplayName(new LocaleString(displayName));
        booleanProp.setDbIgnore(true);
        return booleanProp;
    }

    DateProp getDateProp(String displayName, String apKey) {
        DateProp dateProp = new DateProp();
        dateProp.setName(apKey);
        dateProp.setDisplayName(new LocaleString(displayName));
        dateProp.setDbIgnore(true);
        return dateProp;
    }

    BigIntProp getBigIntProp(String displayName, String apKey) {
        BigIntProp bigIntProp = new BigIntProp();
        bigIntProp.setName(apKey);
        bigIntProp.setDisplayName(new LocaleString(displayName));
        bigIntProp.setDbIgnore(true);
        return bigIntProp;
    }

    LongProp getLongProp(String displayName, String apKey) {
        LongProp longProp = new LongProp();
        longProp.setName(apKey);
        longProp.setDisplayName(new LocaleString(displayName));
        longProp.setDbIgnore(true);
        return longProp;
    }

    TextProp getTextProp(String displayName, String apKey) {
        TextProp textProp = new TextProp();
        textProp.setName(apKey);
        textProp.setDisplayName(new LocaleString(displayName));
        textProp.setDbIgnore(true);
        return textProp;
    }

    /**
     * Derives a new reference property from an existing one. It resolves the referenced entity
     * type through EntityMetadataCache from the source's baseEntityId and copies that id and the
     * source's refIdPropName. The display name comes from the parameter, not from the source. The
     * source property is only read, never changed.
     */
    BasedataProp getBasedataProp(BasedataProp entityProperty, String displayName, String apKey) {

        // 原始属性
        BasedataProp entityProp = entityProperty;
        // 生成实体类型
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityProp.getBaseEntityId());
        // 生成属性
        BasedataProp basedataProp = new BasedataProp();
        // The new property is named by apKey, not by the source's name, so one source property can
        // back several dynamic keys.
        basedataProp.setName(apKey);
        // The complex type is the metadata just looked up, so the new property describes the same
        // referenced entity as the source.
        basedataProp.setComplexType(dataEntityType);
        basedataProp.setBaseEntityId(entityProp.getBaseEntityId());
        // The reference id property is taken from the referenced entity's own "id" property, not
        // copied from the source.
        basedataProp.setRefIdProp(dataEntityType.getProperty("id"));
        basedataProp.setRefIdPropName(entityProp.getRefIdPropName());
        basedataProp.setDisplayName(new LocaleString(displayName));
        // dbIgnore and an empty alias match the settings of the simple property builders above.
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");
        return basedataProp;
    }

}
