package com.dalnotor.trudon.util;

/**
 * Constructed by the map screen, which never shows an alert through it.
 */
public class AlertDialogManager {
}
