/*
 * Empty package-private class in the graphics package that declares no members.
 */
package com.welviria.Graphics;

class EglHelper {
}
