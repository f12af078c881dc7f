/*
 * Fills the fixed text labels of the mobile resignation tips page with localized notices. The
 * notices cover when social insurance and housing fund payments stop, how to continue or transfer
 * them, and what happens to stock options and shares. Its single hook, beforeBindData, looks up
 * nine Label controls by key and gives each one its own resource text.
 */
package kd.hr.hers.formplugin.mobile.quit;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 离职申请提示页
 */
public class MobileQuitApplyTipsPlugin extends AbstractMobFormPlugin {
	
	/**
	 * The texts are set before data binding, so the labels already hold them when the page is
	 * bound and shown.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Label label11 = (Label)this.getView().getControl("text11");
		Label label12 = (Label)this.getView().getControl("text12");
		Label label13 = (Label)this.getView().getControl("text13");
		
		Label label21 = (Label)this.getView().getControl("text21");
		Label label22 = (Label)this.getView().getControl("text22");

		Label label31 = (Label)this.getView().getControl("text31");
		Label label32 = (Label)this.getView().getControl("text32");
		
		Label label4 = (Label)this.getView().getControl("text4");
		Label label5 = (Label)this.getView().getControl("text5");
		
		// Each loadKDString call takes the default Chinese text, a resource key unique to that
		// label (suffixes _0 to _8), and the resource project; the empty array means no format
		// arguments.
		label11.setText(ResManager.loadKDString("1、离职员工在当月15日前（含15日）离职，社会保险会做停交处理。离职员工可根据户口所在区到相应的区社保局办理个人续交业务；", "MobileQuitApplyTipsPlugin_0", "hr-hers-formplugin", new Object[0]));
		label12.setText(ResManager.loadKDString("2、离职员工在当月20日前（含20日）离职，住房公积金会做停交处理；", "MobileQuitApplyTipsPlugin_1", "hr-hers-formplugin", new Object[0]));
		label13.setText(ResManager.loadKDString("3、自动离岗人员于离岗当月开始停止缴纳社保公积金，自动离岗人员指未完成离职手续而实际已离开工作岗位的人员", "MobileQuitApplyTipsPlugin_2", "hr-hers-formplugin", new Object[0]));
		
		// The text2x labels carry the social insurance continuation and transfer notes.
		label21.setText(ResManager.loadKDString("1、若离职后仍在目前所在地工作者，可将社保电脑号或身份证号提供给新公司即可续保。", "MobileQuitApplyTipsPlugin_3", "hr-hers-formplugin", new Object[0]));
		label22.setText(ResManager.loadKDString("2、社保转移（此业务可自行选择是否办理）：离职人员若要将社保转到异地，凭公司开具的《离职证明》原件及复印件、社保卡原件（如没有办理社保卡则无须提供）、身份证原件及复印件，到本地相应社保局或个人社保业务中心办理转移。", "MobileQuitApplyTipsPlugin_4", "hr-hers-formplugin", new Object[0]));
				
		// The text3x labels carry the housing fund continuation and account closing notes.
		label31.setText(ResManager.loadKDString("1、若离职后仍在目前所在地工作者，可将公积金账号提供给新公司即可续缴。", "MobileQuitApplyTipsPlugin_5", "hr-hers-formplugin", new Object[0]));
		label32.setText(ResManager.loadKDString("2、公积金销户（此业务可自行选择是否办理）：离职人员若要注销公积金账户，先在公积金网站预约销户时间并在完成离职手续后通知公积金管理员封存公积金帐号，然后根据预约时间携带公司开具的《离职证明》、社保局开具的社保转移凭证、公积金卡、身份证到公积金联名卡所属银行的公积金柜台办理销户（更为详细的流程请登录公积金网站查询）", "MobileQuitApplyTipsPlugin_6", "hr-hers-formplugin", new Object[0]));
		
		// text4 and text5 are numbered separately and cover stock options and purchased shares.
		label4.setText(ResManager.loadKDString("一、公司授予的期权，在离职前未行使的，离职后将自动失效；", "MobileQuitApplyTipsPlugin_7", "hr-hers-formplugin", new Object[0]));
		label5.setText(ResManager.loadKDString("二、已认购公司股份，请在离职前提起出售流程，以免日后需要带相关资料到公司做面签。(注：出售价格由个人自己填写，可高于认购价或市价)", "MobileQuitApplyTipsPlugin_8", "hr-hers-formplugin", new Object[0]));
	}

	

}
