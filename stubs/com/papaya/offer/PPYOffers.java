package com.papaya.offer;

import java.util.HashMap;

/**
 * A plain stand-in for the offers service's client entry class, which is not part of this project.
 * It holds only what the utilities in package unnamed read: d, the common params that every
 * access URL carries. The embedding app fills it.
 */
public final class PPYOffers {
    private PPYOffers() {}

    public static final HashMap<String, Object> d = new HashMap<String, Object>();
}
