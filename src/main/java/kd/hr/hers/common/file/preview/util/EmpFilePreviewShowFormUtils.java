package kd.hr.hers.common.file.preview.util;

public class EmpFilePreviewShowFormUtils {
}
