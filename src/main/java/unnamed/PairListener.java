/*
 * Callback interface that receives two Actor objects together through its one method.
 */
package unnamed;

public interface PairListener {
    public void onPair(Actor a, Actor b);
}
