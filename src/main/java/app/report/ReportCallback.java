package app.report;

/**
 * Told by ReportTask on the main thread whether the report reached the report server.
 */
public interface ReportCallback {

    void onReportSent(boolean success);
}
