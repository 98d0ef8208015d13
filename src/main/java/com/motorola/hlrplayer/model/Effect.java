package com.motorola.hlrplayer.model;

import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.Collections;
import java.util.List;

/**
 * Base class for all the effects.
 */
public class Effect extends ClipBaseItem {

  /**
   * Protected, so instances come from subclasses.
   */
  protected Effect(long durationMs) {
    super(durationMs);
  }

  /**
   * The neighbour hooks do nothing by default.
   */
  @Override
  public void updateForPrevious(ClipBaseItem previous) {
  }

  @Override
  public void updateForNext(ClipBaseItem next) {
  }

  /**
   * Create a list of reel effects.
   *
   * @return list of reel effects
   */
  public List<ReelEffect> createEffects() {
    // The default list is immutable and empty, so callers must not add to it.
    return Collections.emptyList();
  }
}
