package com.google.firebase.o;

/**
 * Publishes the user agent: the registered library versions as "name/version" entries.
 */
public interface i {
  String a();
}
