package kd.hr.hers.common.reg.util;

public class RegDirectUtil {
}
