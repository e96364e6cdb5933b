/*
 * Marker event with no fields: its type alone carries the meaning.
 */
package com.quarevo.quce8.event;

public class OnAgreePolicyEvent extends BaseEvent {
}
