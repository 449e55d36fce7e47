/*
 * Immutable value holding a subscription offer token, a trial flag and a display price. Equality
 * and hashing cover all three fields.
 */
package app.ads;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the offer token, whether a trial is available, and the formatted price.
 */
public final class OfferInfo {
    private final String token;
    private final boolean trialAvailable;
    private final String formattedPrice;

    public OfferInfo(String token, boolean trialAvailable, String formattedPrice) {
        this.token = token;
        this.trialAvailable = trialAvailable;
        this.formattedPrice = formattedPrice;
    }

    public String getToken() { return token; }
    public boolean isTrialAvailable() { return trialAvailable; }
    public String getFormattedPrice() { return formattedPrice; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OfferInfo)) return false;
        OfferInfo other = (OfferInfo) o;
        // Intrinsics.areEqual treats two nulls as equal, so a null token or price compares without
        // throwing.
        if (!Intrinsics.areEqual(token, other.token)) return false;
        if (trialAvailable != other.trialAvailable) return false;
        return Intrinsics.areEqual(formattedPrice, other.formattedPrice);
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with multiplier 31, in the same order that equals
        // compares them.
        return (token.hashCode() * 31 + Boolean.hashCode(trialAvailable)) * 31 + formattedPrice.hashCode();
    }

    @Override
    public String toString() {
        return "OfferInfo(token=" + token + ", trialAvailable=" + trialAvailable + ", formattedPrice=" + formattedPrice + ")";
    }
}
