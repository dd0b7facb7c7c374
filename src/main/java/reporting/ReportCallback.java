package reporting;

import java.io.File;
import java.util.List;

import model.CrashData;

import storage.ReportStore;

/**
 * Deletes the report files of an upload once it is delivered: kind 3 one crash report (a
 * CrashData), kind 0 a list of error reports (ReportEntry).
 */
public final class ReportCallback {
    private final int kind;
    private final Object reports;

    public ReportCallback(int kind, Object reports) {
        this.kind = kind;
        this.reports = reports;
    }

    public void onCompleted(boolean delivered) {
        if (!delivered) {
            return;
        }
        if (kind == 3) {
            ((CrashData) reports).file.delete();
        } else {
            for (Object entry : (List<?>) reports) {
                new File(ReportStore.getReportDir(), ((ReportEntry) entry).name).delete();
            }
        }
    }
}
