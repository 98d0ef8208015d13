package com.motorola.hlrplayer.model;

/**
 * Multiples of 90 degree rotation of a view.
 */
public enum ViewOrientation {

  /** View is in its original no rotation. */
  RB_0,

  /** View is rotated 90 degrees. */
  RB_90,

  /** View is rotated 180 degrees. */
  RB_180,

  /** View is rotated 270 degrees. */
  RB_270;
}
