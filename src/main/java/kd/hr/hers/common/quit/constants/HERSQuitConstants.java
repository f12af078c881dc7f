/*
 * Holds the labor-relation type and status ids that a person gets on leaving; the class cannot be
 * instantiated.
 */
package kd.hr.hers.common.quit.constants;

/**
 * 离职常量
 */
public final class HERSQuitConstants {

    /**
     * 离职后的劳动关系类型：非在职人员身份（员工档案以 preemployee 指向离职前的雇佣关系）
     */
    public static final Long LABORRELTYPE_QUIT = 101020L;

    /**
     * 离职后的劳动关系状态：在职类（1010）执行期已终止（30）的已离职状态（10）
     */
    public static final Long LABORRELSTATUS_QUIT = 10103010L;

    private HERSQuitConstants() {
    }
}
