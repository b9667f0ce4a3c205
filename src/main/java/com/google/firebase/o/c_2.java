package com.google.firebase.o;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
  private final String a;
  private final d_2 b;

  /**
   * The version set is rendered once, here. The registry is read again on every call to a().
   */
  c_2(Set<f_2> versionSet, d_2 registry) {
    this.a = d(versionSet);
    this.b = registry;
  }

  public static com.google.firebase.components.d_2<i> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(i.class);
    builder.b(n.h(f_2.class));
    builder.f(b_2.b());
    return builder.d();
  }

  static i access$000(com.google.firebase.components.e_2 container) {
    return new c_2(container.c(f_2.class), d_2.a());
  }

  /**
   * Joins entries as "name/version" with one space between them and none at the end. An empty set
   * yields an empty string. Order follows set iteration.
   */
  private static String d(Set<f_2> set) {
    StringBuilder stringBuilder = new StringBuilder();
    for (Iterator<f_2> iterator = set.iterator(); iterator.hasNext(); ) {
      f_2 version = iterator.next();
      stringBuilder.append(version.b()).append('/').append(version.c());
      if (iterator.hasNext()) {
        stringBuilder.append(' ');
      }
    }
    return stringBuilder.toString();
  }

  @Override
  public String a() {
    // Without this check an empty registry would add a trailing space.
    if (b.b().isEmpty()) {
      return a;
    }
    return a + " " + d(b.b());
  }
}
