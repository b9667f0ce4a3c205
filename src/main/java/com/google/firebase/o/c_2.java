package com.google.firebase.o;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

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

  public static Component<i> b() {
    Component.Builder<i> builder = Component.builder(i.class);
    builder.add(Dependency.setOf(f_2.class));
    builder.factory(b_2.b());
    return builder.build();
  }

  static i access$000(ComponentContainer container) {
    return new c_2(container.setOf(f_2.class), d_2.a());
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
