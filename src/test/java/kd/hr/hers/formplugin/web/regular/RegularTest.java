package kd.hr.hers.formplugin.web.regular;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The regularization settings part, each job run through the launcher (runs/parttime/regular.run). */
class RegularTest {
    @Test
    void settingsOpenTheirListsAndGroupListsHideEditing() throws Exception {
        Transcript.check("parttime/regular.run");
    }

    @Test
    void testModelGroupsItemsByTypePreviewsAndSavesTheNewOrder() throws Exception {
        Transcript.check("parttime/testmodel.run");
    }
}
