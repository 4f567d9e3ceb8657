/*
 * Contract for an object that updates an ExtendedTextPaint; implementations here return true when
 * they modify the paint and false otherwise.
 */
package com.elnovex.eink.style;

public interface PaintEffect {

    boolean apply(ExtendedTextPaint paint);

}
