/*
 * Fills the related-info header of a quit file from a single SQL query. beforeBindData takes the
 * file id from the "billid" entry of the "customPKFilter" parameter. It joins the quit record with
 * the credential, employee number, contact, localized company name, localized person name and
 * person photo tables. It reads at most one row: values go into model fields, the gender, status
 * and periodic-quit flags decide which icons and buttons stay visible, and the name and photo go
 * to label and image controls. If no row matches, nothing is set or hidden.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.sql.ResultSet;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.constans.HERSChartDataConstans;

/**
 * 离职档案详情 信息编辑
 */
public class QuitFileRelateInfoPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // An unchecked cast. The map must hold a "billid" entry, which becomes the last query
        // parameter.
        Map<String, String> quitFileIdMap = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam("customPKFilter");

        /*
         * 关联离职档案信息页签SQL
         */
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT");
        sql.append(" E.FNAME companyname,A.FEFFECTDATE effectdate,B.FCREDENTIALSTYPEID cretypeid,B.FNUMBER crenumber,D.FPEREMAIL email,D.FPHONE phone,");
        sql.append(" C.FEMPNUMBER personnumber,A.fgender gender,A.fenable isenable,A.FISPERIODQUIT perioquit,F.FNAME name,G.FHEADSCULPTURE head ");
        sql.append(" FROM");
        sql.append(" T_HERS_PERQUITMAN A");
        sql.append(" LEFT JOIN T_HERS_QUITFILEPERCRE B ON A.FID = B.FQUITFILEID");
        sql.append(" LEFT JOIN T_HRPI_EMPNONENTREL C ON A.FEMPLOYEEID = C.FEMPLOYEEID");
        sql.append(" LEFT JOIN T_HERS_QUITFILECONTACT D ON A.FID = D.FQUITFILEID");
        // The two locale placeholders come before the file id, matching the order of the params
        // array.
        sql.append(" LEFT JOIN T_HAOS_ADMINORG_L E ON E.FID = A.FCOMPANYID AND E.FLOCALEID = ?");
        sql.append(" LEFT JOIN T_HRPI_PERSON_L F ON F.FID = A.FPERSONID AND F.FLOCALEID = ?");
        sql.append(" LEFT JOIN T_HRPI_PERSON G ON G.FID = A.FPERSONID");
        // E's locale is tested in the join, so a file with no company name in the current language
        // still returns a row with an empty company name.
        sql.append(" where A.FID = ?");
        // Locale.toString gives forms such as zh_CN, which are compared with FLOCALEID.
        String locale = RequestContext.get().getLang().getLocale().toString();
        Object[] params = {locale, locale, quitFileIdMap.get("billid")};
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        // The handler runs on the result set. The Long it returns is always 0 and is not used
        // here.
        HRDBUtil.query(HERSChartDataConstans.DB_ROUTE_HERS,
                sql.toString(),
                params,
                new ResultSetHandler<Long>() {
                    public Long handle(ResultSet rs)
                            throws Exception {

                        // Only the first row is read. Because credentials and contacts are joined
                        // by file id, several such rows would produce several result rows, and the
                        // rest are ignored.
                        if (rs.next()) {
                            /*
                            离职文件档案 证件信息
                             */
                            //证件类型
                            model.setValue("cretype", rs.getLong("cretypeid"));
                            //证件编号
                            model.setValue("crenumber", rs.getString("crenumber"));

                            /*
                              离职文件档案 联系方式
                             */
                            //邮箱
                            String email = rs.getString("email");
                            // A null or empty email is shown as 未填写 instead of left blank.
                            if (!HRStringUtils.isEmpty(email)) {
                                model.setValue("email", email);
                            } else {
                                model.setValue("email", ResManager.loadKDString("未填写", "QuitFileRelateInfoPlugin_0", "hr-hers-formplugin"));
                            }
                            //手机号
                            String phone = rs.getString("phone");
                            // A null or empty phone number is shown as 未填写, in the same way as
                            // email.
                            if (!HRStringUtils.isEmpty(phone)) {
                                model.setValue("phone", phone);
                            } else {
                                model.setValue("phone", ResManager.loadKDString("未填写", "QuitFileRelateInfoPlugin_0", "hr-hers-formplugin"));
                            }

                        /*
                        离职文件档案 任职信息
                         */
                            //工号
                            model.setValue("personnumber", rs.getString("personnumber"));

                        /*
                         * 辅助信息区
                         * */
                            //性别
                            String gender = rs.getString("gender");
                            // "1" hides the female image and "2" hides the male image. Any other
                            // value, including null, hides both.
                            if ("1".equals(gender)) {
                                view.setVisible(Boolean.FALSE, new String[]{"imgfemale"});
                            } else if ("2".equals(gender)) {
                                view.setVisible(Boolean.FALSE, new String[]{"imgmale"});
                            } else {
                                view.setVisible(Boolean.FALSE, new String[]{"imgmale"});
                                view.setVisible(Boolean.FALSE, new String[]{"imgfemale"});
                            }

                            //状态
                            String enable = rs.getString("isenable");
                            //禁用启用
                            if ("0".equals(enable)) {
                                // Status "0" hides the enable button. Any other value, including
                                // null, hides retrain and disable instead.
                                view.setVisible(Boolean.FALSE, new String[]{"enable"});
                            } else {
                                view.setVisible(Boolean.FALSE, new String[]{"retrain", "disable"});
                            }
                            //正常离职 定期离职
                            boolean perioquit = rs.getBoolean("perioquit");
                            // getBoolean returns false for SQL NULL, so a missing flag also hides
                            // the periodquit tag.
                            if (!perioquit) {
                                view.setVisible(Boolean.FALSE, new String[]{"periodquit"});
                            }
                            //姓名
                            Label labelUsername = (Label) getView().getControl("label_username");
                            // The name comes from the localized person table, so it is null when
                            // the person has no name row in the current language.
                            labelUsername.setText(rs.getString("name"));
                            //头像
                            Image img = (Image) getControl("personheadsculpture");
                            String url = rs.getString("head");
                            // The image is only set for a non-empty stored path; otherwise it
                            // keeps its default picture.
                            if (!HRStringUtils.isEmpty(url)) {
                                img.setUrl(HRImageUrlUtil.getImageFullUrl(url));
                            }
                        }

                        return 0L;
                    }
                });
    }

}
