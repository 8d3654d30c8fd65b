/*
 * Callback that WebInterface.settings uses to hand a settings request to its owner.
 */
package com.mitavel.drawingchallenge;

interface WebInterfaceDelegate {
    void onRemoveAds();
}
