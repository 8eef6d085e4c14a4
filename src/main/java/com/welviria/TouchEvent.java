/*
 * Plain holder for one touch, with its position, touch id and action type.
 */
package com.welviria;

//touch events
class TouchEvent {
	public float x;
	public float y;
	public int touchId;
	public int actionType;	
}
