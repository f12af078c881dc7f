/*
 * Drives a mobile form for filing a resignation request for one person. When the form opens, it
 * sets the caption. When a new bill is created, it fills defaults from HR records: credentials,
 * entry date, organisation and position, applicant, barcode, employee and labour-relation file.
 * When data is bound, it fills the person header, defaults the quit plan and copies the plan's
 * link entries into sub-entry rows. Image URLs are kept in the page cache as one JSON map keyed by
 * image-list control key. Uploads and removals edit that map, binding seeds it from stored
 * attachments, and save or submit stores it. Operations are validated first, and a successful
 * submit opens a floating success form and closes this one.
 */
package kd.hr.hers.formplugin.mobile.quit;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRImageAttachmentHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.dataservice.person.dao.IQueryPersonalFileData;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.quit.mob.QuitMobileHelper;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

public class MobileEmpQuitApplyBillPlugin extends AbstractMobBillPlugIn implements UploadListener {
	private static final Log logger = LogFactory.getLog(MobileEmpQuitApplyBillPlugin.class);
	private static final String KEY_IMAGE_LISTAP = "imagelistap";
	private static final String IMG_WOMAN = "imgwoman";
	private static final String IMG_MAN = "imgman";
	/**
	 * Gender codes that putPageValue compares with the PERSONGENDER value to choose which portrait
	 * image is shown.
	 */
	private static final String STR_MAN = "1";
	private static final String STR_WOMAN = "2";
	/**
	 * Page-cache key for the JSON map from image-list control key to its URL list. upload, remove,
	 * setMobImgList and savePicAttach all read or write this one entry.
	 */
	private static final String CACHE_URL = "cacheUrl";
	/**
	 * Attachment entity id passed to HRImageAttachmentHelper both when reading stored images and
	 * when saving them, so both sides find the same records.
	 */
	private static final String PAGE_HERS_IMGATTM = "hers_imgattm";
	
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// The caption comes from the resource bundle, so it follows the user's language, and it is
		// set on the show parameter before the form opens.
		String caption = ResManager.loadKDString("离职申请单", "MobileEmpQuitApplyBillPlugin_6", "hr-hers-formplugin", new Object[0]);
		FormShowParameter formShowParameter = e.getFormShowParameter();
		formShowParameter.setCaption(caption);
		
	}
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		ImageList image = getView().getControl(KEY_IMAGE_LISTAP);
		// Without this registration, upload and remove would never receive events from the image
		// list.
		image.addUploadListener(this);
	}
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		BasedataEdit basedataEdit = (BasedataEdit)this.getView().getControl("quitreason");
		// The required flag is set on the control at bind time; ValidateBill checks the same field
		// again before save or submit.
		basedataEdit.setMustInput(true);//离职原因必录
		
		//设置人员信息
		DynamicObject dy = (DynamicObject) this.getModel().getValue("person");
		long id;
		if (dy != null) {
			id = dy.getLong("id");
		} else {
			// With no person on the model, the id comes from PersonInitHelper and is used only to
			// fill the header; the model's person field is not set here.
			id = PersonInitHelper.initPersonId();
		}
		this.setMessage(id);
	}
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IDataModel model = this.getModel();
		
		//默认离职计划
		if (model.getValue("quitplan") == null) {
			// The plan is set by primary key only when empty, then read back as a loaded object so
			// its link entries can be copied. Because of that guard, reopening a bill that already
			// has a plan does not add rows again.
			model.setValue("quitplan", 1020);
			DynamicObject quitPlan = (DynamicObject)model.getValue("quitplan");
			DynamicObjectCollection linkEntrys = quitPlan.getDynamicObjectCollection("linkentry");
			
			int size = linkEntrys.size();
			for(int i=0; i<size; i++) {
				DynamicObject linkDy = linkEntrys.get(i);
				// Row i is inserted at index i, so the sub-entry rows keep the plan's link order;
				// for example, three links give rows 0, 1 and 2 in that order.
				model.insertEntryRow("quitapplysubentry", i);
				model.setValue("sublinknumber", linkDy.getString("linknumber"), i);
				model.setValue("sublinkname", linkDy.getLocaleString("linkname"), i);
				model.setValue("sublinkdescription", linkDy.getLocaleString("linkdescription"), i);
				model.setValue("sublinkduration", linkDy.getInt("linkduration"), i);
				model.setValue("sublinktransactor", linkDy.getLong("linktransactor_id"), i); //经办人
				model.setValue("subiscommonlink", linkDy.getBoolean("iscommonlink"), i);
				model.setValue("sublinkstatus", linkDy.getString("linkstatus"), i);
			}
		}
		// Runs on every bind; setMobImgList itself skips the lookup while the bill id is zero.
		setMobImgList();//图片初始化

	}
	
	
	@Override
    /**
     * 通过FormShowParameter.setCustomParam传参在预加载或者监听事件中处理，此事件在开启模版之后触发
     */
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The person passed by the caller is turned into a long by HRJSONUtils, and that one id
		// drives both the default values and the labour-relation file lookup.
		Object personId = this.getView().getFormShowParameter().getCustomParam("person");
		
		//设置离职单默认值
		long id = HRJSONUtils.getLongValOfCustomParam(personId);
		// setERFileRel runs after the defaults and returns early when the id is null or zero.
		setQuitBillModelValue(id);
		
		//设置档案关系
		setERFileRel(id);

	}

	@Override
	public void upload(UploadEvent e) {
		Control source = (Control) e.getSource();
        Object[] urls = e.getUrls();
        // Only the image list is handled; any other control key falls into the empty default
        // branch.
        switch (source.getKey()) {
            case KEY_IMAGE_LISTAP:
                List<String> imgUrlList =
                    Lists.newArrayListWithCapacity(urls.length);
                for (Object url : urls) {
                    imgUrlList.add((String)url);
                }
                Map<String, List<String>> imageUrlMap = new HashMap<>(64);
                
                String imageUrlStr = this.getPageCache().get(CACHE_URL);
                //将上次缓存的图片信息取出来，再和本次新增的图片合并
                if (!HRStringUtils.isEmpty(imageUrlStr)) {
                	// The cached JSON is read back as a raw Map, and the new URLs are appended to
                	// the existing list; for example, a cache of [a, b] plus an upload of [c]
                	// becomes [a, b, c].
                	imageUrlMap = SerializationUtils.fromJsonString(imageUrlStr, Map.class);
                	imageUrlMap.get(KEY_IMAGE_LISTAP).addAll(imgUrlList);
                } else {//首次上传只传这一次的
                	imageUrlMap.put(KEY_IMAGE_LISTAP, imgUrlList);
                }
                
                //将控件本次上传后已有的图片信息放入缓存
                this.getPageCache().put(CACHE_URL, SerializationUtils.toJsonString(imageUrlMap));
                logger.info("upload imgUrls: " + imgUrlList);
                break;
            default:;
        }
	}
	
	//删除图片
	public void remove(UploadEvent evt) {
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), KEY_IMAGE_LISTAP)) {
            Object[] indexes = evt.getIndexes();
            List<Integer> imageIndices =
                Lists.newArrayListWithCapacity(indexes.length);
            for (Object index : indexes) {
                imageIndices.add((Integer)index);
            }
            String imageUrlStr = this.getPageCache().get(CACHE_URL);
            // With nothing cached there is no list to shrink, so the event is ignored.
            if (!HRStringUtils.isEmpty(imageUrlStr)) {
            	Map<String, List<String>> imageUrlMap = SerializationUtils.fromJsonString(imageUrlStr, Map.class);
            	List<String> oldUrl = imageUrlMap.get(KEY_IMAGE_LISTAP);
            	imageIndices.sort(Collections.reverseOrder());
            	for (Integer imageIndex : imageIndices) {
            		// The int value makes this a positional remove rather than a remove by object.
            		// Indexes are taken from the highest down, so no removal shifts a URL that is
            		// still to be removed.
            		oldUrl.remove(imageIndex.intValue());
            	}
            	imageUrlMap.put(KEY_IMAGE_LISTAP, oldUrl);
            	this.getPageCache().put(CACHE_URL, SerializationUtils.toJsonString(imageUrlMap));
            }
        }
    }
	
	/**
     * 对操作做校验,如果有图片还将图片保存
     * 
     */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();
		
		//校验操作合法性
		if(!this.ValidateBill(operateKey)) {
			args.setCancel(true);
			return;
		}
		
		//保存图片
		if(operateKey.contains("save")||operateKey.contains("submit")) {
			this.savePicAttach();
		}
		
	}
	
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		//刷新附件面板
		getView().updateView("attachmentpanelap");
		// The attachment panel is refreshed for every operation, whether or not it succeeded.
		String operateKey = args.getOperateKey();
		boolean success = args.getOperationResult().isSuccess();
		// Only a successful operation whose key contains "submit" continues, and the first
		// successful primary key is taken as the bill id.
		if (success&&operateKey.contains("submit")) {
			List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
			Long billId = (Long) successPkIds.get(0);
			
			//弹出离职申请单提交成功界面
			this.showQuitSubmitSuccess(billId);
			//关闭离职申请单填写页面
			getView().close();
        }
	}

	/**
	 * 设置离职单默认值
	 */
	private void setQuitBillModelValue(Long id) {
		IDataModel model = this.getModel();
		//设置主键
		model.setValue("id", ORM.create().genLongId("hers_quitapplybill_view"));
		
		//--1.基础信息
		//离职类型
		model.setValue("quittype",1010);
		
		//离职人员类型
		model.setValue("quitentryofpertag",1010);
		
		//证件类型和证件号码
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_percre");
		QFilter filter = new QFilter("person", "=", id);
		DynamicObject dy = helper.queryOne("credentialstype.id,number", new QFilter[] {filter});
		// Credential type and number are set only when a credential record exists for the person;
		// otherwise both stay empty.
		if (dy != null) {
			model.setValue("credentialstype",dy.get("credentialstype.id"));
			model.setValue("certnumber", dy.get("number"));
		}
		
		//入职日期
		Date entryDate = HERSQuitCommonUtil.getEnterDate(id);
		model.setValue("entrydate", entryDate);
		
		//------------------2.离职前任职信息
		Map<String,Object> map = HersDataFactory.getPersonDataInstance().queryPersonalFileTopInfoByPersonID(id);
		
		//申请后员工
		model.setValue("expectdep",bigDecimalToLong(map.get("ADMINORGID")));
		model.setValue("expectpos",bigDecimalToLong(map.get("POSITIONID")));
		model.setValue("expectjob",bigDecimalToLong(map.get("JOBID")));	
		
		//离职前公司
		model.setValue("bcompany",bigDecimalToLong(map.get("COMPANYID"))); //公司
		model.setValue("badminorg",bigDecimalToLong(map.get("ADMINORGID"))); //部门
		model.setValue("bposition",bigDecimalToLong(map.get("POSITIONID"))); //岗位
		model.setValue("bjob",bigDecimalToLong(map.get("JOBID"))); //职务
		
		//申请人、申请日期等字段
		Long aEmployeeId = ORM.create().genLongId("hers_employee");
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		Date sysCurrentTime = new Date();
		model.setValue("applier", userId);
		model.setValue("applydate", sysCurrentTime);
		
		//-------4.离职申请信息
		//获取离职申请单条码编号
		String barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), "LEA");
		model.setValue("barcode", barCode);
		model.setValue("applytype", "1");
		model.setValue("applydate", new Date());//申请日期当天，离职申请日期是必录的
		
		//由调用方传入参数
		model.setValue("person", id);
		
		//员工关系
		model.setValue("aemployee", aEmployeeId);//员工关系
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_employee");
		QFilter employeeFilter = new QFilter("person", "=", id);
		// Only an employee record for the person whose businessstatus is "1" is used for
		// bemployee.
		employeeFilter.and(new QFilter("businessstatus", "=", "1"));
		QFilter[] filters={employeeFilter};
		DynamicObject employee = hrBaseServiceHelper.queryOne(filters);
		if(employee != null){
			model.setValue("bemployee", employee.get("id"));
		}else{
			model.setValue("bemployee", model.getValue("bemployee"));
		}
		
		
	}

	/**
	 * 设置离职前主档案信息
	 *  查询条件：档案状态为1、主档案类型、劳动关系类型分类1010、劳动关系状态分类1020
	 */
	private void setERFileRel(Long personId) {
		// A null or zero id skips the query, so every before-quit file field stays empty.
		if (personId == null || personId.longValue() == 0) {
			return;
		}

		HRBaseServiceHelper help = new HRBaseServiceHelper("hers_ermanfile");
		QFilter qFilter = new QFilter("person", "=", personId);
		qFilter.and(new QFilter("status", "=", "1"));
		qFilter.and(new QFilter("filetype.isprimary", "=", "1"));
		qFilter.and(new QFilter("filetype.erfiletypeassign.laborreltypecls", "=", 1010l));
		qFilter.and(new QFilter("filetype.erfiletypeassign.labrelstatusprd", "=", 1020L));
		QFilter[] qFilters = {qFilter};

		DynamicObject erRelDy = help.queryOne(
				"id,vid,person.id,org.id,affiliateadminorg.id,empgroup.id,dependency.id,dependencytype.id", qFilters);
		IDataModel model = this.getModel();
		// All five file fields are set together from one matching record; with no match, none of
		// them are set.
		if (erRelDy != null) {
			model.setValue("bhrbu", erRelDy.getLong("org.id"));
			model.setValue("baffiliateadminorg", erRelDy.getLong("affiliateadminorg.id"));
			model.setValue("bempgroup", erRelDy.getLong("empgroup.id"));
			model.setValue("bermanfileid", erRelDy.getLong("id"));
			model.setValue("bermanfilevid", erRelDy.getLong("vid"));
		}
	}

	/**
	 * 设置头像姓名
	 */
	private void setMessage(long id) {
		// 先全部隐藏
		getView().setVisible(false, new String[] { IMG_WOMAN, IMG_MAN });
		// 根据id获取人员信息
		DynamicObject empposorgrel = this.getPrimaryEmpposorgrel(id);
		// The basic info is looked up by the person's primary, in-effect position relation, not by
		// the person id. A person without one keeps the header empty.
		if (empposorgrel == null) {
			return;
		}
		// The id of the position relation, not the person id, is passed to queryPersonBasicInfo;
		// the person id goes on to putPageValue for the labour status lookup.
		Long empposId = (Long) empposorgrel.get("id");
		IQueryPersonalFileData helper = HersDataFactory.getPersonDataInstance();
		Map<String, Object> personMsg = helper.queryPersonBasicInfo(empposId);
		this.putPageValue(personMsg, id);
	}

	/**
	 * 获取员工基本信息并展示
	 * @param personMsg
	 */
	private void putPageValue(Map<String, Object> personMsg, long personId) {
		// 获取界面控件
		Image imgPortrait = (Image) this.getControl("portrait");
		// Each label is given empty text when its value is missing, so no earlier text is left
		// behind.
		kd.bos.form.control.Label lblName = (kd.bos.form.control.Label) this.getControl("name");// 姓名
		kd.bos.form.control.Label lblNumber = (kd.bos.form.control.Label) this.getControl("number");// 工号
		kd.bos.form.control.Label lblDepartment = (kd.bos.form.control.Label) this.getControl("departmentname");// 部门
		kd.bos.form.control.Label lblJobName = (kd.bos.form.control.Label) this.getControl("jobname");// 岗位
		kd.bos.form.control.Label lblLaborStatus = (kd.bos.form.control.Label) this.getControl("lbllaborstatus");// 员工关系状态
		// 获取到person信息中的头像id
		Object image = personMsg.get("PERSONHEADIMAGE");
		// The portrait is set only when an image key is present; otherwise the control keeps what
		// it already shows.
		if (image != null) {
			imgPortrait.setUrl(HRImageUrlUtil.getImageFullUrl(image.toString()));
		}
		// 获取到person信息中的姓名
		Object personName = personMsg.get("PERSONNAME");
		lblName.setText(personName == null ? "" : personName.toString());
		// 获取到person信息中的员工号
		Object personNumber = personMsg.get("PERSONNUM");
		lblNumber.setText(personNumber == null ? "" : personNumber.toString());
		Object positionName = personMsg.get("POSITIONNAME");
		// The position name is preferred, and the job name is shown only when no position name
		// exists; for example, JOBNAME alone fills the label with the job.
		if (positionName == null) {
			Object jobName = personMsg.get("JOBNAME");
			lblJobName.setText(jobName == null ? "" : jobName.toString());
		} else {
			lblJobName.setText(positionName.toString());
		}
		// 获取到person信息中的部门
		Object department = personMsg.get("ADMINORGNAME");
		lblDepartment.setText(department == null ? "" : department.toString());
		// 根据性别选择要显示的图片
		String gender = (String) personMsg.get("PERSONGENDER");
		// Code "1" shows only the man image, "2" shows only the woman image, and any other value,
		// or none, hides both.
		if (gender != null && gender.equals(STR_MAN)) {
			getView().setVisible(true, new String[] { IMG_MAN });
			getView().setVisible(false, new String[] { IMG_WOMAN });
		} else if (gender != null && gender.equals(STR_WOMAN)) {
			getView().setVisible(false, new String[] { IMG_MAN });
			getView().setVisible(true, new String[] { IMG_WOMAN });
		} else {
			getView().setVisible(false, new String[] { IMG_MAN });
			getView().setVisible(false, new String[] { IMG_WOMAN });
		}
		
		// 从员工关系中获取劳动关系状态
		// The labor status is looked up for the person setMessage received, so a bill reopened
		// without the person parameter shows it too.
		DynamicObject empentrel = QuitMobileHelper.getInstance().queryEmpentrel(personId);
		// When the status name is empty, the label is hidden instead of left blank.
		String laborrelStatus = empentrel.getString("laborrelstatus.name");
		if (!HRStringUtils.isEmpty(laborrelStatus)) {
			lblLaborStatus.setText(laborrelStatus);
		} else {
			getView().setVisible(false, new String[] { "lbllaborstatus" });
		}
		
	}
		
	/**
     * 从数据库中读用户已上传的图片并显示在控件
     */
	private void setMobImgList() {
		// A zero id skips the attachment lookup, so nothing is read from storage.
		Long id = (Long)this.getModel().getValue("id"); //单据id
		if(id != 0) {		
			Map<String, List<String>> imageUrlMap = HRImageAttachmentHelper.getImageAttms(PAGE_HERS_IMGATTM, id, "hers_quitapplybillmob");
			if (null == imageUrlMap || imageUrlMap.isEmpty()) {
				return;
			}
			// Each map key is an image-list control key, and the control with that key receives
			// that key's URLs.
			for (Map.Entry<String, List<String>> imgEntry : imageUrlMap.entrySet()) {
				ImageList imageList = this.getView().getControl(imgEntry.getKey());
				String[] imageUrls = imgEntry.getValue().toArray(new String[0]);
				imageList.setImageUrls(imageUrls);
			}
			//将照片展示的数据缓存一下,后续新增图片时好放进缓存
			this.getPageCache().put(CACHE_URL, SerializationUtils.toJsonString(imageUrlMap));
		}
	}
	
	/**
     * 保存单据页面上的照片
     */
	private void savePicAttach() {
		
		//从缓存中获取已上传的图片集合
		String imageUrlStr =  this.getPageCache().get(CACHE_URL);
      
		// Nothing is stored when no image URL was cached or when the bill has no id.
		if (HRStringUtils.isEmpty(imageUrlStr)) {
			return;
		}
		Long pkId = (Long) this.getModel().getValue("id"); //单据id
		if(pkId == null) {
			return;
		}
		// The whole map is passed on, so each control key's URLs are stored for this bill under
		// the attachment entity.
		Map<String, List<Object>> imageUrlMap = SerializationUtils.fromJsonString(imageUrlStr, Map.class);
		
		//保存图片
		HRImageAttachmentHelper.uploadImage(PAGE_HERS_IMGATTM, imageUrlMap, pkId, "hers_quitapplybillmob");
		logger.info("from the cache, imgUrls: " + imageUrlMap.get(KEY_IMAGE_LISTAP));
		logger.info("from the cache, attmKey: " + imageUrlMap.keySet());
	}
	
	/**
     * 校验操作是否合法
     */
	private boolean ValidateBill(String operateKey) {
		// Checks run in a fixed order, and the first failing check shows its message and returns
		// false: duplicate bill, quit reason, both dates present, date order, then last work day
		// against today.
		if(operateKey.contains("save")||operateKey.contains("submit")) {
			//当提交时，判断离职申请单是否已存在
			DynamicObject person = (DynamicObject) this.getModel().getValue("person");
			// The duplicate check runs only for save and submit, for the bill's person. Other
			// operations go straight to the field checks.
			boolean exists = QuitMobileHelper.getInstance().isBillInProcess(person.getLong("id"), false);
			if (exists) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("您已存在其他的离职单据，不可重复发起！", "MobileEmpQuitApplyBillPlugin_7", "hr-hers-formplugin", new Object[0]));
				return false;
			}
		}
		IDataModel model = this.getModel();
		//1.校验离职原因是否填写
		DynamicObject quitReason = (DynamicObject) model.getValue("quitreason");
		if(quitReason == null) {
			this.getView().showConfirm(ResManager.loadKDString("请填写离职原因！", "MobileEmpQuitApplyBillPlugin_1", "hr-hers-formplugin", new Object[0]),MessageBoxOptions.OK);
			return false;
		}
		
		//校验日期是否合理 3.1 离职日期不能为空 3.2 预计最后工作日不能为空 3.3 而且离职日期要晚于预计最后工作日 3.4 预计最后工作日>=当前系统的日期 
		Date quitDate = (Date) model.getValue("expectquitdate");
		Date workDate = (Date) model.getValue("lastworkdate");
		Date nowDate = new Date();//当前系统日期
		if (quitDate == null) {
			this.getView().showConfirm(ResManager.loadKDString("请填写预计离职日期！", "MobileEmpQuitApplyBillPlugin_2", "hr-hers-formplugin", new Object[0]),MessageBoxOptions.OK);
			return false;
		} else if (workDate == null) {
			this.getView().showConfirm(ResManager.loadKDString("请填写预计最后工作日！", "MobileEmpQuitApplyBillPlugin_3", "hr-hers-formplugin", new Object[0]),MessageBoxOptions.OK);
			return false;
		}
		// The quit date must be strictly later than the last work day, so equal dates are
		// rejected; for example, both on the 10th fails.
		if (!quitDate.after(workDate)) {
			this.getView().showConfirm(ResManager.loadKDString("预计离职日期需要晚于预计最后工作日！", "MobileEmpQuitApplyBillPlugin_4", "hr-hers-formplugin", new Object[0]),MessageBoxOptions.OK);
			return false;
		}else if (workDate.before(HRDateTimeUtils.addDay(nowDate, -1))) {
			this.getView().showConfirm(ResManager.loadKDString("预计最后工作日不能早于当前日期！", "MobileEmpQuitApplyBillPlugin_5", "hr-hers-formplugin", new Object[0]),MessageBoxOptions.OK);
			return false;
		}
		
		return true;
	}
	
	private void showQuitSubmitSuccess(Long billId) {
		
		// The caller's person parameter is passed through unchanged, together with the new bill
		// id, to the floating success form.
		Object person = this.getView().getFormShowParameter().getCustomParam("person");
		MobileFormShowParameter showParameter = new MobileFormShowParameter();
		showParameter.setFormId("hers_quitsubsuccess");
		showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("person", person);
        showParameter.setCustomParam("billId", billId);
        getView().showForm(showParameter);
	}
	
	/**
	 * 将Long或BigDecimal类型的值转换为long，其他类型返回0
	 */
	private long bigDecimalToLong(Object propertyValue) {
		if (null == propertyValue){
			return 0L;
		}
		if(propertyValue instanceof Long){
			return (Long)propertyValue;
		}
		if(propertyValue instanceof BigDecimal){
			return ((BigDecimal) propertyValue).longValue();
		}
		return 0L;
	}

    private DynamicObject getPrimaryEmpposorgrel(Long personId) {
        // Looks up only the id of the person's relation that has isprimary "1" and businessstatus
        // "1", and returns null when there is none, which setMessage treats as having no header
        // data.
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter employeeFilter = new QFilter("person", "=", personId);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        QFilter effectFilter = new QFilter("businessstatus", "=", "1");
        return empposorgrelHelper.queryOriginalOne("id", new QFilter[] { employeeFilter, isPrimaryFilter, effectFilter });
    }

}
