// Stand-in for Guava's AbstractIndexedListIterator, for the compiler only: the type of
// ImmutableList.EMPTY_ITR. Its class file is deleted after compiling (see ImmutableList.java).
package com.google.common.collect;

public abstract class AbstractIndexedListIterator<E> {
}
