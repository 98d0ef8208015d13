package com.motorola.hlrplayer.model;

/**
 * Background behind a video image; currently an empty placeholder.
 */

public class Background {
}
