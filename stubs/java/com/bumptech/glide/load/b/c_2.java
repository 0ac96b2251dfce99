// Stand-in for Glide's disk cache strategy (obfuscated name): this loader keeps no cache, so it is ignored.
package com.bumptech.glide.load.b;

public enum c_2 {
    NONE
}
