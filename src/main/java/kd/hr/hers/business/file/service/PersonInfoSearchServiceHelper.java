package kd.hr.hers.business.file.service;

public class PersonInfoSearchServiceHelper {
}
