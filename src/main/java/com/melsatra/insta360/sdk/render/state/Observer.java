/*
 * Declares no methods; RenderObject stores one in its shape field.
 */
package com.melsatra.insta360.sdk.render.state;

public interface Observer {
}
