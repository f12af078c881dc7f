/*
 * Builds form layout metadata for an exam or evaluation page that is assembled at run time: flex
 * panels, text labels and icon-font vectors. Each public method creates a new object, sets the key
 * the caller passes (or one it derives from an id), and applies fixed sizes, flex settings,
 * colours and a style. The methods keep no state between calls and can be called in any order; the
 * caller nests the results into a tree of panels. Two methods nest children themselves: the star
 * rating panel always gets five star icons, and the move panel gets five operation icons only when
 * its type is selected.
 */
package kd.hr.hers.formplugin.web.reg.exam;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;

public class RegTestModelDynamicView {

	/**
	 * Prefix of every star icon key; for item id 1001 and star index 2 the key becomes
	 * "vecevaluate1001s2".
	 */
	private static final String VECTOR_EVALUATE = "vecevaluate";

	/**
	 * Sits between the item id and the star index in a star key, so the index is the single digit
	 * after the last "s".
	 */
	private static final String FLAG_S = "s";

	/**
	 * 自定义题目子项容器Ap
	 * @param apKey
	 */
	public FlexPanelAp customItemContainerAp(String apKey) {
		FlexPanelAp itemContainerPanelAp = new FlexPanelAp();
		itemContainerPanelAp.setKey(apKey);
		// Shrink 0 keeps this container at its content size when siblings compete for space;
		// wrapping is off, so children stay on one line.
		itemContainerPanelAp.setShrink(0);
		itemContainerPanelAp.setAlignItems("center");
		itemContainerPanelAp.setWrap(Boolean.FALSE);
		return itemContainerPanelAp;
	}


    /**
     * 添加题目类型区域Ap
     * @param apKey
     */
    public FlexPanelAp customTestItemAp(String apKey, String borderColor) {
        FlexPanelAp listItemPanelAp = new FlexPanelAp();
        listItemPanelAp.setKey(apKey);
        // Grows to take the free space and stacks its children in a column; stretch makes each
        // child as wide as the block.
        listItemPanelAp.setGrow(1);
    	listItemPanelAp.setAlignItems("stretch");
        listItemPanelAp.setDirection("column");
        listItemPanelAp.setWrap(Boolean.FALSE);
        listItemPanelAp.setRadius("5px");
		//设置ap样式
		Style style = new Style();
		Margin margin = new Margin();
		margin.setBottom("20px");
		style.setMargin(margin);

		//设置容器边框
        String borderType = "1px_solid_" + borderColor;
        Border border = new Border();
        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);
        style.setBorder(border);

		//设置容器内边距
        Padding padding = new Padding();
        padding.setBottom("15px");
        style.setPadding(padding);

