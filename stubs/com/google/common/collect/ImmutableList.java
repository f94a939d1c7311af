// Stand-in for Guava's ImmutableList, for the compiler only. The app's merged code reads Guava
// members that real Guava keeps private (RegularImmutableList with its size field,
// Ints.IntArrayAsList), while Robolectric runs on the real Guava on the test class path, whose
// public classes must stay as they are: a project class of the same name comes first on the class
// path and would replace them. So the build compiles against these stand-ins and then deletes the
// class files of ImmutableList and Ints (public in real Guava); see drop-compile-only-stubs in
// pom.xml. At run time those names are the real classes.
// RegularImmutableList and Ints.IntArrayAsList, not public in real Guava, stay in the build and
// take the place of the real ones, so they also do what real Guava asks of them.
package com.google.common.collect;

import java.util.AbstractList;

public abstract class ImmutableList<E> extends AbstractList<E> {
}
