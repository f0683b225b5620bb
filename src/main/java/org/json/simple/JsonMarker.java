package org.json.simple;

/**
 * Marker interface.
 */
public interface JsonMarker {

}
