// Minimal stand-in for com.google.android.material.shape.ShapePath (not served by any reachable
// registry): only the type AppPrefs names; nothing calls it.
package com.google.android.material.shape;

public class ShapePath {}
