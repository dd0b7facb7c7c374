/*
 * Checks DebugLogger's output as captured by Robolectric's ShadowLog. Messages below minLevel are
 * dropped, and JSON messages are pretty-printed with a two-space indent. Each output line is
 * logged separately, prefixed by the last argument and ": ", under a tag built from the third
 * argument. With forced logging on, both a level above and a level below minLevel are written, and
 * a null message included.
 */
package app.logging;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugLoggerTest {
    @Test
    public void logsJsonPrettyPrintedOneLineACallAndDropsLevelsBelowTheMinimum() {
        DebugLogger logger = new DebugLogger();
        logger.minLevel = 4;
        // Level 3 is below the minimum of 4, so nothing is logged.
        logger.log(3, "dropped", "T", "p");
        // "{"a":[1]}" becomes five lines; only the first carries the "p: " prefix.
        logger.log(4, "{\"a\":[1]}", "T", "p");
        logger.log(5, "plain", "T", "q");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KVA/T")) {
            lines.add(item.msg);
        }
        assertEquals(Arrays.asList("p: {", "  \"a\": [", "    1", "  ]", "}", "q: plain"), lines);
    }

    @Test
    public void forcedLoggingLogsSilencedAndLowLevelsToo() {
        DebugLogger logger = new DebugLogger();
        logger.forceLoggingChecked = true;
        logger.forceLogging = true;
        logger.minLevel = 6;
        // With forcing on, both this call and the level-3 call below appear despite minLevel 6.
        logger.log(7, "[1]", "F", "p");
        // A null message is written as the text "null".
        logger.log(3, null, "F", "q");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KVA/F")) {
            lines.add(item.msg);
        }
        assertEquals(Arrays.asList("p: [", "  1", "]", "q: null"), lines);
    }
}
