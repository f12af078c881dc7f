package kd.hr.hers.formplugin.web.file.depemp.main;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The department file's position pages and tree lists, run through the launcher on runs/depfile/. */
class DepEmpMainTest {
    @Test
    void positionRelationPagesFillBlankAndDefaultTheEndDate() throws Exception {
        Transcript.check("depfile/posorgrel.run");
    }

    @Test
    void treeListsFilterByTheClickedOrgAndBelow() throws Exception {
        Transcript.check("depfile/tree.run");
    }
}
