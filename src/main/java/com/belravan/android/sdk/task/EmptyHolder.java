/*
 * Package-private class with no state; its only member is an empty constructor.
 */
package com.belravan.android.sdk.task;

class EmptyHolder {
    EmptyHolder(){}
}
