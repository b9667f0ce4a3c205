/*
 * Returns the Kotlin runtime version string, or null when Kotlin's classes are absent at run time.
 */
package com.google.firebase.o;

public final class KotlinDetector {

  public static String detectVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ex) {
      return null;
    }
  }
}
