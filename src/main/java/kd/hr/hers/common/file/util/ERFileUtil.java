package kd.hr.hers.common.file.util;

public class ERFileUtil {
}
