/*
 * An element class that adds nothing to InkRendererImpl.
 */
package com.elnovex.eink.element;

public class EmptyNode extends InkRendererImpl 
{

}
