/*
 * Empty common supertype that every shown event class extends; it holds no data.
 */
package com.quarevo.quce8.event;

public class BaseEvent {
}
