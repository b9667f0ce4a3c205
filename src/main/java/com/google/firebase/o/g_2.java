package com.google.firebase.o;

final class g_2 implements com.google.firebase.components.ComponentFactory {
  private final String a;
  private final h_2.a_2 b;

  /**
   * Keeps the name and extractor so h_2 applies them only when the container builds the component.
   */
  private g_2(String name, h_2.a_2 extractor) {
    this.a = name;
    this.b = extractor;
  }

  public static com.google.firebase.components.ComponentFactory b(String name, h_2.a_2 extractor) {
    return new g_2(name, extractor);
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    return h_2.access$000(a, b, container);
  }
}
