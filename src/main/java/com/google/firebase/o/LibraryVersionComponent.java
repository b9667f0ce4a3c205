/*
 * Supplies container components that each contribute one LibraryVersion to the set
 * DefaultUserAgentPublisher reads. create fixes the version up front. fromContext requires a
 * Context and defers the version to LibraryVersionFactory, which calls fromContainer to run the
 * extractor on that Context when the container builds the component.
 */
package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

  /**
   * Registers a fixed name/version pair as a LibraryVersion value component.
   */
  public static Component<?> create(String name, String version) {
    return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  public static Component<?> fromContext(String name, VersionExtractor<Context> extractor) {
    Component.Builder<LibraryVersion> builder = Component.intoSetBuilder(LibraryVersion.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(LibraryVersionFactory.of(name, extractor));
    return builder.build();
  }

  static LibraryVersion fromContainer(String name, VersionExtractor extractor, com.google.firebase.components.ComponentContainer container) {
    // The Context lookup depends on the dependency declared in fromContext().
    return LibraryVersion.create(name, extractor.extract((Context) container.get(Context.class)));
  }

  /**
   * Turns a dependency value, the Context in fromContainer, into the version string.
   */
  public interface VersionExtractor<T> {
    String extract(T value);
  }
}
