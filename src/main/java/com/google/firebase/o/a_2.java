package com.google.firebase.o;

import javax.annotation.Nonnull;

/**
 * Holds a library name and its version. Both fields are non-null once construction finishes.
 */
final class a_2 extends f_2 {
  private final String a;
  private final String b;

  a_2(String libraryName, String version) {
    // Null arguments fail here, so equals and hashCode can use both fields without null checks.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.a = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.b = version;
  }

  @Nonnull
  @Override
  public String b() {
    return a;
  }

  @Nonnull
  @Override
  public String c() {
    return b;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any f_2, not only a_2, and compares its b() and c() values.
    if (o instanceof f_2) {
      f_2 that = (f_2) o;
      return this.a.equals(that.b())
          && this.b.equals(that.c());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes both fields with multiplier 1000003. Equal name and version always give the same hash,
    // which matches equals.
    int hash = 1;
    hash *= 1000003;
    hash ^= a.hashCode();
    hash *= 1000003;
    hash ^= b.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    return "LibraryVersion{" + "libraryName=" + a + ", " + "version=" + b + "}";
  }
}
