package com.elnovex.util;

/**
 * Thrown by an operation that the object does not support.
 */
public class NotImplementedException extends RuntimeException {
}
