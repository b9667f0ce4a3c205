/*
 * Hands the container's construction of the publisher to DefaultUserAgentPublisher.fromContainer
 * through one shared factory object.
 */
package com.google.firebase.o;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.UserAgentPublisher;

/**
 * Builds DefaultUserAgentPublisher from the container, for the component that
 * DefaultUserAgentPublisher.component() declares.
 */
final class UserAgentPublisherFactory implements ComponentFactory<UserAgentPublisher> {
  /**
   * Holds no state, so this single instance serves every component() call.
   */
  private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

  static ComponentFactory<UserAgentPublisher> getInstance() {
    return INSTANCE;
  }

  @Override
  public UserAgentPublisher create(ComponentContainer container) {
    return DefaultUserAgentPublisher.fromContainer(container);
  }
}
