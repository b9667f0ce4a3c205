/*
 * Publishes a user agent made of space-separated name/version pairs. The container's
 * LibraryVersion set comes in through the dependency that component() declares, and
 * UserAgentPublisherFactory passes it on by calling fromContainer. That set is rendered once, at
 * construction. The process-wide registrar's versions are rendered afresh on each getUserAgent
 * call and appended after it.
 */
package com.google.firebase.o;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
  private final String userAgent;
  private final GlobalLibraryVersionRegistrar registrar;

  /**
   * The version set is rendered once, here. The registry is read again on every call to
   * getUserAgent().
   */
  DefaultUserAgentPublisher(Set<LibraryVersion> versionSet, GlobalLibraryVersionRegistrar registry) {
    this.userAgent = toUserAgent(versionSet);
    this.registrar = registry;
  }

  public static Component<UserAgentPublisher> component() {
    Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(UserAgentPublisherFactory.getInstance());
    return builder.build();
  }

  static UserAgentPublisher fromContainer(ComponentContainer container) {
    return new DefaultUserAgentPublisher(
        container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }

  /**
   * Pairs follow the set's iteration order, with a space only between them: versions a 1 and b 2
   * give "a/1 b/2", and an empty set gives an empty string.
   */
  private static String toUserAgent(Set<LibraryVersion> set) {
    StringBuilder stringBuilder = new StringBuilder();
    for (Iterator<LibraryVersion> iterator = set.iterator(); iterator.hasNext(); ) {
      LibraryVersion version = iterator.next();
      stringBuilder.append(version.getLibraryName()).append('/').append(version.getVersion());
      if (iterator.hasNext()) {
        stringBuilder.append(' ');
      }
    }
    return stringBuilder.toString();
  }

  @Override
  public String getUserAgent() {
    // With nothing registered, the cached string is returned as is, so no trailing space is added.
    if (registrar.getRegisteredVersions().isEmpty()) {
      return userAgent;
    }
    return userAgent + " " + toUserAgent(registrar.getRegisteredVersions());
  }
}
