package kd.hr.hers.common.retire.util;

public class CommonUtil {
}
