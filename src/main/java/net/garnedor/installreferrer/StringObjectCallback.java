/*
 * Receives the install referrer URL, its two timestamps and the instant-launch flag.
 */
package net.garnedor.installreferrer;

public interface StringObjectCallback {
   void onResult(String referrerUrl, long referrerClickTime, long installBeginTime, boolean instantParam);
}
