// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.emvco;

import android.content.Context;

import com.dalrivan.threedsecure.sdk.android.emvco.customization.UiCustomization;

/** The SDK's entry point: initialized once, then makes transactions. */
public interface ThreeDS2Service {
    /** @throws IllegalStateException when already initialized */
    void initialize(Context context, UiCustomization uiCustomization);

    /**
     * @param messageVersion the 3-D Secure protocol version; null or blank means "2.2.0"
     * @throws IllegalStateException when not initialized
     * @throws IllegalArgumentException when directoryServerID is null or blank
     */
    Transaction createTransaction(String directoryServerID, String messageVersion);

    /** Undoes initialize; the service may then be initialized again. */
    void cleanup(Context context);
}
