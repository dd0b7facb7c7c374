package handler;

import java.util.Comparator;

import reporting.ReportEntry;

/**
 * Orders error reports newest first (kind 1), so that the newest are kept when the upload is capped.
 */
public final class ReportComparator implements Comparator<ReportEntry> {
    public ReportComparator(int kind) {
    }

    @Override
    public int compare(ReportEntry a, ReportEntry b) {
        return b.timestamp.compareTo(a.timestamp);
    }
}
