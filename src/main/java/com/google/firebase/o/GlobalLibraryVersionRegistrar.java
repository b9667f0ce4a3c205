package com.google.firebase.o;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registry of library versions, added to every user agent DefaultUserAgentPublisher
 * publishes.
 */
public class GlobalLibraryVersionRegistrar {
  /**
   * Created once when the class loads; getInstance always returns this object.
   */
  private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();
  /**
   * Synchronized so adds from several threads are safe. Equal name and version pairs collapse to
   * one entry.
   */
  private final Set<LibraryVersion> versions =
      Collections.synchronizedSet(new HashSet<LibraryVersion>());

  public static GlobalLibraryVersionRegistrar getInstance() {
    return INSTANCE;
  }

  /** The registered versions; adding to this set registers one. */
  public Set<LibraryVersion> getRegisteredVersions() {
    return versions;
  }
}
