/*
 * Stand-in for Facebook Audience Network's load error (com.facebook.ads.AdError).
 */
package com.facebook.ads;

public class AdError {
  private final String _errorMessage;

  AdError(String errorMessage) {
    _errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return _errorMessage;
  }
}
