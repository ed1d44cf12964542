/*
 * Shared string keys for the batch, board, stream, medium, standard, subject, status and
 * SMS-template categories, so callers use one spelling instead of repeating literals.
 */
package com.gallanix.progressreport256.constant;

public class Constant {

    public static final String BATCH = "batch";
    public static final String BOARD = "board";
    public static final String STREAM = "stream";
    public static final String MEDIUM = "medium";
    public static final String STANDARD = "standard";
    public static final String SUBJECT = "subject";
    public static final String STATUS = "status";
    public static final String SMSTEMPLATE = "smstemplate";
}