        listItemPanelAp.setStyle(style);
        return listItemPanelAp;
    }


    /**
     * 自定义题目属性Ap
     * @param apKey
     * @param backColor
     */
    public FlexPanelAp customExamTypePanelAp(String apKey, String backColor) {
        // Header bar of a block: fixed 40px high, filled with the caller's background colour, with
        // its children centred vertically in a row.
        FlexPanelAp examTypePanelAp = new FlexPanelAp();
        examTypePanelAp.setKey(apKey);
        examTypePanelAp.setAlignItems("center");
        examTypePanelAp.setDirection("row");
        examTypePanelAp.setWrap(Boolean.FALSE);
        examTypePanelAp.setHeight(new LocaleString("40px"));
        examTypePanelAp.setBackColor(backColor);
        examTypePanelAp.setClickable(true);	//可点击

		//设置样式
		Style style = new Style();
		Padding padding = new Padding();
		// The left padding keeps the header's first child, such as the type name label, off the
		// bar's edge.
		padding.setLeft("15px");	//左侧内边距
		style.setPadding(padding);

		examTypePanelAp.setStyle(style);
        return  examTypePanelAp;
    }

    /**
     * 自定义题目名称标签Ap
     * @param apKey
     * @param typeName
     */
    public LabelAp customExamTypeLabelAp(String apKey, String typeName) {
        // Fixed-size label for a type name: grow and shrink 0 keep it at its text width, in 16px
        // dark text.
        LabelAp examTypeLabelAp = new LabelAp();
        examTypeLabelAp.setKey(apKey);
        examTypeLabelAp.setName(new LocaleString(typeName));
        examTypeLabelAp.setGrow(0);
        examTypeLabelAp.setShrink(0);
        examTypeLabelAp.setFontSize(16);
        examTypeLabelAp.setForeColor("#333333");
        return  examTypeLabelAp;
    }


    /**
     * 自定义操作按钮容器
     * @param apKey
     */
    public FlexPanelAp customOperateItemAp(String apKey) {
        // Row of operation controls, pushed to the end of the main axis by flex-end; the top and
        // bottom padding space it from the content above and below.
        FlexPanelAp addAndDelItemAp = new FlexPanelAp();
        addAndDelItemAp.setKey(apKey);
        addAndDelItemAp.setJustifyContent("flex-end");
        addAndDelItemAp.setAlignItems("center");

        //ap样式
        Style style = new Style();
        Padding padding = new Padding();
        padding.setTop("15px");
        padding.setBottom("20px");
        style.setPadding(padding);
        addAndDelItemAp.setStyle(style);
        return addAndDelItemAp;
    }


    /**
     * 题目添加属性Ap
     * @param apKey
     */
    public FlexPanelAp customAddItemPanelAp(String apKey) {
        // Neither grows nor shrinks, so it stays as wide as its content, which is centred along
        // its row.
        FlexPanelAp addItemPanelAp = new FlexPanelAp();
        addItemPanelAp.setKey(apKey);
        addItemPanelAp.setGrow(0);
        addItemPanelAp.setShrink(0);
        addItemPanelAp.setJustifyContent("center");
        addItemPanelAp.setDirection("row");
        addItemPanelAp.setWrap(Boolean.FALSE);
        return addItemPanelAp;
    }


    /**
     * 自定义添加图标Ap
     * @param apKey
     * @param foreColor
     */
    public VectorAp customAddVectorAp(String apKey, String foreColor) {
        // The font class picks the add glyph from the kdfont icon font; the icon is clickable but
        // shows no hover effect, and its 4px right margin gaps it from the label beside it.
        VectorAp addVectorAp = new VectorAp();
        addVectorAp.setKey(apKey);
        addVectorAp.setfontClass("kdfont kdfont-tianjiaqiapian");
        addVectorAp.setClickable(true);
        addVectorAp.setFontSize(14);
        addVectorAp.setForeColor(foreColor);
        addVectorAp.setAlignSelf("center");
        addVectorAp.setNeedHoverClass(Boolean.FALSE);
        //设置样式
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("4px");	//右侧外边距
        style.setMargin(margin);

		addVectorAp.setStyle(style);
        return addVectorAp;
    }




    /**
     * 自定义添加新项类型标签Ap
     * @param apKey
     * @param marginRight
     * @param name
     * @param foreColor
     */
    public LabelAp customOperateLabelAp(String apKey, String marginRight, String name, String foreColor) {
        // Clickable text for an operation; the caller sets the right margin as a CSS length such
        // as "10px" to space several of these labels apart.
        LabelAp operateLabelAp = new LabelAp();
        operateLabelAp.setKey(apKey);
        operateLabelAp.setName(new LocaleString(name));
        operateLabelAp.setGrow(0);
        operateLabelAp.setShrink(0);
        operateLabelAp.setForeColor(foreColor);
        operateLabelAp.setClickable(true);

		//设置ap样式
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight(marginRight);	//右侧外边距
		style.setMargin(margin);
		operateLabelAp.setStyle(style);
		return operateLabelAp;
    }

	/**
	 * 自定义题目子项列表容器
	 * @param apKey
	 */
	public FlexPanelAp customExamItemListPanelAp(String apKey){
		// Column that can both grow and shrink to fit its parent and stretches each item row to
		// its full width.
		FlexPanelAp examItemListPanelAp = new FlexPanelAp();
		examItemListPanelAp.setKey(apKey);
		examItemListPanelAp.setGrow(1);
		examItemListPanelAp.setShrink(1);
		examItemListPanelAp.setAlignItems("stretch");
		examItemListPanelAp.setDirection("column");
		examItemListPanelAp.setWrap(Boolean.FALSE);

		return examItemListPanelAp;
	}


	/**
     * 自定义题目子项容器Ap
     * @param apKey
     */
    public FlexPanelAp customExamItemPanelAp(String apKey) {
        // Row for one item inside the list column; the 30px left and right padding insets the row
        // from the block border.
        FlexPanelAp examItemPanelAp = new FlexPanelAp();
        examItemPanelAp.setKey(apKey);
        examItemPanelAp.setGrow(1);
        examItemPanelAp.setShrink(1);
        examItemPanelAp.setAlignItems("center");
        examItemPanelAp.setDirection("row");
        examItemPanelAp.setWrap(Boolean.FALSE);

		//ap样式
		Style style = new Style();
		Margin margin = new Margin();
		margin.setBottom("15px");	//题目子项自带margin值
		style.setMargin(margin);

		Padding padding = new Padding();
		padding.setLeft("30px");
		padding.setRight("30px");
		style.setPadding(padding);

		examItemPanelAp.setStyle(style);
        return examItemPanelAp;
    }


    /**
     * 自定义题目子项编号Ap
     * @param  apKey
     * @param  name
     * @param  foreColor
     */
    public LabelAp customItemNumberAp(String apKey, String name, String foreColor) {
        // Numbering label; unlike the operation labels it is not clickable, and grow and shrink 0
        // keep it from being squeezed by the item text.
        LabelAp numberLabelAp = new LabelAp();
        numberLabelAp.setKey(apKey);
        numberLabelAp.setName(new LocaleString(name));
        numberLabelAp.setGrow(0);
        numberLabelAp.setShrink(0);
        numberLabelAp.setForeColor(foreColor);
        numberLabelAp.setFontSize(14);
        numberLabelAp.setClickable(false);

		//ap样式
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("15px");	//题目子项的名称也自带margin值
		style.setMargin(margin);

		numberLabelAp.setStyle(style);
        return numberLabelAp;
    }


    /**
     * 自定义题目下子项容器Ap
     * @param apKey
     * @param borderColor
     */
    public FlexPanelAp customListItemAp(String apKey, String borderColor) {
        // Bordered, shadowed and clickable box of fixed 33px height; it uses the same border
        // string format as customTestItemAp, but with 2px corners.
        FlexPanelAp listItemAp = new FlexPanelAp();
        listItemAp.setKey(apKey);
        listItemAp.setGrow(1);
		listItemAp.setShrink(1);
        listItemAp.setRadius("2px");
        listItemAp.setAlignItems("center");
        listItemAp.setWrap(Boolean.FALSE);
        listItemAp.setShadow(true);
        listItemAp.setClickable(true);
		listItemAp.setHeight(new LocaleString("33px"));

		//设置检索项容器样式
		Style style = new Style();
        String borderType = "1px_solid_" + borderColor;
        Border border = new Border();
        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);
        style.setBorder(border);
        listItemAp.setStyle(style);
        return listItemAp;
    }


    /**
     * 自定义题目标签Ap
     * @param apKey
     * @param name
     */
    public LabelAp customExamItemLabelAp(String apKey, String name) {
        // Secondary item text in 12px grey; it sets no grow or shrink, and the 15px left margin
        // spaces it from whatever precedes it in the row.
        LabelAp examItemLabelAp = new LabelAp();
        examItemLabelAp.setKey(apKey);
        examItemLabelAp.setName(new LocaleString(name));
        examItemLabelAp.setFontSize(12);
        examItemLabelAp.setForeColor("#666666");

		//ap样式
		Style style = new Style();
		Margin margin = new Margin();
		margin.setLeft("15px");
		style.setMargin(margin);
		examItemLabelAp.setStyle(style);
		return examItemLabelAp;
    }



    /**
     * 自定义评价星标容器及图标Ap
     * @param  examTtemId
     * @param  clickable
     * @param  needHoverClass
     * @param  clickIndex
     */
    public FlexPanelAp customEvaluateStarAp(Long examTtemId, boolean clickable, boolean needHoverClass, int clickIndex) {
        //评价星标容器
        FlexPanelAp evaluatePanelAp = new FlexPanelAp();
        // The container key embeds the item id, for example "flexevaluatestar1001", so each item
        // gets its own star panel.
        evaluatePanelAp.setKey("flexevaluatestar" + examTtemId);
        evaluatePanelAp.setGrow(1);
		evaluatePanelAp.setShrink(0);
		evaluatePanelAp.setJustifyContent("flex-end");
        evaluatePanelAp.setAlignItems("center");
        evaluatePanelAp.setDirection("row");
        evaluatePanelAp.setWrap(Boolean.FALSE);

        //评价星标图标
        for (int i = 0; i < 5; i++) {
            VectorAp starVectorAp = new VectorAp();
            starVectorAp.setKey(VECTOR_EVALUATE + examTtemId + FLAG_S + i);
            starVectorAp.setWidth(new LocaleString("18px"));
            starVectorAp.setHeight(new LocaleString("18px"));
            starVectorAp.setFontSize(18);
            //序号小于clickIndex的星标为金色，其余为灰色
            if (i < clickIndex) {
                starVectorAp.setForeColor("#F5A623");
            } else {
                starVectorAp.setForeColor("#DEDEDE");
            }
            // Whether the stars react to clicks and hovering comes from the caller; the hover
            // colour is set the same way in both cases.
            starVectorAp.setClickable(clickable);
            starVectorAp.setNeedHoverClass(needHoverClass);
            starVectorAp.setHoverClass("#F5A623");	//悬浮色
            starVectorAp.setfontClass("kdfont kdfont-xingxing_shixin");	//填充星标
            //设置图标样式
            Style style = new Style();
			Margin margin = new Margin();
			// Index 4 is the last star, so it gets the wider 16px right margin that separates the
			// row from the panel edge, while the others keep 6px gaps.
			if (i == 4) {
				margin.setRight("16px");	//最后一颗星的右侧外边距设定为16px
			} else {
				margin.setRight("6px");
			}
			style.setMargin(margin);	//星标间隔6px
            starVectorAp.setStyle(style);

            //评价星标图标添加到评价星标容器
            evaluatePanelAp.getItems().add(starVectorAp);
        }
        return evaluatePanelAp;
    }



    /**
     * 自定义题目类型移动属性Ap
     * @param  apKey
     * @param  typeId
     * @param  isSelected
     */
    public FlexPanelAp customMoveTestItemAp(String apKey, Long typeId, boolean isSelected) {
        // Narrow column of fixed 60px width that holds the move and delete icons of a type block;
        // it neither grows nor shrinks.
        FlexPanelAp moveTestItemAp = new FlexPanelAp();
        moveTestItemAp.setKey(apKey);
        moveTestItemAp.setGrow(0);
        moveTestItemAp.setShrink(0);
        moveTestItemAp.setAlignItems("center");
        moveTestItemAp.setDirection("column");
        moveTestItemAp.setWidth(new LocaleString("60px"));
        moveTestItemAp.setWrap(Boolean.FALSE);
        //设置移动属性容器内边距
        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("20px");
        padding.setRight("10px");
        style.setPadding(padding);
        moveTestItemAp.setStyle(style);

        // Only a selected type gets icons; otherwise the panel is returned empty, keeping its
        // width and padding.
        if (isSelected) {
            // Each icon key joins a fixed prefix with the type id, for example "vecsettop7" for
            // type 7, so one key identifies both the action and the type.
            VectorAp setTopVectorAp = moveOperateVectorAp("vecsettop" + typeId,"kdfont kdfont-zhiding");	//置顶
            VectorAp moveUpvectorAp = moveOperateVectorAp("vecmoveup" + typeId,"kdfont kdfont-shangyi");	//上移
            VectorAp moveBottomVectorAp = moveOperateVectorAp("vecmovebottom" + typeId,"kdfont kdfont-xiayi");	//下移
            VectorAp setBottomVectorAp = moveOperateVectorAp("vecsetbottom" + typeId,"kdfont kdfont-zhidi");	//置底
            VectorAp delTypeVectorAp = moveOperateVectorAp("vecdeltype" + typeId, "kdfont kdfont-shanchu");		//删除

            //添加到容器
            moveTestItemAp.getItems().add(setTopVectorAp);
            moveTestItemAp.getItems().add(moveUpvectorAp);
            moveTestItemAp.getItems().add(moveBottomVectorAp);
            moveTestItemAp.getItems().add(setBottomVectorAp);
            moveTestItemAp.getItems().add(delTypeVectorAp);
        }
        return moveTestItemAp;
	}

    /**
     * 自定义题目类型移动操作图标Ap
     * @param  apKey
     * @param  fontClass
     */
    public VectorAp moveOperateVectorAp(String apKey, String fontClass) {
        // Every operation icon uses the same 22px box, 18px glyph and grey colour, differing only
        // in key and glyph; the 3px bottom margin spaces the icons in the column.
        VectorAp operateVectorAp = new VectorAp();
        operateVectorAp.setKey(apKey);
        operateVectorAp.setWidth(new LocaleString("22px"));
        operateVectorAp.setHeight(new LocaleString("22px"));
        operateVectorAp.setFontSize(18);
        operateVectorAp.setForeColor("#DEDEDE");
        operateVectorAp.setClickable(true);
        operateVectorAp.setfontClass(fontClass);
        //设置图标样式
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("3px");
        style.setMargin(margin);
        operateVectorAp.setStyle(style);
        return operateVectorAp;
    }




	/**
     * 自定义标题父容器AP
     * @param apkey
     */
    public FlexPanelAp customTitleContainerAp(String apkey){
    	// Row that centres its children vertically, with 35px above and 30px below to set the
    	// title apart from the content.
    	FlexPanelAp containerPanelAp = new FlexPanelAp();
		containerPanelAp.setKey(apkey);
		containerPanelAp.setAlignItems("center");	//竖向居中对齐
		containerPanelAp.setWrap(Boolean.FALSE);

		//父容器样式
		Style style = new Style();
		Margin margin = new Margin();
		margin.setTop("35px");
		margin.setBottom("30px");
		style.setMargin(margin);
		containerPanelAp.setStyle(style);
		return containerPanelAp;
	}


	/**
	 * 自定义水平线标签AP
	 * @param apKey
	 */
	public LabelAp customHorizontalLineAp(String apKey){
		// Grows to fill the free width of its row and is 1px high; the visible line comes from the
		// dashed top border, not from any text.
		LabelAp lineAp = new LabelAp();
		lineAp.setKey(apKey);
		lineAp.setGrow(1);
		lineAp.setShrink(1);
		lineAp.setForeColor("#EEEEEE");
		lineAp.setHeight(new LocaleString("1px"));

		//设置标签AP样式为上边框虚线
		Style style = new Style();
		Border border = new Border();
		border.setTop("1px_dashed_#EEEEEE");
		style.setBorder(border);
		lineAp.setStyle(style);
		return lineAp;
	}


	/**
	 * 自定义评分项Panel布局Ap
	 * @param apKey
	 */
	public FlexPanelAp customItemPanelAp(String apKey){
		// Row for one scoring item that grows and shrinks with its parent; the 15px bottom margin
		// spaces consecutive items.
		FlexPanelAp itemPanelAp = new FlexPanelAp();
		itemPanelAp.setKey(apKey);
		itemPanelAp.setGrow(1);
		itemPanelAp.setShrink(1);
		itemPanelAp.setAlignItems("center");	//纵向居中
		itemPanelAp.setDirection("row");
		itemPanelAp.setWrap(Boolean.FALSE);

		//容器样式
		Style style = new Style();
		Margin margin = new Margin();
		margin.setBottom("15px");	//评分项间间距
		style.setMargin(margin);
		itemPanelAp.setStyle(style);

		return itemPanelAp;
	}


	/**
	 * 自定义标题文字Ap
	 * @param apKey
	 * @param name
	 */
	public LabelAp customTitleTextAp(String apKey, String name){
		// 18px dark title text of fixed width; the 33px margins on both sides keep space between
		// the title and its neighbours in the row.
		LabelAp titleAp = new LabelAp();
		titleAp.setKey(apKey);
		titleAp.setName(new LocaleString(name));
		titleAp.setGrow(0);
		titleAp.setShrink(0);
		titleAp.setForeColor("#333333");
		titleAp.setFontSize(18);

		//设置样式
		Style style = new Style();
		Margin margin = new Margin();
		margin.setLeft("33px");
		margin.setRight("33px");
		style.setMargin(margin);

		titleAp.setStyle(style);
		return titleAp;
	}

    /**
     * 自定义得分项Ap
     * @param apKey
     * @param text
     */
    public LabelAp customGradeTextAp(String apKey, String text){
        // Label of fixed width for a score text, in 14px grey, with a 20px right margin.
        LabelAp gradeTextAp = new LabelAp();
        gradeTextAp.setKey(apKey);
        gradeTextAp.setName(new LocaleString(text));
        gradeTextAp.setGrow(0);
        gradeTextAp.setShrink(0);
        gradeTextAp.setForeColor("#999999");
        gradeTextAp.setFontSize(14);

        //按语言设置宽度
		String localeId = String.valueOf(RequestContext.get().getLang().getLocale());
		// Only the exact value "en_US" gets the wider 120px; any other locale, including other
		// English variants, gets 42px.
		if("en_US".equals(localeId)){
			gradeTextAp.setWidth(new LocaleString("120px"));
		}else{
			gradeTextAp.setWidth(new LocaleString("42px"));
		}

		//设置样式
		Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);

		gradeTextAp.setStyle(style);
        return gradeTextAp;
    }
}
