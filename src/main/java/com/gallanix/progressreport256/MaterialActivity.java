/*
 * A PlainActivity with no content or behavior added.
 */
package com.gallanix.progressreport256;

public class MaterialActivity extends PlainActivity {
}
