/*
 * Holds the end-variation reason id that marks a part-time assignment as ended; the class cannot
 * be instantiated.
 */
package kd.hr.hers.common.parttime.constants;

/**
 * 兼职终止常量
 */
public class HERSParttimeEndConstants {

    /**
     * 兼职终止的结束变动原因（任职经历的endvariationreason为1040时即兼职终止）
     */
    public static final long ENDPARTFILE_REASON = 1040L;

    private HERSParttimeEndConstants() {
    }
}
