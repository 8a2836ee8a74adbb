/*
 * Builds a lookup from TokenError ordinals to the indexes 1 to 4, one for each of the four named
 * constants, for use when switching on them.
 */
package app.bridge;

import com.apple.android.sdk.authentication.TokenError;

// Switch indexes for TokenError constants.
public abstract class TokenErrorOrdinals {
   public static final int[] $SwitchMap$com$apple$android$sdk$authentication$TokenError;

   static {
      // The array has one slot per TokenError constant, and any constant not named below keeps 0.
      int[] indexes = new int[TokenError.values().length];
      // Each assignment catches NoSuchFieldError, so a TokenError lacking that constant leaves its
      // slot at 0 instead of failing class initialization.
      try {
         indexes[TokenError.USER_CANCELLED.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         indexes[TokenError.NO_SUBSCRIPTION.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      try {
         indexes[TokenError.SUBSCRIPTION_EXPIRED.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {}
      try {
         indexes[TokenError.TOKEN_FETCH_ERROR.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {}
      $SwitchMap$com$apple$android$sdk$authentication$TokenError = indexes;
   }
}
