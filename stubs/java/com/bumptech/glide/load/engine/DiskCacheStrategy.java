// Stand-in for Glide's disk cache strategy: this loader keeps no cache, so the choice is ignored.
package com.bumptech.glide.load.engine;

/**
 * Only SOURCE exists here; Glide 3's enum also has ALL, NONE and RESULT.
 */
public enum DiskCacheStrategy {
    SOURCE
}
