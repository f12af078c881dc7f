package kd.hr.hers.business.file.service;

public class PersonFileOpEventService {
    public static PersonFileOpEventService getInstance() { return new PersonFileOpEventService(); }
}
