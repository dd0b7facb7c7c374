package reporting;

import java.io.File;
import java.io.FilenameFilter;

import storage.ReportStore;

/**
 * Picks the report files of one kind: 8 crash reports, 1 watchdog reports, 0 error reports.
 */
public final class FileFilter implements FilenameFilter {
    private final int kind;

    public FileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File dir, String name) {
        String prefix = kind == 8 ? ReportStore.CRASH_REPORT_PREFIX
                : kind == 1 ? ReportStore.WATCHDOG_REPORT_PREFIX : ReportStore.ERROR_REPORT_PREFIX;
        return name.matches(prefix + "[0-9]+\\.json");
    }
}
