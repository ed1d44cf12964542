/*
 * Adds nothing to PlainActivity: a titled toolbar with a back arrow.
 */
package com.gallanix.progressreport256;

public class BulkSmsActivity extends PlainActivity {
}
