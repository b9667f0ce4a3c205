package com.google.firebase.o;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Builds c_2 from the container, for the component that c_2.b() declares.
 */
final class b_2 implements ComponentFactory<i> {
  private static final b_2 INSTANCE = new b_2();

  static ComponentFactory<i> b() {
    return INSTANCE;
  }

  @Override
  public i create(ComponentContainer container) {
    return c_2.access$000(container);
  }
}
