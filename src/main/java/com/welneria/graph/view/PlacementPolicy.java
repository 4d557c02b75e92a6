package com.welneria.graph.view;

import com.welneria.obf.A.I.F;

/**
 * Alignment policy for label text: each line is put left (1), right (2) or, for any other value,
 * centered in the label box.
 */
public class PlacementPolicy implements F._E {

  private final byte alignment;

  public PlacementPolicy(byte alignment) {
    this.alignment = alignment;
  }

  public byte getAlignment() {
    return alignment;
  }

  public double alignX(F label, double boxX, double boxWidth, double lineWidth) {
    switch (alignment) {
      case F.ALIGN_LEFT:
        return boxX + 2;
      case F.ALIGN_RIGHT:
        return boxX + boxWidth - lineWidth - 2;
      default:
        return boxX + (boxWidth - lineWidth) / 2;
    }
  }
}
