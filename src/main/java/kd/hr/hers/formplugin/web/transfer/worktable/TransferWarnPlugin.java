/*
 * Builds the overdue-transfer warning card of the transfer workbench and handles clicks on it.
 * While control metadata loads, loadCustomPerson counts overdue intra-company bills into
 * overDueNum and lays out up to four avatars. loadCustomNum then reuses that count for the large
 * number, so the two calls must stay in that order. addPersonToPanel writes each avatar's bill id
 * and display type code to this page's cache, and onGetControlPerson reads them back to open the
 * matching bill when an avatar is clicked. Clicking the number opens a list of overdue transfer
 * persons, filtered by the business units and admin orgs cached on the parent view.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 我的工作台-调动工作台-超期预警展示控件.
 */
public class TransferWarnPlugin extends HRDynamicFormBasePlugin {

  private static final Log logger = LogFactory.getLog(TransferWarnPlugin.class);

  /**
   * Key of the large clickable number label; onGetControl matches it exactly to open the overdue
   * list.
   */
  private static final String KEY_LBLOVERDUE = "lbloverdue";
  private static final String KEY_FLEXOVERDUENUM = "flexoverduenum";
  /**
   * Key of the avatar row container, and also the prefix of each single-person column, which gets
   * the avatar index 0 to 3 appended.
   */
  private static final String KEY_FLEXOVERDUEPERSON = "flexoverdueperson";
  /** 头像控件前缀 */
  private static final String KEY_IMGOVERDUEPERSON = "imgoverdueperson";
  /**
   * Prefix of each name label, with the avatar index appended; the no-overdue message label uses
   * it without a suffix.
   */
  private static final String KEY_LBLOVERDUEPERSON = "lbloverdueperson";

  private static final String OVERDUEPERSON = "overdueperson";
  /** 统计结果 */
  private int overDueNum = 0;

