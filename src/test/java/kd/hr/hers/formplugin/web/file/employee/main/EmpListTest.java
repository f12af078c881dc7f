package kd.hr.hers.formplugin.web.file.employee.main;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The employee file lists, run through the launcher on runs/employee/emp.json and emp.sql. */
class EmpListTest {
    @Test
    void listOpensFilesFiltersByEntryDateAndRefreshesNames() throws Exception {
        Transcript.check("employee/emplist.run");
    }
}
