/*
 * Fills a person's message card from the "personid" and "language" custom parameters. Two raw SQL
 * queries on the HERS database route load the person's own details and their superiors, localized
 * by a locale id. Each query maps column aliases to values, dropping null or blank ones. setData
 * then writes each value into a Label as text or into an Image as a full URL, keyed by control
 * name. At most two superiors are shown, in the order the query returns them.
 */
package kd.hr.hers.formplugin.web.file.person;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.config.client.util.StringUtils;
import kd.bos.context.RequestContext;
import kd.bos.db.ResultSetHandler;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.constans.HERSChartDataConstans;

public class PersonMsgCardPlugin extends HRDynamicFormBasePlugin {


    /**
     * Column aliases read from the person query; each must match an alias in the SELECT of
     * getPersonMsg, and putPersonMsg uses the same strings as map keys.
     */
    private static final String[] personInfoFields = new String[]{"SUPERIORHEADIMAGE", "personName", "empNumber",
        "WORKPLACE", "adminOrgName", "positionname", "workphone", "telephone", "busemail"};

    /**
     * Column aliases read for each superior row; each must match an alias in the SELECT of
     * getLeaderMsg.
     */
    private static String[] personFields = new String[] {"SUPERIORHEADIMAGE","personName","positionname"};



    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both custom parameters are cast to String, so a non-String value throws
        // ClassCastException.
        String person = (String) this.getView().getFormShowParameter().getCustomParam("personid");
        String language = (String) this.getView().getFormShowParameter().getCustomParam("language");
        Long personId = null;
        //没有参数时直接退出
        if(person == null){
            return;
        }
        //参数校验
        if(!person.trim().matches("[0-9]+[lL]?")){
            return;
        }
        // The suffix is removed before parsing, so "123L" becomes 123. A digit string beyond the
        // long range still passes the pattern and makes Long.valueOf throw NumberFormatException.
        personId = Long.valueOf(person.trim().replaceAll("[lL]", ""));

