/*
 * Only inherits PlainActivity's toolbar title and back arrow.
 */
package com.gallanix.progressreport256;

public class SnapShareActivity extends PlainActivity {
}
