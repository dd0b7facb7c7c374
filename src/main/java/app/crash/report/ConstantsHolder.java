/*
 * Shares one Formatter, built with argument 7, as a constant.
 */
package app.crash.report;

public interface ConstantsHolder {
    format.Formatter defaultFormatter = new format.Formatter(7);
}
