/*
 * Defers building a LibraryVersion until the container asks for it. It holds the name and
 * extractor given to of and passes them, with the container, to
 * LibraryVersionComponent.fromContainer.
 */
package com.google.firebase.o;

final class LibraryVersionFactory implements com.google.firebase.components.ComponentFactory {
  private final String libraryName;
  private final LibraryVersionComponent.VersionExtractor extractor;

  /**
   * Keeps the name and extractor so LibraryVersionComponent applies them only when the container builds the component.
   */
  private LibraryVersionFactory(String name, LibraryVersionComponent.VersionExtractor extractor) {
    this.libraryName = name;
    this.extractor = extractor;
  }

  /**
   * Each call makes a new factory; nothing is shared between components.
   */
  public static com.google.firebase.components.ComponentFactory of(String name, LibraryVersionComponent.VersionExtractor extractor) {
    return new LibraryVersionFactory(name, extractor);
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    return LibraryVersionComponent.fromContainer(libraryName, extractor, container);
  }
}
