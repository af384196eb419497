package cz.zendavan.sdk.network;

/**
 * Empty marker interface that declares no methods, so implementing it adds no behaviour.
 */
public interface NetworkMarker {
}
