package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.n;

public class h_2 {

  /**
   * Registers a fixed name/version pair as an f_2 value component.
   */
  public static com.google.firebase.components.d_2<?> a(String name, String version) {
    return com.google.firebase.components.d_2.g(f_2.a(name, version), f_2.class);
  }

  /**
   * Here the version is computed from the Context, so Context is declared as a required
   * dependency.
   */
  public static com.google.firebase.components.d_2<?> b(String name, a_2<Context> extractor) {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.h(f_2.class);
    builder.b(n.g(Context.class));
    builder.f(g_2.b(name, extractor));
    return builder.d();
  }

  static f_2 access$000(String name, a_2 extractor, com.google.firebase.components.e_2 container) {
    // The Context lookup depends on the dependency declared in b().
    return f_2.a(name, extractor.a((Context) container.a(Context.class)));
  }

  public interface a_2<T> {
    String a(T value);
  }
}
