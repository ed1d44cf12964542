/*
 * No behavior of its own beyond what PlainActivity gives it.
 */
package com.gallanix.progressreport256;

public class GalleryActivity extends PlainActivity {
}
