package kd.hr.hers.formplugin.web.importdata.util;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员初始化导入使用的基础资料ServiceHelper
 */
public class HRInitPersonImportUtil {
	
	//组织ServiceHelper
	public static final HRBaseServiceHelper orgServiceHelper=new HRBaseServiceHelper("bos_org");
	
	//岗位类型ServiceHelper
	public static final HRBaseServiceHelper postypeServiceHelper=new HRBaseServiceHelper("hbss_postype");
	
	//任职类型ServiceHelper
	public static final HRBaseServiceHelper onboardtypeServiceHelper=new HRBaseServiceHelper("hpbs_onboardtype");
	
	//岗位ServiceHelper
	public static final HRBaseServiceHelper positionServiceHelper=new HRBaseServiceHelper("haos_position");

	
	//用工关系类型ServiceHelper
	public static final HRBaseServiceHelper laborreltypeServiceHelper=new HRBaseServiceHelper("hbss_laborreltype");
	
	//用工关系状态ServiceHelper
	public static final HRBaseServiceHelper laborrelstatusServiceHelper=new HRBaseServiceHelper("hbss_laborrelstatus");
	
	//法人ServiceHelper
	public static final HRBaseServiceHelper enterpriseServiceHelper=new HRBaseServiceHelper("hbss_enterprise");
	
	//员工所在部门ServiceHelper
	public static final HRBaseServiceHelper adminorgServiceHelper=new HRBaseServiceHelper("hbss_adminorg");
	
	//人员类别ServiceHelper
	public static final HRBaseServiceHelper empgroupServiceHelper=new HRBaseServiceHelper("hbss_empgroup");
	
	//职务ServiceHelper
	public static final HRBaseServiceHelper jobServiceHelper=new HRBaseServiceHelper("hbss_job");
	
	//国家地区ServiceHelper
	public static final HRBaseServiceHelper countryServiceHelper=new HRBaseServiceHelper("bd_country");
	
	//证件类型ServiceHelper
	public static final HRBaseServiceHelper depcytypeServiceHelper=new HRBaseServiceHelper("hers_depcytype");
	
	//行政区域ServiceHelper
	public static final HRBaseServiceHelper admindivisionServiceHelper=new HRBaseServiceHelper("bd_admindivision");


	//婚姻状况ServiceHelper
	public static final HRBaseServiceHelper marriagestatusServiceHelper=new HRBaseServiceHelper("hbss_marriagestatus");
	
	//生育状况ServiceHelper
	public static final HRBaseServiceHelper procreatstatusServiceHelper=new HRBaseServiceHelper("hbss_procreatstatus");
	
	//健康状况ServiceHelper
	public static final HRBaseServiceHelper healthstatusServiceHelper=new HRBaseServiceHelper("hbss_healthstatus");
	
	//证书类型ServiceHelper
	public static final HRBaseServiceHelper credentialstypeServiceHelper=new HRBaseServiceHelper("hbss_credentialstype");
	
	//职称ServiceHelper
	public static final HRBaseServiceHelper protitleServiceHelper=new HRBaseServiceHelper("hbss_protitle");
	
	//职称级别ServiceHelper
	public static final HRBaseServiceHelper protitlelevelServiceHelper=new HRBaseServiceHelper("hbss_protitlelevel");
	
	//政治面貌ServiceHelper
	public static final HRBaseServiceHelper politicalstatusServiceHelper=new HRBaseServiceHelper("hbss_politicalstatus");
	
	//学历类型ServiceHelper
	public static final HRBaseServiceHelper diplomatypeServiceHelper=new HRBaseServiceHelper("hbss_diplomatype");
	
	//学历ServiceHelper
	public static final HRBaseServiceHelper diplomaServiceHelper=new HRBaseServiceHelper("hbss_diploma");
	
	//学位ServiceHelper
	public static final HRBaseServiceHelper degreeServiceHelper=new HRBaseServiceHelper("hbss_degree");
	
	//民族ServiceHelper
	public static final HRBaseServiceHelper nationalityServiceHelper=new HRBaseServiceHelper("hbss_nationality");
	
	
	
}
