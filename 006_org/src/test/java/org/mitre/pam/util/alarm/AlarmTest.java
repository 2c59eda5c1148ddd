/*
 * Tests Alarm against a temporary log file. Alarm's log file and debug keys are static and shared,
 * so each test sets the file itself and the debug test uses key names no other test touches.
 */
package org.mitre.pam.util.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlarmTest
{
    static String daysAgo(int days)
    {
        // The extra minute keeps an entry from n days ago safely past the n-day cut-off that
        // filterLog computes moments later.
        return new SimpleDateFormat(Alarm.TIME_FORMAT).format(new Date(System.currentTimeMillis() - days * 86400000L - 60000));
    }

    @Test
    void filterLogDropsOldEntriesAndKeepsOlderExceptions(@TempDir Path dir) throws Exception
    {
        File log = dir.resolve("log.txt").toFile();
        Files.writeString(log.toPath(), daysAgo(6) + "\texec\tException - very old\n"
            + daysAgo(4) + "\texec\tplain, old\n"
            + daysAgo(4) + "\texec\tException - java.io.IOException: old\n\t\tat Some.where(Some.java:1)\n"
            + daysAgo(0) + "\texec\tplain, new\n");
        Alarm.setLogFile(log);
        // With limits of 5 and 3 days, the 6-day entry goes entirely, the 4-day plain entry goes
        // as a non-exception, and the 4-day exception stays.
        Alarm.filterLog(5, 3);
        String kept = Files.readString(log.toPath());
        assertFalse(kept.contains("very old"));
        assertFalse(kept.contains("plain, old"));
        // The tab-started trace line must still follow its entry, showing readEntries joined them
        // and the rewrite kept them together.
        assertTrue(kept.contains("IOException: old\n\t\tat Some.where"));
        assertTrue(kept.contains("plain, new"));
    }

    @Test
    void filterExceptionsWritesRecentExceptionsAndErrors(@TempDir Path dir) throws Exception
    {
        File log = dir.resolve("log.txt").toFile();
        Files.writeString(log.toPath(), daysAgo(1) + "\texec\tException - yesterday\n");
        Alarm.setLogFile(log);
        new AlarmReporter("test").reportException(new IllegalStateException("now"));
        new AlarmReporter("test").error("broken");
        new AlarmReporter("test").warning("only a warning");
        File out = dir.resolve("exceptions.txt").toFile();
        // One hour back takes in the two entries just written and leaves out the one from a day
        // ago.
        Alarm.filterExceptions(3600000, out);
        String found = Files.readString(out.toPath());
        assertTrue(found.contains("test\tException - java.lang.IllegalStateException: now"));
        assertTrue(found.contains("Error - broken"));
        assertFalse(found.contains("yesterday"));
        // The "Warning - " prefix is not one of the exception markers.
        assertFalse(found.contains("only a warning"));
    }

    @Test
    void debugKeysAskedForBecomeAvailableAndOnlySetOnesAreEnabled()
    {
        // An unknown key answers false and becomes one of the available keys.
        assertFalse(Alarm.isDebugKey("alarmTestKey"));
        Alarm.setDebug("alarmTestOther", true);
        assertTrue(Collections.list(Alarm.getAvailableDebugKeyList()).containsAll(java.util.List.of("alarmTestKey", "alarmTestOther")));
        assertEquals(java.util.List.of("alarmTestOther"), Collections.list(Alarm.getEnabledDebugKeyList()));
        assertTrue(Alarm.isDebugKey("alarmTestOther"));
    }
}
