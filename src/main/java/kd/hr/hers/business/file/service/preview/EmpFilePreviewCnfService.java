package kd.hr.hers.business.file.service.preview;

public class EmpFilePreviewCnfService {
}
