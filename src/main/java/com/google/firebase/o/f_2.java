package com.google.firebase.o;

/**
 * A library name and its version, as published to the user agent.
 */
public abstract class f_2 {

  static f_2 a(String name, String version) {
    return new a_2(name, version);
  }

  public abstract String b();

  public abstract String c();
}