  @Override
  public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
    super.loadCustomControlMetas(e);
    // Must run before loadCustomNum, because it sets overDueNum, which loadCustomNum reads to
    // choose a red or grey number.
    loadCustomPerson(e, KEY_FLEXOVERDUEPERSON);
    loadCustomNum(e, KEY_FLEXOVERDUENUM);
  }

  @Override
  public void onGetControl(OnGetControlArgs e) {
    super.onGetControl(e);

    String key = e.getKey();
    // Avatar keys are the prefix plus an index, e.g. imgoverdueperson2, so a contains test catches
    // every avatar; name and type labels use other prefixes and match neither branch.
    if (key.contains(KEY_IMGOVERDUEPERSON)) {
      onGetControlPerson(key);
    } else if (HRStringUtils.equals(key, KEY_LBLOVERDUE)) {
      onGetControlOverDue();
    }
  }

  /**
   * 点击超期人员头像，打开对应的单据.
   */
  private void onGetControlPerson(String key) {
    // Same page id that addPersonToPanel wrote to, since loading filled the cache under this
    // form's own page id.
    PageCache pageCache = new PageCache(getView().getPageId());
    // Bill id stored for this avatar index; for an inbound cross-company entry it is the
    // transfer-in bill's id, not the cross-company bill's id.
    String pkId = pageCache.get(key);

    BillShowParameter warnPersonShowParameter = new BillShowParameter();
    warnPersonShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    // Opened read-only in a new main tab; the switch below fills in the form id, and isExistBill
    // fills in the caption.
    warnPersonShowParameter.setStatus(OperationStatus.VIEW);
    warnPersonShowParameter.setPkId(pkId);

    boolean isExistBill = false;
    // The type code cached under the bill id picks the form: 1010 intra-company, 1030 transfer-in,
    // 1020 transfer-out; any other code leaves isExistBill false, so nothing opens.
    switch (pageCache.get(pkId)) {
      case "1010":
        isExistBill =
            isExistBill(warnPersonShowParameter, "hers_intratransferbill", pkId,
                ResManager.loadKDString("公司内调动申请单", "TransferWarnPlugin_0", "hr-hers-formplugin"));
        warnPersonShowParameter.setFormId("hers_intratransferbill");
        break;
      case "1030":
        isExistBill =
            isExistBill(warnPersonShowParameter, "hers_transferinbill", pkId,
                ResManager.loadKDString("跨公司调入申请单", "TransferWarnPlugin_1", "hr-hers-formplugin"));
        warnPersonShowParameter.setFormId("hers_transferinbill");
        break;
      case "1020":
        isExistBill =
            isExistBill(warnPersonShowParameter, "hers_crosstransferbill", pkId,
                ResManager.loadKDString("跨公司调出申请单", "TransferWarnPlugin_2", "hr-hers-formplugin"));
        warnPersonShowParameter.setFormId("hers_crosstransferbill");
        break;
      default:
    }
    // Returns when the bill was not found, after isExistBill has already shown the error.
    if (!isExistBill) {
      return;
    }
    this.getView().showForm(warnPersonShowParameter);
  }

  /**
   * 判断所点击的人员对应的单据是否存在.
   *
   * @param warnPersonShowParameter 单据显示参数
   * @param formId 表单标识
   * @param pkId 单据ID
   * @param formName 表单名称
   * @return boolean 是否存在
   */
  private boolean isExistBill(BillShowParameter warnPersonShowParameter, String formId,
      String pkId, String formName) {
    HRBaseServiceHelper transferHelper = new HRBaseServiceHelper(formId);
    // Loads only the person field of the bill with this id; a null result means no such bill
    // exists any more.
    DynamicObject transferObject = transferHelper.queryOne("person", pkId);
    if (transferObject == null) {
      // The error is shown on the view two levels up, and sendFormAction pushes that view's
      // pending actions so the notification reaches the client.
      getView().getParentView().getParentView()
          .showErrorNotification(ResManager.loadKDString("数据已不存在，可能被其他人删除了,请刷新",
              "TransferWarnPlugin_3", "hr-hers-formplugin"));
      getView().sendFormAction(getView().getParentView().getParentView());
      return false;
    }
    DynamicObject personObject = transferObject.getDynamicObject("person");
    // Caption is the form name, " - " and the person's name, e.g. the transfer-in form name
    // followed by the transferring person's name.
    warnPersonShowParameter.setCaption(formName + " - " + personObject.getString("name"));
    return true;
  }

  private void onGetControlOverDue() {

    ListShowParameter showParameter = new ListShowParameter();
    // Lists hers_transferperson records in the standard bos_list form, opened in a new main tab,
    // with isoverdue passed as a custom parameter to that list.
    showParameter.setBillFormId("hers_transferperson");
    showParameter.setFormId("bos_list");
    showParameter.setCaption(ResManager.loadKDString("调动超期人员", "TransferWarnPlugin_4", "hr-hers-formplugin"));
    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    showParameter.setCustomParam("isoverdue", "1");

    ListFilterParameter listFilterParameter = new ListFilterParameter();
    // hrbuIds and legalOrg are read from the parent view's cache; hrbuIds maps each bill form id
    // to its list of HR business-unit ids.
    HRPageCache pageCache = new HRPageCache(getView().getParentView());
    Map<String, Object> hrbuIds = pageCache.get("hrbuIds", Map.class);
    // A 1=1 condition gives a base filter to which the overdue conditions are added.
    QFilter qFilter = new QFilter("1", "=", 1);
    try {
      String inComJson = HRJSONUtils.toString(hrbuIds.get("hers_intratransferbill"));
      String inCroComJson = HRJSONUtils.toString(hrbuIds.get("hers_transferinbill"));
      String outCroComJson = HRJSONUtils.toString(hrbuIds.get("hers_crosstransferbill"));
      List<Long> inComLists = HRJSONUtils.cast(inComJson, List.class, Long.class);
      List<Long> inCroComLists = HRJSONUtils.cast(inCroComJson, List.class, Long.class);
      List<Long> outCroComLists = HRJSONUtils.cast(outCroComJson, List.class, Long.class);
      List<Long> legalOrgs = (List<Long>) pageCache.get("legalOrg", List.class);
      QFilter beforeOrg;
      QFilter afterOrg;
      // Without a cached legalOrg, the admin-org list comes from the current user's permission
      // files through the hbss service, as in createPersonPanelAp.
      if (legalOrgs == null) {
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        List<Long> orgIds = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss",
            "IHBSSService", "getOrgListFromPermFiles", new Object[] {userId});
        // The intra-company and outbound conditions check the admin org before transfer
        // (baffiliateadminorg); the inbound condition checks the admin org after transfer
        // (aadminorg).
        beforeOrg = new QFilter("baffiliateadminorg", "in", orgIds);
        afterOrg = new QFilter("aadminorg", "in", orgIds);
      } else {
        beforeOrg = new QFilter("baffiliateadminorg", "in", legalOrgs);
        afterOrg = new QFilter("aadminorg", "in", legalOrgs);
      }
      // Intra-company case: overall overdue flag set, type 1010, org among the intra-company
      // business units, and a permitted before-transfer org.
      QFilter inComWarnFilter = new QFilter("isoverdue", "=", "1")
          .and("transfertype", "=", "1010")
          .and("org", "in", inComLists).and(beforeOrg);
      // Outbound and inbound cross-company rows both carry type 1020; they differ by flag and unit
      // field: outisoverdue with org, inisoverdue with the target unit ahrbu.
      QFilter outCroComWarnFilter = new QFilter("outisoverdue", "=", "1")
          .and("transfertype", "=", "1020")
          .and("org", "in", outCroComLists).and(beforeOrg);
      QFilter inCroComWarnFilter = new QFilter("inisoverdue", "=", "1")
          .and("transfertype", "=", "1020")
          .and("ahrbu", "in", inCroComLists).and(afterOrg);
      // A person is listed if any one of the three cases holds.
      qFilter.and(inComWarnFilter.or(outCroComWarnFilter).or(inCroComWarnFilter));
    } catch (IOException e) {
      logger.error(e);
    }
    listFilterParameter.setFilter(qFilter);
    showParameter.setListFilterParameter(listFilterParameter);

    getView().showForm(showParameter);
  }

  private void loadCustomPerson(LoadCustomControlMetasArgs e, String flexKey) {
    FlexPanelAp personPanelAp;
    // The event source is this card's show parameter, which gives both its own page id and the
    // workbench page id.
    FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
    // parentPageId，即为工作台pageId
    String parentPageId = formShowParameter.getParentPageId();
    // Stored in the field so loadCustomNum can read it afterwards.
    overDueNum = getOverDueNum(parentPageId);
    // A zero count yields a message panel instead of avatars, so no avatar cache entries are
    // written and no avatar clicks are possible.
    if (overDueNum == 0) {
      personPanelAp = createNoPersonPanelAp();
    } else {
      personPanelAp = createPersonPanelAp(flexKey, formShowParameter.getPageId(), parentPageId);
    }
    Map<String, Object> personParamsMap = new HashMap<>(16);
    personParamsMap.put("id", flexKey);
    // Only the generated control's items are sent, attached to the existing container whose id is
    // flexKey.
    personParamsMap.put("items", personPanelAp.createControl().get("items"));
    e.getItems().add(personParamsMap);
  }

  /**
   * 加载数量控件
   *
   * @param e 控件加载事件
   * @param flexKey 容器标识
   */
  private void loadCustomNum(LoadCustomControlMetasArgs e, String flexKey) {
    FlexPanelAp numPanelAp;
    // A count of zero gives a grey 0; any other count is shown in red.
    if (overDueNum == 0) {
      // 传递false，显示灰色数字0
      numPanelAp = createNumPanelAp(false);
    } else {
      // 传递true，显示红色超期人数
      numPanelAp = createNumPanelAp(true);
    }
    Map<String, Object> personParamsMap = new HashMap<>(16);
    personParamsMap.put("id", flexKey);
    personParamsMap.put("items", numPanelAp.createControl().get("items"));
    e.getItems().add(personParamsMap);
  }

  /**
   * 按工作台的预警过滤条件统计公司内调动申请单中的超期单据数.
   *
   * @return int 超期的申请单数
   */
  private int getOverDueNum(String parentPageId) {

    HRBaseServiceHelper outBillServiceHelper =
        new HRBaseServiceHelper("hers_intratransferbill");

    // Counts hers_intratransferbill rows matching the workbench's warning filter, taken from the
    // workbench view looked up by its page id; this count sets both the number shown and whether
    // avatars are drawn.
    return outBillServiceHelper.count("hers_intratransferbill",
        new QFilter[] {TransferPluginCommon
            .getWarnCommonFilter(SessionManager.getCurrent().getView(parentPageId))});
  }

  /**
   * 创建数字控件
   *
   * @param hasNum 是否为红色数字 true：为红色数字
   * @return kd.bos.metadata.form.container.FlexPanelAp
   */
  private FlexPanelAp createNumPanelAp(boolean hasNum) {

    // 创建容器
    FlexPanelAp numPanelAp =
        new HRFlexPanelAp.Builder(KEY_FLEXOVERDUENUM).setDirection("column")
            .setJustifyContent("center").setAlignItems("center").setWrap(false).build();

    // 数字控件
    LabelAp overdueLabel;
    // The two branches differ only in colour; the number stays clickable either way, so clicking a
    // grey 0 also opens the overdue list.
    if (hasNum) {
      overdueLabel =
          new HRLabelAp.Builder(KEY_LBLOVERDUE).setName(String.valueOf(overDueNum)).setClickable(
              true)
          // 控件可点击
              .setFontSize(60).setForeColor("#FD6C6A")
              // 红色数字
              .setMarginBottom("5px").build();
    } else {
      overdueLabel =
          new HRLabelAp.Builder(KEY_LBLOVERDUE).setName(String.valueOf(overDueNum)).setClickable(
              true)
          // 控件可点击
              .setFontSize(60).setForeColor("#999999")
              // 灰色数字
              .setMarginBottom("5px").build();
    }

    // 提示文本
    Tips ctlTips = new Tips();
    ctlTips
        .setContent(new LocaleString(ResManager.loadKDString("统计调动生效日期已过，但调动流程还未完成的待调动人员数量，按照人次计算。", "TransferWarnPlugin_5", "hr-hers-formplugin")));
    // The tooltip is attached to the caption label below, not to the number itself.
    ctlTips.setType("text");
    // 标签控件
    LabelAp warnLableAp = new HRLabelAp.Builder("lbloverduewarn")
        .setName(ResManager.loadKDString("调动流程超期", "TransferWarnPlugin_6", "hr-hers-formplugin"))
        .setFontSize(14).setForeColor("#999999").setCtlTips(ctlTips).setAutoTextWrap(true).build();

    numPanelAp.getItems().add(overdueLabel);
    numPanelAp.getItems().add(warnLableAp);

    return numPanelAp;
  }

  /**
   * 循环创建人员控件.
   *
   * @param flexKey 容器标识
   * @param pageId 当前【调动超期预警】的pageId，供后续修改缓存使用
   * @param parentPageId 我的工作台pageId，认为是parentPageId，供后续权限使用
   */
  private FlexPanelAp createPersonPanelAp(String flexKey, String pageId, String parentPageId) {

    boolean isOutCrossCom;
    boolean outisoverdue;
    boolean inisoverdue;
    String typeCode;
    // 跨公司调动申请单超期预警展示控件创建
    FlexPanelAp personPanelAp =
        new HRFlexPanelAp.Builder(flexKey).setDirection("row").setAlignItems("center").setWrap(false)
            .build();
    // Reads hers_crosstransferbill rows that match the workbench warning filter, newest first and
    // at most 4, the same as the maximum number of avatars.
    HRBaseServiceHelper baseServiceHelper =
        new HRBaseServiceHelper("hers_crosstransferbill");
    String selectProperties =
        "id,transfertype,person,outisoverdue,inisoverdue,transferinbill,org,ahrbu,baffiliateadminorg,aadminorg";
    IFormView view = SessionManager.getCurrent().getView(parentPageId);
    DynamicObject[] transferObjects =
        baseServiceHelper.query(selectProperties,
            new QFilter[] {TransferPluginCommon.getWarnCommonFilter(view)}, "createtime desc", 4);
    // Number of avatars added so far; it is also the index used in control keys and cache keys, so
    // entries are 0 to 3.
    int createSingleNum = 0;
    // 按权限过滤
    HRPageCache pageCache = new HRPageCache(view);
    Map<String, Object> hrbuIds = pageCache.get("hrbuIds", Map.class);
    List<Long> adminOrgList = new ArrayList<>();
    List<Long> legalOrg = (List<Long>) pageCache.get("legalOrg", List.class);
    // A cached legalOrg list is copied in; without one, the user's permission-file orgs are used,
    // as in onGetControlOverDue.
    if (legalOrg == null) {
      Long userId = Long.valueOf(RequestContext.get().getUserId());
      adminOrgList = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService",
          "getOrgListFromPermFiles", new Object[] {userId});
    } else {
      adminOrgList.addAll(legalOrg);
    }
    try {
      String inCroComJson = HRJSONUtils.toString(hrbuIds.get("hers_transferinbill"));
      String outCroComJson = HRJSONUtils.toString(hrbuIds.get("hers_crosstransferbill"));
      List<Long> inCroComLists = HRJSONUtils.cast(inCroComJson, List.class, Long.class);
      List<Long> outCroComLists = HRJSONUtils.cast(outCroComJson, List.class, Long.class);

      for (int i = 0; i < transferObjects.length; i++) {
        DynamicObject transferObject = transferObjects[i];
        DynamicObject typeObject = transferObject.getDynamicObject("transfertype");
        // Any type other than 1020 is shown as intra-company 1010.
        isOutCrossCom = HRStringUtils.equals(typeObject.getString("id"), "1020");
        outisoverdue =
            HRStringUtils.equals(transferObject.getString("outisoverdue"), "1");
        inisoverdue =
            HRStringUtils.equals(transferObject.getString("inisoverdue"), "1");
        // 按照不同情况获取单据类型
        if (!isOutCrossCom) {
          typeCode = "1010";
          addPersonToPanel(personPanelAp, transferObject, createSingleNum, typeCode, pageId);
          createSingleNum++;
        } else if (outisoverdue && !inisoverdue) {
          typeCode = "1020";
          addPersonToPanel(personPanelAp, transferObject, createSingleNum, typeCode, pageId);
          createSingleNum++;
        } else if (inisoverdue && !outisoverdue) {
          typeCode = "1030";
          addPersonToPanel(personPanelAp, transferObject, createSingleNum, typeCode, pageId);
          createSingleNum++;
        } else {
          // 转出和转入都超期时，按权限分别展示，转出在前
          // 获取单据类型
          if (outCroComLists.contains(transferObject.getLong("org.id"))
              && adminOrgList.contains(
                  transferObject.getLong("baffiliateadminorg.id"))) {
            // When both flags are set or neither is, each side is added only if the user's
            // business units and admin orgs cover it, outbound first, so one row can yield two
            // avatars.
            typeCode = "1020";
            addPersonToPanel(personPanelAp, transferObject, createSingleNum, typeCode, pageId);
            createSingleNum++;
          }
          // 超过3个统计人员，跳出循环
          if (createSingleNum > 3) {
            // Checked between the two sides so an inbound avatar is never added as a fifth; e.g.
            // with three avatars, an outbound one makes four and the loop ends.
            break;
          }
          // 获取单据类型
          if (inCroComLists.contains(transferObject.getLong("ahrbu.id"))
              && !HRStringUtils.equals(transferObject.getString("transferinbill"), "0")
              && adminOrgList.contains(transferObject.getLong("aadminorg.id"))) {
            // The inbound side also needs a transferinbill other than "0", because
            // addPersonToPanel caches that value as the id to open on click.
            typeCode = "1030";
            addPersonToPanel(personPanelAp, transferObject, createSingleNum, typeCode, pageId);
            createSingleNum++;
          }
        }
        // 超过3个统计人员，跳出循环
        if (createSingleNum > 3) {
          // Stops once four avatars exist (createSingleNum above 3), even if rows remain.
          break;
        }
      }
    } catch (IOException e) {
      logger.error(e);
    }
    return personPanelAp;
  }

  /**
   * 将人员加入人员容器，同时设置pageCache缓存
   *
   * @param personPanelAp 人员容器
   * @param transferObject 单据对象
   * @param createSingleNum 排序
   * @param typeCode 类型code
   * @param pageId 页面id
   */
  private void addPersonToPanel(FlexPanelAp personPanelAp, DynamicObject transferObject,
      int createSingleNum, String typeCode, String pageId) {
    DynamicObject personObject = transferObject.getDynamicObject("person");
    String imageURL;
    String field = "/images/pc/emotion/default_person_82_82.png";
    String picturefield = personObject.getString("headsculpture");
    // An empty headsculpture falls back to the default 82x82 person image; getImageFullUrl then
    // turns the path into a full URL.
    imageURL = HRStringUtils.isEmpty(picturefield) ? field : picturefield;
    String imageFullURL = HRImageUrlUtil.getImageFullUrl(imageURL);
    personPanelAp.getItems()
        .add(createSinglePersonPanelAp(imageFullURL, personObject.getString("name"), typeCode,
            createSingleNum));
    String id = transferObject.getString("id");
    // 调入类型缓存对应的调入申请单id
    if (HRStringUtils.equals("1030", typeCode)) {
      // Inbound entries cache the transfer-in bill's id, so a click opens hers_transferinbill
      // rather than the cross-company bill.
      id = transferObject.getString("transferinbill");
    }
    PageCache pageCache = new PageCache(pageId);
    // Writes two entries: avatar key to bill id, then bill id to type code; onGetControlPerson
    // reads them in that order, and a repeated bill id keeps the later type code.
    pageCache.put(KEY_IMGOVERDUEPERSON + createSingleNum, id);
    pageCache.put(id, typeCode);
  }

  /**
   * 创建各自的人员控件.
   *
   * @param imgUrl 调动人员头像地址
   * @param personName 调动人员姓名
   * @param typeCode 调动人员类型code
   * @param i 上述为第几个人员，同时也与flexKey和各控件的key有关
   */
  private FlexPanelAp createSinglePersonPanelAp(String imgUrl, String personName, String typeCode,
      int i) {
    // 创建容器
    FlexPanelAp singlePersonPanelAp =
        new HRFlexPanelAp.Builder(KEY_FLEXOVERDUEPERSON + i).setDirection("column").setWrap(false)
            .setAlignItems("center").build();
    // 创建头像控件
    ImageAp personImageAp =
        new HRImageAp.Builder(KEY_IMGOVERDUEPERSON + i).setImageKey(imgUrl).setClickable(true)
            .setWidth("40px").setHeight("40px").setRadius("50px").build();
    // 创建姓名控件
    LabelAp nameLabelAp =
        new HRLabelAp.Builder(KEY_LBLOVERDUEPERSON + i).setName(personName).setFontSize(12)
            .setWidth(new LocaleString("60px")).setForeColor("#999999").setMarginTop("7px")
            .setMarginBottom("9px").setTextAlign("center").build();
    // 创建调动类型控件
    String typeName = TransferPluginCommon.getTranNameByCode(typeCode);
    // Its key prefix lbltoverdueperson does not contain the avatar prefix, so clicks on the type
    // label are not routed to onGetControlPerson; the text comes from TransferPluginCommon for the
    // type code.
    LabelAp typeLabelAp =
        new HRLabelAp.Builder("lbltoverdueperson" + i).setName(typeName)
            .setFontSize(10).setAutoTextWrap(true).setTextAlign("center").build();
    // 根据调动类型设置类型控件类型参数
    if (HRStringUtils.equals(typeCode, "1010")) {
      // 橙色
      typeLabelAp.setForeColor("#FF903D");
    } else if (HRStringUtils.equals(typeCode, "1020")) {
      // 绿色
      typeLabelAp.setForeColor("#26B175");
    } else if (HRStringUtils.equals(typeCode, "1030")) {
      // 蓝色
      typeLabelAp.setForeColor("#577CEF");
    }
    // 给个人控件添加容器
    singlePersonPanelAp.getItems().add(personImageAp);
    singlePersonPanelAp.getItems().add(nameLabelAp);
    singlePersonPanelAp.getItems().add(typeLabelAp);

    return singlePersonPanelAp;
  }

  /**
   * 创建无超期人员时的提醒文本控件.
   *
   * @return FlexPanelAp 显示提醒文本的容器控件
   */
  private FlexPanelAp createNoPersonPanelAp() {
    // 创建容器
    FlexPanelAp noPersonPanelAp =
        new HRFlexPanelAp.Builder("flexnoperson").setDirection("row").setWrap(false)
            .setAlignItems("center").build();
    // 创建提醒文本框
    LabelAp noPersonLabelAp =
        new HRLabelAp.Builder(KEY_LBLOVERDUEPERSON).setName(ResManager.loadKDString("请放心，流程进行非常顺利~", "TransferWarnPlugin_10", "hr-hers-formplugin"))
            .setFontSize(14).build();

    // 添加提醒文本框
    noPersonPanelAp.getItems().add(noPersonLabelAp);

    // The panel holds only the message label under the bare name-label key and no image controls,
    // so no avatar clicks can come from it.
    return noPersonPanelAp;
  }
}
