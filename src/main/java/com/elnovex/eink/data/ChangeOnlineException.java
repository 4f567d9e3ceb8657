package com.elnovex.eink.data;

/**
 * Thrown when a node is changed while it is marked as changing.
 */
public class ChangeOnlineException extends RuntimeException {
}
