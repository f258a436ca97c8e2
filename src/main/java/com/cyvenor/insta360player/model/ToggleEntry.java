/*
 * Mutable pair of a text label and whether it is selected.
 */
package com.cyvenor.insta360player.model;

public final class ToggleEntry {
  public String label;
  public boolean selected;
}
