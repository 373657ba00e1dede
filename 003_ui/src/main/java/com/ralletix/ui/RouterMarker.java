/*
 * Declares no members, so implementing it adds a type but no behaviour.
 */
package com.ralletix.ui;

public interface RouterMarker {

}
