package com.dalnotor.trudon.util;

/**
 * Declared by the map screen, which never asks it anything.
 */
public class ConnectionDetector {
}
