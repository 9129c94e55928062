/*
 * Declares an empty class that has no fields or methods.
 */
package com.sellatro.accountant.main;

public class PushReceiver {
}
