/*
 * Empty abstract base that the event classes here extend; it adds no fields or methods.
 */
package com.hc.realtimevedio.eventbus;

public abstract class MessageEvent {
}
