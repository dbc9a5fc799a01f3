/*
 * Copies upload progress from a ProgressEntity into its task and sends a progress event.
 */
package com.siemens.imc.http.impl;

class ProgressBridge implements ProgressEntity.ProgressListener {
    final HttpRequestTask task;

    ProgressBridge(HttpRequestTask task) {
      this.task = task;
    }

    @Override
    public void onProgress(long uploaded) {
      task.bytesUploaded = uploaded;
      task.notifyProgress();
    }
}
