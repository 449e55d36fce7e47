package listeners;

/**
 * Told when the ad loader has finished a stage; the flag says whether every ad the caller needs
 * is loaded.
 */
public interface AdCallback {
    void onAdLoaded(boolean allRequiredAdsLoaded);
}
