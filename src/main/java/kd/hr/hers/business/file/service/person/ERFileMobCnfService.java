package kd.hr.hers.business.file.service.person;

public class ERFileMobCnfService {
}
