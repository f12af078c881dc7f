/*
 * Picks one encouragement text at random from those set up for any of the given pages, reading
 * only the description field of hers_encouragetitle.
 */
package kd.hr.hers.business.common;

import java.util.concurrent.ThreadLocalRandom;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 鼓励语
 */
public class EncourageTitleUtils {

    private EncourageTitleUtils() {
    }

    /**
     * 随机取一条所属页面的鼓励语
     *
     * @param belongPages 所属页面
     * @return 鼓励语；没有时为空字符串
     */
    public static String getEncourageTitle(String[] belongPages) {
        DynamicObject[] titles = new HRBaseServiceHelper("hers_encouragetitle").queryOriginalArray("description",
                new QFilter[]{new QFilter("belongpage", "in", belongPages)});
        // nextInt throws for a bound of zero, so an empty result returns early; with three matches
        // the index drawn is 0, 1 or 2.
        if (titles.length == 0) {
            return "";
        }
        return titles[ThreadLocalRandom.current().nextInt(titles.length)].getString("description");
    }
}
