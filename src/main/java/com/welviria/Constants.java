/*
 * Empty final holder for app-wide constants; it declares no members.
 */
package com.welviria;

public final class Constants {
}
