package com.belravan.android.sdk.task;

/**
 * Holds the work that a CommandTask runs in the background.
 */
class TaskManager {
    static Runnable worker;
}
