/*
 * Checks the person worktable through six transcripts under person/, one per test method, each
 * handed once to Transcript.check so that any exception it throws fails the test. Two names speak
 * of keeping to the user's orgs or HR orgs, worklists.run and ermanlist.run, so that scoping is
 * covered by those files rather than by Java assertions.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The person file worktable (person/worktable), each job run through the launcher on the data in runs/person. */
class PersonWorktableTest {
    @Test
    void careCardCountsUpcomingBirthdaysAndAnniversariesAndOpensTheirLists() throws Exception {
        Transcript.check("person/care.run");
    }

    @Test
    void worktableListsKeepInServicePeopleOfTheUsersOrgsAndTheirContractsAndCredentials() throws Exception {
        Transcript.check("person/worklists.run");
    }

    @Test
    void fileTraceCountsPendingChangesAndIncompleteFilesAndOpensTheirLists() throws Exception {
        Transcript.check("person/filetrace.run");
    }

    @Test
    void jobStructureCardShowsItsChartPage() throws Exception {
        Transcript.check("person/jobstruct.run");
    }

    @Test
    void recentlyHiredShowsGroupsOfFiveAndOpensFiles() throws Exception {
        Transcript.check("person/recent.run");
    }

    @Test
    void fileListAndItsOrgLookupKeepToTheUsersHrOrgs() throws Exception {
        Transcript.check("person/ermanlist.run");
    }
}
