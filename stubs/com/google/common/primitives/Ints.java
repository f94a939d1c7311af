// Stand-in for Guava's Ints, for the compiler only (see collect/ImmutableList.java): its class file
// is deleted after compiling, so the real Ints runs. Its nested IntArrayAsList, private in real
// Guava, stays and takes the place of the real one, keeping what the real Ints calls on it (the
// array constructor and toIntArray()); being a read-only view, it does not support set().
package com.google.common.primitives;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class Ints {
    /** An int array seen as a list of Integers. */
    public static final class IntArrayAsList extends AbstractList<Integer> implements RandomAccess {
        private final int[] array;

        public IntArrayAsList(int[] array) {
            this.array = array;
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public Integer get(int index) {
            return array[index];
        }

        int[] toIntArray() {
            return array.clone();
        }
    }
}
