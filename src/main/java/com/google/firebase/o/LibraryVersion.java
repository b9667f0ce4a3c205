package com.google.firebase.o;

/**
 * A library name and its version, as published to the user agent.
 */
public abstract class LibraryVersion {

  /**
   * Throws NullPointerException if either argument is null.
   */
  static LibraryVersion create(String name, String version) {
    return new AutoValue_LibraryVersion(name, version);
  }

  public abstract String getLibraryName();

  public abstract String getVersion();
}
