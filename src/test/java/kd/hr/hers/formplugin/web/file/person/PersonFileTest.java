package kd.hr.hers.formplugin.web.file.person;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The person files part (its own plug-ins), each job run through the launcher on the data in runs/person. */
class PersonFileTest {
    @Test
    void aiSearchAnswersMatchingPeopleAndTheirShare() throws Exception {
        Transcript.check("person/aisearch.run");
    }

    @Test
    void messageCardShowsThePersonAndTwoSuperiorsInTheAskedLanguage() throws Exception {
        Transcript.check("person/card.run");
    }

    @Test
    void otherInfoSaveSetsPersonAndMonthsAndStopsOnBadDatesOrWaitingChange() throws Exception {
        Transcript.check("person/otherinfo.run");
    }
}
