package com.misarel.gsp.android.base.data;

/**
 * Result of a synchronous GSP call (the payment channels' buySync; none of them supports it).
 */
public class DataResult<T> {
}
