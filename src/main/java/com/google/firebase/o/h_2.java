package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h_2 {

  /**
   * Registers a fixed name/version pair as an f_2 value component.
   */
  public static Component<?> a(String name, String version) {
    return Component.intoSet(f_2.a(name, version), f_2.class);
  }

  /**
   * Here the version is computed from the Context, so Context is declared as a required
   * dependency.
   */
  public static Component<?> b(String name, a_2<Context> extractor) {
    Component.Builder<f_2> builder = Component.intoSetBuilder(f_2.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(g_2.b(name, extractor));
    return builder.build();
  }

  static f_2 access$000(String name, a_2 extractor, com.google.firebase.components.ComponentContainer container) {
    // The Context lookup depends on the dependency declared in b().
    return f_2.a(name, extractor.a((Context) container.get(Context.class)));
  }

  public interface a_2<T> {
    String a(T value);
  }
}