        if(language==null){
            // With no language parameter, the current request's locale string is used as the
            // locale id for every localized join.
            language= RequestContext.get().getLang().getLocale().toString();
        }
        //公司信息、人员信息、职务信息
        Map<String, Object> personMsg = getPersonMsg(personId, language);
        //绑定数据
        putPersonMsg(personMsg);
        //上级信息两个list取值
        List<Map<String,Object>> leaderMsg = getLeaderMsg(personId, language);
        //绑定上级信息
        putLeaderMsg(leaderMsg);
    }

    /**
     * 上级信息获取
     * @param personId
     * @return
     */
    private static List<Map<String,Object>> getLeaderMsg(long personId, String localeId){

        // The query starts from the person and joins each superior through t_hers_empsuprel, then
        // that superior's localized name, head image and localized position name. Because every
        // join is LEFT, a person with no superior still yields one row with null columns, and a
        // superior with several position relations yields several rows.
        StringBuilder sb = new StringBuilder();
        sb.append("select pernontsprop.fheadsculpture SUPERIORHEADIMAGE, personl.fname personName, positionl.fname positionname");
        sb.append(" from t_hrpi_person person");
        sb.append(" LEFT JOIN t_hers_empsuprel empsuprel ON empsuprel.FPERSONID = person.FID");
        sb.append(" LEFT JOIN t_hrpi_person person2 ON person2.fid = empsuprel.FSUPERIORID");
        sb.append(" LEFT JOIN t_hrpi_person_l personl ON personl.FID = person2.FID "+" AND personl.FLOCALEID = ?");
        sb.append(" LEFT JOIN t_hrpi_pernontsprop pernontsprop ON person2.fid = pernontsprop.fid");  // 上级的头像图片
        sb.append(" LEFT JOIN t_hrpi_empposorgrel empposorgrel ON empposorgrel.FPERSONID = person2.FID");
        sb.append(" LEFT JOIN t_haos_position pos ON pos.fid = empposorgrel.FPOSITIONID");
        sb.append(" LEFT JOIN t_haos_position_l positionl ON positionl.fid = pos.fid "+" AND positionl.FLOCALEID = ?");//上级的岗位
        sb.append(" where person.FID = ?");

        // The parameters follow the placeholder order: the locale for the person_l join, the
        // locale for the position_l join, then the person id in WHERE.
        Object[] params = new Object[] { localeId, localeId, personId};

        return HRDBUtil.query(HERSChartDataConstans.DB_ROUTE_HERS,sb.toString(),params, new ResultSetHandler<List<Map<String,Object>>>() {
            public List<Map<String,Object>> handle(ResultSet rs) throws Exception {
                List<Map<String,Object>> result = new ArrayList<>(16);
                while(rs.next()){
                    Map<String,Object> row = new HashMap<>();
                    //手动封装map
                    for(String field : personFields) {
                        // Null or blank columns are left out of the row map, so setData later
                        // receives null for them and leaves the matching control unchanged.
                        if(!HRStringUtils.isEmpty(rs.getString(field))) {
                            row.put(field,rs.getString(field));
                        }
                    }
                    result.add(row);
                }
                return result;
            }
        });
    }

    /**
     * 公司信息、人员信息、职务信息
     * @param personId
     * @return
     */
    private static Map<String, Object> getPersonMsg(long personId, String flocaleId){

        // The query joins the person to their localized name, head image, employee number, work
        // place id, localized admin org and position names, and contact phones and email.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT pernontsprop.fheadsculpture SUPERIORHEADIMAGE,personl.fname personName,employee.fempnumber empNumber,empposorgrel.FWORKPLACEID WORKPLACE,");
        sb.append("adminorgl.fname adminOrgName,positionl.fname positionname,contact1.fworkphone workphone, contact1.ftelephone telephone, contact1.fbusemail busemail");
        sb.append(" FROM t_hrpi_person person ");
        sb.append(" LEFT JOIN t_hrpi_pernontsprop pernontsprop ON pernontsprop.fid = person.fid ");    // 头像图片
        sb.append(" LEFT JOIN t_hrpi_person_l personl ON person.fid = personl.FID "+" AND personl.FLOCALEID = ?");
        sb.append(" LEFT JOIN t_hrpi_employee employee ON employee.FPERSONID = person.FID ");   // 人员档案,工号
        sb.append(" LEFT JOIN t_hrpi_empposorgrel empposorgrel ON empposorgrel.FPERSONID = person.FID");   // 获取自然人当前任职经历ID
        sb.append(" LEFT JOIN t_hrpi_empposorgrel_l empposorgrell ON empposorgrel.FID = empposorgrell.FID AND empposorgrell.FLOCALEID = ?");// 获取任职经历
        sb.append(" LEFT JOIN t_haos_adminorg adminorg ON adminorg.fid = empposorgrel.FADMINORGID");  // 身份里的行政组织ID
        sb.append(" LEFT JOIN t_haos_adminorg_l adminorgl ON adminorg.fid = adminorgl.fid "+" AND adminorgl.FLOCALEID = ?");  // 身份里的部门
        sb.append(" LEFT JOIN t_haos_position posi ON posi.FID = empposorgrel.FPOSITIONID");  // 岗位ID
        sb.append("  LEFT JOIN t_haos_position_l positionl ON positionl.fid = posi.fid "+" AND positionl.FLOCALEID = ?");  // 岗位名称
        sb.append("  LEFT JOIN t_hers_percontact contact1 ON contact1.fpersonid = person.fid");
        sb.append(" where person.fid = ? ");

        // Four locale ids, one per localized join in order (person_l, empposorgrel_l, adminorg_l,
        // position_l), then the person id.
        Object[] params = new Object[] { flocaleId, flocaleId, flocaleId, flocaleId, personId };

        return HRDBUtil.query(HERSChartDataConstans.DB_ROUTE_HERS, sb.toString(), params, new ResultSetHandler<Map<String, Object>>() {

            public Map<String, Object> handle(ResultSet rs) throws Exception {
                return putValueToMap(rs, personInfoFields);
            }
        });
    }

    /**
     * 将Resultset数据转换成Map
     *
     * @param rs
     * @param cols
     * @return
     * @throws SQLException
     */
    private static Map<String, Object> putValueToMap(ResultSet rs, String[] cols) throws SQLException {
        Map<String, Object> result = new HashMap<>();
        // Only the first row is read, so extra rows produced by the joins are ignored, and no rows
        // gives an empty map rather than null.
        if (rs.next()) {
            for (String col : cols) {
                // Null columns are omitted, so putPersonMsg gets null for them and the controls
                // keep their current content.
                if (rs.getObject(col) != null) {
                    result.put(col, rs.getObject(col));
                }
            }
        }
        return result;
    }

    private void putLeaderMsg(List<Map<String,Object>> leaders) {
        // A null or empty list leaves all superior controls untouched.
        if(leaders == null||leaders.size()==0) {
            return;
        }

        int size = leaders.size();
        // Index 0 fills leaderimage, leadername and leaderposition, and index 1 fills the controls
        // suffixed "2". With three rows, the third is ignored.
        for (int i = 0; i < size; i++) {
            if(i==0) {
                Map<String,Object> leaderMsgMap = leaders.get(i);
                setData("leaderimage", leaderMsgMap.get("SUPERIORHEADIMAGE"), "");
                setData("leadername", leaderMsgMap.get("personName"), "");
                setData("leaderposition", leaderMsgMap.get("positionname"), "");

            }else if(i==1) {
                Map<String,Object> leaderMsgMap = leaders.get(i);
                setData("leaderimage2", leaderMsgMap.get("SUPERIORHEADIMAGE"), "");
                setData("leadername2", leaderMsgMap.get("personName"), "");
                setData("leaderposition2", leaderMsgMap.get("positionname"), "");
            }
        }
    }



    /**
     * 个人信息绑定
     *
     * @param personMsgMap
     */
    private void putPersonMsg(Map<String, Object> personMsgMap) {
        if (personMsgMap == null) {
            return;
        }
        // Each lookup key is read from the map built from personInfoFields; a key that is not in
        // that array always yields null, and setData then skips its control.
        setData("personimage", personMsgMap.get("SUPERIORHEADIMAGE"), "");
        setData("name", personMsgMap.get("personName"), "");
        setData("empid", personMsgMap.get("empNumber"), "");
        setData("isregular", personMsgMap.get("isregular"), "");
        setData("isontrip", personMsgMap.get("isontrip"), "");
        setData("address", personMsgMap.get("WORKPLACE"), "");
        setData("department", personMsgMap.get("adminOrgName"), "");
        setData("position", personMsgMap.get("positionname"), "");
        setData("phone", personMsgMap.get("workphone"), "");
        setData("mobile", personMsgMap.get("telephone"), "");
        setData("email", personMsgMap.get("busemail"), "");

    }

    private void setData(String controlName, Object valueObj, String defaultText) {
        // A null value leaves the control as it is; defaultText applies only to a non-null value
        // whose string is blank.
        if (valueObj == null) {
            return;
        }
        String value = valueObj.toString();
        // 取控件
        Control ctr = this.getView().getControl(controlName);

        if (ctr instanceof Label) {
            Label label = (Label) this.getView().getControl(controlName);
            if (StringUtils.isBlank(value)) {
                label.setText(defaultText);
            } else {
                label.setText(value);
            }
        } else if (ctr instanceof Image) {
            Image image = (Image) this.getView().getControl(controlName);
            if (StringUtils.isBlank(value)) {
                image.setUrl(defaultText);
            } else {
                // The stored image value is turned into a full URL by HRImageUrlUtil before being
                // set, while label text is used as is.
                image.setUrl(HRImageUrlUtil.getImageFullUrl(value));
            }
        }
    }

}
