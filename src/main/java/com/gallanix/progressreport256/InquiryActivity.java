/*
 * Relies entirely on PlainActivity for its toolbar and back handling.
 */
package com.gallanix.progressreport256;

public class InquiryActivity extends PlainActivity {
}
