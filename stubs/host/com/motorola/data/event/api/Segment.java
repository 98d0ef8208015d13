package com.motorola.data.event.api;

/** Host stand-in for the check-in event API's segment, whose presence tells that check-in is there. */
public class Segment extends Event {
}
