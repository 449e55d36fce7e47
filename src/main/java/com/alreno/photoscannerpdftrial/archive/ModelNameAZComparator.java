/*
 * Orders documents by name with String.compareTo, which is case-sensitive: uppercase sorts before
 * lowercase.
 */
package com.alreno.photoscannerpdftrial.Archive;

import com.alreno.photoscannerpdftrial.Model;

import java.util.Comparator;

final class ModelNameAZComparator implements Comparator<Model> {
    @Override
    public int compare(Model o1, Model o2) {
        return o1.name.compareTo(o2.name);
    }
}
