// Stand-in for the youth Banner library (not served by any registry here): only the members this app calls.
package com.youth.banner;

public class Transformer {
    public static final Class<?> DepthPage = DepthPageTransformer.class;

    public static class DepthPageTransformer { }
}
