package com.siemens.imc.http;

/**
 * An interface for making dedicated progress/cancel/success/fail callbacks for a request to a web resource.<br>
 * 
 * This class is an interface to an underlying (HTTP) technology.<br>
 *
 */
public interface RequestCallback {
  /**
   * This method is executed when a request starts running
   */
  void onStart(HttpRequest request);
  
  /**
   * This method provides the total length of the transmitted data (if available)
   * This method may be executed multiple times, for example to inform about
   * - uploaded data
   * - 301-redirects
   * 
   * @param totalBytes (expected) total amount of data to transfer
   */
  void onLengthChanged(HttpRequest request, long totalBytes);
  
  /**
   * This method is executed on every request progress change, such as
   * - received data
   * - uploaded data
   * @param bytesTransferred amount of bytes transmitted successfully
   */
  void onProgress(HttpRequest request, long bytesTransferred);
  
  /**
   * This method is executed after a request was cancelled
   */
  void onCancel(HttpRequest request);

  /**
   * This method is called after a request has been delivered to the handler module and thus the request has concluded
   */
  void onSuccess(HttpRequest request);
  
  /**
   * This method is called if a request failed
   */
  void onFailure(HttpRequest request);
}
