package com.google.firebase.o;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registry of library versions, added to every user agent c_2 publishes.
 */
public class d_2 {
  private static final d_2 INSTANCE = new d_2();
  private final Set<f_2> versions = Collections.synchronizedSet(new HashSet<f_2>());

  public static d_2 a() {
    return INSTANCE;
  }

  /** The registered versions; adding to this set registers one. */
  public Set<f_2> b() {
    return versions;
  }
}
