package com.elnovex.eink.style;

/**
 * PaintEffect subtype that adds no methods; its implementations in this package act as styles.
 */
public interface PaintStyle extends PaintEffect {

}
