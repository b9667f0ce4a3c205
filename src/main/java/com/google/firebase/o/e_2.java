package com.google.firebase.o;

public final class e_2 {

  public static String a() {
    // If the referenced class is absent at runtime, this returns null instead of letting
    // NoClassDefFoundError escape.
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ex) {
      return null;
    }
  }
}
